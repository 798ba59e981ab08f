/*
 * An entity that holds an ordered list of rule settings plus a modified date. It reads and writes
 * that list as repeated "rule" children in DOM or streaming XML. While RulesEnvironment is
 * published, settings whose target is not registered are dropped on read. It also deep-copies a
 * set, builds an applicable subset for a proxy determinant, and searches the restrictions of
 * actual rules.
 */
package com.evtavan.xtrip.common.rules;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.model.BaseEntity;
import com.evtavan.xtrip.common.rules.elements.RuleProxyDeterminant;
import com.evtavan.xtrip.common.util.XCloneHelper;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;
import com.evtavan.xtrip.common.xml.XSHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

public class RuleSet extends BaseEntity {

	private static final long serialVersionUID = -6914259391439342445L;
	
	private final transient Logger log = LoggerFactory.getLogger(getClass());

	private Date modified;
	
	/**
	 * getRules hands out this live list, so changes made by callers change the set.
	 */
	private final List<RuleSettings> rules = new ArrayList<>();
	
	public RuleSet() {
		super();
	}

	public RuleSet(String uid) {
		super(uid);
	}

	public Date getModified() {
		return modified;
	}

	public void setModified(Date value) {
		modified = value;
	}

	public List<RuleSettings> getRules() {
		return rules;
	}

	@Override
	public BaseEntity newInstance(String uid) {
		return new RuleSet(uid);
	}
	
	@Override
	public void fromXML(Element elm) throws Exception {
		super.fromXML(elm);
		// A missing date becomes the epoch, so modified is never null after a DOM read.
		modified = XHelper.readDate(elm, "modified");
		if (modified == null) {
			modified = new Date(0);
		}
		// Reading replaces the existing rules rather than adding to them.
		rules.clear();
		for (Element e:XmlUtil.getElements(elm, "rule")) {
			RuleSettings rs = new RuleSettings();
			rs.fromXML(e);
			// Unresolved targets are dropped only while the environment is published. Otherwise
			// every setting is kept.
			if (Environment.isPublished(RulesEnvironment.class) && rs.getTarget() == null) {
				// Just skip rule settings that don't have a corresponding rule!
				log.warn(String.format("target with id %s is in rule settings %s but is not registered in rule environment", rs.getTargetId(), rs.getName()));
			} else {
				rules.add(rs);
			}
		}
	}
	
	@Override
	public void fromXML(XMLStreamReader reader) throws Exception {
		// The uid is taken from the attribute, and a child "uid" element, if present, overrides
		// it.
		setUid(reader.getAttributeValue(null, "uid"));
		while (reader.nextTag() != XMLStreamConstants.END_ELEMENT) {
			final String tag = reader.getName().getLocalPart();
			if ("uid".equals(tag)) {
				setUid(XSHelper.readString(reader));
			} else if ("modified".equals(tag)) {
				// The DOM path falls back to the epoch when this tag is absent, and the check
				// after the loop does the same here.
				modified = XSHelper.readDate(reader);
			} else if ("rule".equals(tag)) {
				RuleSettings rs = new RuleSettings();
				rs.fromXML(reader);
				if (Environment.isPublished(RulesEnvironment.class) && rs.getTarget() == null) {
					// Just skip rule settings that don't have a corresponding rule!
					log.warn(String.format("target with id %s is in rule settings %s but is not registered in rule environment", rs.getTargetId(), rs.getName()));
				} else {
					rules.add(rs);
				}
			} else {
				XSHelper.skipElement(reader);
			}
		}
		if (modified == null) {
			modified = new Date(0);
		}
	}
	
	/**
	 * The streaming fromXML above parses every child itself, so this per-element hook of the base
	 * class must never be reached.
	 */
	@Override
	protected boolean readXMLElement(XMLStreamReader reader) throws Exception {
		throw new UnsupportedOperationException("fromXML overridden");
	}

	@Override
	public void toXML(Element elm) throws Exception {
		super.toXML(elm);
		XHelper.writeDate(elm, "modified", modified);
		for (RuleSettings rs:rules) {
			// Each setting gets its own "rule" child, which is the shape both readers expect.
			Element e = elm.getOwnerDocument().createElement("rule");
			elm.appendChild(e);
			rs.toXML(e);
		}
	}
	
	@Override
	protected void writeXMLElements(XMLStreamWriter writer) throws Exception {
		super.writeXMLElements(writer);
		XSHelper.writeDate(writer, "modified", modified);
		for (RuleSettings rs:rules) {
			writer.writeStartElement("rule");
			rs.toXML(writer);
			writer.writeEndElement();
		}
	}

	@Override
	public void copyFrom(BaseEntity sourceEntity, boolean newUids, Map<String, String> uids) throws Exception {
		super.copyFrom(sourceEntity, newUids, uids);
		// The cast requires the source to be a RuleSet. The rules are cleared first, then each
		// setting is cloned with the same uid options.
		RuleSet source = (RuleSet)sourceEntity;
		modified = XCloneHelper.cloneDate(source.modified);
		rules.clear();
		for (RuleSettings r:source.rules) {
			rules.add((RuleSettings)r.clone(newUids, uids));
		}
	}
	
	public boolean isEmpty() {
		return rules.isEmpty();
	}
	
	public RuleSet getApplicableSubset(RuleProxyDeterminant proxy) {
		// The subset is a new set with no modified date. It holds the same RuleSettings objects,
		// not copies.
		RuleSet res = new RuleSet();
		for (RuleSettings x:rules) {
			if (x.isApplicable(proxy)) {
				res.rules.add(x);
			}
		}
		return res;
	}

	public boolean contains(Predicate<RuleRestriction> predicate) {
		boolean result = false;
		// The labeled break leaves both loops at the first match. Rules that are not actual are
		// skipped, and a set with no rules returns false.
		outer:
		for (RuleSettings rule : rules) {
			if (!RuleSettings.isActual(rule)) {
				continue;
			}
			for (RuleRestriction restriction : rule.getRestrictions()) {
				if (predicate.test(restriction)) {
					result = true;
					break outer;
				}
				
			}
		}
		return result;
	}
	
}
