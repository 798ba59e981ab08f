/*
 * One validation message inside a validation-messages block, with its named, typed parameters. Its
 * resource key joins the owning block's id with its own id, so identical message ids in different
 * blocks do not collide.
 */
package com.evtavan.xtrip.common.meta;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class ValidationMessageItem extends BaseMetaElement {
	private final String owner;
	private final Map<String, String> parameters = new LinkedHashMap<String, String>();

	ValidationMessageItem(String ownerId) {
		this.owner = ownerId;
	}

	/**
	 * Example: owner "errs" and id "tooLong" give "errs.tooLong".
	 */
	@Override
	protected String getResourceKey() {
		return owner + '.' + getId();
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	/**
	 * Parameters map name to type; a repeated parse adds new names and overwrites existing ones,
	 * keeping first-appearance order.
	 */
	@Override
	protected void fromXml(Element elm, Resources res) {
		super.fromXml(elm, res);
		for (Element itemElm : XmlUtil.getElements(elm, "parameter"))
			parameters.put(XHelper.readString(itemElm, "@name"), XHelper
					.readString(itemElm, "@type"));
	}
}
