package com.evtavan.xtrip.common.meta.export;

/**
 * Корневая сущность, которая в итоге сохраниться в базе, либо будет представлять
 * какой-либо справочник который загрузиться в программу
 */
public class ExportedRootEntityType extends ExportedEntityType {
	/**
	 * Root entities are picked out by instanceof in getAllRootEntities.
	 */
	private String rootTagName;
	private String xsdNamespace;

	public void setRootTagName(String value) {
		rootTagName = value;
	}

	public String getRootTagName() {
		return rootTagName;
	}

	public String getXsdNamespace() {
		return xsdNamespace;
	}

	public void setXsdNamespace(String value) {
		xsdNamespace = value;
	}
}
