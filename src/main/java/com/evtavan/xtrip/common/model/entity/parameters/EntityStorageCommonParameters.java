/*
 * Pairs one load parameter object with one search parameter object in an immutable, serializable
 * holder. It is created either through the static of factory or through the nested Builder, whose
 * setters chain and whose build passes the two current values to the private constructor. Either
 * value may be null, since nothing here checks them.
 */
package com.evtavan.xtrip.common.model.entity.parameters;

import java.io.Serializable;

public class EntityStorageCommonParameters implements Serializable {

	private static final long serialVersionUID = 8539874479902125192L;

	public static EntityStorageCommonParameters of(EntityStorageLoadParameters loadParamaters, EntityStorageSearchParameters searchParamaters) {
		return new EntityStorageCommonParameters(loadParamaters, searchParamaters);
	}

	private final EntityStorageLoadParameters loadParamaters;

	private final EntityStorageSearchParameters searchParamaters;

	private EntityStorageCommonParameters(EntityStorageLoadParameters loadParamaters, EntityStorageSearchParameters searchParamaters) {
		this.loadParamaters = loadParamaters;
		this.searchParamaters = searchParamaters;
	}

	public EntityStorageLoadParameters getLoadParamaters() {
		return loadParamaters;
	}

	public EntityStorageSearchParameters getSearchParamaters() {
		return searchParamaters;
	}

	public static class Builder {

		/**
		 * Each call returns a fresh builder with both values null.
		 */
		public static Builder get() {
			return new Builder();
		}

		private EntityStorageLoadParameters loadParamaters;

		private EntityStorageSearchParameters searchParamaters;

		private Builder() {
		}

		public Builder loadParameters(EntityStorageLoadParameters loadParamaters) {
			this.loadParamaters = loadParamaters;
			return this;
		}

		public Builder searchParameters(EntityStorageSearchParameters searchParamaters) {
			this.searchParamaters = searchParamaters;
			return this;
		}

		/**
		 * A builder can build more than once, and each result holds the references set at that
		 * moment.
		 */
		public EntityStorageCommonParameters build() {
			return new EntityStorageCommonParameters(loadParamaters, searchParamaters);
		}
	}
}
