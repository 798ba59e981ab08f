/*
 * Plain holder for a code and caption pair, both null until set.
 */
package com.evtavan.xtrip.common.model.export;

public class ObjectReferenceExport {

	private String code;

	private String caption;

	public String getCode() {
		return code;
	}

	public void setCode(String value) {
		this.code = value;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String value) {
		this.caption = value;
	}
}
