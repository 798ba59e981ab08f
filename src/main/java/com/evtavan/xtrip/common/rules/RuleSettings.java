/*
 * Holds one rule's settings: target, name, remarks, localized description, validity period,
 * filtering category id, revision date, two export/import flags, a free string attribute map, and
 * ordered lists of restrictions and results. The settings can be read and written through two XML
 * paths that use the same tag constants: a DOM path (fromXML(Element) and toXML(Element)) and a
 * streaming path (fromXML(XMLStreamReader) with the writeXMLAttributes and writeXMLElements
 * hooks). On read, period dates are normalized so the begin date moves to the start of its day and
 * the end date to the end of its day, and equals applies the same normalization when it compares.
 * The target object is serialized and compared only through its id, and the filtering category is
 * kept only as an id and looked up in RulesEnvironment on each get. isActual and isApplicable test
 * the period against the current time or a proxy's date, and getRestrictionsInfoNoHtml builds
 * display text from the restrictions and results.
 */
package com.evtavan.xtrip.common.rules;

import com.evtavan.xtrip.common.l10n.L10nUtil;
import com.evtavan.xtrip.common.l10n.messages.L10n;
import com.evtavan.xtrip.common.l10n.model.L10nString;
import com.evtavan.xtrip.common.l10n.model.LocaleManager;
import com.evtavan.xtrip.common.model.BaseEntity;
import com.evtavan.xtrip.common.rules.elements.RuleProxyDeterminant;
import com.evtavan.xtrip.common.rules.elements.RuleTarget;
import com.evtavan.xtrip.common.util.CollectionUtil;
import com.evtavan.xtrip.common.util.MiscUtil;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.util.XCloneHelper;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;
import com.evtavan.xtrip.common.xml.XSHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;

/**
 * Настройки правила.
 */
public class RuleSettings extends BaseEntity {
      private static final long serialVersionUID = -5277518332149717102L;
      /**
       * Resolved from its id through RulesEnvironment.findTarget when read from XML; written,
       * hashed and compared only as the id returned by getTargetId.
       */
      private RuleTarget target;
      private String name;
      private String remarks;
      private Date periodBegin;
      private Date periodEnd;
      /**
       * Only the id is stored, so getFilteringCategory looks the category up again on every call
       * and its result follows whatever RulesEnvironment holds at that moment.
       */
      private String filteringCategoryId;
      /**
       * Written as an XML attribute of the rule element, not as a child element; it is false when
       * the attribute is absent on read.
       */
      private boolean ignoreOnExport;
      private boolean preserveOnImport;
      /**
       * Final list that fromXML(Element) and copyFrom clear and refill in place; getRestrictions
       * hands out this same list, so callers change the rule's state directly through it.
       */
      private final List<RuleRestriction> restrictions = new ArrayList<>();
      private L10nString description;
      /**
       * Same ownership as restrictions; the order is kept in XML output and decides the order of
       * the AND-joined actions in the display text.
       */
      private final List<RuleResult> results = new ArrayList<>();
      /**
       * Read from the lastModified element; unlike the period dates it is not normalized, and
       * equals compares it exactly.
       */
      private Date revisionDate;

      /**
       * Дата ревизии.
       *
       * @return Дата ревизии.
       */
      public Date getRevisionDate() {
            return this.revisionDate;
      }

      /**
       * Установить дату ревизии.
       *
       * @param value Дата ревизии.
       */
      public void setRevisionDate(final Date value) {
            this.revisionDate = value;
      }

      /**
       * Free key/value pairs; blank keys are dropped on read. As a HashMap it writes entries in
       * the map's iteration order, not in the order they were added.
       */
      private final HashMap<String, String> attributes = new HashMap<>();

      /**
       * Объект, к которому может применяться данное правило.
       *
       * @return Объект, к которому может применяться данное правило.
       */
      public RuleTarget getTarget() {
            return this.target;
      }

      /**
       * Установить объект, к которому может применяться данное правило.
       *
       * @param value Объект, к которому может применяться данное правило.
       */
      public void setTarget(final RuleTarget value) {
            this.target = value;
      }

      /**
       * Категория фильтрования, к которой относится данное правило.
       *
       * @return Категория фильтрования, к которой относится данное правило.
       */
      public RuleFilteringCategory getFilteringCategory() {
            // A null id or an id that RulesEnvironment does not know is passed straight to
            // findFilteringCategory; nothing is cached here.
            return RulesEnvironment.get().findFilteringCategory(this.filteringCategoryId);
      }

      /**
       * Установить категорию фильтрования, к которой относится данное правило.
       *
       * @param value Категория фильтрования, к которой относится данное правило.
       */
      public void setFilteringCategory(final RuleFilteringCategory value) {
            // A null category clears the stored id; otherwise only value.getId() is kept.
            this.filteringCategoryId = (value == null) ? null : value.getId();
      }

      /**
       * Наименование данного набора правил.
       *
       * @return Наименование данного набора правил.
       */
      public String getName() {
            return this.name;
      }

      /**
       * Установить наименование данного набора правил.
       *
       * @param value Наименование данного набора правил.
       */
      public void setName(final String value) {
            this.name = value;
      }

      /**
       * Описание данного набора правил.
       *
       * @return Описание данного набора правил.
       */
      public L10nString getDescription() {
            return this.description;
      }

      /**
       * Установить описание данного набора правил.
       */
      public void setDescription(final L10nString description) {
            this.description = description;
      }

      /**
       * Примечания по данному набору правил (произвольные).
       *
       * @return Примечания по данному набору правил (произвольные).
       */
      public String getRemarks() {
            return this.remarks;
      }

      /**
       * Установить примечания по данному набору правил (произвольные).
       *
       * @param value Примечания по данному набору правил (произвольные).
       */
      public void setRemarks(final String value) {
            this.remarks = value;
      }

      /**
       * Дата начала периода действий правила.
       *
       * @return Дата начала периода действий правила.
       */
      public java.util.Date getPeriodBegin() {
            return this.periodBegin;
      }

      /**
       * Установить дату начала периода действий правила.
       *
       * @param value Дата начала периода действий правила.
       */
      public void setPeriodBegin(final java.util.Date value) {
            this.periodBegin = value;
      }

      /**
       * Дата конца периода действий правила.
       *
       * @return Дата конца периода действий правила.
       */
      public java.util.Date getPeriodEnd() {
            return this.periodEnd;
      }

      /**
       * Установить дату конца периода действий правила.
       *
       * @param value Дата конца периода действий правила.
       */
      public void setPeriodEnd(final java.util.Date value) {
            this.periodEnd = value;
      }

      /**
       * Ограничения (условия) правила.
       *
       * @return Ограничения (условия) правила.
       */
      public List<RuleRestriction> getRestrictions() {
            // The live list, not a copy; adding or removing here changes what toXML writes and
            // what equals compares.
            return this.restrictions;
      }

      /**
       * Список выполняемых действий при выполнении условий.
       *
       * @return Список выполняемых действий при выполнении условий.
       */
      public List<RuleResult> getResults() {
            return this.results;
      }

      /**
       * Признак того, что данное правило должно сохраняться при импорте списка правил из XML.
       *
       * @return Признак того, что данное правило должно сохраняться при импорте списка правил из XML.
       */
      public boolean isPreserveOnImport() {
            return preserveOnImport;
      }

      /**
       * Установить признак того, что данное правило должно сохраняться при импорте списка правил из XML.
       *
       * @param value Признак того, что данное правило должно сохраняться при импорте списка правил из XML.
       */
      public void setPreserveOnImport(final boolean value) {
            this.preserveOnImport = value;
      }

      /**
       * Признак того, что данное правило не должно выгружаться в XML.
       *
       * @return Признак того, что данное правило не должно выгружаться в XML.
       */
      public boolean isIgnoreOnExport() {
            return ignoreOnExport;
      }

      /**
       * Установить признак того, что данное правило не должно выгружаться в XML.
       *
       * @param value Признак того, что данное правило не должно выгружаться в XML.
       */
      public void setIgnoreOnExport(final boolean value) {
            this.ignoreOnExport = value;
      }

      /**
       * Выполняет чтение содержимого из XML-элемента.
       *
       * @param elm Элемент, из которого выполняется чтение.
       */
      @Override
      public void fromXML(final Element elm) throws Exception {
            super.fromXML(elm);
            // The target element holds an id string, which RulesEnvironment maps back to a
            // RuleTarget object.
            this.target = RulesEnvironment.get().findTarget(XHelper.readString(elm, XML_TARGET));
            this.name = XHelper.readString(elm, XML_NAME);
            this.remarks = XHelper.readString(elm, XML_REMARKS);
            this.description = XHelper.readLocalizationString(elm, XML_DESCRIPTION);
            this.periodBegin = XHelper.readDate(elm, XML_PERIOD_BEGIN);
            // clearTime moves the begin date to the start of its day, so a rule starting on a day
            // covers that whole day.
            if (this.periodBegin != null) {
                  this.periodBegin = MiscUtil.clearTime(this.periodBegin);
            }
            this.periodEnd = XHelper.readDate(elm, XML_PERIOD_END);
            // setDayEndTime moves the end to the end of that day, so a rule ending on day D still
            // matches a proxy date late on D, because isApplicable uses periodEnd.after(date).
            if (this.periodEnd != null) {
                  this.periodEnd = MiscUtil.setDayEndTime(this.periodEnd);
            }
            this.filteringCategoryId = XHelper.readString(elm, XML_FILTERING_CATEGORY);
            this.revisionDate = XHelper.readDate(elm, XML_LAST_MODIFIED);
            // The "@" prefix reads the attributes that toXML sets with setAttribute; both flags
            // default to false when the attribute is absent.
            this.ignoreOnExport = XHelper.readBoolean(elm, "@" + XML_ATTR_IGNORE_ON_EXPORT, false);
            this.preserveOnImport = XHelper.readBoolean(elm, "@" + XML_ATTR_PRESERVE_ON_IMPORT, false);
            // Clearing first makes reading into a reused instance replace the old attributes
            // instead of merging with them.
            this.attributes.clear();
            for (final Element attrElm : XmlUtil.getElements(elm, XML_ATTRIBUTE)) {
                  final String key = XHelper.readString(attrElm, "@" + XML_KEY);
                  final String value = XHelper.readString(attrElm, "@" + XML_VALUE);
                  // An attribute element without a usable key is ignored, so a blank key is never
                  // stored.
                  if (!TextUtil.isBlank(key)) {
                        this.attributes.put(key, value);
                  }
            }
            // Each restriction element is parsed by a fresh RuleRestriction; the document order
            // becomes the list order.
            this.restrictions.clear();
            for (final Element restrElm : XmlUtil.getElements(elm, XML_RESTRICTION)) {
                  final RuleRestriction restr = new RuleRestriction();
                  restr.fromXML(restrElm);
                  this.restrictions.add(restr);
            }
            this.results.clear();
            for (final Element resElm : XmlUtil.getElements(elm, XML_RESULT)) {
                  final RuleResult res = new RuleResult();
                  res.fromXML(resElm);
                  this.results.add(res);
            }
      }

      @Override
      public void fromXML(final XMLStreamReader reader) throws Exception {
            // The uid is taken from the element's attribute first, and a later uid child element
            // overrides it.
            this.setUid(reader.getAttributeValue(null, "uid"));
            final String ignoreOnExportStr = reader.getAttributeValue(null, XML_ATTR_IGNORE_ON_EXPORT);
            // Only the exact string "true" sets the flag, so a missing attribute, "TRUE" or any
            // other value leaves it false.
            this.ignoreOnExport = "true".equals(ignoreOnExportStr);
            final String preserveOnImportStr = reader.getAttributeValue(null, XML_ATTR_PRESERVE_ON_IMPORT);
            this.preserveOnImport = "true".equals(preserveOnImportStr);
            // nextTag moves to the next child start tag or to this element's own end tag, so the
            // loop ends at the closing tag; each branch must consume its child through the child's
            // end tag, or the next nextTag would land inside that child.
            while (reader.nextTag() != XMLStreamConstants.END_ELEMENT) {
                  final String tag = reader.getName().getLocalPart();
                  if ("uid".equals(tag)) {
                        this.setUid(XSHelper.readString(reader));
                  } else if (XML_TARGET.equals(tag)) {
                        // Same id lookup as in the DOM path.
                        this.target = RulesEnvironment.get().findTarget(XSHelper.readString(reader));
                  } else if (XML_NAME.equals(tag)) {
                        this.name = XSHelper.readString(reader);
                  } else if (XML_REMARKS.equals(tag)) {
                        this.remarks = XSHelper.readString(reader);
                  } else if (XML_DESCRIPTION.equals(tag)) {
                        this.description = XSHelper.readLocalizationString(reader);
                  } else if (XML_PERIOD_BEGIN.equals(tag)) {
                        // Same day-start normalization as the DOM read, so both paths produce
                        // identical periods.
                        this.periodBegin = XSHelper.readDate(reader);
                        if (this.periodBegin != null) {
                              this.periodBegin = MiscUtil.clearTime(this.periodBegin);
                        }
                  } else if (XML_PERIOD_END.equals(tag)) {
                        // Same end-of-day normalization as the DOM read.
                        this.periodEnd = XSHelper.readDate(reader);
                        if (this.periodEnd != null) {
                              this.periodEnd = MiscUtil.setDayEndTime(this.periodEnd);
                        }
                  } else if (XML_FILTERING_CATEGORY.equals(tag)) {
                        this.filteringCategoryId = XSHelper.readString(reader);
                  } else if (XML_LAST_MODIFIED.equals(tag)) {
                        this.revisionDate = XSHelper.readDate(reader);
                  } else if (XML_ATTRIBUTE.equals(tag)) {
                        // Key and value are attributes of one attribute element, as toXML writes
                        // them; its content is skipped. A missing attribute stays null.
                        final String key = reader.getAttributeValue(null, XML_KEY);
                        final String value = reader.getAttributeValue(null, XML_VALUE);
                        // The key and value must be read while the cursor is still on the start
                        // tag; skipping moves the cursor past the element.
                        XSHelper.skipElement(reader);
                        if (!TextUtil.isBlank(key)) {
                              this.attributes.put(key, value);
                        }
                  } else if (XML_RESTRICTION.equals(tag)) {
                        final RuleRestriction restr = new RuleRestriction();
                        // The nested restriction reads its own subtree from the shared reader and
                        // leaves the cursor where the loop can continue.
                        restr.fromXML(reader);
                        this.restrictions.add(restr);
                  } else if (XML_RESULT.equals(tag)) {
                        final RuleResult res = new RuleResult();
                        res.fromXML(reader);
                        this.results.add(res);
                  } else {
                        // Unknown child tags are skipped whole, so extra elements do not stop
                        // parsing or shift the cursor.
                        XSHelper.skipElement(reader);
                  }
            }
      }

      @Override
      protected boolean readXMLElement(final XMLStreamReader reader) throws Exception {
            // The streaming fromXML above handles every child tag itself, so this per-element hook
            // is not meant to be reached; calling it throws UnsupportedOperationException.
            throw new UnsupportedOperationException("fromXML overridden");
      }

      /**
       * Выполняет запись содержимого в XML-элемент.
       *
       * @param elm Элемент, в который выполняется запись.
       */
      @Override
      public void toXML(final Element elm) throws Exception {
            // The base entity content is written first, then this class's children in a fixed
            // order that the streaming writer repeats.
            super.toXML(elm);
            // Only the target's id is written; a null target writes a null id.
            XHelper.writeString(elm, XML_TARGET, this.getTargetId());
            XHelper.writeString(elm, XML_NAME, this.name);
            XHelper.writeDate(elm, XML_PERIOD_BEGIN, this.periodBegin);
            XHelper.writeDate(elm, XML_PERIOD_END, this.periodEnd);
            XHelper.writeString(elm, XML_FILTERING_CATEGORY, this.filteringCategoryId);
            XHelper.writeDate(elm, XML_LAST_MODIFIED, this.revisionDate);
            XHelper.writeString(elm, XML_REMARKS, this.remarks);
            XHelper.writeLocalizationString(elm, XML_DESCRIPTION, this.description);
            // Both flags are always written, even when false.
            elm.setAttribute(XML_ATTR_IGNORE_ON_EXPORT, Boolean.toString(this.ignoreOnExport));
            elm.setAttribute(XML_ATTR_PRESERVE_ON_IMPORT, Boolean.toString(this.preserveOnImport));
            for (final String key : this.attributes.keySet()) {
                  // Each map entry becomes one empty attribute element that carries its key and
                  // value as XML attributes, which is the shape both readers expect.
                  final Element attrElm = elm.getOwnerDocument().createElement(XML_ATTRIBUTE);
                  attrElm.setAttribute(XML_KEY, key);
                  attrElm.setAttribute(XML_VALUE, this.attributes.get(key));
                  elm.appendChild(attrElm);
            }
            for (final RuleRestriction restr : this.restrictions) {
                  final Element restrElm = elm.getOwnerDocument().createElement(XML_RESTRICTION);
                  // The child is appended to the rule element before restr.toXML fills it.
                  elm.appendChild(restrElm);
                  restr.toXML(restrElm);
            }
            for (final RuleResult res : this.results) {
                  final Element resElm = elm.getOwnerDocument().createElement(XML_RESULT);
                  elm.appendChild(resElm);
                  res.toXML(resElm);
            }
      }

      @Override
      protected void writeXMLAttributes(final XMLStreamWriter writer) throws Exception {
            // StAX requires attributes to be written right after the start tag and before any
            // child content, so the flags have their own hook, separate from the elements.
            writer.writeAttribute(XML_ATTR_IGNORE_ON_EXPORT, Boolean.toString(this.ignoreOnExport));
            writer.writeAttribute(XML_ATTR_PRESERVE_ON_IMPORT, Boolean.toString(this.preserveOnImport));
      }

      @Override
      protected void writeXMLElements(final XMLStreamWriter writer) throws Exception {
            // The elements are written in the same order as toXML(Element), so both writers
            // produce the same layout.
            super.writeXMLElements(writer);
            XSHelper.writeString(writer, XML_TARGET, this.getTargetId());
            XSHelper.writeString(writer, XML_NAME, this.name);
            XSHelper.writeDate(writer, XML_PERIOD_BEGIN, this.periodBegin);
            XSHelper.writeDate(writer, XML_PERIOD_END, this.periodEnd);
            XSHelper.writeString(writer, XML_FILTERING_CATEGORY, this.filteringCategoryId);
            XSHelper.writeDate(writer, XML_LAST_MODIFIED, this.revisionDate);
            XSHelper.writeString(writer, XML_REMARKS, this.remarks);
            XSHelper.writeLocalizationString(writer, XML_DESCRIPTION, this.description);
            // Same empty attribute element layout as the DOM writer, matching what the streaming
            // reader expects.
            for (final String key : this.attributes.keySet()) {
                  writer.writeStartElement(XML_ATTRIBUTE);
                  writer.writeAttribute(XML_KEY, key);
                  writer.writeAttribute(XML_VALUE, this.attributes.get(key));
                  writer.writeEndElement();
            }
            for (final RuleRestriction restr : this.restrictions) {
                  // This method writes the restriction wrapper tag, and restr.toXML writes only
                  // inside it.
                  writer.writeStartElement(XML_RESTRICTION);
                  restr.toXML(writer);
                  writer.writeEndElement();
            }
            for (final RuleResult res : this.results) {
                  writer.writeStartElement(XML_RESULT);
                  res.toXML(writer);
                  writer.writeEndElement();
            }
      }

      @Override
      public void copyFrom(final BaseEntity sourceEntity, final boolean newUids, final Map<String, String> uids) throws Exception {
            // The base state is copied first; the cast throws ClassCastException if sourceEntity
            // is not a RuleSettings.
            super.copyFrom(sourceEntity, newUids, uids);
            final RuleSettings source = (RuleSettings) sourceEntity;
            this.ignoreOnExport = source.ignoreOnExport;
            this.preserveOnImport = source.preserveOnImport;
            // The target and description are shared by reference, while the dates get separate
            // copies through XCloneHelper so that changing one rule's dates leaves the other's
            // alone.
            this.target = source.target;
            this.name = source.name;
            this.periodBegin = XCloneHelper.cloneDate(source.periodBegin);
            this.periodEnd = XCloneHelper.cloneDate(source.periodEnd);
            this.filteringCategoryId = source.filteringCategoryId;
            this.revisionDate = XCloneHelper.cloneDate(source.revisionDate);
            this.remarks = source.remarks;
            this.description = source.description;
            this.attributes.clear();
            // Clearing before putAll makes the copy an exact replacement of the source's
            // attributes.
            this.attributes.putAll(source.attributes);
            this.restrictions.clear();
            for (final RuleRestriction sourceItem : source.restrictions) {
                  // Each restriction is cloned with the same newUids flag and uids map passed to
                  // this copy, so nested objects follow the same uid handling.
                  this.restrictions.add((RuleRestriction) sourceItem.clone(newUids, uids));
            }
            this.results.clear();
            for (final RuleResult sourceItem : source.results) {
                  this.results.add((RuleResult) sourceItem.clone(newUids, uids));
            }
      }

      /**
       * Формирует текст условий и результата со специфическим форматированием для отображения пользователю.
       *
       * @return текст условий и результата со специфическим форматированием для отображения пользователю.
       */
      public String getRestrictionsInfoNoHtml() {
            // A non-blank description in the current locale wins outright; only when it is missing
            // or blank is the text built from the restrictions and results. Despite the name, the
            // built text contains <b> and <br> tags; only the leading <HTML> marker is left out.
            String result = null;
            if (this.description != null) {
                  result = L10nUtil.findTranslation(this.description, LocaleManager.get().getCurrentLocale());
            }
            if (TextUtil.isBlank(result)) {
                  final StringBuilder buf = new StringBuilder();
                  buildRestrictionsInfo(buf, true);
                  // The WHEN prefix and THEN suffix are added only if some restriction produced
                  // text. For example, two restrictions r1 and r2 with one action a1 give
                  // "<b>WHEN</b> r1<br><b>AND</b> r2<br><b>THEN</b> a1" with localized words.
                  if (buf.length() > 0) {
                        buf.insert(0, "<b>" + L10n.get("WHEN") + "</b> ").append("<br><b>" + L10n.get("THEN") + "</b> ");
                  }
                  // Counts results so that only the second and later actions get the AND
                  // separator.
                  int i = 0;
                  for (final RuleResult res : this.results) {
                        if (i > 0) {
                              buf.append("<br><b>" + L10n.get("AND") + "</b> ");
                        }
                        // A result whose action is null still gets a placeholder entry, so the
                        // action count in the text stays right.
                        if (res.getAction() == null) {
                              buf.append(L10n.get("actionNotFound"));
                        } else {
                              res.getAction().buildInfo(buf, res.getValue());
                        }
                        i++;
                  }
                  // With no results at all, a NO_ACTIONS marker is appended instead, after the
                  // THEN suffix if one was added.
                  if (i == 0) {
                        buf.append("<b>" + L10n.get("NO_ACTIONS") + "</b>");
                  }
                  result = buf.toString();
            }
            return result;
      }

      public void buildRestrictionsInfo(final StringBuilder buf, final boolean withXmlTags) {
            // Sorts a copy so the stored restriction order, which toXML writes, is not changed by
            // building display text.
            final ArrayList<RuleRestriction> sortedRestrictions = new ArrayList<>(this.restrictions);
            // Restrictions are ordered by their property's display name through TextUtil.compare;
            // a pair where either property is null compares as equal, and those restrictions are
            // skipped below anyway.
            Collections.sort(sortedRestrictions, (o1, o2) -> {
                  if ((o1.getProperty() != null) && (o2.getProperty() != null)) {
                        return TextUtil.compare(o1.getProperty().getDisplayName(), o2.getProperty().getDisplayName(), false,
                                true);
                  } else {
                        return 0;
                  }
            });
            for (final RuleRestriction restr : sortedRestrictions) {
                  // Only restrictions with both a property and a condition contribute text.
                  if ((restr.getProperty() != null) && (restr.getCondition() != null)) {
                        // The separator depends on the buffer already having content, so a buffer
                        // that is not empty on entry also gets an AND before the first
                        // restriction.
                        if (buf.length() > 0) {
                              // withXmlTags chooses between the tagged separator and a plain
                              // newline followed by AND.
                              if (withXmlTags) {
                                    buf.append("<br><b>" + L10n.get("AND") + "</b> ");
                              } else {
                                    buf.append("\n" + L10n.get("AND") + " ");
                              }
                        }
                        restr.getProperty().buildInfo(buf, restr.getCondition(), restr.getValue());
                  }
            }
      }

      /**
       * Формирует текст условий и результата со специфическим форматированием для отображения пользователю.
       *
       * @return текст условий и результата со специфическим форматированием для отображения пользователю.
       */
      public String getRestrictionsInfo() {
            // Adds the <HTML> marker in front of the text built by getRestrictionsInfoNoHtml.
            return "<HTML>" + getRestrictionsInfoNoHtml();
      }

      /**
       * Атрибуты правила.
       *
       * @return Атрибуты правила.
       */
      public Map<String, String> getAttributes() {
            return this.attributes;
      }

      /**
       * No-arg constructor; the uid is left to the base class or to a later read.
       */
      public RuleSettings() {
      }

      /**
       * Конструктор набора правил.
       *
       * @param uid Уникальный идентификатор набора правил.
       */
      public RuleSettings(final String uid) {
            super(uid);
      }

      /**
       * Определяет, действует ли правило на текущий момент.
       *
       * @param rule Правило.
       * @return <b>true</b>, если правило действует, иначе <b>false</b>.
       */
      public static boolean isActual(final RuleSettings rule) {
            // With neither bound set the rule is always actual and the clock is not read.
            if ((rule.periodBegin == null) && (rule.periodEnd == null)) {
                  return true;
            }
            final Date now = new Date();
            // Both comparisons are strict and a null bound is open. Because the end is set to the
            // end of its day on read, a rule ending on day D stays actual through all of D.
            return ((rule.periodBegin == null) || (rule.periodBegin.before(now))) &&
                    ((rule.periodEnd == null) || (rule.periodEnd.after(now)));
      }

      @Override
      public int hashCode() {
            // Hashes the same fields that equals compares, with the target taken as its id; the
            // period dates are hashed as stored.
            return MiscUtil.hash(getTargetId(), this.name, this.remarks, this.periodBegin, this.periodEnd, this.filteringCategoryId,
                    this.revisionDate, this.restrictions, this.results, this.attributes, this.ignoreOnExport, this.preserveOnImport);
      }

      /**
       * Returns null for a rule without a target; used by XML output, hashing and equals, so two
       * targets with the same id count as the same.
       */
      String getTargetId() {
            return (this.target != null) ? this.target.getId() : null;
      }

      /**
       * Определяет, может ли быть применено данное правило к объекту.
       *
       * @param proxy Объект.
       * @return <b>true</b> если правило может быть применено, иначе <b>false</b>.
       */
      public boolean isApplicable(final RuleProxyDeterminant proxy) {
            // The three checks are ANDed. When either period bound is set, a null proxy date makes
            // the rule not applicable.
            boolean res = true;
            final java.util.Date date = proxy.getProxyDate();
            res &= targetMatches(proxy);
            // before is strict. For example, periodBegin normalized to day D at 00:00:00 rejects a
            // proxy date of exactly D 00:00:00 and accepts any later moment that day.
            res &= ((this.periodBegin == null)) || ((date != null) && this.periodBegin.before(date));
            res &= ((this.periodEnd == null)) || ((date != null) && this.periodEnd.after(date));
            return res;
      }

      /**
       * Определяет, соответствует ли тип объекта Id объекта, к которому может быть применено данное правило.
       *
       * @param proxy Объект, для которого производится такая проверка.
       * @return true, если указанный объект соответствует, false, если нет.
       */
      public boolean targetMatches(final RuleProxyDeterminant proxy) {
            final RuleTarget target = getTarget();
            // A rule without a target never matches; otherwise the proxy's type string must equal
            // the target id.
            return (target != null) && proxy.getProxyType().equals(target.getId());
      }

      @Override
      public boolean equals(final Object obj) {
            if (this == obj) {
                  return true;
            }
            if (!(obj instanceof RuleSettings)) {
                  return false;
            }
            final RuleSettings other = (RuleSettings) obj;
            // Targets are compared by id, matching hashCode.
            if (!MiscUtil.equals(getTargetId(), other.getTargetId())) {
                  return false;
            }
            if (!MiscUtil.equals(this.name, other.name)) {
                  return false;
            }
            if (!MiscUtil.equals(this.remarks, other.remarks)) {
                  return false;
            }
            // The begin dates are compared after moving both to the start of the day, so two begin
            // times on the same day count as equal.
            if (!MiscUtil.equals(MiscUtil.clearTime(this.periodBegin),
                    MiscUtil.clearTime(other.periodBegin))) {
                  return false;
            }
            // The end dates are normalized to the end of the day before comparing, in the same
            // way.
            if (!MiscUtil.equals(MiscUtil.setDayEndTime(this.periodEnd),
                    MiscUtil.setDayEndTime(other.periodEnd))) {
                  return false;
            }
            if (!MiscUtil.equals(this.filteringCategoryId, other.filteringCategoryId)) {
                  return false;
            }
            // The revision date is compared exactly, with no day normalization.
            if (!MiscUtil.equals(this.revisionDate, other.revisionDate)) {
                  return false;
            }
            // The lists, and the attribute map below, are compared through CollectionUtil.equals.
            if (!CollectionUtil.equals(this.restrictions, other.restrictions, true)) {
                  return false;
            }
            if (!CollectionUtil.equals(this.results, other.results, true)) {
                  return false;
            }
            if (!CollectionUtil.equals(this.attributes, other.attributes, true)) {
                  return false;
            }
            // The two flags are compared last, after every field that fromXML reads.
            if (this.ignoreOnExport != other.ignoreOnExport) {
                  return false;
            }
            return this.preserveOnImport == other.preserveOnImport;
      }

      /**
       * These tag and attribute names are shared by the DOM and streaming readers and writers;
       * changing one changes the XML format for both paths.
       */
      private static final String XML_NAME = "name";
      private static final String XML_PERIOD_BEGIN = "period-begin";
      private static final String XML_PERIOD_END = "period-end";
      private static final String XML_FILTERING_CATEGORY = "filtering-category";
      private static final String XML_LAST_MODIFIED = "lastModified";
      private static final String XML_REMARKS = "remarks";
      /**
       * The description is stored under the short tag "dsc", not under a tag named description.
       */
      private static final String XML_DESCRIPTION = "dsc";
      private static final String XML_ATTRIBUTE = "attribute";
      private static final String XML_KEY = "key";
      private static final String XML_VALUE = "value";
      private static final String XML_RESTRICTION = "restriction";
      private static final String XML_TARGET = "target";
      private static final String XML_RESULT = "result";
      /**
       * These two names are used as XML attributes of the rule element, not as child elements.
       */
      private static final String XML_ATTR_IGNORE_ON_EXPORT = "ignoreOnExport";
      private static final String XML_ATTR_PRESERVE_ON_IMPORT = "preserveOnImport";

      @Override
      public BaseEntity newInstance(final String uid) {
            // Creates an empty RuleSettings of this concrete class with the given uid.
            return new RuleSettings(uid);
      }
}
