/*
 * Named group of validation messages read from "message" child elements. Messages are merged by
 * id, so a later document adding to the same group updates existing items through fromXml and
 * appends new ones. Each item is created with this group's id as owner, which forms its resource
 * key.
 */
package com.evtavan.xtrip.common.meta;

import com.evtavan.xtrip.common.l10n.model.Resources;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class ValidationMessagesType extends BaseType {
	private final Map<String, ValidationMessageItem> messages = new LinkedHashMap<String, ValidationMessageItem>();

	ValidationMessagesType() {
	}

	/**
	 * Read-only view of the live map, in first-appearance order.
	 */
	public Map<String, ValidationMessageItem> getMessages() {
		return Collections.unmodifiableMap(messages);
	}

	@Override
	protected void fromXml(Element elm, Resources res) {
		super.fromXml(elm, res);
		// An existing item is reused, so its parameters accumulate across documents; getId() here
		// supplies the owner only for newly created items.
		for (Element itemElm : XmlUtil.getElements(elm, "message")) {
			String itemId = XHelper.readString(itemElm, "@id");
			ValidationMessageItem prop = messages.get(itemId);
			if (prop == null) {
				prop = new ValidationMessageItem(getId());
				messages.put(itemId, prop);
			}
			prop.fromXml(itemElm, res);
		}
	}
}
