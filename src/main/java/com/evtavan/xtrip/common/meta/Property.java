/*
 * Entity property metadata that adds viewable, read-only, private and default-boolean settings to
 * the base reference property. fromXml may run once per metadata document that defines the
 * property, so each setting is combined with the value already held.
 */
package com.evtavan.xtrip.common.meta;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import org.w3c.dom.Element;

public class Property extends BaseReferenceProperty {
	private boolean viewable;
	private boolean readonly;
	private boolean privateField;
	private Boolean defaultBooleanValue;

	Property(String ownerId) {
		super(ownerId);
	}

	public boolean isReadonly() {
		return this.readonly;
	}

	/**
	 * Flags are OR-ed, so a true from any document sticks. Viewable defaults to true when the
	 * attribute is absent: "false" in one document and no attribute in a later one ends true. A
	 * blank default keeps the earlier value; Boolean.valueOf gives false for anything other than
	 * "true", ignoring case.
	 */
	@Override
	protected void fromXml(Element elm, Resources res) {
		super.fromXml(elm, res);
		viewable = viewable
				|| XHelper.readBoolean(elm, "@viewable", true);
		readonly = readonly || XHelper.readBoolean(elm, "@readonly", false);
		privateField = privateField || XHelper.readBoolean(elm, "@private", false);
		String attValue = XHelper.readString(elm, "@default_boolean_value");
		if (!TextUtil.isBlank(attValue))
			defaultBooleanValue = Boolean.valueOf(attValue);
	}

	public boolean isViewable() {
		return viewable;
	}

	public boolean isPrivateField() {
		return privateField;
	}
	
	public Boolean getDefaultBooleanValue() {
		return defaultBooleanValue;
	}

}
