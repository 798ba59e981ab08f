/*
 * Describes a dynamic value for a filter as a string id plus an optional Correction, which adjusts
 * the value the id resolves to. Correction is the contract each correction type meets: both XML
 * forms and cloning. DynamicFieldDateCorrection is one such type. Both fields go to DOM or StAX
 * under the names "id" and "correction", and the correction is written as a nested object whose
 * concrete type XHelper or XSHelper records and restores.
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
* Класс для задания динамических значений в фильтрах
*
**/
public class DynamicFieldValue implements Serializable, XSerializable, XSSerializable, XCloneable {

  /** 
  * Интерфейс для задания корректировки
  **/
  public interface Correction extends XSerializable, XSSerializable, XCloneable {
  }

  /** 
  * Свойства
  **/
  public enum Property {

    /** 
    * Идентификатор
    **/
    id,


    /** 
    * Корректировка
    **/
    correction}

  private static final long serialVersionUID = 2060076261344675675L;

  /** 
  * Идентификатор
  **/
  private String id;

  /** 
  * Корректировка
  **/
  private Correction correction;

  public String getId() {
    return id;
  }

  public void setId(String value) {
    this.id = value;
  }

  public Correction getCorrection() {
    return correction;
  }

  public void setCorrection(Correction value) {
    this.correction = value;
  }

  @Override
  public void toXML(Element elm) throws Exception {
    XHelper.writeString(elm, DynamicFieldValue.Property.id.name(), id);
    XHelper.writeObject(elm, DynamicFieldValue.Property.correction.name(), correction);
  }

  @Override
  public void fromXML(Element elm) throws Exception {
    id = XHelper.readString(elm, DynamicFieldValue.Property.id.name());
    // The object read back is cast to Correction, so a stored element of any other type fails here
    // with a ClassCastException.
    correction = (Correction) XHelper.readObject(elm, DynamicFieldValue.Property.correction.name());
  }

  @Override
  public void toXML(XMLStreamWriter writer) throws Exception {
    XSHelper.writeString(writer, DynamicFieldValue.Property.id.name(), id);
    XSHelper.writeObject(writer, DynamicFieldValue.Property.correction.name(), correction);
  }

  @Override
  public void fromXML(XMLStreamReader reader) throws Exception {
    // Only the id and correction children are taken. Any other child is skipped, and a field whose
    // element is absent keeps its previous value.
    while (reader.nextTag() != XMLStreamConstants.END_ELEMENT) {
      String tagName = reader.getName().getLocalPart();
      if (DynamicFieldValue.Property.id.name().equals(tagName))
        id = XSHelper.readString(reader);
      else if (DynamicFieldValue.Property.correction.name().equals(tagName))
        correction = (Correction) XSHelper.readObject(reader);
      else
        XSHelper.skipElement(reader);
    }
  }

  @Override
  public Object clone(boolean newUids, Map<String, String> uids) throws Exception {
    DynamicFieldValue clone = new DynamicFieldValue();
    clone.id = id;
    // newUids and uids are passed on, so the correction is cloned under the same identifier rules
    // as its owner. A null correction goes through the same helper call.
    clone.correction = XCloneHelper.cloneObject(correction, newUids, uids);
    return clone;
  }

  @Override
  public String toString() {
    // Example: id "X" with a correction of 3 DAY prints "X 3 " plus the day label; with no
    // correction it prints just "X".
    return id + (correction != null ? " " + correction : "");
  }
}
