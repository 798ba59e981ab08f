package com.evtavan.xtrip.common.model.validation;

import com.evtavan.xtrip.common.meta.EntityCollection;
import com.evtavan.xtrip.common.meta.EntityType;
import com.evtavan.xtrip.common.meta.MetaRegistryHelper;
import com.evtavan.xtrip.common.meta.Property;
import com.evtavan.xtrip.common.meta.rest.RestCollection;
import com.evtavan.xtrip.common.meta.rest.RestEntityType;
import com.evtavan.xtrip.common.meta.rest.RestMetaRegistryHelper;
import com.evtavan.xtrip.common.meta.rest.RestProperty;
import com.evtavan.xtrip.common.model.Validatable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Class provides several helper functions to operate with objects which
 * implements {@link Validatable} interface.
 *
 */
//TODO add normal JavaDocs 
public class ValidationHelper {

    /*
     * Currently does nothing
     */
    public static void addValidationMessages(Validatable v, Element e) {
        
    }
    
    /**
     * Checks, if all objects from provided collection have no validation messages
     * (recursive)
     *
     * @param objects the collection of objects to check
     * @return if all objects from provided collection have no validation messages
     * (recursive)
     */
    public static boolean isValid(Collection<? extends Validatable> objects) {
        // An empty collection is valid. The loop stops at the first invalid object.
        for (Validatable object : objects) {
            if (!isValid(object)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks, if object has no validation messages (recursive)
     *
     * @param object the object to check
     * @return if object has no validation messages (recursive)
     */
    public static boolean isValid(Validatable object) {
        // The object's class must be registered in the meta registry or the rest meta registry,
        // because the result is used without a null check.
        EntityTypeWrapper etw = EntityTypeWrapper.get(object.getClass().getName());
        //properties check
        for (EntityTypeWrapper.PropertyWrapper prop : etw.getProperties()) {
            // Own messages are read only for validatable types, but nested values are still
            // visited, so an invalid child makes a non-validatable parent invalid too.
            if (etw.isValidatable() && !object.getValidationContext().getValidationMessages(prop.getId()).isEmpty()) {
                return false;
            }
            Object propValue = object.getValue(prop.getId());
            if (propValue != null) {
                // The child type is looked up from the value's runtime class, so a subclass value
                // is judged by its own registration. Values whose class is not registered are
                // skipped.
                EntityTypeWrapper childEt = EntityTypeWrapper.get(propValue.getClass().getName());
                if (childEt != null && childEt.isValidatable()) {
                    Validatable child = (Validatable) propValue;
                    if (!isValid(child)) {
                        return false;
                    }
                }
            }
        }
        //collections check
        for (EntityTypeWrapper.CollectionWrapper coll : etw.getCollections()) {
            // For collections of validatable elements, each item is checked recursively, so the
            // collection value must be non-null.
            EntityTypeWrapper elementEt = EntityTypeWrapper.get(coll.getElementType());
            if (elementEt != null && elementEt.isValidatable()) {
                if (etw.isValidatable() && isCollectionHasValidationMessages(object, coll)) {
                    return false;
                }
                Collection<?> value = (Collection)object.getValue(coll.getId());
                for (Object item : value) {
                    if (!isValid((Validatable)item)) {
                        return false;
                    }
                }
            } else {
                // Simple collections have no nested objects, so only the messages stored on the
                // owner are checked.
                if (etw.isValidatable() && isCollectionHasValidationMessages(object, coll)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Covers both message kinds on a collection: per-index messages, then messages for the
     * collection as a whole.
     */
    private static boolean isCollectionHasValidationMessages(Validatable object, EntityTypeWrapper.CollectionWrapper coll) {
        //check collection items (validation messages for whole items)
        if (!object.getValidationContext().getValidationMessagesForSimpleCollection(coll.getId()).isEmpty()) {
            return true;
        }
        //check is any validation messages for collection we have 
        if (!object.getValidationContext().getValidationMessages(coll.getId()).isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Moves validation messages from one collection to another. The source
     * collection is cleared afterwards.
     *
     * @param from the source
     * @param to the destination
     * @return <code>true</code> if any of validation messages have been moved,
     * <code>false</code> otherwise
     */
    public static boolean move(Collection<ValidationMessage> from, Collection<ValidationMessage> to) {
        return move(from, to, true);
    }

    /**
     * Moves validation messages from one collection to another. Through
     * parameter <code>clearFrom</code> is passed whether to clear source
     * after moving is complete.
     *
     * @param from the source validation messages collection
     * @param to the destination validation messages collection
     * @param clearFrom whether to clear source
     * @return <code>true</code> if any of validation messages have been moved,
     * <code>false</code> otherwise
     */
    public static boolean move(Collection<ValidationMessage> from, Collection<ValidationMessage> to, boolean clearFrom) {
        // With an empty source, the destination is left untouched and false is returned.
        if (!from.isEmpty()) {
            to.addAll(from);
            if (clearFrom) {
                from.clear();
            }
            return true;
        }
        return false;
    }

    /**
     * Moves validation messages from one map to the other
     *
     * @param from the source validation messages map
     * @param to the destination validation messages map
     * @return <code>true</code> if any of validation messages have been moved,
     * <code>false</code> otherwise
     */
    public static boolean move(Map<Integer, Collection<ValidationMessage>> from, Map<Integer, Collection<ValidationMessage>> to) {
        if (!from.isEmpty()) {
            // An entry already in the destination with the same index is replaced, not merged.
            to.putAll(from);
            from.clear();
            return true;
        }
        return false;
    }

    /**
     * Returns full validation messages map, which contains own
     * {@link Validatable} object's validation messages map and recursive
     * validation messages maps for other {@link Validatable} objects from it's
     * references and collections. Properties and collections names are used same
     * way as in meta API, dot is used as path separator and square brackets are
     * used to point collection item index, Examples:<br>
     * <BR>
     * <code>model.path</code><BR>
     * <code>layers[0]</code><BR>
     * <code>layers[0].model.path</code>
     *
     * @param object object to get validation messages
     * @return full validation messages map
     */
    public static Map<String, Collection<ValidationMessage>> getAllValidationMessages(Validatable object) {
        // With an empty prefix, top-level keys are bare ids such as "model". Nested keys then grow
        // to "model.path" or "layers[0].model.path".
        return getAllValidationMessages(object, "");
    }

    /*
     * Recursively appends all messages to map with the given key prefix
     */
    public static Map<String, Collection<ValidationMessage>> getAllValidationMessages(Validatable object, String prefix) {
        // The returned map and its message lists are new. Later changes to the objects' validation
        // contexts do not affect it.
        Map<String, Collection<ValidationMessage>> result = new HashMap<>();
        EntityTypeWrapper et = EntityTypeWrapper.get(object.getClass().getName());
        // A non-validatable object contributes nothing, and its nested objects are not visited
        // either.
        if (!et.isValidatable()) {
            return result;
        }
        //properties check
        for (EntityTypeWrapper.PropertyWrapper prop : et.getProperties()) {
            Collection<ValidationMessage> messages = object.getValidationContext().getValidationMessages(prop.getId());
            if (!messages.isEmpty()) {
                // Messages are copied so the result does not share lists with the validation
                // context.
                result.put(prefix + prop.getId(), new ArrayList<ValidationMessage>(messages));
            }
            //check embedded object
            EntityTypeWrapper childEt = EntityTypeWrapper.get(prop.getType());
            // Unlike isValid, the nested type here is the declared property type, not the value's
            // runtime class.
            if (childEt != null && childEt.isValidatable()) {
                Validatable child = (Validatable)object.getValue(prop.getId());
                if (child != null) {
                    Map<String, Collection<ValidationMessage>> subresult = getAllValidationMessages(child, prefix + prop.getId() + ".");
                    if (!subresult.isEmpty()) {
                        // Child keys always carry this property's id plus a dot, so they do not
                        // overwrite this object's own keys.
                        result.putAll(subresult);
                    }
                }
            }
        }
        //collections check
        for (EntityTypeWrapper.CollectionWrapper coll : et.getCollections()) {
            EntityTypeWrapper elementEt = EntityTypeWrapper.get(coll.getElementType());
            if (elementEt != null && elementEt.isValidatable()) {
                //check collection itself
                Collection<ValidationMessage> messages = object.getValidationContext().getValidationMessages(coll.getId());
                if (!messages.isEmpty()) {
                    result.put(prefix + coll.getId(), new ArrayList<ValidationMessage>(messages));
                }
                //check per-index messages stored on the owner
                for (Map.Entry<Integer, Collection<ValidationMessage>> entry : object.getValidationContext()
                        .getValidationMessagesForSimpleCollection(coll.getId()).entrySet()) {
                    result.put(prefix + coll.getId() + "[" + entry.getKey() + "]", new ArrayList<ValidationMessage>(entry.getValue()));
                }
                //check collection items
                Collection<?> value = (Collection)object.getValue(coll.getId());
                int ind = 0;
                for (Object item : value) {
                    // The index is the position in iteration order, starting at 0. The third item
                    // of "layers" gets the prefix "layers[2].".
                    Map<String, Collection<ValidationMessage>> subresult = getAllValidationMessages((Validatable)item, String.format("%s%s[%s].", prefix, coll.getId(), ind));
                    if (!subresult.isEmpty()) {
                        result.putAll(subresult);
                    }
                    ind++;
                }
            } else {
                //check simple collection items
                Map<Integer, Collection<ValidationMessage>> messagesMap = object.getValidationContext().getValidationMessagesForSimpleCollection(coll
                        .getId());
                if (!messagesMap.isEmpty()) {
                    for (Map.Entry<Integer, Collection<ValidationMessage>> entry : messagesMap.entrySet()) {
                        // Keys for simple items end at the bracket with no trailing dot, e.g.
                        // "tags[2]", because there is nothing nested below them.
                        result.put(prefix + coll.getId() + "[" + entry.getKey() + "]", new ArrayList<ValidationMessage>(entry.getValue()));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Creates a new instance of the provided object's class, which keeps only
     * the validation messages and the nested validatable objects (processed the
     * same way) of the provided object.
     *
     * @param object object to clear
     * @return Clean object
     * @throws Exception if a new instance cannot be created
     */
    public static Validatable clearValidValues(Validatable object) throws Exception {
        // Requires an accessible no-argument constructor. Any exception from it propagates to the
        // caller.
        Validatable result = (Validatable)object.getClass().newInstance();
        EntityTypeWrapper et = EntityTypeWrapper.get(object.getClass().getName());
        //properties check
        for (EntityTypeWrapper.PropertyWrapper prop : et.getProperties()) {
            Collection<ValidationMessage> messages = object.getValidationContext().getValidationMessages(prop.getId());
            if (!messages.isEmpty()) {
                // Messages are added to the collection the new object's context returns, so that
                // collection must be the live, modifiable one.
                result.getValidationContext().getValidationMessages(prop.getId()).addAll(messages);
            }
            //check embedded object
            EntityTypeWrapper childEt = EntityTypeWrapper.get(prop.getType());
            if (childEt != null && childEt.isValidatable()) {
                Validatable child = (Validatable)object.getValue(prop.getId());
                if (child != null) {
                    Validatable newChild = clearValidValues(child);
                    // Only nested validatable objects are copied over. Every other property keeps
                    // whatever the new instance was constructed with.
                    result.setValue(prop.getId(), newChild);
                }
            }
        }
        //collections check
        for (EntityTypeWrapper.CollectionWrapper coll : et.getCollections()) {
            EntityTypeWrapper elementEt = EntityTypeWrapper.get(coll.getElementType());
            if (elementEt != null && elementEt.isValidatable()) {
                //check collection itself
                Collection<ValidationMessage> messages = object.getValidationContext().getValidationMessages(coll.getId());
                if (!messages.isEmpty()) {
                    result.getValidationContext().getValidationMessages(coll.getId()).addAll(messages);
                }
                //check collection items
                Collection<Validatable> value = (Collection<Validatable>)object.getValue(coll.getId());
                // Items are appended to the collection the new instance already holds, so the
                // constructor must create a non-null, modifiable collection.
                Collection<Validatable> resValue = (Collection<Validatable>)result.getValue(coll.getId());
                for (Validatable item : value) {
                    Validatable newItem = clearValidValues(item);
                    resValue.add(newItem);
                }
            } else {
                //check simple collection items
                Map<Integer, Collection<ValidationMessage>> messagesMap = object.getValidationContext().getValidationMessagesForSimpleCollection(coll
                        .getId());
                if (!messagesMap.isEmpty()) {
                    // The per-index message collections are shared with the source, not copied.
                    result.getValidationContext().getValidationMessagesForSimpleCollection(coll.getId()).putAll(messagesMap);
                }
            }
        }
        return result;
    }

    // Common view of an entity type taken either from the meta registry or from the rest meta registry
    static class EntityTypeWrapper {

        private boolean validatable;

        static class PropertyWrapper {
            private final String id;
            private final String type;

            PropertyWrapper(Property property) {
                id = property.getId();
                type = property.getType();
            }

            PropertyWrapper(RestProperty property) {
                id = property.getId();
                type = property.getType();
            }

            String getId() {
                return id;
            }

            String getType() {
                return type;
            }

        }

        static class CollectionWrapper {
            private final String id;
            private final String elementType;

            CollectionWrapper(EntityCollection collection) {
                id = collection.getId();
                elementType = collection.getElementType();
            }

            CollectionWrapper(RestCollection collection) {
                id = collection.getId();
                elementType = collection.getElementType();
            }

            String getId() {
                return id;
            }

            String getElementType() {
                return elementType;
            }
        }

        private final List<PropertyWrapper> properties = new ArrayList<>();
        private final List<CollectionWrapper> collections = new ArrayList<>();

        /**
         * A new wrapper is built on every call, with nothing cached. The meta registry takes
         * precedence over the rest meta registry for the same id. Returns null when neither knows
         * the id.
         */
        static EntityTypeWrapper get(String id) {
            EntityTypeWrapper etw = new EntityTypeWrapper();

            EntityType et = MetaRegistryHelper.getEntityType(id);
            if (et != null) {
                etw.validatable = et.isValidatable();
                for (Property prop : MetaRegistryHelper.getAllProperties(et).values()) {
                    etw.properties.add(new PropertyWrapper(prop));
                }
                for (EntityCollection coll : MetaRegistryHelper.getAllCollections(et).values()) {
                    etw.collections.add(new CollectionWrapper(coll));
                }
                return etw;
            }
            
            RestEntityType ret = RestMetaRegistryHelper.getEntityType(id);
            if (ret != null) {
                etw.validatable = ret.isValidatable();
                for (RestProperty prop : RestMetaRegistryHelper.getAllProperties(ret).values()) {
                    etw.properties.add(new PropertyWrapper(prop));
                }
                for (RestCollection coll : RestMetaRegistryHelper.getAllCollections(ret).values()) {
                    etw.collections.add(new CollectionWrapper(coll));
                }
                return etw;
            }
            return null;
        }

        boolean isValidatable() {
            return validatable;
        }

        List<PropertyWrapper> getProperties() {
            return properties;
        }

        List<CollectionWrapper> getCollections() {
            return collections;
        }
    }
}
