/*
 * Describes one condition a rule proxy must meet, made of a property, a condition and a value,
 * with the property's match doing the check. It reads and writes itself as DOM or streaming XML,
 * storing property and condition by id and resolving them back through RulesEnvironment. Before
 * reading, registered modifiers and two built-in conversions rewrite the element in place, so
 * older stored forms parse into the current shape. Equality compares property id, condition id and
 * value.
 */
package com.evtavan.xtrip.common.rules;

import com.evtavan.xtrip.common.rules.elements.RuleCondition;
import com.evtavan.xtrip.common.rules.elements.RuleProperty;
import com.evtavan.xtrip.common.util.MiscUtil;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.util.XCloneHelper;
import com.evtavan.xtrip.common.util.XCloneable;
import com.evtavan.xtrip.common.util.XSSerializable;
import com.evtavan.xtrip.common.util.XSerializable;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.DocumentBuilderHelper;
import com.evtavan.xtrip.common.xml.XHelper;
import com.evtavan.xtrip.common.xml.XSHelper;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Класс предназначен для описания условия применения правила.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class RuleRestriction implements Serializable, XSerializable, XSSerializable, XCloneable {

    private static final long serialVersionUID = -3717574203299968646L;

    /**
     * Свойство
     */
    private RuleProperty property;

    /**
     * Условие
     */
    private RuleCondition condition;

    /**
     * Значение
     */
    private Object value;

    /**
     * Получить свойство
     */
    public RuleProperty getProperty() {
        return property;
    }

    // equals, hashCode and toXML use these ids, so two restrictions with different property
    // objects that share an id count as equal.
    private String getPropertyId() {
        return property != null ? property.getId() : null;
    }

    /**
     * Установить свойство
     * @param val
     */
    public void setProperty(RuleProperty val) {
        this.property = val;
    }

    /**
     * Получить условие
     */
    public RuleCondition getCondition() {
        return condition;
    }

    private String getConditionId() {
        return condition != null ? condition.getId() : null;
    }

    /**
     * Установить условие
     * @param val
     */
    public void setCondition(RuleCondition val) {
        this.condition = val;
    }

    /**
     * Получить значение
     */
    public Object getValue() {
        return value;
    }

    /**
     * Установить значение
     * @param val
     */
    public void setValue(Object val) {
        this.value = val;
    }

    @Override
    public void fromXML(Element elm) {
        //todo если сделаем другие модификаторы, вынести modifyPassengerTypeValue, modifyMcoCategoryProperties в RuleRestrictionModifier

        String propertyId = XHelper.readString(elm, "property");
        if (propertyId != null) {
            // Modifiers registered for the property id rewrite the element in list order. The id
            // is then read again because a modifier may change the property itself.
            List<RuleRestrictionModifier> restrictionModifiers = RulesEnvironment.get().getRestrictionModifiers(propertyId);
            if (restrictionModifiers != null) {
                restrictionModifiers.forEach(it -> it.modify(elm));
                propertyId = XHelper.readString(elm, "property");
            }

        }


        // старый формат значения типа пассажира:
//        <restriction>
//        <property>PASSENGER_TYPE</property>
//        <condition>EQUALS</condition>
//        <value class="com.evtavan.xtrip.common.model.booking.PassengerType">1</value>
//        </restriction>
        Element valueElm = XmlUtil.getElement(elm, "value");
        // This runs before value is read, so the value is parsed as the rewritten class.
        modifyPassengerTypeValue(valueElm);

        // условия EQUALS и NOT_EQUALS для MCO приводятся к INCLUDE и EXCLUDE, а значение - к списку
        modifyMcoCategoryProperties(elm);

        // The conversions above edited elm in place, so the caller's DOM element stays changed
        // after reading.
        property = RulesEnvironment.get().findProperty(propertyId);
        condition = RulesEnvironment.get().findCondition(XHelper.readString(elm, "condition"));
        value = XHelper.readObject(elm, "value");
    }

    // The element is copied into DOM, so modifiers and legacy conversions run as in fromXML(Element).
    @Override
    public void fromXML(XMLStreamReader reader) throws Exception {
        fromXML(readElement(reader, DocumentBuilderHelper.newDocument()));
    }

    // Copies the element the reader stands on, with its attributes, text and children, under
    // parent; the reader ends on its end tag.
    private static Element readElement(XMLStreamReader reader, Node parent) throws Exception {
        // In the top-level call parent is the Document itself, whose getOwnerDocument returns
        // null, so the Document is used directly.
        Document doc = parent instanceof Document ? (Document) parent : parent.getOwnerDocument();
        Element elm = doc.createElement(reader.getLocalName());
        parent.appendChild(elm);
        for (int i = 0; i < reader.getAttributeCount(); i++) {
            // Attributes are copied by local name only, so any namespace prefix is lost.
            elm.setAttribute(reader.getAttributeLocalName(i), reader.getAttributeValue(i));
        }
        // Each nested call consumes its own end tag, so this loop stops only at the end tag of the
        // element it started on. Comments and processing instructions are dropped.
        while (reader.next() != XMLStreamConstants.END_ELEMENT) {
            if (reader.isStartElement()) {
                readElement(reader, elm);
            } else if (reader.isCharacters() || reader.getEventType() == XMLStreamConstants.CDATA) {
                // CDATA becomes an ordinary text node, so the DOM copy no longer marks it as
                // CDATA.
                elm.appendChild(doc.createTextNode(reader.getText()));
            }
        }
        return elm;
    }


    private void modifyMcoCategoryProperties(Element elm) {
        // Example: property MCO_CATEGORY with condition EQUALS and a single value X becomes
        // condition INCLUDE with value [X]. A value that reads as null becomes a one-item list
        // holding null.
        if(!"MCO_CATEGORY".equals(XHelper.readString(elm, "property"))) {
            return;
        }
        if("EQUALS".equals(XHelper.readString(elm, "condition"))) {
            XHelper.writeStringNoDuplicate(elm, "condition", "INCLUDE");
        } else if ("NOT_EQUALS".equals(XHelper.readString(elm, "condition"))) {
            XHelper.writeStringNoDuplicate(elm, "condition", "EXCLUDE");
        }
        Object value = XHelper.readObject(elm, "value");
        if(!(value instanceof List)) {
            XHelper.writeObject(elm, "value", Collections.singletonList(value),true);
        }
    }

    private void modifyPassengerTypeValue(Element valueElm) {
        String elmClass = XHelper.readString(valueElm, "@class");
        // Example: a value element with the PassengerType class and text 1 gets the
        // PassengerTypeReference class and attribute code="1", and its text stays in place.
        if("com.evtavan.xtrip.common.model.booking.PassengerType".equals(elmClass)) {
            valueElm.setAttribute("class", "com.evtavan.xtrip.common.model.booking.PassengerTypeReference");
            valueElm.setAttribute("code", XmlUtil.getValue(valueElm));
            return;
        }
        if(TextUtil.isBlank(elmClass)) {
            return;
        }
        Class<?> cls;
        try {
            // An unknown class name leaves the element untouched instead of failing the read.
            cls = Class.forName(elmClass);
        } catch (ClassNotFoundException e1) {
            return;
        }
        // Each item of a collection is converted recursively. An error is logged, and the items
        // converted before it keep their changes.
        if(Collection.class.isAssignableFrom(cls)) {
            try {
                for (Element itemElm : XmlUtil.getElements(valueElm, "item")) {
                    modifyPassengerTypeValue(itemElm);
                }
            } catch (Exception e) {
                LoggerFactory.getLogger(getClass()).error("modifyPassengerTypeValue failed", e);
            }
        }
    }

    @Override
    public void toXML(Element elm) {
        XHelper.writeString(elm, "property", getPropertyId(), false);
        XHelper.writeString(elm, "condition", getConditionId(), false);
        XHelper.writeObject(elm, "value", value);
    }

    @Override
    public void toXML(XMLStreamWriter writer) throws Exception {
        XSHelper.writeString(writer,"property",getPropertyId(),false);
        XSHelper.writeString(writer,"condition",getConditionId(),false);
        XSHelper.writeObject(writer,"value",value);
    }

    @Override
    public Object clone(boolean newUids, Map<String, String> uids) throws Exception {
        // property and condition are shared with the original, and only value is deep-cloned using
        // newUids and the uids map.
        RuleRestriction clone = new RuleRestriction();
        clone.property = property;
        clone.condition = condition;
        clone.value = XCloneHelper.cloneObject(value, newUids, uids);
        return clone;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof RuleRestriction))
            return false;
        RuleRestriction other = (RuleRestriction) obj;
        if (!MiscUtil.equals(getPropertyId(), other.getPropertyId())) {
            return false;
        }
        if (!MiscUtil.equals(getConditionId(), other.getConditionId())) {
            return false;
        }
        if (!MiscUtil.equals(value, other.value)) {
            return false;
        }
        return true;
    }

    // value is left out, so restrictions that differ only in value share a hash code. This still
    // agrees with equals, because equal restrictions always have equal ids.
    @Override
    public int hashCode() {
        int result = 3587957;
        if (getPropertyId() != null) {
            result = result ^ getPropertyId().hashCode();
        }
        if (getConditionId() != null) {
            result = result ^ getConditionId().hashCode();
        }
        return result;
    }
}
