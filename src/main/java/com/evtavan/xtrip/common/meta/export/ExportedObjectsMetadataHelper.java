package com.evtavan.xtrip.common.meta.export;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.l10n.model.LocaleManager;
import com.evtavan.xtrip.common.model.Xeption;
import com.evtavan.xtrip.common.model.export.ObjectReferenceExport;
import com.evtavan.xtrip.common.util.MiscUtil;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Фасад для доступа к экспортированным метаданным через опубликованный
 * {@link ExportMetadataProvider}.
 */
public final class ExportedObjectsMetadataHelper {

	/**
	 * Caches extender instances by class name and is shared by all threads.
	 */
	private static final Map<String, ExportedCollectionExtender> collectionsExtenders = new ConcurrentHashMap<String, ExportedCollectionExtender>();
	private static final Map<String, String> PRIMITIVE_TYPES = new HashMap<String, String>();
	private static final Pattern PATTERN;
	static{
		PRIMITIVE_TYPES.put("byte", "Byte");
		PRIMITIVE_TYPES.put("short", "Short");
		PRIMITIVE_TYPES.put("int", "Integer");
		PRIMITIVE_TYPES.put("long", "Long");
		PRIMITIVE_TYPES.put("float", "Float");
		PRIMITIVE_TYPES.put("double", "Double");
		PRIMITIVE_TYPES.put("boolean", "Boolean");
		PRIMITIVE_TYPES.put("char", "Character");
		// Matches a hyphen followed by one ASCII letter. A hyphen before a digit or another hyphen
		// is left as is.
		PATTERN = Pattern.compile("-([a-zA-Z])");
	}

	/**
	 * Возвращает полный идентификатор класса собственности. Тип собственности может
	 * быть ссылкой. При определении типа используется короткое имя.
	 * @param elm класс собственности.
	 * @return Полный идентификатор класса собственности.
	 */
	public static String getValueType(ExportedPropertyType elm) throws Exception {
		// STRING returns a simple class name while the others return full names. DATE and DATETIME
		// both map to Date. A null type throws NullPointerException.
		switch (elm.getType()) {
			case STRING:
				return MiscUtil.getSimpleClassName(String.class);
			case REFERENCE:
				return ObjectReferenceExport.class.getName();
			case ENTITY:
				return elm.getEntityId();
			case DATE:
			case DATETIME:
				return Date.class.getName();
			case BOOLEAN:
				return Boolean.class.getName();
			case INTEGER:
				return Integer.class.getName();
			case BIGDECIMAL:
				return BigDecimal.class.getName();
			default:
				throw Xeption.forDeveloper("unsupported element type {0}", elm.getType().name());
		}
	}


	/**
	 * Возвращает экспортируемые и кастомные свойства сущности.
	 * @param type Экспортируемые метаданные сущности.
	 * @return Карта метаданных свойств.
	 */
	public static Map<String, ExportedPropertyType> getAllProperties(	ExportedEntityType type) {
		return type.getProperties();
	}

	/**
	 * Возвращает автоматически экспортируемые и кастомные коллекции сущности.
	 * @param type Экспортируемые метаданные сущности.
	 * @return Карта метаданных коллекций.
	 */
	public static Map<String, ExportedCollectionType> getAllCollections(	ExportedEntityType type) {
		return type.getCollections();
	}

	/**
	 * Возвращает список всех автоматически экспортируемых и кастомных справочников.
	 * @return список корневых сущностей.
	 */
	public static Collection<ExportedRootEntityType> getAllRootEntities(){
		List<ExportedRootEntityType> result = new ArrayList<ExportedRootEntityType>();
		// Keeps only entities that are ExportedRootEntityType instances, including subclasses, in
		// the provider's map order.
		for(ExportedEntityType item: Environment.getPublished(ExportMetadataProvider.class).getEntities().values()){
			if(item instanceof ExportedRootEntityType){
				ExportedRootEntityType rootEntity = (ExportedRootEntityType)item;
				result.add(rootEntity);
			}
		}
		return result;
	}

	/**
	 * Всегда выбрасывает исключение о неподдерживаемом типе коллекции.
	 * @param collection коллекция.
	 * @return ничего не возвращает.
	 */
	public static String getElementType(final ExportedCollectionType collection) {
		throw Xeption.forDeveloper("unsupported collection type {0}", collection.getClass().getName());
	}

	private ExportedObjectsMetadataHelper() {
		super();
	}

	/**
	 * Возвращает имя класса содержащегося в указанной коллекции.
	 * @param coll Коллекция
	 * @return Имя класса содержащегося в коллекции.
	 */
	public static String getValueType(ExportedCollectionType coll) {
		// Requires a registry published under ExportMetaRegistry itself, not just as an
		// ExportMetadataProvider.
		return getValueType(coll, Environment.getPublished(ExportMetaRegistry.class));
	}

	/**
	 * Возвращает имя класса содержащегося в указанной коллекции.
	 * @param coll Коллекция
	 * @param registry реестр метаданных
	 * @return Имя класса содержащегося в коллекции.
	 */
	public static String getValueType(ExportedCollectionType coll, ExportMetaRegistry registry) {
		// Counts only declared elements, not extender members. With two or more the type is
		// Object. With exactly one it must be a registered entity id, or Xeption is thrown. With
		// none, next() throws NoSuchElementException.
		if (coll.getPossibleElements().size() > 1)
			// если больше 1го то в коллекции всё вместе
				return MiscUtil.getSimpleClassName(Object.class);
		else {
			// один вариант - в коллекции что-то конкретное
			String valueType = coll.getPossibleElements().values().iterator().next();
			if (registry.getEntities().containsKey(valueType))
				return valueType;
			throw Xeption.forDeveloper("unsupported element type {0} of collection \"{1}\"", valueType, coll.getId());
		}
	}


	/**
	 * Возвращает описатель сущности по полному идентификатору.
	 * @param entityId полный идентификатор сущности
	 * @return описатель сущности
	 */
	public static ExportedEntityType getEntityType(String entityId) {
		// A custom descriptor takes precedence over a registered entity. An unknown id returns
		// null rather than throwing.
		ExportMetadataProvider registry = Environment.getPublished(ExportMetadataProvider.class);
		ExportedCustomEntityDescriptor entityDescriptor = registry.getCustomEntityDescriptor(entityId);
		if (entityDescriptor!=null)
			return entityDescriptor.getMetadata();
		else
			return registry.getEntities().get(entityId);
	}

    /**
     * Хелпер возвращает название собственности если parent null то возвращает
     * название собственности в соответствии с ID типа. Если parent != null то
     * берет название для собственности этого класса и присвоенное идентификатору
     * элемента.
     *
     * @param element
     *            элемент
     * @param parent
     *            сущность родителя
     * @return Название собственности
     */
	public static String getDisplayName(BaseExportedElementType element, ExportedEntityType parent) {
		// With a parent that has a custom descriptor, that descriptor answers for every element
		// id, including null results. Otherwise, and for non-entity elements without a parent, the
		// published provider is asked.
		if(parent!=null){
			ExportedCustomEntityDescriptor descriptor = ExportMetadataProvider.get().getCustomEntityDescriptor(parent.getId());
			if(descriptor!=null){
				return descriptor.getPropertyDisplayName(element.getId(), LocaleManager.get().getCurrentLocale());
			}
		} else if(element instanceof ExportedEntityType){
			ExportedCustomEntityDescriptor descriptor = ExportMetadataProvider.get().getCustomEntityDescriptor(element.getId());
			if(descriptor!=null){
				return descriptor.getEntityDisplayName(LocaleManager.get().getCurrentLocale());
			}
		}
		return Environment.getPublished(ExportMetadataProvider.class).
				getDisplayName(element, LocaleManager.get().getCurrentLocale());
	}

	/**
	 * Хелпер возвращает документацию к собственности если parent null то возвращает
	 * документацию собственности в соответствии с ID типа. Если parent != null то
	 * берет документацию для собственности этого класса и присвоенное идентификатору
	 * элемента.
	 * @param element             элемент
	 * @param parent            сущность родителя.
	 * @return документация собственности
	 */
	public static String getDocumentation(BaseExportedElementType  element, ExportedEntityType parent) {
		// Same precedence as getDisplayName: the parent's custom descriptor first, then an
		// entity's own descriptor, then the provider.
		if(parent!=null){
			ExportedCustomEntityDescriptor descriptor = ExportMetadataProvider.get().getCustomEntityDescriptor(parent.getId());
			if(descriptor!=null){
				return descriptor.getPropertyDocumentation(element.getId(), LocaleManager.get().getCurrentLocale());
			}
		} else if(element instanceof ExportedEntityType){
			ExportedCustomEntityDescriptor descriptor = ExportMetadataProvider.get().getCustomEntityDescriptor(element.getId());
			if(descriptor!=null){
				return descriptor.getEntityDocumentation(LocaleManager.get().getCurrentLocale());
			}
		}
		return Environment.getPublished(ExportMetadataProvider.class).
				getDocumentation(element, LocaleManager.get().getCurrentLocale());

	}

	/**
	 * Преобразует идентификатор через дефис в camelCase (например, "a-b" в "aB").
	 * @param id идентификатор
	 * @return имя свойства
	 */
	public static String  getPropertyName(String id) {
		// For example, "date-time-format" becomes "dateTimeFormat". Each replacement is a single
		// letter, so no group references need escaping.
		Matcher m = PATTERN.matcher(id);
		StringBuffer sb = new StringBuffer();
		while (m.find())
			m.appendReplacement(sb, m.group(1).toUpperCase());
		m.appendTail(sb);
		return sb.toString();
	}

    /**
     * Возвращает все возможных типов элементов коллекции, в том числе и тех которые
     * добавляются специфическими особенностями типа. Если коллекции нет то
     * произойдет NPE
     *
     * @param type тип архитипа
     * @return карта имен типов в коллекции
     */
	public static Map<String, String> getAllPossibleElements(ExportedCollectionType type) {
		// Without an extender, the live map is returned. Otherwise a copy is returned, so the
		// extender's members never change the collection's own map.
		if (TextUtil.isBlank(type.getExtenderClass())) {
			return type.getPossibleElements();
		} else {
			Map<String, String> result = new LinkedHashMap<String, String>(type.getPossibleElements());
            // Concurrent callers may each create an instance. Only the first is cached, but each
            // caller uses the one it built.
            ExportedCollectionExtender extender = collectionsExtenders.get(type.getExtenderClass());
            if (extender == null) {
                extender = XHelper.getInstance(type.getExtenderClass());
                collectionsExtenders.putIfAbsent(type.getExtenderClass(), extender);
            }
            // Extender members are added after the declared ones and replace declared entries with
            // the same key.
            result.putAll(extender.getAdditionalPossibleMembers());
			return result;
		}
	}
}
