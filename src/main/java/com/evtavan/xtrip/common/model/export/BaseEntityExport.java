/*
 * Base for export objects whose named members are read and written by id, where by default every
 * get or set fails with a developer error naming the field and the class.
 */
package com.evtavan.xtrip.common.model.export;

import com.evtavan.xtrip.common.model.Introspectable;
import com.evtavan.xtrip.common.model.Xeption;

abstract public class BaseEntityExport implements Introspectable {

	@Override
	public Object getValue(String memberId) {
		throw Xeption.forDeveloper("field {0} is undefined for {1}", memberId, getClass().getName());
	}

	@Override
	public void setValue(String memberId, Object value) {
		throw Xeption.forDeveloper("field {0} is undefined for {1}", memberId, getClass().getName());
	}

}
