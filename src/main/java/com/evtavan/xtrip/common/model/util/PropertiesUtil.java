package com.evtavan.xtrip.common.model.util;

import com.evtavan.xtrip.common.model.BaseEntity;
import com.evtavan.xtrip.common.model.EntityContainer;
import com.evtavan.xtrip.common.model.EntityReference;
import com.evtavan.xtrip.common.model.dict.BaseDictionary;
import com.evtavan.xtrip.common.model.dict.DictionaryCache;
import com.evtavan.xtrip.common.model.entity.EntityStorage;
import com.evtavan.xtrip.common.util.TextUtil;

import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/**
 * Вспомогательные X-priori методы работы с java.util.Properties
 *
 */
public final class PropertiesUtil {

    public static boolean readBoolean(String key, Properties properties) {
        // A missing key gives null, which parseBoolean reads as false; only "true" in any letter
        // case yields true.
        return Boolean.parseBoolean(properties.getProperty(key));
    }

    public static void writeBoolean(String key, boolean value, Properties properties) {
        properties.setProperty(key, String.valueOf(value));
    }

    public static int readInt(String key, Properties properties) {
        // A missing key or non-numeric text such as "12a" returns 0, so a stored 0 cannot be told
        // apart from a failed read.
        try {
            return Integer.parseInt(properties.getProperty(key));
        } catch (Exception ex) {
            return 0;
        }
    }

    public static void writeInt(String key, int value, Properties properties) {
        properties.setProperty(key, String.valueOf(value));
    }

    /**
     * Читает значение перечисления из свойств
     * @param type тип перечисления, в которое записывается значение
     * @param key ключ, по которому берется значение из properties
     * @param properties объект свойств, из которого читается значение
     * @return значение перечисления, или null в случае неуспеха
     */
    public static <E extends Enum<E>> E readEnum(Class<E> type, String key, Properties properties) {
        try {
            // The name must match a constant exactly, with letter case. A missing key or an
            // unknown name returns null.
            return Enum.valueOf(type, properties.getProperty(key));
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Пишет значение перечисления в свойства
     * В случае, value == null ничего не происходит
     * @param key ключ, по которому пишется значение в properties
     * @param value значение перечисления, которое записывается
     * @param properties объект свойств, в который записывается значение
     */
    public static <E extends Enum<E>> void writeEnum(String key, E value, Properties properties) {
        // A null value leaves any earlier value under the key in place; it does not remove it.
        if (value != null){
            properties.setProperty(key, value.name());
        }
    }

    /**
     * Читает значение сущности из свойств
     * Храним как сущность как uid сущности
     * @param type тип сущности, в которое записывается значение
     * @param key ключ, по которому берется значение из properties
     * @param properties объект свойств, из которого читается значение
     * @return значение сущности, или null в случае неуспеха
     */
    public static <E extends BaseEntity> EntityReference<E> readEntity(Class<E> type, String key, Properties properties) {
        // Loads the whole container only to build a reference; null when storage finds nothing for
        // the stored uid.
        EntityContainer<E> entityContainer = EntityStorage.get().load(type, properties.getProperty(key));
        return entityContainer != null ? entityContainer.toReference() : null;
    }

    /**
     * Пишет значение сущности в свойства
     * Храним как сущность как uid сущности
     * В случае, value == null ничего не происходит
     * @param key ключ, по которому пишется значение в properties
     * @param value значение сущности, которое записывается
     * @param properties объект свойств, в который записывается значение
     */
    public static <E extends BaseEntity> void writeEntity(String key, EntityReference<E> value, Properties properties) {
        if (value != null){
            properties.setProperty(key, value.getUid());
        }
    }

    /**
     * Читает значение справочника из свойств
     * Храним как справочник как id кода, сами код
     * @param type тип справочника, в которое записывается значение
     * @param key ключ, по которому берется значение из properties
     * @param properties объект свойств, из которого читается значение
     * @return значение справочника, или null в случае неуспеха
     */
    public static <D extends BaseDictionary> D readDictionary(Class<D> type, String key, Properties properties) {
        // The stored value is the dictionary code written by writeDictionary.
        return DictionaryCache.get().findByCode(type, properties.getProperty(key));
    }

    /**
     * Пишет значение справочника в свойства
     * Храним как справочник как id кода, сами код
     * В случае, value == null ничего не происходит
     * @param key ключ, по которому пишется значение в properties
     * @param value значение справочника, которое записывается
     * @param properties объект свойств, в который записывается значение
     */
    public static <D extends BaseDictionary> void writeDictionary(String key, D value, Properties properties) {
        if (value != null) {
            properties.setProperty(key, value.getCode());
        }
    }

    /**
     * Читает список значений из свойств по ключу
     * Значения разделены пробелами/запятыми:
     * Например,  propName=lufthansa iberia aua
     * Или propName= lufthansa,iberia,auda
     * @param props свойства
     * @param propName имя свойства
     * @return список значений
     */
    public static List<String> getList(Properties props, String propName) {
    	String listStr = props.getProperty(propName);
    	// Covers both a missing key and an empty value. The returned empty list is immutable, so
    	// callers must not add to it.
    	if (StringUtils.isEmpty(listStr)) {
    		return Collections.emptyList();
    	}
    	// Splits on runs of commas and whitespace, so "a, b  c" gives [a, b, c].
    	return TextUtil.split(listStr, "[,\\s]+", true, true);
	}
	
}
