/*
 * Represents search conditions as a tree built with the static factories. Leaf criteria compare
 * one property with a value, a range, a set of values or an emptiness check, while
 * JunctionCriterion and NotCriterion combine other criteria. Every node writes a class attribute
 * holding its concrete class name, plus its fields as child elements, through DOM or StAX.
 * readFromXML instantiates that class reflectively and lets it read its own fields, recursing into
 * members. clone makes a blank instance of the same class and calls copyFrom; toString prints
 * SQL-like text; equality is by value and ignores member order in junctions.
 */
package com.evtavan.xtrip.common.search;

import com.evtavan.xtrip.common.util.XCloneHelper;
import com.evtavan.xtrip.common.util.XCloneable;
import com.evtavan.xtrip.common.util.XSSerializable;
import com.evtavan.xtrip.common.util.XSerializable;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;
import com.evtavan.xtrip.common.xml.XSHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;

/** 
* Базовый класс для условий поискового запроса
**/
public abstract class SearchCriterion implements Serializable, XSerializable, XSSerializable, XCloneable {

  private static final long serialVersionUID = -3390459254180167310L;

  /** 
  * Простое условие: свойство, операция, значение
  **/
  public static class SimpleCriterion extends SearchCriterion {

    /** 
    * Возможные операции
    **/
    public enum Operation {
      /**
       * These constant names are what writeEnum stores in XML, so renaming one stops saved
       * criteria from being read back; toString prints most of them with underscores turned into
       * spaces.
       */
      EQ, NE, GT, GE, LT, LE, LIKE, ILIKE, CONTAINS, ICONTAINS, BEGINS, ENDS, CONTAINS_ONLY, STARTS_WITH, ISTARTS_WITH, IEQ, QUERY
    }

    private static final long serialVersionUID = 6050321932218484951L;

    private String property;

    private Operation operation;

    /**
     * Any object, including an array or null; with EQ or NE, null is the IS NULL / IS NOT NULL
     * test.
     */
    private Object value;

    /**
     * No-argument constructors like this one are what newCriterion and clone call reflectively.
     */
    SimpleCriterion() {
    }

    SimpleCriterion(String prop, Operation op, Object val) {
      this.property = prop;
      this.operation = op;
      this.value = val;
    }

    public String getProperty() {
      return property;
    }

    public Operation getOperation() {
      return operation;
    }

    public Object getValue() {
      return value;
    }

    @Override
    public void fromXML(Element elm) throws Exception {
      // Reads child elements only; readFromXML has already used the class attribute to choose this
      // class.
      property = XHelper.readString(elm, "property");
      operation = XHelper.readEnum(elm, "operation", Operation.class);
      value = XHelper.readObject(elm, "value");
    }

    @Override
    public void fromXML(XMLStreamReader reader) throws Exception {
      // Consumes children until this criterion's own end tag. Unknown children are skipped, and
      // children may come in any order.
      while (reader.nextTag() != XMLStreamConstants.END_ELEMENT) {
        String tagName = reader.getName().getLocalPart();
        if ("property".equals(tagName))
          property = XSHelper.readString(reader);
        else if ("operation".equals(tagName))
          operation = XSHelper.readEnum(reader, Operation.class);
        else if ("value".equals(tagName))
          value = XSHelper.readObject(reader);
        else
          XSHelper.skipElement(reader);
      }
    }

    @Override
    public void toXML(Element elm) throws Exception {
      // The base class writes the class attribute first.
      super.toXML(elm);
      XHelper.writeString(elm, "property", property);
      XHelper.writeEnum(elm, "operation", operation);
      XHelper.writeObject(elm, "value", value);
    }

    @Override
    public void toXML(XMLStreamWriter writer) throws Exception {
      // In StAX an attribute must be written before any child element, so super.toXML has to run
      // before the fields.
      super.toXML(writer);
      XSHelper.writeString(writer, "property", property);
      XSHelper.writeEnum(writer, "operation", operation);
      XSHelper.writeObject(writer, "value", value);
    }

    @Override
    protected void copyFrom(SearchCriterion sourceCriterion, boolean newUids, Map<String, String> uids) throws Exception {
      // The cast holds because clone always passes a source of its own class.
      SimpleCriterion source = (SimpleCriterion) sourceCriterion;
      property = source.property;
      operation = source.operation;
      // Property and operation are immutable and shared; the value is copied through XCloneHelper
      // with the same uid settings.
      value = XCloneHelper.cloneObject(source.value, newUids, uids);
    }

    @Override
    protected void toString(StringBuilder buf) {
      // Example: "name = 'x'", "price >= 10"; EQ and NE against null print as IS NULL / IS NOT
      // NULL.
      buf.append(property);
      // Null prints as IS NULL only for EQ and NE; gt("price", null) prints "price > null".
      if (value == null && operation == Operation.EQ) {
        buf.append(" IS NULL");
        return;
      }
      if (value == null && operation == Operation.NE) {
        buf.append(" IS NOT NULL");
        return;
      }
      buf.append(' ');
      // A criterion read without an operation prints as "name ? 'x'".
      if (operation == null)
        buf.append('?');
      else
        switch (operation) {
          case EQ:
            buf.append('=');
            break;
          case NE:
            buf.append("<>");
            break;
          case GT:
            buf.append('>');
            break;
          case GE:
            buf.append(">=");
            break;
          case LT:
            buf.append('<');
            break;
          case LE:
            buf.append("<=");
            break;
          default:
            // The remaining operations print their names: like("name", "A%") gives "name LIKE
            // 'A%'", and STARTS_WITH prints as "STARTS WITH".
            buf.append(operation.name().replace('_', ' '));
            break;
        }
      buf.append(' ');
      appendValue(buf, value);
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      // Comparing exact classes keeps equals symmetric when subclasses are involved.
      if (obj == null || obj.getClass() != getClass())
        return false;
      SimpleCriterion other = (SimpleCriterion) obj;
      // deepEquals compares array values by content, and hashCode uses deepHashCode, so equal
      // criteria hash alike.
      return Objects.equals(property, other.property) && operation == other.operation && Objects.deepEquals(value, other.value);
    }

    @Override
    public int hashCode() {
      return Arrays.deepHashCode(new Object[] { property, operation, value });
    }
  }

  /** 
  * Соединение условий: конъюнкция (AND) или дизъюнкция (OR). Пустая конъюнкция истинна, пустая
  * дизъюнкция ложна.
  **/
  public static class JunctionCriterion extends SearchCriterion {

    private static final long serialVersionUID = 3524837436151567000L;

    /**
     * False means AND, which is also the default after the no-argument constructor.
     */
    private boolean disjunction;

    private final ArrayList<SearchCriterion> criterions = new ArrayList<>();

    JunctionCriterion() {
    }

    JunctionCriterion(boolean disj, SearchCriterion... members) {
      this.disjunction = disj;
      // The members are copied into the list, so later changes to the varargs array do not affect
      // it.
      criterions.addAll(Arrays.asList(members));
    }

    public boolean isDisjunction() {
      return disjunction;
    }

    /** 
    * Возвращает изменяемый список условий соединения
    **/
    public List<SearchCriterion> getCriterions() {
      return criterions;
    }

    @Override
    public void fromXML(Element elm) throws Exception {
      // Members are cleared first, so reading into a used instance replaces them instead of adding
      // to them.
      disjunction = XHelper.readBoolean(elm, "disjunction", false);
      criterions.clear();
      // Each item element carries its own class attribute and is read recursively, so junctions
      // can nest.
      for (Element itemElm : XmlUtil.getElements(elm, "criterions/item"))
        criterions.add(readFromXML(itemElm));
    }

    @Override
    public void fromXML(XMLStreamReader reader) throws Exception {
      // Unlike the DOM reader, this appends to the current members; newCriterion always supplies
      // an empty instance.
      while (reader.nextTag() != XMLStreamConstants.END_ELEMENT) {
        String tagName = reader.getName().getLocalPart();
        if ("disjunction".equals(tagName))
          disjunction = XSHelper.readBoolean(reader, false);
        else if ("criterions".equals(tagName)) {
          // Reads the items inside criterions up to its end tag, skipping any child that is not an
          // item.
          while (reader.nextTag() != XMLStreamConstants.END_ELEMENT) {
            if ("item".equals(reader.getName().getLocalPart()))
              criterions.add(readFromXML(reader));
            else
              XSHelper.skipElement(reader);
          }
        } else
          XSHelper.skipElement(reader);
      }
    }

    @Override
    public void toXML(Element elm) throws Exception {
      super.toXML(elm);
      XHelper.writeBoolean(elm, "disjunction", disjunction);
      for (SearchCriterion criterion : criterions)
        criterion.toXML(XmlUtil.addElement(elm, "criterions/item"));
    }

    @Override
    public void toXML(XMLStreamWriter writer) throws Exception {
      super.toXML(writer);
      XSHelper.writeBoolean(writer, "disjunction", disjunction);
      // With no members the criterions element is left out; reading such XML leaves the list
      // empty, which means TRUE for AND and FALSE for OR.
      if (!criterions.isEmpty()) {
        writer.writeStartElement("criterions");
        for (SearchCriterion criterion : criterions) {
          // The item element is opened first so that the member's class attribute lands on it.
          writer.writeStartElement("item");
          criterion.toXML(writer);
          writer.writeEndElement();
        }
        writer.writeEndElement();
      }
    }

    @Override
    protected void copyFrom(SearchCriterion sourceCriterion, boolean newUids, Map<String, String> uids) throws Exception {
      JunctionCriterion source = (JunctionCriterion) sourceCriterion;
      disjunction = source.disjunction;
      criterions.clear();
      // Members are cloned deeply, and the list is cleared first so the target ends with exactly
      // the source's members.
      criterions.addAll(XCloneHelper.cloneCollection(source.criterions, newUids, uids));
    }

    @Override
    protected void toString(StringBuilder buf) {
      // Example: "(a = 1 OR b = 2)"; an empty AND prints TRUE and an empty OR prints FALSE.
      if (criterions.isEmpty()) {
        buf.append(disjunction ? "FALSE" : "TRUE");
        return;
      }
      // Even a single member is bracketed: and(eq("a", 1)) prints "(a = 1)", and and(eq("a", 1),
      // eq("b", "x")) prints "(a = 1 AND b = 'x')".
      buf.append('(');
      int count = 0;
      for (SearchCriterion criterion : criterions) {
        if (count > 0)
          buf.append(disjunction ? " OR " : " AND ");
        criterion.toString(buf);
        count++;
      }
      buf.append(')');
    }

    @Override
    public boolean equals(Object obj) {
      // Member order does not matter: the optimizer rebuilds member lists from sets.
      if (this == obj)
        return true;
      if (obj == null || obj.getClass() != getClass())
        return false;
      JunctionCriterion other = (JunctionCriterion) obj;
      // Together with the size check, this makes and(a, b) equal and(b, a), while and(a) never
      // equals and(a, b).
      return disjunction == other.disjunction && criterions.size() == other.criterions.size()
          && new HashSet<>(criterions).equals(new HashSet<>(other.criterions));
    }

    @Override
    public int hashCode() {
      // The hash also comes from a set, so it ignores order just as equals does; the added 1
      // separates an OR from an AND with the same members.
      return new HashSet<>(criterions).hashCode() * 31 + (disjunction ? 1 : 0);
    }
  }

  /** 
  * Отрицание условия
  **/
  public static class NotCriterion extends SearchCriterion {

    private static final long serialVersionUID = -1873403335338418617L;

    /**
     * Null after the no-argument constructor or not(null); toXML and toString need a criterion set
     * first.
     */
    private SearchCriterion criterion;

    NotCriterion() {
    }

    NotCriterion(SearchCriterion crit) {
      this.criterion = crit;
    }

    public SearchCriterion getCriterion() {
      return criterion;
    }

    public void setCriterion(SearchCriterion value) {
      this.criterion = value;
    }

    @Override
    public void fromXML(Element elm) throws Exception {
      // A missing criterion element makes readFromXML return null, which leaves the field null.
      criterion = readFromXML(XmlUtil.getElement(elm, "criterion"));
    }

    @Override
    public void fromXML(XMLStreamReader reader) throws Exception {
      // If several criterion children appear, the last one read is kept.
      while (reader.nextTag() != XMLStreamConstants.END_ELEMENT) {
        if ("criterion".equals(reader.getName().getLocalPart()))
          criterion = readFromXML(reader);
        else
          XSHelper.skipElement(reader);
      }
    }

    @Override
    public void toXML(Element elm) throws Exception {
      super.toXML(elm);
      criterion.toXML(XmlUtil.addElement(elm, "criterion"));
    }

    @Override
    public void toXML(XMLStreamWriter writer) throws Exception {
      super.toXML(writer);
      // The wrapper element is opened first so the inner criterion's class attribute lands on it.
      writer.writeStartElement("criterion");
      criterion.toXML(writer);
      writer.writeEndElement();
    }

    @Override
    protected void copyFrom(SearchCriterion sourceCriterion, boolean newUids, Map<String, String> uids) throws Exception {
      // The inner criterion is cloned deeply, not shared.
      criterion = XCloneHelper.cloneObject(((NotCriterion) sourceCriterion).criterion, newUids, uids);
    }

    @Override
    protected void toString(StringBuilder buf) {
      // not(eq("a", 1)) prints "NOT (a = 1)".
      buf.append("NOT (");
      criterion.toString(buf);
      buf.append(')');
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (obj == null || obj.getClass() != getClass())
        return false;
      return Objects.equals(criterion, ((NotCriterion) obj).criterion);
    }

    @Override
    public int hashCode() {
      // With no inner criterion, the hash is 7.
      return 7 + Objects.hashCode(criterion) * 31;
    }
  }

  /** 
  * Условие принадлежности значения свойства диапазону, включая границы
  **/
  public static class BetweenCriterion extends SearchCriterion {

    private static final long serialVersionUID = 3993406906410213478L;

    private String property;

    /**
     * Neither bound is checked against the other, and either may be null.
     */
    private Object lo;

    private Object hi;

    BetweenCriterion() {
    }

    BetweenCriterion(String prop, Object lo, Object hi) {
      this.property = prop;
      this.lo = lo;
      this.hi = hi;
    }

    public String getProperty() {
      return property;
    }

    public Object getLo() {
      return lo;
    }

    public Object getHi() {
      return hi;
    }

    @Override
    public void fromXML(Element elm) throws Exception {
      property = XHelper.readString(elm, "property");
      lo = XHelper.readObject(elm, "lo");
      hi = XHelper.readObject(elm, "hi");
    }

    @Override
    public void fromXML(XMLStreamReader reader) throws Exception {
      while (reader.nextTag() != XMLStreamConstants.END_ELEMENT) {
        String tagName = reader.getName().getLocalPart();
        if ("property".equals(tagName))
          property = XSHelper.readString(reader);
        else if ("lo".equals(tagName))
          lo = XSHelper.readObject(reader);
        else if ("hi".equals(tagName))
          hi = XSHelper.readObject(reader);
        else
          XSHelper.skipElement(reader);
      }
    }

    @Override
    public void toXML(Element elm) throws Exception {
      super.toXML(elm);
      XHelper.writeString(elm, "property", property);
      XHelper.writeObject(elm, "lo", lo);
      XHelper.writeObject(elm, "hi", hi);
    }

    @Override
    public void toXML(XMLStreamWriter writer) throws Exception {
      super.toXML(writer);
      XSHelper.writeString(writer, "property", property);
      XSHelper.writeObject(writer, "lo", lo);
      XSHelper.writeObject(writer, "hi", hi);
    }

    @Override
    protected void copyFrom(SearchCriterion sourceCriterion, boolean newUids, Map<String, String> uids) throws Exception {
      BetweenCriterion source = (BetweenCriterion) sourceCriterion;
      property = source.property;
      lo = XCloneHelper.cloneObject(source.lo, newUids, uids);
      hi = XCloneHelper.cloneObject(source.hi, newUids, uids);
    }

    @Override
    protected void toString(StringBuilder buf) {
      // One method serves both classes: between("price", 10, 20) prints "price BETWEEN 10 AND 20",
      // and notbetween prints NOT BETWEEN with the same bounds.
      buf.append(property).append(this instanceof NotBetweenCriterion ? " NOT BETWEEN " : " BETWEEN ");
      appendValue(buf, lo);
      buf.append(" AND ");
      appendValue(buf, hi);
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      // Exact class comparison keeps a BETWEEN from equalling a NOT BETWEEN that has the same
      // property and bounds.
      if (obj == null || obj.getClass() != getClass())
        return false;
      BetweenCriterion other = (BetweenCriterion) obj;
      // Bounds are compared with Objects.equals, so array bounds match only by reference.
      return Objects.equals(property, other.property) && Objects.equals(lo, other.lo) && Objects.equals(hi, other.hi);
    }

    @Override
    public int hashCode() {
      // The class name goes into the hash, so BETWEEN and NOT BETWEEN over the same bounds usually
      // hash apart, in line with equals.
      return Objects.hash(getClass().getName(), property, lo, hi);
    }
  }

  /** 
  * Условие непринадлежности значения свойства диапазону
  **/
  public static class NotBetweenCriterion extends BetweenCriterion {

    private static final long serialVersionUID = -2495905420987946416L;

    /**
     * Adds only its type. Fields, XML, cloning and equality come from BetweenCriterion, and the
     * subclass check in toString picks the keyword.
     */
    NotBetweenCriterion() {
    }

    NotBetweenCriterion(String prop, Object lo, Object hi) {
      super(prop, lo, hi);
    }
  }

  /** 
  * Условие равенства значения свойства одному из значений
  **/
  public static class InCriterion extends SearchCriterion {

    private static final long serialVersionUID = 8219305946262530434L;

    private String property;

    /**
     * Holds the array passed to the constructor, not a copy, so later changes the caller makes to
     * it show through.
     */
    private Object[] values;

    InCriterion() {
    }

    InCriterion(String prop, Object[] vals) {
      this.property = prop;
      this.values = vals;
    }

    public String getProperty() {
      return property;
    }

    public Object[] getValues() {
      return values;
    }

    @Override
    public void fromXML(Element elm) throws Exception {
      property = XHelper.readString(elm, "property");
      values = XHelper.readObject(elm, "values");
    }

    @Override
    public void fromXML(XMLStreamReader reader) throws Exception {
      while (reader.nextTag() != XMLStreamConstants.END_ELEMENT) {
        String tagName = reader.getName().getLocalPart();
        if ("property".equals(tagName))
          property = XSHelper.readString(reader);
        else if ("values".equals(tagName))
          values = XSHelper.readObject(reader);
        else
          XSHelper.skipElement(reader);
      }
    }

    @Override
    public void toXML(Element elm) throws Exception {
      super.toXML(elm);
      XHelper.writeString(elm, "property", property);
      XHelper.writeObject(elm, "values", values);
    }

    @Override
    public void toXML(XMLStreamWriter writer) throws Exception {
      super.toXML(writer);
      XSHelper.writeString(writer, "property", property);
      XSHelper.writeObject(writer, "values", values);
    }

    @Override
    protected void copyFrom(SearchCriterion sourceCriterion, boolean newUids, Map<String, String> uids) throws Exception {
      InCriterion source = (InCriterion) sourceCriterion;
      property = source.property;
      // The array is cloned through XCloneHelper with the same uid settings.
      values = XCloneHelper.cloneArray(source.values, newUids, uids);
    }

    @Override
    protected void toString(StringBuilder buf) {
      buf.append(property).append(" IN (");
      // in("city", "Rome", "Oslo") prints "city IN ('Rome', 'Oslo')", and an empty array prints
      // "city IN ()".
      for (int n = 0; n < values.length; n++) {
        if (n > 0)
          buf.append(", ");
        appendValue(buf, values[n]);
      }
      buf.append(')');
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (obj == null || obj.getClass() != getClass())
        return false;
      InCriterion other = (InCriterion) obj;
      // Order matters here, unlike in junctions: in("a", 1, 2) does not equal in("a", 2, 1).
      return Objects.equals(property, other.property) && Arrays.deepEquals(values, other.values);
    }

    @Override
    public int hashCode() {
      return Objects.hashCode(property) * 31 + Arrays.deepHashCode(values);
    }
  }

  /** 
  * Проверка коллекции на пустоту
  **/
  public static class CheckCriterion extends SearchCriterion {

    /** 
    * Возможные проверки
    **/
    public enum Check {
      /**
       * These names are what writeEnum stores in XML.
       */
      IS_EMPTY, NOT_EMPTY
    }

    private static final long serialVersionUID = -4710985484905339725L;

    private String property;

    private Check check;

    CheckCriterion() {
    }

    CheckCriterion(String prop, Check chk) {
      this.property = prop;
      this.check = chk;
    }

    public String getProperty() {
      return property;
    }

    public Check getCheck() {
      return check;
    }

    @Override
    public void fromXML(Element elm) throws Exception {
      property = XHelper.readString(elm, "property");
      check = XHelper.readEnum(elm, "check", Check.class);
    }

    @Override
    public void fromXML(XMLStreamReader reader) throws Exception {
      while (reader.nextTag() != XMLStreamConstants.END_ELEMENT) {
        String tagName = reader.getName().getLocalPart();
        if ("property".equals(tagName))
          property = XSHelper.readString(reader);
        else if ("check".equals(tagName))
          check = XSHelper.readEnum(reader, Check.class);
        else
          XSHelper.skipElement(reader);
      }
    }

    @Override
    public void toXML(Element elm) throws Exception {
      super.toXML(elm);
      XHelper.writeString(elm, "property", property);
      XHelper.writeEnum(elm, "check", check);
    }

    @Override
    public void toXML(XMLStreamWriter writer) throws Exception {
      super.toXML(writer);
      XSHelper.writeString(writer, "property", property);
      XSHelper.writeEnum(writer, "check", check);
    }

    @Override
    protected void copyFrom(SearchCriterion sourceCriterion, boolean newUids, Map<String, String> uids) throws Exception {
      CheckCriterion source = (CheckCriterion) sourceCriterion;
      property = source.property;
      check = source.check;
    }

    @Override
    protected void toString(StringBuilder buf) {
      // A null check prints as IS EMPTY.
      buf.append(property).append(check == Check.NOT_EMPTY ? " IS NOT EMPTY" : " IS EMPTY");
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (obj == null || obj.getClass() != getClass())
        return false;
      CheckCriterion other = (CheckCriterion) obj;
      return Objects.equals(property, other.property) && check == other.check;
    }

    @Override
    public int hashCode() {
      return Objects.hash(property, check);
    }
  }

  static SearchCriterion readFromXML(Element elm) throws Exception {
    // A null element gives null, which NotCriterion relies on when its criterion element is
    // absent.
    if (elm == null)
      return null;
    // The class attribute names the concrete class to instantiate, and that class then reads the
    // element's fields.
    SearchCriterion result = newCriterion(XmlUtil.getValue(elm, "@class"));
    result.fromXML(elm);
    return result;
  }

  static SearchCriterion readFromXML(XMLStreamReader reader) throws Exception {
    // The reader must be on the criterion's start element, since the attribute is read before
    // fromXML moves past it.
    SearchCriterion result = newCriterion(reader.getAttributeValue(null, "class"));
    result.fromXML(reader);
    return result;
  }

  private static SearchCriterion newCriterion(String className) throws Exception {
    // The class is loaded through this class's loader without running its static initialisers; an
    // unknown name throws ClassNotFoundException.
    Class<?> cls = Class.forName(className, false, SearchCriterion.class.getClassLoader());
    // Names outside the SearchCriterion hierarchy are rejected before anything is instantiated.
    if (!SearchCriterion.class.isAssignableFrom(cls))
      throw new IllegalArgumentException("unsupported criterion class " + className);
    // Needs a no-argument constructor; an abstract class such as SearchCriterion itself fails here
    // with InstantiationException.
    return cls.asSubclass(SearchCriterion.class).newInstance();
  }

  /** 
  * Равенство; null - IS NULL
  **/
  public static SearchCriterion eq(String property, Object value) {
    // eq("name", null) prints as "name IS NULL".
    return new SimpleCriterion(property, SimpleCriterion.Operation.EQ, value);
  }

  /** 
  * Неравенство; null - IS NOT NULL
  **/
  public static SearchCriterion ne(String property, Object value) {
    return new SimpleCriterion(property, SimpleCriterion.Operation.NE, value);
  }

  public static SearchCriterion gt(String property, Object value) {
    return new SimpleCriterion(property, SimpleCriterion.Operation.GT, value);
  }

  public static SearchCriterion ge(String property, Object value) {
    return new SimpleCriterion(property, SimpleCriterion.Operation.GE, value);
  }

  public static SearchCriterion lt(String property, Object value) {
    return new SimpleCriterion(property, SimpleCriterion.Operation.LT, value);
  }

  public static SearchCriterion le(String property, Object value) {
    return new SimpleCriterion(property, SimpleCriterion.Operation.LE, value);
  }

  /** 
  * Соответствие шаблону SQL с символом %
  **/
  public static SearchCriterion like(String property, String pattern) {
    return new SimpleCriterion(property, SimpleCriterion.Operation.LIKE, pattern);
  }

  /** 
  * Соответствие шаблону SQL без учета регистра
  **/
  public static SearchCriterion ilike(String property, String pattern) {
    return new SimpleCriterion(property, SimpleCriterion.Operation.ILIKE, pattern);
  }

  /** 
  * Коллекция содержит элемент, или строка содержит подстроку
  **/
  public static SearchCriterion contains(String property, Object value) {
    return new SimpleCriterion(property, SimpleCriterion.Operation.CONTAINS, value);
  }

  public static SearchCriterion icontains(String property, String value) {
    return new SimpleCriterion(property, SimpleCriterion.Operation.ICONTAINS, value);
  }

  /** 
  * Первый элемент коллекции равен значению
  **/
  public static SearchCriterion begins(String property, Object value) {
    return new SimpleCriterion(property, SimpleCriterion.Operation.BEGINS, value);
  }

  /** 
  * Последний элемент коллекции равен значению
  **/
  public static SearchCriterion ends(String property, Object value) {
    return new SimpleCriterion(property, SimpleCriterion.Operation.ENDS, value);
  }

  public static SearchCriterion startsWith(String property, Object value) {
    return new SimpleCriterion(property, SimpleCriterion.Operation.STARTS_WITH, value);
  }

  public static SearchCriterion istartsWith(String property, String value) {
    return new SimpleCriterion(property, SimpleCriterion.Operation.ISTARTS_WITH, value);
  }

  public static SearchCriterion ieq(String property, Object value) {
    return new SimpleCriterion(property, SimpleCriterion.Operation.IEQ, value);
  }

  /** 
  * Полнотекстовый запрос; выполняется только хранилищем
  **/
  public static SearchCriterion query(String property, String query) {
    return new SimpleCriterion(property, SimpleCriterion.Operation.QUERY, query);
  }

  public static SearchCriterion in(String property, Object... values) {
    // The varargs array itself is stored, so in("a", arr) shares arr with the criterion.
    return new InCriterion(property, values);
  }

  public static SearchCriterion between(String property, Object lo, Object hi) {
    return new BetweenCriterion(property, lo, hi);
  }

  public static SearchCriterion notbetween(String property, Object lo, Object hi) {
    return new NotBetweenCriterion(property, lo, hi);
  }

  public static SearchCriterion isEmpty(String property) {
    return new CheckCriterion(property, CheckCriterion.Check.IS_EMPTY);
  }

  public static SearchCriterion isNotEmpty(String property) {
    return new CheckCriterion(property, CheckCriterion.Check.NOT_EMPTY);
  }

  /** 
  * Конъюнкция; всегда JunctionCriterion, даже для 0 или 1 условия
  **/
  public static SearchCriterion and(SearchCriterion... criterions) {
    // and() with no arguments gives an empty conjunction, which prints as TRUE.
    return new JunctionCriterion(false, criterions);
  }

  /** 
  * Дизъюнкция; всегда JunctionCriterion, даже для 0 или 1 условия
  **/
  public static SearchCriterion or(SearchCriterion... criterions) {
    // or() with no arguments gives an empty disjunction, which prints as FALSE.
    return new JunctionCriterion(true, criterions);
  }

  public static SearchCriterion not(SearchCriterion criterion) {
    // Null is accepted here; the result then needs its criterion set before it is printed or
    // written.
    return new NotCriterion(criterion);
  }

  @Override
  public void toXML(Element elm) throws Exception {
    // Subclasses call this first from their own toXML, so the class attribute is present for
    // readFromXML.
    elm.setAttribute("class", getClass().getName());
  }

  @Override
  public void toXML(XMLStreamWriter writer) throws Exception {
    writer.writeAttribute("class", getClass().getName());
  }

  @Override
  public Object clone(boolean newUids, Map<String, String> uids) throws Exception {
    // Needs a no-argument constructor reachable from this class, which every nested class here
    // has; copyFrom then fills the blank instance.
    SearchCriterion clone = getClass().newInstance();
    clone.copyFrom(this, newUids, uids);
    return clone;
  }

  /** 
  * Копирует состояние условия из другого того же класса
  **/
  protected abstract void copyFrom(SearchCriterion source, boolean newUids, Map<String, String> uids) throws Exception;

  /** 
  * Конвертировать условие в строку, используя SQL-подобную нотацию
  **/
  protected abstract void toString(StringBuilder buf);

  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder();
    // Subclasses append into one shared buffer, which lets junctions and NOT nest their members'
    // text.
    toString(buf);
    return buf.toString();
  }

  private static void appendValue(StringBuilder buf, Object value) {
    // Strings are wrapped in single quotes; everything else, null included, goes through
    // String.valueOf, so 10 prints as 10 and null as null.
    if (value instanceof String)
      buf.append('\'').append(value).append('\'');
    else
      buf.append(value);
  }
}
