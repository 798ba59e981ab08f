/*
 * Export object that keeps arbitrary named members in a hash map instead of failing, plus a
 * free-form virtual class name.
 */
package com.evtavan.xtrip.common.model.export;

import java.util.HashMap;
import java.util.Map;

public class CustomEntityExport extends BaseEntityExport {

	private final Map<String, Object> data;

	private String virtualClass;

	public CustomEntityExport() {
		this.data = new HashMap<String, Object>();
	}

	public String getVirtualClass() {
		return virtualClass;
	}

	public void setVirtualClass(String virtualClass) {
		this.virtualClass = virtualClass;
	}

	@Override
	public Object getValue(String memberId) {
		// Unknown ids return null, as do ids stored with a null value.
		return data.get(memberId);
	}

	@Override
	public void setValue(String memberId, Object value) {
		// Setting an id that already exists replaces its value.
		data.put(memberId, value);
	}
}
