/*
 * Converts Java values to and from DOM elements, each placed at a path under a parent element. A
 * process-wide registry maps class names to XHandler instances; the static block fills it with
 * handlers for text, numbers, dates, URLs and a few model types, and registerHandler can add more.
 * writeObject and readObject form the generic pair. writeObject picks a handler, or itself writes
 * collections, maps, arrays, enums and XSerializable values, and stamps a class attribute.
 * readObject reads that attribute back to choose how to rebuild the value. Identities shared
 * within one pass are written and resolved as uid references through the entitySerialize and
 * entityDeserialize invocation contexts. The typed readX/writeX methods call a handler directly
 * and write no class attribute.
 */
package com.evtavan.xtrip.common.xml;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.l10n.model.L10nMessage;
import com.evtavan.xtrip.common.l10n.model.L10nString;
import com.evtavan.xtrip.common.util.Base64;
import com.evtavan.xtrip.common.util.BinHex;
import com.evtavan.xtrip.common.util.CaseInsensitive;
import com.evtavan.xtrip.common.util.DateInterval;
import com.evtavan.xtrip.common.util.EnumUtil;
import com.evtavan.xtrip.common.util.GZIPUtil;
import com.evtavan.xtrip.common.util.Identity;
import com.evtavan.xtrip.common.util.InvocationContext;
import com.evtavan.xtrip.common.util.IoUtil;
import com.evtavan.xtrip.common.util.ObjectTrace;
import com.evtavan.xtrip.common.util.Pair;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.util.XCloneable;
import com.evtavan.xtrip.common.util.XSerializable;
import com.evtavan.xtrip.common.util.XmlUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DateTimeException;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static helpers only, with construction blocked. The handler registry is a static map shared by
 * every caller, so registering a handler anywhere changes how writeObject and readObject treat
 * that class everywhere.
 */
@Deprecated
public final class XHelper {

    static final Logger log = LoggerFactory.getLogger(XHelper.class);

    /**
     * Holds only a text rendering of a value that writeObject could not serialize, such as an
     * exception stack trace. Its registered handler writes that text, and its read always returns
     * null, so such values never come back from readObject.
     */
    static class NonSerializableObject implements XCloneable {

        private final String value;

        public NonSerializableObject(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            // A null value becomes the literal text null, so the handler always has a string to
            // write.
            return value != null ? value : "null";
        }

        @Override
        public Object clone(boolean newUids, Map<String, String> uids) throws Exception {
            // Holds no identities, so newUids and the uid map are ignored and a plain copy of the
            // text is returned.
            return new NonSerializableObject(value);
        }
    }

    /**
     * Keyed by Class.getName(), so a handler matches only the exact runtime class and never a
     * subclass. For example, an ArrayList finds no entry here, and writeObject falls through to
     * its Collection branch.
     */
    private static final Map<String, XHandler<?>> handlers = new HashMap<>();

    /**
     * A later registration for the same class replaces the earlier one, because put overwrites by
     * class name. The handler applies only to that exact class, not to its subclasses.
     */
    public static <T> void registerHandler(Class<T> cls, XHandler<? super T> handler) {
        handlers.put(cls.getName(), handler);
        log.debug(String.format("registered handler %s for %s", handler, cls));
    }

    /**
     * Enums and XSerializable types match by assignability but handlers match only by exact class
     * name. A subclass of a registered class therefore reports false unless it is also an enum or
     * XSerializable.
     */
    public static boolean isSupportedObjectType(Class<?> cls) {
        return cls.isEnum() || XSerializable.class.isAssignableFrom(cls) || handlers.containsKey(cls.getName());
    }

    /**
     * Rebuilds a value written by writeObject, in this order: an identity already known under its
     * uid, then the class attribute (or, if that is absent, the full definition found by uid
     * elsewhere in the document), then a registered handler, then the collection, map, array, enum
     * or XSerializable branches. A missing element, an unloadable class or a failure in a
     * reflective branch gives null. IllegalArgumentException is thrown only when the class loads
     * but none of the branches applies.
     */
    @SuppressWarnings("unchecked")
    public static <T> T readObject(Element elm, String path) {
        Element valueElm = XmlUtil.getElement(elm, path);
        if (valueElm == null) {
            return null;
        }
        // The uid comes from an attribute first and a child element second. writeObject writes
        // back-references with a uid attribute, while lookupElement matches full definitions by a
        // uid child.
        String uid = XmlUtil.getValue(valueElm, "@uid");
        if (uid == null) {
            uid = XmlUtil.getValue(valueElm, "uid");
        }
        if (uid != null) {
            // An object already held under this uid in the entityDeserialize context is returned
            // as is, so a reference that appears more than once resolves to one shared instance.
            Identity result = (Identity) InvocationContext.get("entityDeserialize").getIdentity(uid);
            if (result != null) {
                return (T) result;
            }
        }
        String className = XmlUtil.getValue(valueElm, "@class");
        // With no class attribute, an element that does carry a uid is a bare reference. The
        // definition is then searched for from the document root, and reading continues from the
        // first element found that has both a class attribute and a matching uid child.
        if (className == null) {
            if (uid == null) {
                log.warn("no 'class' attribute found in element " + XmlUtil.getPath(valueElm));
                return null;
            }
            Element newValueElm = lookupElement(elm.getOwnerDocument().getDocumentElement(), uid);
            if (newValueElm == null) {
                log.warn("no 'class' attribute found in element " + XmlUtil.getPath(valueElm));
                return null;
            }
            valueElm = newValueElm;
            className = XmlUtil.getValue(valueElm, "@class");
        }
        // Handlers get the parent element and the path, as their read methods expect, and resolve
        // the value element themselves.
        XHandler<?> handler = handlers.get(className);
        if (handler != null) {
            return (T) handler.read(elm, path);
        }
        Class<?> cls;
        try {
            // getClass delegates to XSHelper. A ClassNotFoundException yields null without
            // logging, while a null return is logged as an error.
            cls = getClass(className);
        } catch (ClassNotFoundException e1) {
            return null;
        }
        if (cls == null) {
            log.error(String.format("failed loading class %s for element %s", className, XmlUtil.getPath(valueElm)));
            return null;
        }
        if (Collection.class.isAssignableFrom(cls)) {
            try {
                // The concrete collection type is not kept: any List comes back as an ArrayList
                // and any other Collection as a HashSet, so a written LinkedList returns as an
                // ArrayList and a TreeSet as a HashSet. Items that read as null are dropped.
                Collection<Object> coll = List.class.isAssignableFrom(cls) ? new ArrayList<>() : new HashSet<>();
                for (Element itemElm : XmlUtil.getElements(valueElm, "item")) {
                    Object obj = readObject(itemElm, ".");
                    if (obj != null) {
                        coll.add(obj);
                    }
                }
                return (T) coll;
            } catch (Exception e) {
                log.error(String.format("failed create a collection %s for element %s", className, XmlUtil.getPath(valueElm)), e);
                return null;
            }
        } else if (Map.class.isAssignableFrom(cls) && !XSerializable.class.isAssignableFrom(cls)) {
            try {
                Map<Object, Object> coll = new LinkedHashMap<>();
                for (Element itemElm : XmlUtil.getElements(valueElm, "entry")) {
                    Object key = readObject(itemElm, "key");
                    Object value = readObject(itemElm, "value");
                    if (key != null && value != null) {
                        coll.put(key, value);
                    }
                }
                return (T) coll;
            } catch (Exception e) {
                log.error(String.format("failed create a map %s for element %s", className, XmlUtil.getPath(valueElm)), e);
                return null;
            }
        } else if (cls.isArray()) {
            try {
                Object[] array;
                // The size attribute written by writeObject gives the length. A missing or
                // non-numeric size throws NumberFormatException, which the catch below turns into
                // a logged null.
                array = (Object[]) Array.newInstance(cls.getComponentType(), Integer.parseInt(valueElm.getAttribute("size")));
                int n = 0;
                for (Element itemElm : XmlUtil.getElements(valueElm, "item")) {
                    Object obj = readObject(itemElm, ".");
                    if (obj != null) {
                        array[n] = obj;
                        n++;
                    }
                }
                // Null items are skipped and later items shift down, so the array is trimmed to
                // the count actually read. For example, size 3 with one item that reads as null
                // gives an array of length 2.
                return (T) (array.length == n ? array : Arrays.copyOf(array, n));
            } catch (Exception e) {
                log.error(String.format("failed deserializing array of type %s from element %s", cls.getName(), XmlUtil.getPath(valueElm)), e);
                return null;
            }
        } else if (cls.isEnum()) {
            // readEnum also gets the parent and path, because the constant name is the text of the
            // value element.
            return (T) readEnum(elm, path, (Class<Enum>) cls);
        } else {
            if (XSerializable.class.isAssignableFrom(cls)) {
                try {
                    // Needs an accessible no-argument constructor. fromXML then fills the new
                    // instance from the value element, which is the uid-resolved definition when
                    // one was looked up.
                    XSerializable result = (XSerializable) cls.newInstance();
                    result.fromXML(valueElm);
                    return (T) result;
                } catch (Exception e) {
                    log.error(String.format("failed deserializing object of type %s from element %s", cls.getName(), XmlUtil.getPath(valueElm)), e);
                    return null;
                }

            }
        }
        // Reached when the class loads but is not a collection, map, array, enum or XSerializable
        // and has no handler, for example an ordinary class written through the
        // NonSerializableObject fallback under a different class name.
        throw new IllegalArgumentException("no handler found for element " + XmlUtil.getPath(valueElm));
    }

    /**
     * Depth-first pre-order search that returns the first element with both a class attribute and
     * a child uid whose value equals uid. Only element children are descended into, and the
     * recursion goes as deep as the document.
     */
    private static Element lookupElement(Element elm, String uid) {
        String className = XmlUtil.getValue(elm, "@class");
        String uidValue = XmlUtil.getValue(elm, "uid");
        if (className != null && uid.equals(uidValue)) {
            return elm;
        }
        NodeList children = elm.getChildNodes();
        int c = children.getLength();
        for (int i = 0; i < c; i++) {
            Node child = XmlUtil.safeGetNode(children, i);
            assert child != null;
            if (child.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element result = lookupElement((Element) child, uid);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /**
     * Shorthand for writeObject with noDuplicate set to false.
     */
    public static Element writeObject(Element elm, String path, Object value) {
        return writeObject(elm, path, value, false);
    }

    /**
     * Writes value under path and returns the new element. A null value, or a handler that returns
     * null, gives null. Every non-null result gets a class attribute so that readObject can later
     * take the same branch. noDuplicate is passed to XmlUtil.addElement and to nested item writes,
     * but registered handlers and writeEnum do not receive it.
     */
    @SuppressWarnings("unchecked")
    public static Element writeObject(Element elm, String path, Object value, boolean noDuplicate) {
        if (value == null) {
            return null;
        }
        Class<?> cls = value.getClass();
        Element result;
        // Exact-class lookup: a String or Integer goes to its registered handler, while subclasses
        // and unregistered types fall through to the structural checks below.
        XHandler<Object> handler = (XHandler<Object>) handlers.get(cls.getName());
        if (handler != null) {
            result = handler.write(elm, path, value);
        } else if (Collection.class.isAssignableFrom(cls)) {
            result = XmlUtil.addElement(elm, path, noDuplicate);
            for (Object item : (Collection<?>) value) {
                // Each item becomes a child named item with its own class attribute. A null item
                // produces no element, because writeObject returns null for null.
                writeObject(result, "item", item, noDuplicate);
            }
        } else if (Map.class.isAssignableFrom(cls) && !XSerializable.class.isAssignableFrom(cls)) {
            result = XmlUtil.addElement(elm, path, noDuplicate);
            // Each entry becomes an entry element with key and value children. A null key or value
            // leaves that child out, and readObject then drops the whole entry.
            for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) value).entrySet()) {
                Element itemElm = XmlUtil.addElement(result, "entry", noDuplicate);
                writeObject(itemElm, "key", entry.getKey(), noDuplicate);
                writeObject(itemElm, "value", entry.getValue(), noDuplicate);
            }
        } else if (value instanceof Enum<?>) {
            // writeEnum writes only the constant name. The class attribute added at the end uses
            // getDeclaringClass, so constants with their own bodies still name the enum type
            // rather than an anonymous subclass.
            result = writeEnum(elm, path, (Enum) value);
        } else if (cls.isArray()) {
            result = XmlUtil.addElement(elm, path, noDuplicate);
            // The size attribute records the full length, null slots included. readObject later
            // trims those slots away.
            Object[] values = (Object[]) value;
            result.setAttribute("size", Integer.toString(values.length));
            for (Object item : values) {
                writeObject(result, "item", item, noDuplicate);
            }
        } else {
            if (value instanceof Identity) {
                // An identity already present in the entitySerialize context is written only as a
                // reference, carrying uid and class attributes, and the method returns early.
                // readObject resolves such a reference through the same uid. Identities not yet in
                // the context are serialized in full below.
                if (InvocationContext.get("entitySerialize").getIdentity(((Identity) value).getUid()) != null) {
                    result = XmlUtil.addElement(elm, path, noDuplicate);
                    result.setAttribute("uid", ((Identity) value).getUid());
                    result.setAttribute("class", cls.getName());
                    return result;
                }
            }
            if (value instanceof XSerializable) {
                result = XmlUtil.addElement(elm, path, noDuplicate);
                try {
                    ((XSerializable) value).toXML(result);
                } catch (Exception e) {
                    // A failing toXML is only logged. The partly filled element is still returned
                    // and stamped with the class name.
                    log.warn(String.format("failed serializing value %s", value));
                }
            } else if (value instanceof Throwable) {
                // An exception is replaced by its stack trace text. The recursive call lands in
                // the NonSerializableObject handler, and cls is switched so that the class
                // attribute names NonSerializableObject rather than the exception type.
                result = writeObject(elm, path, new NonSerializableObject(TextUtil.getExceptionStackTrace((Throwable) value)), noDuplicate);
                cls = NonSerializableObject.class;
            } else {
                // Any other value is logged and stored as its toString followed by an ObjectTrace
                // dump. If the trace throws IOException, only the toString line remains.
                // readObject returns null for such elements.
                log.warn(String.format("failed serializing value %s", value));
                StringBuilder builder = new StringBuilder(value + "\n");
                try {
                    ObjectTrace.trace(builder, value);
                } catch (IOException e) {
                    //do nothing
                }
                result = writeObject(elm, path, new NonSerializableObject(builder.toString()), noDuplicate);
                cls = NonSerializableObject.class;
            }
        }
        // Only a handler, or the recursive fallback writes, can yield null here, and then no class
        // attribute is set.
        if (result == null) {
            return null;
        }
        result.setAttribute("class", value instanceof Enum<?> ? ((Enum<?>) value).getDeclaringClass().getName() : cls.getName());
        return result;
    }

    /**
     * Returns null for a null parent or a blank value. If an XmlEnumItemRenamer is published in
     * the Environment, it may first rewrite the stored name for this enum class, for example to
     * map an old constant name onto a current one. The lookup by name is then left to
     * EnumUtil.fromNameSafe.
     */
    public static <E extends Enum<E>> E readEnum(Element elm, String path, Class<E> cls) {
        if (elm == null) {
            return null;
        }
        String value = XmlUtil.getValue(elm, path);
        if (TextUtil.isBlank(value)) {
            return null;
        }
        if (Environment.isPublished(XmlEnumItemRenamer.class)) {
            //noinspection unchecked
            value = (Environment.getPublished(XmlEnumItemRenamer.class)).rename(cls.getName(), value);
        }
        return EnumUtil.fromNameSafe(cls, value, log);
    }

    /**
     * Same steps as readEnum, but the name is matched ignoring case, so monday can select MONDAY.
     */
    public static <E extends Enum<E>> E readCaseInsensitiveEnum(Element elm, String path, Class<E> cls) {
        if (elm == null) {
            return null;
        }
        String value = XmlUtil.getValue(elm, path);
        if (TextUtil.isBlank(value)) {
            return null;
        }
        if (Environment.isPublished(XmlEnumItemRenamer.class)) {
            //noinspection unchecked
            value = (Environment.getPublished(XmlEnumItemRenamer.class)).rename(cls.getName(), value);
        }
        return EnumUtil.fromNameSafe(cls, value, CaseInsensitive.YES, log);
    }

    /**
     * Writes only the constant name as text. When called from writeObject, the class attribute is
     * added by the caller.
     */
    public static <E extends Enum<E>> Element writeEnum(Element elm, String path, E value) {
        if (value == null) {
            return null;
        }
        Element result = XmlUtil.addElement(elm, path);
        XmlUtil.setValue(result, value.name());
        return result;
    }

    /**
     * read returns the text at path with no blank check, so an empty element gives whatever
     * XmlUtil.getValue reports rather than null. write passes true to setValue, the same flag that
     * writeString with asCdata selects.
     */
    private static final XHandler<String> HANDLER_TEXT = new XHandler<String>() {

        @Override
        public String read(Element elm, String path) {
            if (elm == null) {
                return null;
            }
            return XmlUtil.getValue(elm, path);
        }

        @Override
        public Element write(Element elm, String path, String value) {
            if (value == null) {
                return null;
            }
            Element result = XmlUtil.addElement(elm, path);
            XmlUtil.setValue(result, value, true);
            return result;
        }
    };

    public static String readString(Element elm, String path) {
        return HANDLER_TEXT.read(elm, path);
    }

    public static Element writeString(Element elm, String path, String value) {
        return writeString(elm, path, value, "");
    }

    /**
     * Writes plain text in the given namespace. noDuplicate is false, so every call adds a new
     * element.
     */
    public static Element writeString(Element elm, String path, String value, String namespace) {
        if (value == null) {
            return null;
        }
        Element result = XmlUtil.addElement(elm, path, false, namespace);
        XmlUtil.setValue(result, value);
        return result;
    }

    /**
     * Unlike writeString, adds the element even when value is null. What setValue then stores is
     * left to XmlUtil.
     */
    public static Element writeStringOrEmpty(Element elm, String path, String value) {
        Element result = XmlUtil.addElement(elm, path);
        XmlUtil.setValue(result, value);
        return result;
    }

    public static Element writeStringAttribute(Element elm, String path, String value) {
        if (value == null || TextUtil.isBlank(path) || !path.contains("@") || path.indexOf("@") == path.length() - 1) {
            return null;
        }
        String attrName = path.substring(path.indexOf('@') + 1);
        Element result = XmlUtil.addElementAttribute(elm, path);
        result.setAttribute(attrName, value);
        return result;
    }

    /**
     * Same as writeString, but true is passed as addElement's noDuplicate flag.
     */
    public static Element writeStringNoDuplicate(Element elm, String path, String value) {
        if (value == null) {
            return null;
        }
        Element result = XmlUtil.addElement(elm, path, true);
        XmlUtil.setValue(result, value);
        return result;
    }

    /**
     * asCdata true goes through HANDLER_TEXT, which writes with the CDATA flag. false uses the
     * plain writeString with no namespace.
     */
    public static Element writeString(Element elm, String path, String value, boolean asCdata) {
        return asCdata ? HANDLER_TEXT.write(elm, path, value) : writeString(elm, path, value);
    }

    /**
     * Only the exact strings true and false are recognised. Anything else, including TRUE, 1 or a
     * missing value, yields def.
     */
    public static boolean readBoolean(Element elm, String path, boolean def) {
        if (elm == null) {
            return def;
        }
        String value = XmlUtil.getValue(elm, path);
        if ("true".equals(value)) {
            return true;
        }
        if ("false".equals(value)) {
            return false;
        }
        return def;
    }

    public static Element writeBoolean(Element elm, String path, boolean value) {
        Element result = XmlUtil.addElement(elm, path);
        XmlUtil.setValue(result, value ? "true" : "false");
        return result;
    }

    /**
     * Boolean.valueOf gives true only for true in any letter case, so any other non-blank text
     * reads as false. The primitive readBoolean above falls back to a default in that case
     * instead.
     */
    private static final XHandler<Boolean> HANDLER_BOOLEAN = new XHandler<Boolean>() {

        @Override
        public Boolean read(Element elm, String path) {
            if (elm == null) {
                return null;
            }
            String value = XmlUtil.getValue(elm, path);
            if (TextUtil.isBlank(value)) {
                return null;
            }
            return Boolean.valueOf(value);
        }

        @Override
        public Element write(Element elm, String path, Boolean value) {
            if (value == null) {
                return null;
            }
            Element result = XmlUtil.addElement(elm, path);
            XmlUtil.setValue(result, value.toString());
            return result;
        }
    };

    public static Boolean readBoolean(Element elm, String path) {
        return HANDLER_BOOLEAN.read(elm, path);
    }

    public static Element writeBoolean(Element elm, String path, Boolean value) {
        return HANDLER_BOOLEAN.write(elm, path, value);
    }

    /**
     * A blank or missing value gives def. Text outside the byte range, such as 300, or non-numeric
     * text throws NumberFormatException to the caller.
     */
    public static byte readByte(Element elm, String path, byte def) {
        if (elm == null) {
            return def;
        }
        String value = XmlUtil.getValue(elm, path);
        if (TextUtil.isBlank(value)) {
            return def;
        }
        return Byte.parseByte(value);
    }

    public static Element writeByte(Element elm, String path, byte value) {
        Element result = XmlUtil.addElement(elm, path);
        XmlUtil.setValue(result, Byte.toString(value));
        return result;
    }

    /**
     * The boxed numeric handlers return null for a missing parent or a blank value. Malformed text
     * throws NumberFormatException, unlike the date handlers, which log and return null.
     */
    private static final XHandler<Byte> HANDLER_BYTE = new XHandler<Byte>() {

        @Override
        public Byte read(Element elm, String path) {
            if (elm == null) {
                return null;
            }
            String value = XmlUtil.getValue(elm, path);
            if (TextUtil.isBlank(value)) {
                return null;
            }
            return Byte.valueOf(value);
        }

        @Override
        public Element write(Element elm, String path, Byte value) {
            if (value == null) {
                return null;
            }
            Element result = XmlUtil.addElement(elm, path);
            XmlUtil.setValue(result, value.toString());
            return result;
        }
    };

    public static Byte readByte(Element elm, String path) {
        return HANDLER_BYTE.read(elm, path);
    }

    public static Element writeByte(Element elm, String path, Byte value) {
        return HANDLER_BYTE.write(elm, path, value);
    }

    /**
     * Registered for byte[] so that writeObject sends byte arrays to writeBytes instead of the
     * generic array branch. Values are therefore stored as base64 text with a format attribute,
     * and are read back through readBytes.
     */
    private static final XHandler<byte[]> HANDLER_BYTES_ARRAY = new XHandler<byte[]>() {

        @Override
        public byte[] read(Element elm, String path) {
            return readBytes(elm, path);
        }

        @Override
        public Element write(Element elm, String path, byte[] value) {
            return writeBytes(elm, path, value);
        }
    };

    /**
     * Returns only the first character, so abc reads as 'a'. Only null or empty text yields def; a
     * lone space is a valid value, which is why isBlank is not used here.
     */
    public static char readChar(Element elm, String path, char def) {
        if (elm == null) {
            return def;
        }
        String value = XmlUtil.getValue(elm, path);
        if (value == null || value.length() == 0) {
            return def;
        }
        return value.charAt(0);
    }

    /**
     * Uses setValue's true flag, as HANDLER_TEXT does, so a single space or markup character is
     * written through the same path as CDATA text.
     */
    public static Element writeChar(Element elm, String path, char value) {
        Element result = XmlUtil.addElement(elm, path);
        XmlUtil.setValue(result, Character.toString(value), true);
        return result;
    }

    /**
     * Boxed counterpart of readChar and writeChar: it returns null where they return def, and
     * reads only the first character.
     */
    private static final XHandler<Character> HANDLER_CHAR = new XHandler<Character>() {

        @Override
        public Character read(Element elm, String path) {
            if (elm == null) {
                return null;
            }
            String value = XmlUtil.getValue(elm, path);
            if (value == null || value.length() == 0) {
                return null;
            }
            return value.charAt(0);
        }

        @Override
        public Element write(Element elm, String path, Character value) {
            if (value == null) {
                return null;
            }
            Element result = XmlUtil.addElement(elm, path);
            XmlUtil.setValue(result, value.toString(), true);
            return result;
        }
    };

    public static Character readChar(Element elm, String path) {
        return HANDLER_CHAR.read(elm, path);
    }

    public static Element writeChar(Element elm, String path, Character value) {
        return HANDLER_CHAR.write(elm, path, value);
    }

    /**
     * Text outside the short range, such as 40000, throws NumberFormatException rather than
     * returning def.
     */
    public static short readShort(Element elm, String path, short def) {
        if (elm == null) {
            return def;
        }
        String value = XmlUtil.getValue(elm, path);
        if (TextUtil.isBlank(value)) {
            return def;
        }
        return Short.parseShort(value);
    }

    public static Element writeShort(Element elm, String path, short value) {
        Element result = XmlUtil.addElement(elm, path);
        XmlUtil.setValue(result, Short.toString(value));
        return result;
    }

    private static final XHandler<Short> HANDLER_SHORT = new XHandler<Short>() {

        @Override
        public Short read(Element elm, String path) {
            if (elm == null) {
                return null;
            }
            String value = XmlUtil.getValue(elm, path);
            if (TextUtil.isBlank(value)) {
                return null;
            }
            return Short.valueOf(value);
        }

        @Override
        public Element write(Element elm, String path, Short value) {
            if (value == null) {
                return null;
            }
            Element result = XmlUtil.addElement(elm, path);
            XmlUtil.setValue(result, value.toString());
            return result;
        }
    };

    public static Short readShort(Element elm, String path) {
        return HANDLER_SHORT.read(elm, path);
    }

    public static Element writeShort(Element elm, String path, Short value) {
        return HANDLER_SHORT.write(elm, path, value);
    }

    /**
     * For example, 12 gives 12, blank text gives def, and 1.5 throws NumberFormatException.
     */
    public static int readInt(Element elm, String path, int def) {
        if (elm == null) {
            return def;
        }
        String value = XmlUtil.getValue(elm, path);
        if (TextUtil.isBlank(value)) {
            return def;
        }
        return Integer.parseInt(value);
    }

    public static Element writeInt(Element elm, String path, int value) {
        return writeInt(elm, path, value, "");
    }

    /**
     * Always adds a new element in the given namespace, since noDuplicate is false.
     */
    public static Element writeInt(Element elm, String path, int value, String namespace) {
        Element result = XmlUtil.addElement(elm, path, false, namespace);
        XmlUtil.setValue(result, Integer.toString(value));
        return result;
    }

    private static final XHandler<Integer> HANDLER_INT = new XHandler<Integer>() {

        @Override
        public Integer read(Element elm, String path) {
            if (elm == null) {
                return null;
            }
            String value = XmlUtil.getValue(elm, path);
            if (TextUtil.isBlank(value)) {
                return null;
            }
            return Integer.valueOf(value);
        }

        @Override
        public Element write(Element elm, String path, Integer value) {
            if (value == null) {
                return null;
            }
            Element result = XmlUtil.addElement(elm, path);
            XmlUtil.setValue(result, value.toString());
            return result;
        }
    };

    public static Integer readInt(Element elm, String path) {
        return HANDLER_INT.read(elm, path);
    }

    public static Element writeInt(Element elm, String path, Integer value) {
        return HANDLER_INT.write(elm, path, value);
    }

    /**
     * A null value still adds an empty element, so the tag is always present. A non-null value
     * resolves to the boxed overload and goes through HANDLER_INT.
     */
    public static Element writeIntOrEmpty(Element elm, String path, Integer value) {
        return value == null ? XmlUtil.addElement(elm, path) : writeInt(elm, path, value);
    }

    /**
     * Same rules as readInt, with the long range; overflowing text throws NumberFormatException.
     */
    public static long readLong(Element elm, String path, long def) {
        if (elm == null) {
            return def;
        }
        String value = XmlUtil.getValue(elm, path);
        if (TextUtil.isBlank(value)) {
            return def;
        }
        return Long.parseLong(value);
    }

    public static Element writeLong(Element elm, String path, long value) {
        Element result = XmlUtil.addElement(elm, path);
        XmlUtil.setValue(result, Long.toString(value));
        return result;
    }

    private static final XHandler<Long> HANDLER_LONG = new XHandler<Long>() {

        @Override
        public Long read(Element elm, String path) {
            if (elm == null) {
                return null;
            }
            String value = XmlUtil.getValue(elm, path);
            if (TextUtil.isBlank(value)) {
                return null;
            }
            return Long.valueOf(value);
        }

        @Override
        public Element write(Element elm, String path, Long value) {
            if (value == null) {
                return null;
            }
            Element result = XmlUtil.addElement(elm, path);
            XmlUtil.setValue(result, value.toString());
            return result;
        }
    };

    public static Long readLong(Element elm, String path) {
        return HANDLER_LONG.read(elm, path);
    }

    public static Element writeLong(Element elm, String path, Long value) {
        return HANDLER_LONG.write(elm, path, value);
    }

    /**
     * Float.parseFloat also accepts forms such as 1e3, NaN and Infinity, so these read without
     * error.
     */
    public static float readFloat(Element elm, String path, float def) {
        if (elm == null) {
            return def;
        }
        String value = XmlUtil.getValue(elm, path);
        if (TextUtil.isBlank(value)) {
            return def;
        }
        return Float.parseFloat(value);
    }

    /**
     * Float.toString may use exponent form, for example 1.0E10, which parseFloat reads back to the
     * same value.
     */
    public static Element writeFloat(Element elm, String path, float value) {
        Element result = XmlUtil.addElement(elm, path);
        XmlUtil.setValue(result, Float.toString(value));
        return result;
    }

    private static final XHandler<Float> HANDLER_FLOAT = new XHandler<Float>() {

        @Override
        public Float read(Element elm, String path) {
            if (elm == null) {
                return null;
            }
            String value = XmlUtil.getValue(elm, path);
            if (TextUtil.isBlank(value)) {
                return null;
            }
            return Float.valueOf(value);
        }

        @Override
        public Element write(Element elm, String path, Float value) {
            if (value == null) {
                return null;
            }
            Element result = XmlUtil.addElement(elm, path);
            XmlUtil.setValue(result, value.toString());
            return result;
        }
    };

    public static Float readFloat(Element elm, String path) {
        return HANDLER_FLOAT.read(elm, path);
    }

    public static Element writeFloat(Element elm, String path, Float value) {
        return HANDLER_FLOAT.write(elm, path, value);
    }

    public static double readDouble(Element elm, String path, double def) {
        if (elm == null) {
            return def;
        }
        String value = XmlUtil.getValue(elm, path);
        if (TextUtil.isBlank(value)) {
            return def;
        }
        return Double.parseDouble(value);
    }

    /**
     * Double.toString gives the shortest text that parses back to the same double, so the written
     * value round-trips exactly.
     */
    public static Element writeDouble(Element elm, String path, double value) {
        Element result = XmlUtil.addElement(elm, path);
        XmlUtil.setValue(result, Double.toString(value));
        return result;
    }

    private static final XHandler<Double> HANDLER_DOUBLE = new XHandler<Double>() {

        @Override
        public Double read(Element elm, String path) {
            if (elm == null) {
                return null;
            }
            String value = XmlUtil.getValue(elm, path);
            if (TextUtil.isBlank(value)) {
                return null;
            }
            return Double.valueOf(value);
        }

        @Override
        public Element write(Element elm, String path, Double value) {
            if (value == null) {
                return null;
            }
            Element result = XmlUtil.addElement(elm, path);
            XmlUtil.setValue(result, value.toString());
            return result;
        }
    };

    public static Double readDouble(Element elm, String path) {
        return HANDLER_DOUBLE.read(elm, path);
    }

    public static Element writeDouble(Element elm, String path, Double value) {
        return HANDLER_DOUBLE.write(elm, path, value);
    }

    /**
     * Writes with toPlainString, so no exponent appears; for example, 1E+3 is written as 1000. The
     * scale is kept, so 1.50 stays 1.50. new BigDecimal accepts both plain and exponent forms on
     * read.
     */
    private static final XHandler<BigDecimal> HANDLER_BIG_DECIMAL = new XHandler<BigDecimal>() {

        @Override
        public BigDecimal read(Element elm, String path) {
            if (elm == null) {
                return null;
            }
            String value = XmlUtil.getValue(elm, path);
            if (TextUtil.isBlank(value)) {
                return null;
            }
            return new BigDecimal(value);
        }

        @Override
        public Element write(Element elm, String path, BigDecimal value) {
            if (value == null) {
                return null;
            }
            Element result = XmlUtil.addElement(elm, path);
            XmlUtil.setValue(result, value.toPlainString());
            return result;
        }
    };

    public static BigDecimal readBigDecimal(Element elm, String path) {
        return HANDLER_BIG_DECIMAL.read(elm, path);
    }

    public static Element writeBigDecimal(Element elm, String path, BigDecimal value) {
        return HANDLER_BIG_DECIMAL.write(elm, path, value);
    }

    /**
     * Decimal text in and out. Non-numeric text throws NumberFormatException from the BigInteger
     * constructor.
     */
    private static final XHandler<BigInteger> HANDLER_BIG_INTEGER = new XHandler<BigInteger>() {

        @Override
        public BigInteger read(Element elm, String path) {
            if (elm == null) {
                return null;
            }
            String value = XmlUtil.getValue(elm, path);
            if (TextUtil.isBlank(value)) {
                return null;
            }
            return new BigInteger(value);
        }

        @Override
        public Element write(Element elm, String path, BigInteger value) {
            if (value == null) {
                return null;
            }
            Element result = XmlUtil.addElement(elm, path);
            XmlUtil.setValue(result, value.toString());
            return result;
        }
    };

    public static BigInteger readBigInteger(Element elm, String path) {
        return HANDLER_BIG_INTEGER.read(elm, path);
    }

    public static Element writeBigInteger(Element elm, String path, BigInteger value) {
        return HANDLER_BIG_INTEGER.write(elm, path, value);
    }

    /**
     * Fixed layouts shared by all Joda handlers; Joda formatters are immutable and can be shared
     * between threads. The ZZ in the zoned layout prints the offset with a colon, for example
     * +01:00.
     */
    static final org.joda.time.format.DateTimeFormatter DTF_JODA_DATE = org.joda.time.format.DateTimeFormat
            .forPattern("yyyy-MM-dd");
    static final org.joda.time.format.DateTimeFormatter DTF_JODA_TIME = org.joda.time.format.DateTimeFormat
            .forPattern("HH:mm:ss.SSS");
    static final org.joda.time.format.DateTimeFormatter DTF_JODA_DATETIME = org.joda.time.format.DateTimeFormat
            .forPattern("yyyy-MM-dd HH:mm:ss.SSS");
    static final org.joda.time.format.DateTimeFormatter DTF_JODA_DATETIME_WITH_TZ = org.joda.time.format.DateTimeFormat
            .forPattern("yyyy-MM-dd HH:mm:ss.SSSZZ");

    /**
     * Text containing a space is parsed with the date-time layout and the time part is dropped, so
     * both a bare yyyy-MM-dd value and a full timestamp read as a date. A parse failure logs a
     * warning and returns null.
     */
    private static final XHandler<LocalDate> HANDLER_JODA_LOCAL_DATE = new XHandler<LocalDate>() {
        @Override
        public Element write(Element elm, String path, LocalDate value) {
            if (value == null) {
                return null;
            }
            Element result = XmlUtil.addElement(elm, path);
            XmlUtil.setValue(result, DTF_JODA_DATE.print(value));
            return result;
        }

        @Override
        public LocalDate read(Element elm, String path) {
            if (elm == null) {
                return null;
            }
            final String value = XmlUtil.getValue(elm, path);
            if (TextUtil.isBlank(value)) {
                return null;
            }
            try {
                return (value.indexOf(' ') == -1 ? DTF_JODA_DATE : DTF_JODA_DATETIME).parseLocalDate(value);
            } catch (IllegalArgumentException iae) {
                log.warn("failed reading local date value " + value, iae);
                return null;
            }
        }
    };

    /**
     * The layout requires seconds and milliseconds, so text without them does not match and reads
     * as null after a warning.
     */
    private static final XHandler<LocalTime> HANDLER_JODA_LOCAL_TIME = new XHandler<LocalTime>() {
        @Override
        public Element write(Element elm, String path, LocalTime value) {
            if (value == null) {
                return null;
            }
            Element result = XmlUtil.addElement(elm, path);
            XmlUtil.setValue(result, DTF_JODA_TIME.print(value));
            return result;
        }

        @Override
        public LocalTime read(Element elm, String path) {
            if (elm == null) {
                return null;
            }
            final String value = XmlUtil.getValue(elm, path);
            if (TextUtil.isBlank(value)) {
                return null;
            }
            try {
                return DTF_JODA_TIME.parseLocalTime(value);
            } catch (IllegalArgumentException iae) {
                log.warn("failed reading local time value " + value, iae);
                return null;
            }
        }
    };

    private static final XHandler<LocalDateTime> HANDLER_JODA_LOCAL_DATETIME = new XHandler<LocalDateTime>() {
        @Override
        public Element write(Element elm, String path, LocalDateTime value) {
            if (value == null) {
                return null;
            }
            Element result = XmlUtil.addElement(elm, path);
            XmlUtil.setValue(result, DTF_JODA_DATETIME.print(value));
            return result;
        }

        @Override
        public LocalDateTime read(Element elm, String path) {
            if (elm == null) {
                return null;
            }
            final String value = XmlUtil.getValue(elm, path);
            if (TextUtil.isBlank(value)) {
                return null;
            }
            try {
                return DTF_JODA_DATETIME.parseLocalDateTime(value);
            } catch (IllegalArgumentException iae) {
                log.warn("failed reading local datetime value " + value, iae);
                return null;
            }
        }
    };

    /**
     * Written with its offset. When reading, the parsed offset fixes the instant, and because the
     * formatter has no withOffsetParsed, Joda returns the DateTime in the formatter's default
     * zone.
     */
    private static final XHandler<DateTime> HANDLER_JODA_DATETIME = new XHandler<DateTime>() {
        @Override
        public Element write(Element elm, String path, DateTime value) {
            if (value == null) {
                return null;
            }
            Element result = XmlUtil.addElement(elm, path);
            XmlUtil.setValue(result, DTF_JODA_DATETIME_WITH_TZ.print(value));
            return result;
        }

        @Override
        public DateTime read(Element elm, String path) {
            if (elm == null) {
                return null;
            }
            final String value = XmlUtil.getValue(elm, path);
            if (TextUtil.isBlank(value)) {
                return null;
            }
            try {
                return DTF_JODA_DATETIME_WITH_TZ.parseDateTime(value);
            } catch (IllegalArgumentException iae) {
                log.warn("failed reading datetime value " + value, iae);
                return null;
            }
        }
    };

    public static LocalDate readJodaLocalDate(Element elm, String path) {
        return HANDLER_JODA_LOCAL_DATE.read(elm, path);
    }

    public static Element writeJodaLocalDate(Element elm, String path, LocalDate value) {
        return HANDLER_JODA_LOCAL_DATE.write(elm, path, value);
    }

    public static LocalTime readJodaLocalTime(Element elm, String path) {
        return HANDLER_JODA_LOCAL_TIME.read(elm, path);
    }

    public static Element writeJodaLocalTime(Element elm, String path, LocalTime value) {
        return HANDLER_JODA_LOCAL_TIME.write(elm, path, value);
    }

    public static LocalDateTime readJodaLocalDateTime(Element elm, String path) {
        return HANDLER_JODA_LOCAL_DATETIME.read(elm, path);
    }

    public static Element writeJodaLocalDateTime(Element elm, String path, LocalDateTime value) {
        return HANDLER_JODA_LOCAL_DATETIME.write(elm, path, value);
    }

    public static DateTime readJodaDateTime(Element elm, String path) {
        return HANDLER_JODA_DATETIME.read(elm, path);
    }

    public static Element writeJodaDateTime(Element elm, String path, DateTime value) {
        return HANDLER_JODA_DATETIME.write(elm, path, value);
    }

    /**
     * java.time formatters are immutable, so these static instances are shared between threads.
     * Here ZZ prints the offset without a colon, for example +0100, which differs from the Joda
     * form used by DTF_JODA_DATETIME_WITH_TZ.
     */
    static final DateTimeFormatter DTF_JAVA_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    static final DateTimeFormatter DTF_JAVA_TIME = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");

    static final DateTimeFormatter DTF_JAVA_DATETIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

    static final DateTimeFormatter DTF_JAVA_DATETIME_WITH_TZ = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSZZ");

    /**
     * Instants are written as UTC date and time, in the DTF_JAVA_DATETIME layout.
     */
    static final DateTimeFormatter DTF_JAVA_INSTANT = DTF_JAVA_DATETIME.withZone(ZoneOffset.UTC);

    private static final XHandler<java.time.LocalDate> HANDLER_JAVA_LOCAL_DATE = new XHandler<java.time.LocalDate>() {
        @Override
        public Element write(Element elm, String path, java.time.LocalDate value) {
            if (value == null) {
                return null;
            }
            Element result = XmlUtil.addElement(elm, path);
            XmlUtil.setValue(result, DTF_JAVA_DATE.format(value));
            return result;
        }

        @Override
        public java.time.LocalDate read(Element elm, String path) {
            if (elm == null) {
                return null;
            }
            final String value = XmlUtil.getValue(elm, path);
            if (TextUtil.isBlank(value)) {
                return null;
            }
            try {
                // As in the Joda handler, text containing a space is read with the date-time
                // layout and only the date is kept. The catch covers DateTimeParseException, which
                // is a DateTimeException, for text that does not match.
                return (value.indexOf(' ') == -1 ? DTF_JAVA_DATE : DTF_JAVA_DATETIME).parse(value, java.time.LocalDate::from);
            } catch (IllegalArgumentException | DateTimeException iae) {
                log.warn("failed reading local date value " + value, iae);
                return null;
            }
        }
    };

    private static final XHandler<java.time.LocalTime> HANDLER_JAVA_LOCAL_TIME = new XHandler<java.time.LocalTime>() {
        @Override
        public Element write(Element elm, String path, java.time.LocalTime value) {
            if (value == null) {
                return null;
            }
            Element result = XmlUtil.addElement(elm, path);
            XmlUtil.setValue(result, DTF_JAVA_TIME.format(value));
            return result;
        }

        @Override
        public java.time.LocalTime read(Element elm, String path) {
            if (elm == null) {
                return null;
            }
            final String value = XmlUtil.getValue(elm, path);
            if (TextUtil.isBlank(value)) {
                return null;
            }
            try {
                // The layout requires seconds and milliseconds; shorter text raises a
                // DateTimeException, which is logged and read as null.
                return DTF_JAVA_TIME.parse(value, java.time.LocalTime::from);
            } catch (IllegalArgumentException | DateTimeException iae) {
                log.warn("failed reading local time value " + value, iae);
                return null;
            }
        }
    };

    private static final XHandler<java.time.LocalDateTime> HANDLER_JAVA_LOCAL_DATETIME = new XHandler<java.time.LocalDateTime>() {
        @Override
        public Element write(Element elm, String path, java.time.LocalDateTime value) {
            if (value == null) {
                return null;
            }
            Element result = XmlUtil.addElement(elm, path);
            XmlUtil.setValue(result, DTF_JAVA_DATETIME.format(value));
            return result;
        }

        @Override
        public java.time.LocalDateTime read(Element elm, String path) {
            if (elm == null) {
                return null;
            }
            final String value = XmlUtil.getValue(elm, path);
            if (TextUtil.isBlank(value)) {
                return null;
            }
            try {
                // The text must match yyyy-MM-dd HH:mm:ss.SSS exactly; a date-only value fails
                // here, unlike in the local date handlers.
                return DTF_JAVA_DATETIME.parse(value, java.time.LocalDateTime::from);
            } catch (IllegalArgumentException | DateTimeException iae) {
                log.warn("failed reading local datetime value " + value, iae);
                return null;
            }
        }
    };

    private static final XHandler<OffsetDateTime> HANDLER_JAVA_OFFSET_DATETIME = new XHandler<OffsetDateTime>() {
        @Override
        public Element write(Element elm, String path, OffsetDateTime value) {
            if (value == null) {
                return null;
            }
            Element result = XmlUtil.addElement(elm, path);
            XmlUtil.setValue(result, DTF_JAVA_DATETIME_WITH_TZ.format(value));
            return result;
        }

        @Override
        public OffsetDateTime read(Element elm, String path) {
            if (elm == null) {
                return null;
            }
            final String value = XmlUtil.getValue(elm, path);
            if (TextUtil.isBlank(value)) {
                return null;
            }
            try {
                // OffsetDateTime::from needs the offset in the text, so a value written without it
                // fails and reads as null after a warning.
                return DTF_JAVA_DATETIME_WITH_TZ.parse(value, OffsetDateTime::from);
            } catch (IllegalArgumentException | DateTimeException iae) {
                log.warn("failed reading datetime value " + value, iae);
                return null;
            }
        }
    };

    private static final XHandler<Instant> HANDLER_JAVA_INSTANT = new XHandler<Instant>() {
        @Override
        public Element write(Element elm, String path, Instant value) {
            if (value == null) {
                return null;
            }
            Element result = XmlUtil.addElement(elm, path);
            XmlUtil.setValue(result, DTF_JAVA_INSTANT.format(value));
            return result;
        }

        @Override
        public Instant read(Element elm, String path) {
            if (elm == null) {
                return null;
            }
            final String value = XmlUtil.getValue(elm, path);
            if (TextUtil.isBlank(value)) {
                return null;
            }
            try {
                // The UTC zone on DTF_JAVA_INSTANT lets Instant::from resolve the zone-less text
                // as UTC, and on write lets format read the date fields that an Instant lacks on
                // its own.
                return DTF_JAVA_INSTANT.parse(value, Instant::from);
            } catch (IllegalArgumentException | DateTimeException iae) {
                log.warn("failed reading datetime value " + value, iae);
                return null;
            }
        }
    };

    private static final XHandler<DayOfWeek> HANDLER_JAVA_DAY_OF_WEEK = new XHandler<DayOfWeek>() {
        @Override
        public Element write(Element elm, String path, DayOfWeek value) {
            if (value == null) {
                return null;
            }
            Element result = XmlUtil.addElement(elm, path);
            XmlUtil.setValue(result, value.name());
            return result;
        }

        @Override
        public DayOfWeek read(Element elm, String path) {
            if (elm == null) {
                return null;
            }
            final String value = XmlUtil.getValue(elm, path);
            if (TextUtil.isBlank(value)) {
                return null;
            }
            try {
                // valueOf is case-sensitive: MONDAY reads, while Monday logs a warning and returns
                // null.
                return DayOfWeek.valueOf(value);
            } catch (IllegalArgumentException iae) {
                log.warn("failed reading datetime value " + value, iae);
                return null;
            }
        }
    };

    public static java.time.LocalDate readJavaLocalDate(Element elm, String path) {
        return HANDLER_JAVA_LOCAL_DATE.read(elm, path);
    }

    public static Element writeJavaLocalDate(Element elm, String path, java.time.LocalDate value) {
        return HANDLER_JAVA_LOCAL_DATE.write(elm, path, value);
    }

    public static java.time.LocalTime readJavaLocalTime(Element elm, String path) {
        return HANDLER_JAVA_LOCAL_TIME.read(elm, path);
    }

    public static Element writeJavaLocalTime(Element elm, String path, java.time.LocalTime value) {
        return HANDLER_JAVA_LOCAL_TIME.write(elm, path, value);
    }

    public static java.time.LocalDateTime readJavaLocalDateTime(Element elm, String path) {
        return HANDLER_JAVA_LOCAL_DATETIME.read(elm, path);
    }

    public static Element writeJavaLocalDateTime(Element elm, String path, java.time.LocalDateTime value) {
        return HANDLER_JAVA_LOCAL_DATETIME.write(elm, path, value);
    }

    public static OffsetDateTime readJavaOffsetDateTime(Element elm, String path) {
        return HANDLER_JAVA_OFFSET_DATETIME.read(elm, path);
    }

    /**
     * writeJavaOffsetDateTime calls this method too, so both names write the same text.
     */
    public static Element writeOffsetDateTime(Element elm, String path, OffsetDateTime value) {
        return HANDLER_JAVA_OFFSET_DATETIME.write(elm, path, value);
    }

    public static Element writeJavaOffsetDateTime(Element elm, String path, OffsetDateTime value) {
        return writeOffsetDateTime(elm, path, value);
    }

    public static Instant readJavaInstant(Element elm, String path) {
        return HANDLER_JAVA_INSTANT.read(elm, path);
    }

    public static DayOfWeek readJavaDayOfWeek(Element elm, String path) {
        return HANDLER_JAVA_DAY_OF_WEEK.read(elm, path);
    }

    public static Element writeJavaInstant(Element elm, String path, Instant value) {
        return HANDLER_JAVA_INSTANT.write(elm, path, value);
    }

    public static Element writeJavaDayOfWeek(Element elm, String path, DayOfWeek value) {
        return HANDLER_JAVA_DAY_OF_WEEK.write(elm, path, value);
    }

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instances through
     * ThreadLocal. Writes always use the date-time layout with milliseconds in the JVM default
     * time zone. Reads choose the date-only layout when the text has no space. Also registered for
     * java.sql.Date, Time and Timestamp, but read always returns a plain java.util.Date, and
     * Timestamp precision below milliseconds is not written.
     */
    private static final XHandler<Date> HANDLER_DATE = new XHandler<Date>() {

        private final ThreadLocal<DateFormat> DATE_FORMATS = ThreadLocal
                .withInitial(() -> new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT));

        private final ThreadLocal<DateFormat> DATETIME_FORMATS = ThreadLocal
                .withInitial(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT));

        @Override
        public Date read(Element elm, String path) {
            if (elm == null) {
                return null;
            }
            final String value = XmlUtil.getValue(elm, path);
            if (TextUtil.isBlank(value)) {
                return null;
            }
            try {
                return (value.indexOf(' ') == -1 ? DATE_FORMATS : DATETIME_FORMATS).get().parse(value);
            } catch (ParseException pe) {
                log.warn("failed reading date value " + value, pe);
                return null;
            }
        }

        @Override
        public Element write(Element elm, String path, Date value) {
            if (value == null) {
                return null;
            }
            Element result = XmlUtil.addElement(elm, path);
            XmlUtil.setValue(result, DATETIME_FORMATS.get().format(value));
            return result;
        }
    };

    public static Date readDate(Element elm, String path) {
        return HANDLER_DATE.read(elm, path);
    }

    public static Element writeDate(Element elm, String path, Date value) {
        return HANDLER_DATE.write(elm, path, value);
    }

    /**
     * first and last are written as children through writeObject, each with its own class
     * attribute, so components of any type writeObject supports can round-trip. A null component
     * writes no child.
     */
    private static final XHandler<Pair> HANDLER_PAIR = new XHandler<Pair>() {

        @Override
        public Pair read(Element elm, String path) {
            if (elm == null) {
                return null;
            }
            Element valueElm = XmlUtil.getElement(elm, path);
            Object first = readObject(valueElm, "first");
            Object last = readObject(valueElm, "last");
            return new Pair(first, last);
        }

        @Override
        public Element write(Element elm, String path, Pair value) {
            if (elm == null) {
                return null;
            }
            if (value == null) {
                return null;
            }
            Element valueElm = XmlUtil.addElement(elm, path);
            writeObject(valueElm, "first", value.getFirst());
            writeObject(valueElm, "last", value.getLast());
            return valueElm;
        }
    };

    /**
     * Stored as a single text value, begin|end, in which a missing bound is written as empty text.
     */
    private static final XHandler<DateInterval> HANDLER_DATE_INTERVAL = new XHandler<DateInterval>() {

        private final ThreadLocal<DateFormat> DATE_FORMATS = ThreadLocal
                .withInitial(() -> new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT));

        private final ThreadLocal<DateFormat> DATETIME_FORMATS = ThreadLocal
                .withInitial(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT));

        @Override
        public DateInterval read(Element elm, String path) {
            if (elm == null) {
                return null;
            }
            String value = XmlUtil.getValue(elm, path);
            if (TextUtil.isBlank(value)) {
                return null;
            }
            // read expects a '|' separator: the text before it is the begin bound and the text
            // after it is the end bound, and a blank side gives a null bound.
            int index = value.indexOf("|");
            Date date1;
            String str = value.substring(0, index);
            if (TextUtil.isBlank(str)) {
                date1 = null;
            } else {
                DateFormat f;
                try {
                    // Each side picks the date-only or date-time layout by whether it contains a
                    // space. Any failure, not only a ParseException, is logged and leaves that
                    // bound null, while the other bound is still read.
                    f = (str.indexOf(' ') == -1 ? DATE_FORMATS : DATETIME_FORMATS).get();
                    date1 = f.parse(str);
                } catch (Throwable e) {
                    log.error("unable to parse date " + str, e);
                    date1 = null;
                }
            }
            Date date2;
            str = value.substring(index + 1);
            if (TextUtil.isBlank(str)) {
                date2 = null;
            } else {
                DateFormat f;
                try {
                    f = (str.indexOf(' ') == -1 ? DATE_FORMATS : DATETIME_FORMATS).get();
                    date2 = f.parse(str);
                } catch (Throwable e) {
                    log.error("unable to parse date " + str, e);
                    date2 = null;
                }
            }
            return new DateInterval(date1, date2);
        }

        @Override
        public Element write(Element elm, String path, DateInterval value) {
            if (value == null) {
                return null;
            }
            Element result = XmlUtil.addElement(elm, path);
            // Both bounds use the date-time layout even for date-only intervals, so text written
            // here is always read back through the date-time branch.
            XmlUtil.setValue(result, String.format("%s|%s",
                    value.getBeginDate() != null ? DATETIME_FORMATS.get().format(value.getBeginDate()) : "",
                    value.getEndDate() != null ? DATETIME_FORMATS.get().format(value.getEndDate()) : ""));
            return result;
        }
    };

    /**
     * Written with Locale.toString, for example en_US; read through TextUtil.str2locale, which
     * turns the text back into a Locale.
     */
    private static final XHandler<Locale> HANDLER_LOCALE = new XHandler<Locale>() {

        @Override
        public Locale read(Element elm, String path) {
            if (elm == null) {
                return null;
            }
            final String value = XmlUtil.getValue(elm, path);
            if (TextUtil.isBlank(value)) {
                return null;
            }
            return TextUtil.str2locale(value);
        }

        @Override
        public Element write(Element elm, String path, Locale value) {
            if (value == null) {
                return null;
            }
            Element result = XmlUtil.addElement(elm, path);
            XmlUtil.setValue(result, value.toString());
            return result;
        }
    };

    public static Locale readLocale(Element elm, String path) {
        return HANDLER_LOCALE.read(elm, path);
    }

    public static Element writeLocale(Element elm, String path, Locale value) {
        return HANDLER_LOCALE.write(elm, path, value);
    }

    /**
     * Written with toExternalForm. A MalformedURLException on read is logged and returns null.
     */
    private static final XHandler<URL> HANDLER_URL = new XHandler<URL>() {

        @Override
        public URL read(Element elm, String path) {
            if (elm == null) {
                return null;
            }
            final String value = XmlUtil.getValue(elm, path);
            if (TextUtil.isBlank(value)) {
                return null;
            }
            try {
                return new URL(value);
            } catch (MalformedURLException mue) {
                log.warn("failed reading URL value " + value, mue);
                return null;
            }
        }

        @Override
        public Element write(Element elm, String path, URL value) {
            if (value == null) {
                return null;
            }
            Element result = XmlUtil.addElement(elm, path);
            XmlUtil.setValue(result, value.toExternalForm());
            return result;
        }
    };

    public static URL readURL(Element elm, String path) {
        return HANDLER_URL.read(elm, path);
    }

    public static Element writeURL(Element elm, String path, URL value) {
        return HANDLER_URL.write(elm, path, value);
    }

    /**
     * A URISyntaxException on read is logged and returns null, as in the URL handler.
     */
    private static final XHandler<URI> HANDLER_URI = new XHandler<URI>() {

        @Override
        public URI read(Element elm, String path) {
            if (elm == null) {
                return null;
            }
            final String value = XmlUtil.getValue(elm, path);
            if (TextUtil.isBlank(value)) {
                return null;
            }
            try {
                return new URI(value);
            } catch (URISyntaxException use) {
                log.warn("failed reading URI value " + value, use);
                return null;
            }
        }

        @Override
        public Element write(Element elm, String path, URI value) {
            if (value == null) {
                return null;
            }
            Element result = XmlUtil.addElement(elm, path);
            XmlUtil.setValue(result, value.toString());
            return result;
        }
    };

    public static URI readURI(Element elm, String path) {
        return HANDLER_URI.read(elm, path);
    }

    public static Element writeURI(Element elm, String path, URI value) {
        return HANDLER_URI.write(elm, path, value);
    }

    /**
     * UUID.fromString throws IllegalArgumentException for malformed text, and unlike the URL and
     * URI handlers that is not caught here.
     */
    private static final XHandler<UUID> HANDLER_UUID = new XHandler<UUID>() {

        @Override
        public UUID read(Element elm, String path) {
            if (elm == null) {
                return null;
            }
            final String value = XmlUtil.getValue(elm, path);
            if (TextUtil.isBlank(value)) {
                return null;
            }
            return UUID.fromString(value);
        }

        @Override
        public Element write(Element elm, String path, UUID value) {
            if (value == null) {
                return null;
            }
            Element result = XmlUtil.addElement(elm, path);
            XmlUtil.setValue(result, value.toString());
            return result;
        }
    };

    public static UUID readUUID(Element elm, String path) {
        return HANDLER_UUID.read(elm, path);
    }

    public static Element writeUUID(Element elm, String path, UUID value) {
        return HANDLER_UUID.write(elm, path, value);
    }

    /**
     * write stores the held text via writeString with CDATA. read always returns null, so such
     * fallback values are lost on a read through readObject.
     */
    private static final XHandler<NonSerializableObject> HANDLER_NON_SERIALIZABLE_OBJECT = new XHandler<NonSerializableObject>() {
        @Override
        public Element write(Element elm, String path, NonSerializableObject value) {
            if (value == null) {
                return null;
            }
            return writeString(elm, path, value.toString(), true);
        }

        @Override
        public NonSerializableObject read(Element elm, String path) {
            return null;
        }
    };

    /**
     * Only the string value is kept, and it is written with the CDATA flag. An L10nString whose
     * string value is null writes nothing and returns null.
     */
    private static final XHandler<L10nString> HANDLER_LOCALIZATION_STRING = new XHandler<L10nString>() {
        @Override
        public L10nString read(Element elm, String path) {
            if (elm == null) {
                return null;
            }
            L10nString localizationString = new L10nString();
            // A new L10nString is returned for any non-null parent, even when nothing is stored at
            // path; it then holds whatever readString returned.
            localizationString.setStringValue(readString(elm, path));
            return localizationString;
        }

        @Override
        public Element write(Element elm, String path, L10nString localizationString) {
            if (localizationString == null) {
                return null;
            }
            String stringValue = localizationString.getStringValue();
            if (stringValue == null) {
                return null;
            }
            final Element result = XmlUtil.addElement(elm, path);
            XmlUtil.setValue(result, stringValue, true);
            return result;
        }
    };

    /**
     * Written as a key child plus, only when there are parameters, a parameters element with one
     * item per parameter, each carrying its own class attribute.
     */
    private static final XHandler<L10nMessage> HANDLER_L10N_MESSAGE = new XHandler<L10nMessage>() {
        @Override
        public L10nMessage read(Element elm, String path) {
            if (elm == null) {
                return null;
            }
            Element valueElm = XmlUtil.getElement(elm, path);
            L10nMessage l10nMessage = new L10nMessage();
            l10nMessage.setKey(readString(valueElm, "key"));
            // The parameter list of the new message is cleared before items are added. Each item
            // is read through readObject, so an item that reads as null is added as a null entry.
            l10nMessage.getParameters().clear();
            for (Element item : XmlUtil.getElements(valueElm, "parameters/item")) {
                l10nMessage.getParameters().add(readObject(item, "."));
            }
            return l10nMessage;
        }

        @Override
        public Element write(Element elm, String path, L10nMessage l10nMessage) {
            if (l10nMessage == null) {
                return null;
            }
            final Element valueElm = XmlUtil.addElement(elm, path);
            writeString(valueElm, "key", l10nMessage.getKey());
            if (l10nMessage.getParameters().size() > 0) {
                Element elem = XmlUtil.addElement(valueElm, "parameters");
                for (Object item : l10nMessage.getParameters()) {
                    writeObject(elem, "item", item);
                }
                return valueElm;
            }
            return valueElm;
        }
    };

    // must follow all handler declarations so that the handlers are initialized
    static {
        registerHandler(String.class, HANDLER_TEXT);
        registerHandler(Boolean.class, HANDLER_BOOLEAN);
        registerHandler(Byte.class, HANDLER_BYTE);
        registerHandler(Character.class, HANDLER_CHAR);
        registerHandler(byte[].class, HANDLER_BYTES_ARRAY);
        registerHandler(Short.class, HANDLER_SHORT);
        registerHandler(Integer.class, HANDLER_INT);
        registerHandler(Long.class, HANDLER_LONG);
        registerHandler(Float.class, HANDLER_FLOAT);
        registerHandler(Double.class, HANDLER_DOUBLE);
        registerHandler(BigDecimal.class, HANDLER_BIG_DECIMAL);
        registerHandler(BigInteger.class, HANDLER_BIG_INTEGER);
        registerHandler(Date.class, HANDLER_DATE);
        registerHandler(Locale.class, HANDLER_LOCALE);
        registerHandler(URL.class, HANDLER_URL);
        registerHandler(URI.class, HANDLER_URI);
        registerHandler(UUID.class, HANDLER_UUID);
        registerHandler(Pair.class, HANDLER_PAIR);
        registerHandler(DateInterval.class, HANDLER_DATE_INTERVAL);
        registerHandler(L10nMessage.class, HANDLER_L10N_MESSAGE);
        registerHandler(L10nString.class, HANDLER_LOCALIZATION_STRING);
        registerHandler(NonSerializableObject.class, HANDLER_NON_SERIALIZABLE_OBJECT);
        // The java.sql subclasses need their own entries because lookup is by exact class name.
        // They share HANDLER_DATE, which reads back a plain java.util.Date.
        registerHandler(java.sql.Date.class, HANDLER_DATE);
        registerHandler(Time.class, HANDLER_DATE);
        registerHandler(Timestamp.class, HANDLER_DATE);
        // The Joda handlers, OffsetDateTime, Instant and DayOfWeek are not registered. writeObject
        // therefore sends those types to its fallback branch, and they round-trip only through
        // their typed methods.
        registerHandler(java.time.LocalTime.class, HANDLER_JAVA_LOCAL_TIME);
        registerHandler(java.time.LocalDate.class, HANDLER_JAVA_LOCAL_DATE);
        registerHandler(java.time.LocalDateTime.class, HANDLER_JAVA_LOCAL_DATETIME);
    }

    public static L10nString readLocalizationString(Element elm, String path) {
        return HANDLER_LOCALIZATION_STRING.read(elm, path);
    }

    public static Element writeLocalizationString(Element elm, String path, L10nString value) {
        return HANDLER_LOCALIZATION_STRING.write(elm, path, value);
    }

    /**
     * Dispatches on the format attribute: link loads a file, while binhex, base64 and
     * base64compressed decode the element text. A missing element or an unknown format gives null.
     * Blank text or any read or decode failure gives an empty array. An element that writeBytes
     * wrote for an empty array has blank text and no format, so it reads as an empty array because
     * the blank check comes before the format check.
     */
    public static byte[] readBytes(Element elm, String path) {
        Element valueElm = XmlUtil.getElement(elm, path);
        if (valueElm == null) {
            return null;
        }
        String format = valueElm.getAttribute("format");
        if ("link".equalsIgnoreCase(format)) {
            String link = valueElm.getAttribute("location");
            if (TextUtil.isBlank(link)) {
                log.warn("no path provided for link format in element " + path);
                return new byte[0];
            }
            try {
                // The placeholders are replaced with canonical paths of the Environment folders.
                // ${documentFolder} requires the owner document to have a document URI, which is
                // turned into a file whose parent directory is used.
                link = link.replace("${applicationRoot}", Environment.getRootFolder().getCanonicalPath());
                link = link.replace("${configFolder}", Environment.getConfigurationFolder().getCanonicalPath());
                link = link.replace("${dataFolder}", Environment.getDataFolder().getCanonicalPath());
                link = link.replace("${tempFolder}", Environment.getTempFolder().getCanonicalPath());
                if (link.contains("${documentFolder}")) {
                    File file = //
                            IoUtil.url2file(//
                                    new URI(//
                                            elm.getOwnerDocument().getDocumentURI())//
                                            .toURL());
                    assert file != null;
                    link = link.replace("${documentFolder}", file.getParentFile().getCanonicalPath());
                }
                URL url = new URL("file:///" + link);
                if (!IoUtil.isResourceExists(url)) {
                    log.warn(String.format("resource at location \"%s\" does not exist", url));
                    return new byte[0];
                }
                byte[] bs;
                try (InputStream is = IoUtil.getResourceInputStream(url)) {
                    try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                        IoUtil.copyStream(is, baos, 256);
                        bs = baos.toByteArray();
                    }
                }
                return bs;
            } catch (Exception e) {
                log.warn("failed reading binary value from location " + link, e);
                return new byte[0];
            }
        }
        String value = XmlUtil.getValue(valueElm);
        if (TextUtil.isBlank(value)) {
            return new byte[0];
        }
        if ("binhex".equalsIgnoreCase(format)) {
            try {
                return BinHex.decode(value);
            } catch (java.io.IOException ioe) {
                log.warn("failed reading binary value " + value, ioe);
                return new byte[0];
            }
        }
        if ("base64".equalsIgnoreCase(format)) {
            try {
                return Base64.decode(value);
            } catch (java.io.IOException ioe) {
                log.warn("failed reading binary value " + value, ioe);
                return new byte[0];
            }
        }
        if ("base64compressed".equalsIgnoreCase(format)) {
            try {
                return GZIPUtil.gunzip((Base64.decode(value)));
            } catch (java.io.IOException ioe) {
                log.warn("failed reading binary value " + value, ioe);
                return new byte[0];
            }
        }
        log.warn(String.format("unknown binary format %s found for %s", format, path));
        return null;
    }

    /**
     * Base64 is the default, written with the CDATA flag.
     */
    public static Element writeBytes(Element elm, String path, byte[] value) {
        return writeBytes(elm, path, value, "base64");
    }

    /**
     * An empty array writes an element with empty text and no format attribute. Each known format
     * writes encoded text and records the format name in an attribute for readBytes; binhex is
     * written as plain text and the base64 forms with the CDATA flag. An unknown format, or an
     * IOException while encoding, logs and returns null without adding anything.
     */
    public static Element writeBytes(Element elm, String path, byte[] value, String format) {
        if (value == null) {
            return null;
        }
        if (value.length == 0) {
            return writeString(elm, path, "", false);
        }
        try {
            final Element result;
            if ("binhex".equalsIgnoreCase(format)) {
                result = writeString(elm, path, BinHex.encode(value), false);
                result.setAttribute("format", "binhex");
                return result;
            }
            if ("base64".equalsIgnoreCase(format)) {
                result = writeString(elm, path, Base64.encode(value), true);
                result.setAttribute("format", "base64");
                return result;
            }
            if ("base64compressed".equalsIgnoreCase(format)) {
                result = writeString(elm, path, Base64.encode(GZIPUtil.gzip(value)), true);
                result.setAttribute("format", "base64compressed");
                return result;
            }
            log.warn(String.format("unknown binary format %s specified for %s", format, path));
            return null;
        } catch (IOException ioe) {
            log.warn("failed writing binary value for " + path, ioe);
            return null;
        }
    }

    /**
     * Class resolution is delegated to XSHelper, and readObject uses it too.
     */
    public static Class<?> getClass(String className) throws ClassNotFoundException {
        return XSHelper.getClass(className);
    }

    @SuppressWarnings("unchecked")
    public static <E> Class<E> getClassForName(String className) throws ClassNotFoundException {
        return (Class<E>) XSHelper.getClass(className);
    }

    /**
     * With no parameters the no-argument constructor is used. Otherwise a declared constructor is
     * looked up whose parameter types equal the arguments' runtime classes exactly, so an Integer
     * argument does not match an int or Number parameter. A null argument fails in getClass. Every
     * failure is logged and rethrown as a RuntimeException.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getInstance(String className, Object... parameters) {
        try {
            if (parameters == null || parameters.length == 0) {
                return (T) getClass(className).newInstance();
            }
            Class<?>[] classes = new Class<?>[parameters.length];
            for (int n = 0; n < parameters.length; n++) {
                classes[n] = parameters[n].getClass();
            }
            return (T) getClass(className).getDeclaredConstructor(classes).newInstance(parameters);
        } catch (Exception e) {
            log.error("unable to create instance of " + className, e);
            throw new RuntimeException("unable to create instance of " + className, e);
        }
    }

    private XHelper() {
        //avoid construction
    }

    /**
     * getElementsByTagName matches every descendant with the tag, not only direct children, so
     * nested elements with the same tag are read too. For each match, a new instance from the
     * declared no-argument constructor, made accessible so private ones also work, is filled by
     * fromXML and appended. A type without such a constructor adds nothing, and any exception
     * skips that node silently.
     */
    public static <T extends XSerializable> void addListElements(Element elm, String tag, List<T> list, Class<T> clazz) {
        NodeList nodes = elm.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            try {
                Constructor[] ctors = clazz.getDeclaredConstructors();
                if (ctors.length == 0) {
                    continue;
                }
                Constructor<T> ctor = null;
                for (Constructor c : ctors) {
                    if (c.getParameterTypes().length == 0) {
                        ctor = c;
                        break;
                    }
                }
                if (ctor != null) {
                    ctor.setAccessible(true);
                    T obj = ctor.newInstance();
                    Node node = nodes.item(i);
                    if (node instanceof Element) {
                        obj.fromXML((Element) node);
                    }
                    list.add(obj);
                }
            } catch (Exception e) {/*do nothing*/}
        }
    }

    /**
     * Same construction rules as addListElements, applied to the first matching descendant in
     * document order. Returns null when nothing matches, no no-argument constructor exists, or any
     * step fails.
     */
    public static <T extends XSerializable> T addOneElement(Element elm, String tag, Class<T> clazz) {
        T res = null;
        NodeList nodes = elm.getElementsByTagName(tag);
        if (nodes.getLength() <= 0) {
            return res;
        }
        try {
            Constructor[] ctors = clazz.getDeclaredConstructors();
            if (ctors.length == 0) {
                return null;
            }
            Constructor<T> ctor = null;
            for (Constructor c : ctors) {
                if (c.getParameterTypes().length == 0) {
                    ctor = c;
                    break;
                }
            }
            if (ctor != null) {
                ctor.setAccessible(true);
                T obj = ctor.newInstance();
                Node node = nodes.item(0);
                if (node instanceof Element) {
                    obj.fromXML((Element) node);
                }
                res = obj;
            }
        } catch (Exception e) {/*do nothing*/}
        return res;
    }

    /**
     * toXML writes into a detached TEMP_ROOT element. The wrapper then goes through
     * XUtil.removeRootNode, and the element it returns is attached at path with a false flag.
     * Failures are logged with the path and rethrown.
     */
    public static void writeElement(Element elm, String path, XSerializable obj) throws Exception {
        if (obj == null) {
            return;
        }
        Element elm2 = elm.getOwnerDocument().createElement("TEMP_ROOT");
        try {
            obj.toXML(elm2);
            elm2 = XUtil.removeRootNode(elm2);
            XmlUtil.addElement(elm, elm2, path, false);
        } catch (Exception e) {
            log.error("failed toXML() for object at path: " + path);
            throw e;
        }
    }

    /**
     * Objects are wrapped and attached in list order, as in writeElement, and addElement's flag is
     * true only for the first object. A failure in one object ends the loop, leaving the earlier
     * objects attached, and is logged and rethrown.
     */
    public static void writeElements(Element elm, String path, List<? extends XSerializable> objects) throws Exception {
        try {
            int i = 0;
            for (XSerializable obj : objects) {
                Element elm2 = elm.getOwnerDocument().createElement("TEMP_ROOT");
                obj.toXML(elm2);
                elm2 = XUtil.removeRootNode(elm2);
                XmlUtil.addElement(elm, elm2, path, i == 0);
                i++;
            }
        } catch (Exception e) {
            log.error("failed toXML() for object at path: " + path);
            throw e;
        }
    }

    /**
     * Unlike the Map branch of writeObject, there is no wrapper element and no class attribute for
     * the map: each entry becomes its own element at path directly under elm, with key and value
     * children. The return is the parent of the first element found at path, or null when none
     * exists, for example for an empty map with nothing already at path.
     */
    public static <K, V> Element writeMap(Element elm, String path, Map<K, V> map) {
        for (Map.Entry<K, V> entry : map.entrySet()) {
            Element entryElement = XmlUtil.addElement(elm, path);
            writeObject(entryElement, "key", entry.getKey());
            writeObject(entryElement, "value", entry.getValue());
        }
        final Element firstElm = XmlUtil.getElement(elm, path);
        return firstElm != null ? (Element) firstElm.getParentNode() : null;
    }

    /**
     * Collects entries in a HashMap, so document order is not kept. Null keys and values are
     * stored as read, unlike in readObject's map branch.
     */
    public static <K, V> Map<K, V> readMap(Element elm, String path) {
        Map<K, V> result = new HashMap<>();
        fillMap(elm, path, result);
        return result;
    }

    /**
     * Adds into the caller's map, so a later element with an equal key overwrites an earlier one.
     * The unchecked casts mean a wrong key or value type shows up only when the caller uses the
     * entries.
     */
    @SuppressWarnings("unchecked")
    public static <K, V> void fillMap(Element elm, String path, Map<K, V> map) {
        for (Element itemElm : XmlUtil.getElements(elm, path)) {
            map.put((K) readObject(itemElm, "key"), (V) readObject(itemElm, "value"));
        }
    }

    /**
     * Delegates to writeObject, so the collection gets a wrapper element, item children and a
     * class attribute that readCollection relies on.
     */
    public static <E> Element writeCollection(Element elm, String path, Collection<E> collection) {
        return writeObject(elm, path, collection);
    }

    /**
     * An absent or unreadable collection gives an immutable empty list rather than null, so
     * callers must not add to the result in that case.
     */
    @SuppressWarnings("unchecked")
    public static <E> Collection<E> readCollection(Element elm, String path) {
        Collection<E> result = ((Collection<E>) readObject(elm, path));
        return result != null ? result : Collections.<E>emptyList();
    }
}
