/*
 * Points at a dictionary item by its code and a concrete type that subclasses supply, keeping a
 * caption to show when the item cannot be resolved. toString resolves the item through the
 * published DictionaryCache when one exists and falls back to the caption, then to a "{class:
 * code=...}" string. The reference can be written to and read from XML attributes in both DOM and
 * StAX form, and cloned through its subclass's no-argument constructor.
 */
package com.evtavan.xtrip.common.model.dict;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.l10n.model.LocaleManager;
import com.evtavan.xtrip.common.l10n.model.LocaleString;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.util.XCloneable;
import com.evtavan.xtrip.common.util.XSSerializable;
import com.evtavan.xtrip.common.util.XSerializable;

import java.io.Serializable;
import java.util.Locale;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;

public abstract class DictionaryReference<D extends BaseDictionary> implements Serializable, XSerializable, XSSerializable, XCloneable, LocaleString {

  private static final long serialVersionUID = 4391036131874197965L;

  /**
   * Код ссылочного элемента
   */
  private String code;
  /**
   * Кэшированное строковое представление справочника. Применяется, когда
   * элемент не удаётся получить из {@link com.evtavan.xtrip.common.model.dict.DictionaryCache}
   */
  private String caption;

  protected DictionaryReference(final String dictCode) {
    setCode(dictCode);
  }

  protected DictionaryReference(final String dictCode, final String dictCaption) {
    setCode(dictCode);
    setCaption(dictCaption);
  }

  /**
   * The caption is a snapshot of the item's toString at construction and is not updated
   * afterwards.
   */
  protected DictionaryReference(final D dict) {
    setCode(dict.getCode());
    setCaption(dict.toString());
  }

  protected DictionaryReference() {
  }

  public String getCode() {
    return code;
  }

  public void setCode(String value) {
    code = value;
  }

  public String getCaption() {
    return caption;
  }

  public void setCaption(String value) {
    caption = value;
  }

  /**
   * Used by equals and by the cache to choose which dictionary class to search.
   */
  public abstract Class<D> getType();

  /**
   * Two references are equal when both code and type match; the caption is ignored.
   */
  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof DictionaryReference)) {
      return false;
    }
    final DictionaryReference<?> other = (DictionaryReference<?>) obj;
    return getCode().equals(other.getCode()) && getType().equals(other.getType());
  }

  /**
   * Uses only the code, which stays consistent with equals because equal references share a code.
   */
  @Override
  public int hashCode() {
    return getCode().hashCode();
  }

  /**
   * Without a published LocaleManager this shows the caption or the simple form; otherwise it goes
   * through toString(Locale) with the current locale.
   */
  @Override
  public String toString() {
    if (!Environment.isPublished(LocaleManager.class)) {
      return !TextUtil.isBlank(caption) ? caption : toSimpleString();
    } else {
      return toString(LocaleManager.get().getCurrentLocale());
    }
  }

  /**
   * When the cache is published and the item resolves, the item's own localized text wins over the
   * stored caption.
   */
  @Override
  public String toString(Locale loc) {
    if (!Environment.isPublished(DictionaryCache.class)) {
      return !TextUtil.isBlank(caption) ? caption : toSimpleString();
    }
    final D item = DictionaryCache.get().resolveReference(this);
    if (item == null) {
      return !TextUtil.isBlank(caption) ? caption : toSimpleString();
    } else {
      return item.toString(loc);
    }
  }

  /**
   * For a subclass named Foo with code ABC this gives "{Foo: code=ABC}", with Foo as the fully
   * qualified name.
   */
  private String toSimpleString() {
    return String.format("{%s: code=%s}", getClass().getName(), getCode());
  }

  /**
   * Writes the caption attribute only when it is not blank.
   */
  @Override
  public void toXML(final Element elm) throws Exception {
    elm.setAttribute("code", code);
    if (!TextUtil.isBlank(caption)) {
      elm.setAttribute("caption", caption);
    }
  }

  @Override
  public void toXML(final XMLStreamWriter writer) throws Exception {
    writer.writeAttribute("code", code);
    if (!TextUtil.isBlank(caption)) {
      writer.writeAttribute("caption", caption);
    }
  }

  @Override
  public void fromXML(final Element elm) throws Exception {
    code = elm.getAttribute("code");
    caption = elm.getAttribute("caption");
  }

  /**
   * A StAX reader returns null for a missing attribute, so an absent caption is read back as null.
   */
  @Override
  public void fromXML(final XMLStreamReader reader) throws Exception {
    code = reader.getAttributeValue(null, "code");
    caption = reader.getAttributeValue(null, "caption");
  }

  /**
   * Creates the copy through the runtime class's no-argument constructor, so each subclass needs
   * an accessible one.
   */
  @Override
  public Object clone(boolean newUids, final Map<String, String> uids) throws Exception {
    @SuppressWarnings("rawtypes")
    final DictionaryReference clone = getClass().newInstance();
    clone.code = code;
    clone.caption = caption;
    return clone;
  }

}
