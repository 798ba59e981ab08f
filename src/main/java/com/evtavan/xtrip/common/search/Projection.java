package com.evtavan.xtrip.common.search;

import com.evtavan.xtrip.common.util.XCloneable;
import com.evtavan.xtrip.common.util.XSSerializable;
import com.evtavan.xtrip.common.util.XSerializable;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;
import com.evtavan.xtrip.common.xml.XSHelper;

import java.io.Serializable;
import java.util.Map;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;

/** 
* Базовый класс для проекционных запросов
**/
public abstract class Projection implements Serializable, XSerializable, XSSerializable, XCloneable {

  /** 
  * Просто проекция. Выводит множество записей
  **/
  public static class SimpleProjection extends Projection {

    /** 
    * Конструктор
    **/
    SimpleProjection() {
    }

    /** 
    * Конструктор
    * @param op
    *           Операция для свойства
    * @param prop
    *           Свойство
    * @param als
    *           Алиас
    **/
    SimpleProjection(Operation op, String prop, String als) {
      // Package-private: callers outside the package build projections through the static
      // factories. The no-arg constructor serves reflective creation during XML reading and
      // cloning.
      this.property = prop;
      this.operation = op;
      this.alias = als;
    }

    /** 
    * Возможные операции
    **/
    public enum Operation {

      /** 
      * Выбрать максимальное значение
      **/
      MAX,

      /** 
      * Выбрать минимальное значение
      **/
      MIN,

      /** 
      * Выбрать среднее значение
      **/
      AVG,

      /** 
      * Выбрать сумму значений
      **/
      SUM,

      /** 
      * Выбрать количество значений
      **/
      COUNT,

      /** 
      * Просто выбрать значение
      **/
      PROPERTY,

      /** 
      * Для вывода значения для свойства с использование HQL GROUP BY для итоговых значений
      **/
      GROUP

    }

    /** 
    * Алиас
    **/
    private String alias;

    /** 
    * Операция для свойства
    **/
    private Operation operation;

    /** 
    * Свойство, над которым выполняется операция
    **/
    private String property;

    public String getProperty() {
      return property;
    }

    public Operation getOperation() {
      return operation;
    }

    public String getAlias() {
      return alias;
    }

    @Override
    public void fromXML(Element elm) throws Exception {
      // Fields are read by name. The class attribute written by the base toXML is consumed
      // separately in readFromXML.
      operation = XHelper.readEnum(elm, "operation", Operation.class);
      property = XHelper.readString(elm, "property");
      alias = XHelper.readString(elm, "alias");
    }

    @Override
    public void fromXML(XMLStreamReader reader) throws Exception {
      // Same loop as the other stream readers: read children until the end tag and skip unknown
      // ones.
      while (reader.nextTag() != XMLStreamConstants.END_ELEMENT) {
        String tagName = reader.getName().getLocalPart();
        if ("operation".equals(tagName))
          operation = XSHelper.readEnum(reader, Operation.class);
        else if ("property".equals(tagName))
          property = XSHelper.readString(reader);
        else if ("alias".equals(tagName))
          alias = XSHelper.readString(reader);
        else
          XSHelper.skipElement(reader);
      }
    }

    @Override
    public void toXML(Element elm) throws Exception {
      // super writes the class attribute that readFromXML needs to pick the subclass. With the
      // stream writer it must come before any child element, because attributes can only follow
      // the start tag.
      super.toXML(elm);
      XHelper.writeEnum(elm, "operation", operation);
      XHelper.writeString(elm, "property", property);
      XHelper.writeString(elm, "alias", alias);
    }

    @Override
    public void toXML(XMLStreamWriter writer) throws Exception {
      super.toXML(writer);
      XSHelper.writeEnum(writer, "operation", operation);
      XSHelper.writeString(writer, "property", property);
      XSHelper.writeString(writer, "alias", alias);
    }

    @Override
    protected void copyFrom(Projection sourceProjection, boolean newUids, Map<String, String> uids) throws Exception {
      // The cast expects a source of the same class; clone ensures this by instantiating
      // getClass().
      SimpleProjection source = (SimpleProjection) sourceProjection;
      operation = source.operation;
      property = source.property;
      alias = source.alias;
    }

    private static final long serialVersionUID = -2216343382577733302L;

    @Override
    protected void toString(StringBuilder buf) {
      // SQL-like text with a leading space. Example: SUM over "price" with alias "total" gives "
      // sum(price) AS total", and PROPERTY gives " price AS total". AVG prints as "average".
      switch (operation) {
        case AVG:
          buf.append(" average(").append(property).append(')');
          break;
        case COUNT:
          buf.append(" count(").append(property).append(')');
        break;
      case MAX:
          buf.append(" max(").append(property).append(')');
        break;
      case MIN:
          buf.append(" min(").append(property).append(')');
        break;
      case SUM:
          buf.append(" sum(").append(property).append(')');
        break;
      case PROPERTY:
          buf.append(' ').append(property);
        break;
      case GROUP:
      buf.append(" group(").append(property).append(')');
        break;
    default:
        break;
      }
      buf.append(" AS ").append(alias);
    }
  }

  static Projection readFromXML(Element elm) throws Exception {
    if (elm == null)
      return null;
    // The class attribute names the concrete subclass. A null element yields a null projection.
    Projection result = newProjection(XmlUtil.getValue(elm, "@class"));
    result.fromXML(elm);
    return result;
  }

  static Projection readFromXML(XMLStreamReader reader) throws Exception {
    Projection result = newProjection(reader.getAttributeValue(null, "class"));
    result.fromXML(reader);
    return result;
  }

  private static Projection newProjection(String className) throws Exception {
    // The class is loaded without initialising it, and the isAssignableFrom check rejects
    // non-projection classes before any instance is created. newInstance needs the package-private
    // no-arg constructor, which both subclasses provide.
    Class<?> cls = Class.forName(className, false, Projection.class.getClassLoader());
    if (!Projection.class.isAssignableFrom(cls))
      throw new IllegalArgumentException("unsupported projection class " + className);
    return cls.asSubclass(Projection.class).newInstance();
  }

  /** 
  * Создает проекцию - количество строк
  * @param alias
  *           Алиас
  **/
  public static Projection rowCount(String alias) {
    // Row count takes no property and renders as count(*).
    return new RowCountProjection(alias);
  }

  /** 
  * Создает проекцию - COUNT(property)
  * @param property
  *           Свойство
  * @param alias
  *           Алиас
  **/
  public static Projection count(String property, String alias) {
    return new SimpleProjection(SimpleProjection.Operation.COUNT, property, alias);
  }

  /** 
  * Создает проекцию - MAX(property)
  **/
  public static Projection max(String property, String alias) {
    return new SimpleProjection(SimpleProjection.Operation.MAX, property, alias);
  }

  /** 
  * Создает проекцию - MIN(property)
  * @param property
  *           Свойство
  * @param alias
  *           Алиас
  **/
  public static Projection min(String property, String alias) {
    return new SimpleProjection(SimpleProjection.Operation.MIN, property, alias);
  }

  /** 
  * Создает проекцию - AVERAGE(propety)
  * @param property
  *           Свойство
  * @param alias
  *           Алиас
  **/
  public static Projection avg(String property, String alias) {
    return new SimpleProjection(SimpleProjection.Operation.AVG, property, alias);
  }

  /** 
  * Создает проекцию - SUM(property)
  * @param property
  *           Свойство
  * @param alias
  *           Алиас
  **/
  public static Projection sum(String property, String alias) {
    return new SimpleProjection(SimpleProjection.Operation.SUM, property, alias);
  }

  /** 
  * Создает проекцию для вывода по свойству с использованием HQL GROUP BY
  * @param property
  *           Свойство, находящееся в выражении GROUP BY
  * @param alias
  *           Алиас
  **/
  public static Projection group(String property, String alias) {
    return new SimpleProjection(SimpleProjection.Operation.GROUP, property, alias);
  }

  /** 
  * Создает проекцию по свойству
  * @param property
  *           Свойство
  * @param alias
  *           Алиас
  **/
  public static Projection property(String property, String alias) {
    return new SimpleProjection(SimpleProjection.Operation.PROPERTY, property, alias);
  }

  @Override
  public void toXML(Element elm) throws Exception {
    elm.setAttribute("class", getClass().getName());
  }

  @Override
  public void toXML(XMLStreamWriter writer) throws Exception {
    writer.writeAttribute("class", getClass().getName());
  }

  @Override
  public Object clone(boolean newUids, Map<String, String> uids) throws Exception {
    // Creates the runtime subclass through its no-arg constructor, then lets the subclass copy its
    // own fields. Each subclass must implement copyFrom for its own type.
    Projection clone = (Projection) getClass().newInstance();
    clone.copyFrom(this, newUids, uids);
    return clone;
  }

  /** 
  * Копирует состояние проекции из другой
  * @param source
  * @param newUids
  *           Создавать новые идентификаторы
  * @param uids
  *           Коллекция, в которой будет ключем исходные идентификаторы, а значением соответствующие
  *           идентификаторы в новом объекте
  **/
  protected abstract void copyFrom(Projection source, boolean newUids, Map<String, String> uids) throws Exception;

  private static final long serialVersionUID = 43948890964142006L;

  /** 
  * Проекция количества записей
  **/
  public static class RowCountProjection extends Projection {

    /** 
    * Конструктор
    **/
    RowCountProjection() {
    }

    /** 
    * Конструктор
    * @param als
    *           Алиас
    **/
    RowCountProjection(String als) {
      alias = als;
    }

    /** 
    * Алиас
    **/
    private String alias;

    public String getAlias() {
      return alias;
    }

    @Override
    public void fromXML(Element elm) throws Exception {
      alias = XHelper.readString(elm, "alias");
    }

    @Override
    public void fromXML(XMLStreamReader reader) throws Exception {
      while (reader.nextTag() != XMLStreamConstants.END_ELEMENT) {
        String tagName = reader.getName().getLocalPart();
        if ("alias".equals(tagName))
          alias = XSHelper.readString(reader);
        else
          XSHelper.skipElement(reader);
      }
    }

    @Override
    public void toXML(Element elm) throws Exception {
      super.toXML(elm);
      XHelper.writeString(elm, "alias", alias);
    }

    @Override
    public void toXML(XMLStreamWriter writer) throws Exception {
      super.toXML(writer);
      XSHelper.writeString(writer, "alias", alias);
    }

    @Override
    protected void copyFrom(Projection sourceProjection, boolean newUids, Map<String, String> uids) throws Exception {
      RowCountProjection source = (RowCountProjection) sourceProjection;
      alias = source.alias;
    }

    private static final long serialVersionUID = -5810752855028674241L;

    @Override
    protected void toString(StringBuilder buf) {
      // Example: alias "n" gives "count(*) AS n". Unlike SimpleProjection there is no leading
      // space.
      buf.append("count(*) AS ").append(alias);
    }
  }

  /** 
  * Конвертировать проекцию в строку, используя общепринятый SQL синтаксис нотации.
  * @param buf
  **/
  protected abstract void toString(StringBuilder buf);
}
