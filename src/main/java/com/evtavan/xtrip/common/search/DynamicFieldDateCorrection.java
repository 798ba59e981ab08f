/*
 * Holds an integer offset and a unit, hour or day, used to correct a date given as a dynamic
 * value. Both fields are written to and read from either a DOM element or a StAX stream, under
 * child element names taken from the Property constants. Cloning, equality and hashing all work on
 * the same two fields, so a clone equals its source. The text form is the offset followed by the
 * unit's localized label.
 */
package com.evtavan.xtrip.common.search;

import com.evtavan.xtrip.common.l10n.Messages;
import com.evtavan.xtrip.common.l10n.messages.L10n;
import com.evtavan.xtrip.common.util.MiscUtil;
import com.evtavan.xtrip.common.xml.XHelper;
import com.evtavan.xtrip.common.xml.XSHelper;

import java.io.Serializable;
import java.util.Map;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;

/** 
* Класс, определяющий корректировку даты, заданной как динамическое значение
*
**/
public class DynamicFieldDateCorrection implements Serializable, DynamicFieldValue.Correction {

  /** 
  * Свойства
  **/
  enum Property {

    /** 
    * Смещение
    **/
    value,


    /** 
    * Единица смещения
    **/
    unit}

  /** 
  * Единица смещения
  **/
  public enum DateCorrectionUnit {

    /** 
    * Час
    **/
    HOUR {

      // Only toString is localized; name() still returns the constant name.
      @Override
      public String toString() {
        return L10n.get(Messages.DynamicFieldDateCorrection_Unit_HOUR);
      }
    },

    /** 
    * День
    **/
    DAY {

      @Override
      public String toString() {
        return L10n.get(Messages.DynamicFieldDateCorrection_Unit_DAY);
      }
    }

  }

  /**
   * Tag names come from Property.name(), so renaming a Property constant changes the element names
   * both written and looked for, and documents written earlier no longer match.
   */
  @Override
  public void toXML(Element elm) throws Exception {
    XHelper.writeInt(elm, Property.value.name(), value);
    XHelper.writeEnum(elm, Property.unit.name(), unit);
  }

  @Override
  public void fromXML(Element elm) throws Exception {
    // A missing value falls back to the default 0 given here, which means no offset.
    value = XHelper.readInt(elm, Property.value.name(), 0);
    unit = XHelper.readEnum(elm, Property.unit.name(), DateCorrectionUnit.class);
  }

  @Override
  public void toXML(XMLStreamWriter writer) throws Exception {
    XSHelper.writeInt(writer, Property.value.name(), value);
    XSHelper.writeEnum(writer, Property.unit.name(), unit);
  }

  @Override
  public void fromXML(XMLStreamReader reader) throws Exception {
    // nextTag moves to the next child start tag, and the loop ends at the enclosing end tag;
    // fields absent from the stream keep their current values, and unknown children are skipped.
    while (reader.nextTag() != XMLStreamConstants.END_ELEMENT) {
      String tagName = reader.getName().getLocalPart();
      if (Property.value.name().equals(tagName))
        value = XSHelper.readInt(reader, 0);
      else if (Property.unit.name().equals(tagName))
        unit = XSHelper.readEnum(reader, DateCorrectionUnit.class);
      else
        XSHelper.skipElement(reader);
    }
  }

  private static final long serialVersionUID = 2613658253921203740L;

  @Override
  public Object clone(boolean newUids, Map<String, String> uids) throws Exception {
    // An int and an enum constant need no deeper copying, so plain assignment gives an independent
    // clone.
    DynamicFieldDateCorrection clone = new DynamicFieldDateCorrection();
    clone.value = value;
    clone.unit = unit;
    return clone;
  }

  /** 
  * Величина смещения
  **/
  private int value;

  /** 
  * Единица смещения
  **/
  private DateCorrectionUnit unit;

  public DateCorrectionUnit getUnit() {
    return unit;
  }

  public int getValue() {
    return value;
  }

  public void setUnit(DateCorrectionUnit val) {
    unit = val;
  }

  public void setValue(int val) {
    value = val;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other)
      return true;
    if (!(other instanceof DynamicFieldDateCorrection))
      return false;
    // Equal only when both offsets match and the units match as MiscUtil.equals decides; hashCode
    // uses the same two fields, as equals requires.
    return value == ((DynamicFieldDateCorrection) other).value && MiscUtil.equals(unit, ((DynamicFieldDateCorrection) other).unit);
  }

  @Override
  public int hashCode() {
    // Example: value 2 and unit null give 37*17+2 = 631, then 631*17+0 = 10727.
    int hash = 37;
    hash = hash * 17 + value;
    hash = hash * 17 + (unit != null ? unit.hashCode() : 0);
    return hash;
  }

  @Override
  public String toString() {
    // Example: -1 with unit DAY gives "-1 " plus the localized day label; with no unit set it
    // gives "-1 ?".
    return value + " " + (unit != null ? unit : "?");
  }
}
