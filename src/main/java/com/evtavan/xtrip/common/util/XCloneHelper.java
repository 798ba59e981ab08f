/*
 * Makes deep copies of object graphs. cloneObject picks a strategy by runtime class: listed
 * immutable types and enums are shared, date types are rebuilt from their millisecond value, and
 * collections, maps, arrays and Pair are rebuilt with each part cloned recursively. XCloneable
 * objects copy themselves through clone(newUids, uids), which may call back into these helpers.
 * The uids map travels through one whole clone run and maps each old uid to its replacement, so an
 * object reached twice gets the same new uid.
 */
package com.evtavan.xtrip.common.util;

import com.evtavan.xtrip.common.incidents.IncidentsLog;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.net.URL;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.RandomAccess;
import java.util.Set;
import java.util.UUID;

import org.joda.time.DateTime;

public class XCloneHelper {

    /**
     * Each element goes through clone(T), which keeps uids and starts a fresh uid map per element;
     * a null list gives null and an empty one gives a new empty ArrayList.
     */
    public static <T extends XCloneable> List<T> cloneList(List<T> sourceList) throws Exception {
        if (sourceList == null) {
            return null;
        }
        int sourceListSize = sourceList.size();
        List<T> cloneList = new ArrayList<T>(sourceListSize);
        if (sourceListSize == 0) {
            return cloneList;
        }
        for (T sourceObject : sourceList) {
            T cloneObject = clone(sourceObject);
            cloneList.add(cloneObject);
        }
        return cloneList;
    }

    public static <T extends XCloneable> T clone(T sourceObject) throws Exception {
        return clone(sourceObject, false);
    }

    /**
     * Excluded uids are seeded as mapping to themselves, so when newUids is true getNewUid returns
     * them unchanged: excluding uid X keeps X on that object while other uids are replaced.
     */
    public static <T extends XCloneable> T clone(T sourceObject, boolean newUids, Set<String> excludedObjectUids) throws Exception {
        if (sourceObject == null) {
            return null;
        } else {
            Map<String, String> uids = new HashMap<>();
            if (CollectionUtil.isNotEmpty(excludedObjectUids)){
                excludedObjectUids.forEach(excludeUid ->{
                    String s = uids.put(excludeUid, excludeUid);
                });
            }
            return (T) sourceObject.clone(newUids, uids);
        }
    }

    public static <T extends XCloneable> T clone(T sourceObject, boolean newUids) throws Exception {
        return clone(sourceObject, newUids, null);
    }


    /**
     * Matched by name against the exact runtime class, so a subclass of a listed type is not
     * treated as immutable. Primitive names such as int let cloneArray bulk-copy an int[].
     */
    private static Set<String> immutableClasses = new HashSet<>();

    static {
        immutableClasses.add(String.class.getName());
        immutableClasses.add(Boolean.class.getName());
        immutableClasses.add(Boolean.TYPE.getName());
        immutableClasses.add(Byte.class.getName());
        immutableClasses.add(Byte.TYPE.getName());
        immutableClasses.add(Character.class.getName());
        immutableClasses.add(Character.TYPE.getName());
        immutableClasses.add(Short.class.getName());
        immutableClasses.add(Short.TYPE.getName());
        immutableClasses.add(Integer.class.getName());
        immutableClasses.add(Integer.TYPE.getName());
        immutableClasses.add(Long.class.getName());
        immutableClasses.add(Long.TYPE.getName());
        immutableClasses.add(Float.class.getName());
        immutableClasses.add(Float.TYPE.getName());
        immutableClasses.add(Double.class.getName());
        immutableClasses.add(Double.TYPE.getName());
        immutableClasses.add(BigDecimal.class.getName());
        immutableClasses.add(BigInteger.class.getName());
        immutableClasses.add(Locale.class.getName());
        immutableClasses.add(URL.class.getName());
        immutableClasses.add(URI.class.getName());
        immutableClasses.add(UUID.class.getName());
        immutableClasses.add(LocalDate.class.getName());
        immutableClasses.add(LocalTime.class.getName());
        immutableClasses.add(LocalDateTime.class.getName());
        immutableClasses.add(org.joda.time.LocalDate.class.getName());
        immutableClasses.add(org.joda.time.LocalTime.class.getName());
        immutableClasses.add(org.joda.time.LocalDateTime.class.getName());
        immutableClasses.add(DateTime.class.getName());
    }

    /**
     * cloneObject sends only exact java.util.Date instances here; its SQL subclasses are rebuilt
     * with their own constructors.
     */
    public static Date cloneDate(Date sourceObject) {
        if (sourceObject == null) {
            return null;
        } else {
            return new Date(sourceObject.getTime());
        }
    }

    public static <T> Collection<T> cloneCollection(Collection<T> sourceCollection, boolean newUids, Map<String, String> uids) throws Exception {
        if (sourceCollection == null) {
            return null;
        }
        int sourceCollectionSize = sourceCollection.size();
        Collection<T> cloneCollection = null;
        // Any List becomes an ArrayList and every other collection a LinkedHashSet keeping source
        // iteration order, so the source type, such as a sorted set, is lost and clones equal to
        // each other collapse into one entry.
        if (List.class.isInstance(sourceCollection)) {
            cloneCollection = (Collection<T>) new ArrayList<T>(sourceCollectionSize);
        } else {
            cloneCollection = (Collection<T>) new LinkedHashSet<T>(sourceCollectionSize);
        }
        if (sourceCollectionSize == 0) {
            return cloneCollection;
        }
        if (sourceCollection instanceof List) {
            // Lists are read by index; one without RandomAccess is reported to the incident log
            // but still copied.
            if (!(sourceCollection instanceof RandomAccess)) {
                IncidentsLog.reportStackTrace("List and not RandomAccess");
            }
            List<T> sourceList = (List<T>) sourceCollection;
            for (int i = 0; i < sourceCollectionSize; i++) {
                T sourceObject = sourceList.get(i);
                T cloneObject = cloneObject(sourceObject, newUids, uids);
                cloneCollection.add(cloneObject);
            }
        } else {
            for (T sourceObject : sourceCollection) {
                T cloneObject = cloneObject(sourceObject, newUids, uids);
                cloneCollection.add(cloneObject);
            }
        }
        return cloneCollection;
    }

    public static <T> T cloneArray(T sourceArray, boolean newUids, Map<String, String> uids) throws Exception {
        if (sourceArray == null) {
            return null;
        }
        int sourceArrayLength = Array.getLength(sourceArray);
        // The copy keeps the declared component type, and that type, not each element's class,
        // decides between bulk copy and per-element cloning; an Object[] of strings is cloned
        // element by element.
        Class<?> arrayTypeCls = sourceArray.getClass().getComponentType();
        Object cloneArray = Array.newInstance(arrayTypeCls, sourceArrayLength);
        if (sourceArrayLength == 0) {
            return (T) cloneArray;
        }
        if (immutableClasses.contains(arrayTypeCls.getName())) {
            System.arraycopy(sourceArray, 0, cloneArray, 0, sourceArrayLength);
        } else {
            for (int i = 0; i < sourceArrayLength; i++) {
                Object sourceObject = Array.get(sourceArray, i);
                Object cloneObject = cloneObject(sourceObject, newUids, uids);
                Array.set(cloneArray, i, cloneObject);
            }
        }
        return (T) cloneArray;
    }

    public static <K, V> Map<K, V> cloneMap(Map<K, V> sourceMap, boolean newUids, Map<String, String> uids) throws Exception {
        if (sourceMap == null) {
            return null;
        }
        // Built with the source map's no-argument constructor so the map class is kept; a class
        // without an accessible one makes this throw.
        Map<K, V> cloneMap = (Map<K, V>) sourceMap.getClass().newInstance();
        if (sourceMap.size() == 0) {
            return cloneMap;
        }
        for (Map.Entry<K, V> entry : sourceMap.entrySet()) {
            K cloneKey = cloneObject(entry.getKey(), newUids, uids);
            V cloneValue = cloneObject(entry.getValue(), newUids, uids);
            cloneMap.put(cloneKey, cloneValue);
        }
        return cloneMap;
    }

    public static <T> T cloneObject(T obj, boolean newUids, Map<String, String> uids) throws Exception {

        if (obj == null) {
            return null;
        }
        // Runs first, so an Integer, for example, is returned as is before any later branch.
        if (immutableClasses.contains(obj.getClass().getName())) {
            return obj;
        }
        // Date types are compared by exact class name, so an unlisted subclass falls through and
        // ends at the exception unless it is XCloneable.
        if (obj.getClass().getName().equals(Date.class.getName())) {
            return (T) cloneDate((Date) obj);
        }
        if (obj.getClass().getName().equals(java.sql.Date.class.getName())) {
            return (T) new java.sql.Date(((java.sql.Date) obj).getTime());
        }
        if (obj.getClass().getName().equals(Time.class.getName())) {
            return (T) new Time(((Time) obj).getTime());
        }
        if (obj.getClass().getName().equals(Timestamp.class.getName())) {
            return (T) new Timestamp(((Timestamp) obj).getTime());
        }
        if (Collection.class.isAssignableFrom(obj.getClass())) {
            return (T) cloneCollection((Collection<T>) obj, newUids, uids);
        }
        if (Map.class.isAssignableFrom(obj.getClass())) {
            return (T) cloneMap((Map<Object, Object>) obj, newUids, uids);
        }
        // instanceof also covers enum constants with bodies, whose runtime class name differs from
        // the enum's.
        if (obj instanceof Enum) {
            return obj;
        }
        if (obj.getClass().isArray()) {
            return (T) cloneArray(obj, newUids, uids);
        }
        if (obj instanceof Pair) {
            Pair pair = (Pair) obj;
            return (T) new Pair(cloneObject(pair.getFirst(), newUids, uids), cloneObject(pair.getLast(), newUids, uids));

        }
        if (obj instanceof XCloneable) {
            // For identities that are not references, the uid they would get is computed first; if
            // the entityClone context already holds an identity under it, that object is returned
            // instead of a new clone.
            if (Identity.class.isInstance(obj) && !XReference.class.isInstance(obj)) {
                Identity identity = (Identity) obj;
                String uid = getNewUid(identity.getUid(), newUids, uids);
                Identity result = InvocationContext.get("entityClone").getIdentity(uid);
                if (Objects.nonNull(result)) {
                    Class<? extends Identity> identityClass = identity.getClass();
                    Class<? extends Identity> resultClass = result.getClass();
                    // A found identity of another class is reported and rejected rather than
                    // returned under the wrong type.
                    if (!identityClass.equals(resultClass)) {
                        String errorMessage = String.format("%s cannot be cast to %s by uid=%s", resultClass.getName(), identityClass.getName(), uid);
                        IncidentsLog.reportStackTrace(errorMessage);
                        throw new ClassCastException(errorMessage);
                    }
                    return (T) result;
                }
            }
            return (T) ((XCloneable) obj).clone(newUids, uids);
        }
        // Any type not matched above makes the whole clone fail.
        throw new Exception("cloneObject doesn't support the following class " + obj.getClass().getName());
    }

    /**
     * Without newUids the uid is kept. Otherwise the first request for an old uid stores a random
     * UUID string and later requests return it, so all objects sharing an old uid in one run get
     * the same new uid. uids must be non-null then.
     */
    public static String getNewUid(String uid, boolean newUids, Map<String, String> uids) {
        if (!newUids) {
            return uid;
        }
        String newUid = uids.get(uid);
        if (newUid == null) {
            newUid = UUIDUtil.toString(UUID.randomUUID());
            uids.put(uid, newUid);
        }
        return newUid;
    }
}
