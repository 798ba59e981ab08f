package com.evtavan.xtrip.common.meta.export;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.model.Xeption;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Реестр метаданных для обмена. реализация по умолчанию
 * @see com.evtavan.xtrip.common.meta.export.ExportMetadataProvider
 * @see com.evtavan.xtrip.common.meta.export.ExportedObjectsMetadataHelper
 */
public class ExportMetaRegistry extends ExportMetadataProvider{

	/** Карта справочников и классов сущностей. */
	private final Map<String, ExportedEntityType> entities = new HashMap<String, ExportedEntityType>();

	/** Карта классов - источников. */
	private final Map<BaseExportedElementType, List<URL>> sources = new HashMap<BaseExportedElementType, List<URL>>();
	/**	 Карта полных идентификаторов классов.	 */
	private final Map<BaseExportedElementType, String> fullIds = new HashMap<BaseExportedElementType, String>();
	/**	 Карта XML - ресурсов.	 */
	private final Map<String, Resources> resources = new HashMap<String, Resources>();

	/**
	 * Карта описателей кастомных сущностей
	 */
	private final Map<String, ExportedCustomEntityDescriptor> customEntitiesDescriptors = new HashMap<String, ExportedCustomEntityDescriptor>();

	/** {@inheritDoc} */
	@Override
	public ExportedEntityType getEntity(String entityId){
		// Throws for an unknown id instead of returning null. Use getEntities().get() to test for
		// presence.
		ExportedEntityType result = entities.get(entityId);
		if(result==null)
			throw Xeption.forDeveloper("entity {0} is not registered", entityId);
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public Map<String, ExportedEntityType> getEntities(){
		// Returns the live map, so callers that add to it register entities.
		return entities;
	}

	/**
	 * Добавляет источники метаданных класса (XML-файл с расшифровками)
	 * @param elm класс
	 * @param uri Путь к файлу метаданных.
	 * @param elmId Полный идентификатор класса.
	 */
	public <E extends BaseExportedElementType> void addSources(	E elm, URL uri, String elmId) {
		// The maps are keyed by element identity, so a second instance with the same id gets its
		// own sources.
		List<URL> urls = sources.get(elm);
		// Each call overwrites the full id, so the last one registered for this element is used in
		// lookups.
		fullIds.put(elm, elmId);
		if (urls == null) {
			urls = new ArrayList<URL>();
			sources.put(elm, urls);
		}
		urls.add(uri);
		// Resources are cached per URL string, so a file added for many elements is loaded once
		// and shared.
		Resources res = resources.get(uri.toString());
		if(res==null){
			resources.put(uri.toString(), new Resources(uri));
		}
	}

	/**
	 * Возвращает источники метаданных к классу
	 * @param elm класс
	 * @return список XML-файлов источников
	 */
	public List<URL> getSources(BaseExportedElementType elm) {
		return sources.get(elm);
	}

	/**
	 * Возвращает отображаемый идентификатор метаданного элемента.
	 * @param type Элемент метаданных.
	 * @param loc Локаль.
	 * @return 	 Наименование элемента.
	 */
	@Override
	public String getDisplayName(BaseExportedElementType type, Locale loc) {
		String fullId = fullIds.get(type);
		// The element must have been registered through addSources, or sources.get returns null
		// and the loop throws NullPointerException. The first URL, in registration order, that has
		// a name wins.
		for (URL url : sources.get(type)) {
			Resources res = resources.get(url.toString());
			if (res != null) {
				String descr = res.getResource(fullId + ".name", loc);
				if (descr != null)
					return descr;
			}
		}
		return null;
	}

	/**
	 * Возвращает внутреннюю документацию собственности.
	 * @param type Элемент метаданных.
	 * @param loc Локаль.
	 * @return  Описание собственности.
	 */
	@Override
	public String getDocumentation(BaseExportedElementType type, Locale loc) {
		String fullId = fullIds.get(type);
		for (URL url : sources.get(type)) {
			Resources res = resources.get(url.toString());
			if (res != null) {
				// Lookup order per file is: "<id>.description", then the same key with a
				// hyphenated id converted to camelCase (for example "a-b" to "aB"), then
				// "<id>.doc". The camelCase step is skipped when conversion changes nothing.
				String descr = res.findResource(fullId + ".description", loc);
				if (descr != null)
					return descr;
				String fullId2 = ExportedObjectsMetadataHelper.getPropertyName(fullId);
				if(!fullId.equals(fullId2)){
					descr = res.findResource(fullId2 + ".description", loc);
					if (descr != null)
						return descr;
				}
				descr = res.getResource(fullId + ".doc", loc);
				if (descr != null)
					return descr;
			}
		}
		return null;

	}

	/**
	 * Возвращает описатель кастомной сущности
	 * @param entityId идентификатор кастомной сущности, по которой надо найти описатель
	 * @return описатель кастомной сущности
	 */
	@Override
	public ExportedCustomEntityDescriptor getCustomEntityDescriptor(String entityId) {
		// Returns null when no descriptor is registered. Entries are added only through the live
		// map from getCustomEntityDescriptors.
		return customEntitiesDescriptors.get(entityId);
	}

	/**
	 * Возвращает список всех описателей кастомных сущностей
	 * @return список описателей кастомных сущностей для компонента обмена
	 */
	public Map<String, ExportedCustomEntityDescriptor> getCustomEntityDescriptors() {
		return customEntitiesDescriptors;
	}
}
