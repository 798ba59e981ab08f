/*
 * Pairs a rule action with a value and moves that pair to and from XML, through both a DOM element
 * and a streaming reader and writer. On reading, the action id is resolved to an action object via
 * RulesEnvironment, and an old action id is converted on the way in. Cloning, equality and hashing
 * all work on the action id and the value.
 */
package com.evtavan.xtrip.common.rules;

import com.evtavan.xtrip.common.rules.elements.RuleAction;
import com.evtavan.xtrip.common.util.MiscUtil;
import com.evtavan.xtrip.common.util.XCloneHelper;
import com.evtavan.xtrip.common.util.XCloneable;
import com.evtavan.xtrip.common.util.XSSerializable;
import com.evtavan.xtrip.common.util.XSerializable;
import com.evtavan.xtrip.common.xml.XHelper;
import com.evtavan.xtrip.common.xml.XSHelper;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;

public class RuleResult implements Serializable, XSerializable, XSSerializable, XCloneable {

	private static final long serialVersionUID = -2773881106676782082L;

	private RuleAction action;
	
	private Object value;
	
	public RuleResult() {
		
	}

	public RuleAction getAction() {
		return action;
	}
	
	private String getActionId() {
		return action != null ? action.getId() : null;
	}

	public void setAction(RuleAction val) {
		action = val;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object val) {
		value = val;
	}
	
	@Override
	public void fromXML(Element elm) {
		// The DOM path alone applies result modifiers. Modifiers registered for the action id may
		// rewrite the element before the value is read.
		String actionId = XHelper.readString(elm, "action");
		if (actionId != null) {
			List<RuleResultModifier> mm = RulesEnvironment.get().getResultModifiers(actionId);
			if (mm != null) {
				mm.forEach(it-> it.modify(elm));
				
				// A modifier may have changed the action, so the id is read again.
				actionId = XHelper.readString(elm, "action");
			}
		}
		
		value = XHelper.readObject(elm, "value");
		
		// The old hour-based action is renamed, and its value is turned into minutes: 2.0 becomes
		// 120.0. The value must be a Double here, or the cast fails.
		if ("TIME_IN_HOURS_TO_VOID_TICKET".equals(actionId)) {
			actionId = "VOID_TIMELIMIT";
			if (value != null) {
				value = (double)value * 60;
			}
		}
		
		action = RulesEnvironment.get().findAction(actionId);
	}
	
	@Override
	public void fromXML(XMLStreamReader reader) throws Exception {
		String actionId = null;
		// Child tags are read until the closing tag of this result, and unknown tags are skipped.
		// No modifiers run on this path.
		while (reader.nextTag() != XMLStreamConstants.END_ELEMENT) {
			String tag = reader.getName().getLocalPart();
			if ("action".equals(tag)) {
				actionId = XSHelper.readString(reader);
				
			} else if ("value".equals(tag)) {
				value = XSHelper.readObject(reader);
				
			} else {
				XSHelper.skipElement(reader);
				
			}
		}

		// This is the same old-id conversion as in the DOM path, so both formats give the same
		// result.
		if ("TIME_IN_HOURS_TO_VOID_TICKET".equals(actionId)) {
			actionId = "VOID_TIMELIMIT";
			if (value != null) {
				value = (double)value * 60;
			}
		}
		
		this.action = RulesEnvironment.get().findAction(actionId);
	}
	
	@Override
	public void toXML(Element elm) {
		// Only the action id is stored, so reading it back resolves the action again through
		// RulesEnvironment.
		XHelper.writeString(elm, "action", getActionId(), false);
		XHelper.writeObject(elm, "value", value);
	}
	
	@Override
	public void toXML(XMLStreamWriter writer) throws Exception {
		XSHelper.writeString(writer, "action", getActionId(), false);
		XSHelper.writeObject(writer, "value", this.value);
	}

	@Override
	public Object clone(boolean newUids, Map<String, String> uids) throws Exception {
		RuleResult clone = new RuleResult();
		// The action object is shared, not copied. The value is deep-cloned with the same uid
		// options.
		clone.action = this.action;
		clone.value = XCloneHelper.cloneObject(this.value, newUids, uids);
		return clone;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) 
			return true;
		if (!(obj instanceof RuleResult))
			return false;
		RuleResult other = (RuleResult) obj;
		// Actions are compared by id, not by object identity.
		if (!MiscUtil.equals(getActionId(), other.getActionId())) {
			return false;
		}		
		return MiscUtil.equals(this.value, other.value);
	}
	
	@Override
	public int hashCode() {
		// The hash uses only the action id and leaves the value out. This still fits equals, since
		// equal results always have equal ids.
		int result = 6987551;
		if(getActionId() != null) result ^= getActionId().hashCode();
		return result;
	}

}
