/*
 * Static shortcuts that build a SearchQuery from varargs criteria and run it against the
 * EntityStorage or AssetsStorage instance. Every method copies the criteria into the query's
 * criterion list, and a null varargs array simply adds none. The has methods cap the query at one
 * result and test for a non-empty result. The unique methods return the first result or null.
 */
package com.evtavan.xtrip.common.helper;

import com.evtavan.xtrip.common.model.BaseAsset;
import com.evtavan.xtrip.common.model.BaseEntity;
import com.evtavan.xtrip.common.model.EntityContainer;
import com.evtavan.xtrip.common.model.EntityIndex;
import com.evtavan.xtrip.common.model.asset.AssetsStorage;
import com.evtavan.xtrip.common.model.entity.EntityStorage;
import com.evtavan.xtrip.common.search.SearchCriterion;
import com.evtavan.xtrip.common.search.SearchQuery;

import java.util.List;

public class SearchHelper {

	/**
	 * Returns every index entry the entity storage yields for the criteria, with no limit set on
	 * the query.
	 */
	public static <E extends BaseEntity, I extends EntityIndex<E>> List<I> searchEntity(Class<I> clazz, SearchCriterion... criterions) {
		SearchQuery query = new SearchQuery();
		if (criterions != null) {
			for (SearchCriterion criterion : criterions) {
				query.getCriteria().getCriterions().add(criterion);
			}
		}
		return EntityStorage.get().search(clazz, query).getData();
	}

	public static <E extends BaseEntity, I extends EntityIndex<E>> boolean hasEntity(Class<I> clazz, SearchCriterion... criterions) {
		SearchQuery query = new SearchQuery();
		if (criterions != null) {
			for (SearchCriterion criterion : criterions) {
				query.getCriteria().getCriterions().add(criterion);
			}
		}
		// Only emptiness is checked, so one row is enough. "uid" is added as the sole preferred
		// property before the count test.
		query.setLimit(1);
		query.getPreferredProperties().add("uid");
		return EntityStorage.get().search(clazz, query).getData().size() != 0;
	}

	/**
	 * Capping the query at one result means that, when several entries match, whichever the
	 * storage returns first is chosen. When nothing matches, the result is null.
	 */
	public static <E extends BaseEntity, I extends EntityIndex<E>> I uniqueEntity(Class<I> clazz, SearchCriterion... criterions) {
		SearchQuery query = new SearchQuery();
		query.setLimit(1);
		if (criterions != null) {
			for (SearchCriterion criterion : criterions) {
				query.getCriteria().getCriterions().add(criterion);
			}
		}
		List<I> data = EntityStorage.get().search(clazz, query).getData();
		return !data.isEmpty() ? data.get(0) : null;
	}

	public static <E extends BaseEntity, I extends EntityIndex<E>> EntityContainer<E> uniqueEntityContainer(Class<I> clazz,
			SearchCriterion... criterions) {
		SearchQuery query = new SearchQuery();
		query.setLimit(1);
		if (criterions != null) {
			for (SearchCriterion criterion : criterions) {
				query.getCriteria().getCriterions().add(criterion);
			}
		}
		List<I> data = EntityStorage.get().search(clazz, query).getData();
		// The index row found by the search is turned into a full entity container by resolving
		// its source through the entity storage. When nothing matches, the result is null.
		return !data.isEmpty() ? EntityStorage.get().resolve(data.get(0).getSource()) : null;
	}

	public static <T extends BaseAsset> List<T> searchAsset(Class<T> clazz, SearchCriterion... criterions) {
		SearchQuery query = new SearchQuery();
		if (criterions != null) {
			for (SearchCriterion criterion : criterions) {
				query.getCriteria().getCriterions().add(criterion);
			}
		}
		return AssetsStorage.get().search(clazz, query).getData();
	}

	/**
	 * Runs the uncapped searchAsset query and takes the first element, so every match is fetched
	 * even though only one is returned.
	 */
	public static <T extends BaseAsset> T uniqueAsset(Class<T> clazz, SearchCriterion... criterions) {
		List<T> data = searchAsset(clazz, criterions);
		return !data.isEmpty() ? data.get(0) : null;
	}

	/**
	 * Mirrors hasEntity for assets: a limit of one and "uid" as the preferred property, returning
	 * true when at least one asset matches.
	 */
	public static <T extends BaseAsset> boolean hasAsset(Class<T> clazz, SearchCriterion... criterions) {
		SearchQuery query = new SearchQuery();
		if (criterions != null) {
			for (SearchCriterion criterion : criterions) {
				query.getCriteria().getCriterions().add(criterion);
			}
		}
		query.setLimit(1);
		query.getPreferredProperties().add("uid");
		return AssetsStorage.get().search(clazz, query).getData().size() != 0;
	}
}
