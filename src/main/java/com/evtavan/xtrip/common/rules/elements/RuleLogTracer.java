/*
 * Traces rule evaluation in two ways at once: a timestamped text log kept in a StringBuilder and,
 * when a DebugInfo is attached, a matching block tree. Tracing is off by default, and every public
 * trace method returns at once while it is disabled. Disabling also empties the text log.
 * traceEnteringMethod and traceExitingMethod open and close DebugInfo blocks, so they must be
 * called in pairs. traceObject dumps an object's bean properties by reflection, filtered by
 * STANDARD_FILTER unless another filter is given, and recurses into nested beans, arrays,
 * iterables and maps with growing indentation and cycle detection.
 */
package com.evtavan.xtrip.common.rules.elements;

import com.evtavan.xtrip.common.model.EntityReference;
import com.evtavan.xtrip.common.model.dict.DictionaryReference;
import com.evtavan.xtrip.common.util.MiscUtil;
import com.evtavan.xtrip.common.util.ObjectFilter;
import com.evtavan.xtrip.common.util.TextUtil;

import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Умеет совмещать 2 функции: 1) получение дерева проверки через <i>debugInfo</i>, 2) логгирование каких-то событий.
 *
 */

public class RuleLogTracer implements Serializable {
    private static final long serialVersionUID = 7446741139673776798L;

    /**
     * Accepts a property only if its declared type is primitive, Class, String, Integer, Long,
     * Double, BigDecimal, Date, Boolean, Iterable, Enum, DictionaryReference or EntityReference.
     * Everything else, including declared Map, array, Short, Float or Object types, is listed as
     * skipped.
     */
    public static final ObjectFilter<PropertyDescriptor> STANDARD_FILTER = new ObjectFilter<PropertyDescriptor>() {

        @Override
        public boolean accept(PropertyDescriptor descr) {
            try {
                Class<?> propertyType = descr.getPropertyType();
                // A null type comes from an indexed property that has only indexed accessors; it
                // has no plain value to print.
                if (propertyType == null) {
                    return false;
                }

                if (propertyType.isPrimitive()) {
                    return true;
                }

                if (Class.class.isAssignableFrom(propertyType)) {
                    return true;
                }

                if (String.class.isAssignableFrom(propertyType)) {
                    return true;
                }

                if (Integer.class.isAssignableFrom(propertyType)) {
                    return true;
                }

                if (Long.class.isAssignableFrom(propertyType)) {
                    return true;
                }

                if (Double.class.isAssignableFrom(propertyType)) {
                    return true;
                }

                if (BigDecimal.class.isAssignableFrom(propertyType)) {
                    return true;
                }

                if (Date.class.isAssignableFrom(propertyType)) {
                    return true;
                }

                if (Boolean.class.isAssignableFrom(propertyType)) {
                    return true;
                }

                if (Iterable.class.isAssignableFrom(propertyType)) {
                    return true;
                }

                if (Enum.class.isAssignableFrom(propertyType)) {
                    return true;
                }

                if (DictionaryReference.class.isAssignableFrom(propertyType)) {
                    return true;
                }

                if (EntityReference.class.isAssignableFrom(propertyType)) {
                    return true;
                }

                return false;
            } catch (Throwable t) {
                return false;
            }
        }
    };

    /**
     * Timestamp for text log lines; it has a colon before the milliseconds, unlike DATE_DF.
     */
    private static final FastDateFormat sdf = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss:SSS");
    /**
     * The accumulated text log; entries are separated by CRLF and a separator is added only when
     * text is already present.
     */
    private final StringBuilder sb = new StringBuilder();
    /**
     * пока true (по умолчанию), ничего не трассировать
     */
    private boolean disabled = true;
    /**
     * специально для Дерева, если нужно
     */
    private DebugInfo debugInfo;

    private static final Logger logger = LoggerFactory.getLogger(RuleLogTracer.class);

    public void setDebugInfo(DebugInfo value) {
        this.debugInfo = value;
    }

    public boolean isDisabled() {
        return disabled;
    }

    /**
     * Disabling clears and trims the text log. Enabling keeps whatever text is there, and the
     * DebugInfo is never touched.
     */
    public void setDisabled(boolean value) {
        this.disabled = value;

        if (this.disabled) {
            logger.debug("tracing disabled");
            this.sb.setLength(0);
            this.sb.trimToSize();
        }
    }

    public void traceEnteringMethod(Class<?> cls, String methodName, String... arguments) {
        if (disabled) {
            return;
        }

        // A method "apply" with arguments "a" and "b" becomes "apply(a, b)"; a null or empty
        // argument array leaves the name as it is.
        if (arguments != null && arguments.length > 0) {
            methodName = String.format("%s(%s)", methodName, String.join(", ", arguments));
        }

        traceEvent("method enter", String.format("class = %s, method = %s", cls != null ? cls.getName() : null, methodName), null);
        if (debugInfo != null) {
            // The block id joins the result of MiscUtil.getSimpleClassName for cls and the method
            // text with a dash; without a class it is the method text alone.
            debugInfo.startBlock(cls != null ? String.format("%s-%s", MiscUtil.getSimpleClassName(cls), methodName) : methodName);
        }
    }

    public void traceExitingMethod(Class<?> cls, String methodName, String... arguments) {
        if (disabled) {
            return;
        }

        if (arguments != null && arguments.length > 0) {
            methodName = String.format("%s(%s)", methodName, String.join(", ", arguments));
        }

        traceEvent("method exit", String.format("class = %s, method = %s", cls != null ? cls.getName() : null, methodName), null);
        if (debugInfo != null) {
            // endBlock closes whatever block is current, whatever the name or arguments, so an
            // unmatched call shifts every later message to the wrong level.
            debugInfo.endBlock();
        }
    }

    public void traceLogic(String message) {
        if (disabled) {
            return;
        }

        traceLogicInternal(message);
    }

    /**
     * The supplier is called only when tracing is enabled, so a costly message is never built
     * while disabled.
     */
    public void traceLogic(Supplier<String> messageSupplier) {
        if (disabled) {
            return;
        }

        traceLogicInternal(messageSupplier.get());
    }

    private void traceLogicInternal(String message) {
        traceEvent("logic", message, null);
        if (debugInfo != null) {
            debugInfo.message(message);
        }
    }

    public void traceError(String message, Throwable e) {
        if (disabled) {
            return;
        }

        traceEvent("error", message, e);
        if (debugInfo != null) {
            debugInfo.error(message, e);
        }
    }

    public void traceWarn(String message, Throwable e) {
        if (disabled) {
            return;
        }

        traceEvent("warn", message, e);
        if (debugInfo != null) {
            debugInfo.warning(message, e);
        }
    }

    /**
     * Appends a line of the form "<timestamp> [logic]: message" and, when an exception is given,
     * its stack trace on the following lines.
     */
    private void traceEvent(String logType, String message, Throwable exc) {
        if (disabled) {
            return;
        }

        if (this.sb.length() > 0) {
            this.sb.append("\r\n");
        }

        this.sb.append(sdf.format(new Date())).append(String.format(" [%s]: %s", logType, message));

        if (exc != null) {
            this.sb.append("\r\n").append(TextUtil.getExceptionStackTrace(exc));
        }
    }

    /**
     * With a DebugInfo attached, the dump is built in a separate buffer so it can be stored as a
     * message whose type is objectName and also appended to the text log. Without one, it is
     * written straight into the log.
     */
    public void traceObject(String objectName, Object object, ObjectFilter<PropertyDescriptor> filter) {
        if (disabled) {
            return;
        }

        if (this.sb.length() > 0) {
            this.sb.append("\r\n");
        }

        this.sb.append(sdf.format(new Date())).append(String.format(" [trace of object]: %s\r\n", objectName));

        try {
            if (debugInfo != null) {
                StringBuilder sb = new StringBuilder();
                trace(sb, object, filter);

                debugInfo.message(objectName, sb.toString(), null);

                this.sb.append(sb.toString());
            } else {
                trace(this.sb, object, filter);
            }
        } catch (Exception e) {
            // A failure adds an error note and the stack trace to the log. If the DebugInfo path
            // fails, the partial dump is not appended.
            this.sb.append(String.format("unable to trace object:\r\n %s", TextUtil.getExceptionStackTrace(e)));
            logger.error("unable to trace object {}", object, e);
        }
    }

    public void traceObject(String objectName, Object object) {
        if (disabled) {
            return;
        }

        traceObject(objectName, object, STANDARD_FILTER);
    }

    public String getTrace() {
        return sb.toString();
    }

    /**
     * Replaces the whole log; null leaves it empty.
     */
    public void setTrace(String value) {
        this.sb.setLength(0);
        if (value != null) {
            this.sb.append(value);
        }
    }

    public void clear() {
        clear(false);
    }

    public void clear(boolean trimToSize) {
        this.sb.setLength(0);
        // trimToSize also releases the buffer's spare capacity, not just its content.
        if (trimToSize) {
            this.sb.trimToSize();
        }
    }

    /**
     * A null object prints "NULL"; otherwise the property lines go between braces at indentation
     * level 2.
     */
    private static void trace(Appendable buf, Object obj, ObjectFilter<PropertyDescriptor> filter) throws IOException {
        if (obj == null) {
            buf.append("NULL");
            return;
        }

        buf.append("{\r\n");
        trace(buf, obj, 2, new HashSet<>(), filter);
        buf.append("}");

    }

    private static void trace(Appendable buf, Object obj, int level, Set<Object> processed, ObjectFilter<PropertyDescriptor> filter) throws IOException {
        String indent = TextUtil.fillLeft("", level);
        // processed holds only the objects on the current path, because each is removed when its
        // dump ends. A cycle prints "recursive call detected", but an object reached on two
        // separate branches is printed twice. The HashSet compares by equals, so distinct but
        // equal objects also count as a cycle.
        if (processed.contains(obj)) {
            buf.append(indent).append("recursive call detected\r\n");
            return;
        }

        processed.add(obj);

        try {
            // Bean introspection includes the "class" property from getClass, which
            // STANDARD_FILTER accepts and prints as the class name.
            PropertyDescriptor[] descriptors = PropertyUtils.getPropertyDescriptors(obj.getClass());
            for (PropertyDescriptor descr : descriptors) {
                if (!filter.accept(descr)) {
                    try {
                        // The declared type is shown when it is available; a null type throws here
                        // and falls back to the plain "skipped" line.
                        buf.append(indent).append(descr.getName()).append(":skipped ").append(descr.getPropertyType().toString()).append(",\r\n");
                    } catch (Throwable t) {
                        buf.append(indent).append(descr.getName()).append(":skipped,\r\n");
                    }
                    continue;
                }

                // A getter that throws yields its exception text as the value, which is then
                // printed quoted like any string.
                Object value = getValue(obj, descr.getName());
                if (value == null) {
                    buf.append(indent).append(descr.getName()).append(":NULL,\r\n");
                } else {
                    // Simple values stay on one line, for example name:"abc", or count:5, with a
                    // trailing comma.
                    String str = handleSimpleObject(value);
                    if (str != null) {
                        buf.append(indent).append(descr.getName()).append(':').append(str).append(",\r\n");
                    } else if (value instanceof Object[]) {
                        buf.append(indent).append(descr.getName()).append(":\r\n");
                        buf.append(indent).append("[\r\n");
                        // Object arrays are copied to a list so they share the iterable path,
                        // indented two more.
                        trace(buf, toList((Object[]) value), level + 2, processed, filter);
                        buf.append(indent).append("],\r\n");
                    } else {
                        Class<? extends Object> eClass = value.getClass();
                        if (eClass.isArray()) {
                            buf.append(indent).append(descr.getName()).append(':');
                            if (eClass == byte[].class) {
                                // Primitive arrays print inline through Arrays.toString, so an int
                                // array of 1 and 2 prints as "[1, 2]".
                                buf.append(Arrays.toString((byte[]) value));
                            } else if (eClass == short[].class) {
                                buf.append(Arrays.toString((short[]) value));
                            } else if (eClass == int[].class) {
                                buf.append(Arrays.toString((int[]) value));
                            } else if (eClass == long[].class) {
                                buf.append(Arrays.toString((long[]) value));
                            } else if (eClass == char[].class) {
                                buf.append(Arrays.toString((char[]) value));
                            } else if (eClass == float[].class) {
                                buf.append(Arrays.toString((float[]) value));
                            } else if (eClass == double[].class) {
                                buf.append(Arrays.toString((double[]) value));
                            } else if (eClass == boolean[].class) {
                                buf.append(Arrays.toString((boolean[]) value));
                            } else {
                                buf.append(value.toString());
                            }
                            buf.append(",\r\n");
                        } else if (value instanceof Iterable<?>) {
                            buf.append(indent).append(descr.getName()).append(":\r\n");
                            buf.append(indent).append("[\r\n");
                            trace(buf, (Iterable<?>) value, level + 2, processed, filter);
                            buf.append(indent).append("],\r\n");
                        } else if (value instanceof Map<?, ?>) {
                            buf.append(indent).append(descr.getName()).append(":\r\n");
                            buf.append(indent).append("[\r\n");
                            // A map is dumped as its entry set, so each entry shows as a nested
                            // bean with key, value and class properties.
                            trace(buf, ((Map<?, ?>) value).entrySet(), level + 2, processed, filter);
                            buf.append(indent).append("]\r\n");
                        } else {
                            buf.append(indent).append(descr.getName()).append(":\r\n");
                            buf.append(indent).append("{\r\n");
                            trace(buf, value, level + 2, processed, filter);
                            buf.append(indent).append("},\r\n");
                        }
                    }
                }
            }

            // When the class exposes no properties, its toString output is printed in their place.
            if (descriptors.length == 0) {
                buf.append(indent).append("toString():").append(obj.toString()).append("\r\n");
            }
        } catch (Throwable t) {
            // Any error partway through adds an error line after whatever lines were already
            // written for this object.
            buf.append(indent).append("failed tracing obj ").append(String.valueOf(obj)).append(", error is ").append(t.toString()).append("\r\n");
        }

        // Removing the object after its dump lets sibling branches print it again.
        processed.remove(obj);
    }

    /**
     * Prints each element on its own line: null as "NULL", simple values inline, and anything else
     * in braces, with nested arrays, iterables and maps recursed at level plus 2.
     */
    private static void trace(Appendable buf, Iterable<?> coll, int level, Set<Object> processed, ObjectFilter<PropertyDescriptor> filter) throws IOException {
        String indent2 = TextUtil.fillLeft("", level);
        for (Object item : coll) {
            if (item == null) {
                buf.append(indent2).append("NULL").append(",\r\n");
                continue;
            }

            String itemStr = handleSimpleObject(item);
            if (itemStr != null) {
                buf.append(indent2).append(itemStr).append(",\r\n");
                continue;
            }

            buf.append(indent2).append("{\r\n");
            if (item instanceof Object[]) {
                trace(buf, toList((Object[]) item), level + 2, processed, filter);
            } else if (item instanceof Iterable<?>) {
                trace(buf, (Iterable<?>) item, level + 2, processed, filter);
            } else if (item instanceof Map<?, ?>) {
                trace(buf, ((Map<?, ?>) item).entrySet(), level + 2, processed, filter);
            } else {
                trace(buf, item, level + 2, processed, filter);
            }
            buf.append(indent2).append("},\r\n");
        }
    }

    /**
     * Copies the array into a list, keeping null elements, so the iterable version of trace can
     * walk it.
     */
    private static List<?> toList(Object[] array) {
        List<Object> list = new ArrayList<>();
        for (Object item : array) {
            list.add(item);
        }
        return list;

    }

    private static final FastDateFormat DATE_DF = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss.SSS");
    /**
     * Same as DATE_DF with the time zone offset added, for Calendar values.
     */
    private static final FastDateFormat CALENDAR_DF = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss.SSS Z");

    /**
     * Returns the inline text for a value of a known simple type, or null so the caller dumps the
     * value as a structure.
     */
    private static String handleSimpleObject(Object value) {
        if (value instanceof CharSequence) {
            // escape returns its input unchanged, so quotes and line breaks inside the text are
            // printed as they are.
            return "\"" + escape(value.toString()) + "\"";
        }
        if (value instanceof Date) {
            return DATE_DF.format(value);
        }
        if (value instanceof Calendar) {
            return CALENDAR_DF.format(((Calendar) value).getTime());
        }
        if (value instanceof Number) {
            return value.toString();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? "true" : "false";
        }
        if (value instanceof Enum<?>) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Class<?>) {
            return ((Class<?>) value).getName();
        }
        if (value instanceof Locale) {
            return value.toString();
        }
        if (value instanceof URL) {
            return value.toString();
        }
        if (value instanceof URI) {
            return value.toString();
        }
        if (value instanceof UUID) {
            return value.toString();
        }
        if (value instanceof Void) {
            return "VOID";
        }
        return null;
    }

    private static Object getValue(Object obj, String property) {
        try {
            return PropertyUtils.getProperty(obj, property);
        } catch (Exception e) {
            return e.toString();
        }
    }

    private static String escape(String str) {
        return str;
    }

    public DebugInfo getDebugInfo() {
        return this.debugInfo;
    }
}
