/*
 * Pairs the name of a filter property with an optional value and an optional sort direction. Every
 * public constructor passes through the three-argument one, with null for any part left out. Both
 * XML forms use the child names property, sortOrder and value. Before the value is written, its
 * class is checked against the types the XML helper supports. Cloning copies the name and
 * direction as they are and sends the value through XCloneHelper.
 */
package com.evtavan.xtrip.common.search;

import com.evtavan.xtrip.common.util.XCloneHelper;
import com.evtavan.xtrip.common.util.XCloneable;
import com.evtavan.xtrip.common.util.XSSerializable;
import com.evtavan.xtrip.common.util.XSerializable;
import com.evtavan.xtrip.common.xml.XHelper;
import com.evtavan.xtrip.common.xml.XSHelper;

import java.io.Serializable;
import java.util.Map;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;

/** 
* Запрос фильтра
**/
public final class FilterQuery implements Serializable, XSerializable, XSSerializable, XCloneable {

  /** 
  * Конструктор
  **/
  FilterQuery() {
    // Leaves all three fields null. clone uses this constructor and then fills every field itself.
    super();
  }

  /** 
  * Конструктор
  * @param prop
  *           Имя свойства фильтра
  **/
  public FilterQuery(String prop) {
    this(prop, null, null);
  }

  /** 
  * Конструктор
  * @param prop
  *           Имя свойства фильтра
  * @param val
  *           Значение
  **/
  public FilterQuery(String prop, Object val) {
    this(prop, val, null);
  }

  /** 
  * Конструктор
  * @param prop
  *           Имя свойства фильтра
  * @param order
  *           Направление сортировки
  **/
  public FilterQuery(String prop, SortOrder order) {
    this(prop, null, order);
  }

  /** 
  * Конструктор
  * @param prop
  *           Имя свойства фильтра
  * @param val
  *           Значение
  * @param order
  *           Направление сортировки
  **/
  public FilterQuery(String prop, Object val, SortOrder order) {
    // No argument is checked, so a null name, value or order is stored as given.
    this.property = prop;
    this.value = val;
    this.sortOrder = order;
  }

  /** 
  * Значение
  **/
  private Object value;

  /** 
  * Направление сортировки
  **/
  private SortOrder sortOrder;

  /** 
  * Имя свойства, по которому будет производиться сортировка
  **/
  private String property;

  /** 
  * Возвращает имя свойства фильтра, по которому будет производиться сортировка
  **/
  public String getProperty() {
    return property;
  }

  /** 
  * Возвращает значение
  **/
  public Object getValue() {
    return value;
  }

  /** 
  * Задает значение
  **/
  public void setValue(Object val) {
    this.value = val;
  }

  /** 
  * Возвращает направление сортировки
  **/
  public SortOrder getSortOrder() {
    return sortOrder;
  }

  /** 
  * Задает направление сортировки
  **/
  public void setSortOrder(SortOrder val) {
    this.sortOrder = val;
  }

  @Override
  public void fromXML(Element elm) throws Exception {
    // The DOM read assigns all three fields each time, whatever the element holds.
    property = XHelper.readString(elm, "property");
    sortOrder = XHelper.readEnum(elm, "sortOrder", SortOrder.class);
    value = XHelper.readObject(elm, "value");
  }

  @Override
  public void fromXML(XMLStreamReader reader) throws Exception {
    // The streaming read sets only the fields whose elements appear, skips unknown tags, and
    // leaves the rest unchanged.
    while (reader.nextTag() != XMLStreamConstants.END_ELEMENT) {
      String tagName = reader.getName().getLocalPart();
      if ("property".equals(tagName))
        property = XSHelper.readString(reader);
      else if ("sortOrder".equals(tagName))
        sortOrder = XSHelper.readEnum(reader, SortOrder.class);
      else if ("value".equals(tagName))
        value = XSHelper.readObject(reader);
      else
        XSHelper.skipElement(reader);
    }
  }

  @Override
  public void toXML(Element elm) throws Exception {
    XHelper.writeString(elm, "property", property);
    XHelper.writeEnum(elm, "sortOrder", sortOrder);
    // The check runs after property and sortOrder are already written, so an unsupported value
    // leaves a partly filled element behind when the exception is thrown. A null value skips the
    // check.
    if (value != null && !XHelper.isSupportedObjectType(value.getClass()))
      throw new IllegalStateException("unsupported filter value type " + value.getClass().getName());
    XHelper.writeObject(elm, "value", value);
  }

  @Override
  public void toXML(XMLStreamWriter writer) throws Exception {
    XSHelper.writeString(writer, "property", property);
    XSHelper.writeEnum(writer, "sortOrder", sortOrder);
    // As in the DOM form, property and sortOrder are already on the writer when this exception is
    // thrown.
    if (value != null && !XSHelper.isSupportedObjectType(value.getClass()))
      throw new IllegalStateException("unsupported filter value type " + value.getClass().getName());
    XSHelper.writeObject(writer, "value", value);
  }

  @Override
  public Object clone(boolean newUids, Map<String, String> uids) throws Exception {
    // property has no setter, so only the constructors, fromXML and this method assign it.
    FilterQuery clone = new FilterQuery();
    clone.property = property;
    clone.sortOrder = sortOrder;
    // value may be any object type, so it goes through XCloneHelper with the same identifier
    // arguments. The String name and the enum order are shared as they are.
    clone.value = XCloneHelper.cloneObject(value, newUids, uids);
    return clone;
  }

  private static final long serialVersionUID = -359838213975776953L;
}
