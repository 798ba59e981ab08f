package com.evtavan.xtrip.common.model;

import com.evtavan.xtrip.common.util.XSerializable;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import java.util.Date;
import java.util.List;

import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * Хэлпер для работы с периодизируемыми свойствами.
 *
 */
public final class PeriodicalPropertyHelper {

    /**
     * Процедура извлечения из xml значения периодизируемого свойства строкового типа.
     * @param elm xml элемент, в котором ищем значение
     * @param elementName наименование тэга, из которого производится чтение
     * @param values список <code>PeriodicalValue</code>, который и будем наполняться данными
     */
    public static void readPeriodicalString(Element elm, String elementName, List<PeriodicalValue<String>> values) {
        // Stores the element's text as the string value.
        readPeriodicalObject(elm, elementName, values, new ReadCallback<String>() {
            @Override
            public String getValue(Element elm) {
                return XmlUtil.getValue(elm);
            }
        });
    }

    /**
     * Процедура извлечения из xml значения периодизируемого свойства типа <code>T</code>.
     * @param elm xml элемент, в котором ищем значение
     * @param elementName наименование тэга, из которого производится чтение
     * @param values список <code>PeriodicalValue</code>, который и будем наполняться данными
     */
    public static <T extends XSerializable> void readPeriodicalProperty(Element elm, String elementName, List<PeriodicalValue<T>> values) {
        readPeriodicalObject(elm, elementName, values, new ReadCallback<T>() {

            // Unchecked cast: a stored object of another type is not caught here. It fails later,
            // where the value is used as T.
            @SuppressWarnings("unchecked")
            @Override
            public T getValue(Element elm) {
                // The "." path reads the object from the value element itself, not from a child of
                // it.
                return (T) XHelper.readObject(elm, ".");
            }
        });
    }

    /**
     * Процедура записи в xml элемент значений периодизируемого свойства строкового типа.
     * @param elm xml элемент, в который производиться запись
     * @param elementName наименование тэга, в который производиться запись
     * @param values список <code>PeriodicalValue</code>, значения из которого записываем в xml
     * @param asCdata признак записи данных как cdata
     */
    public static void writePeriodicalString(final Element elm, String elementName, List<PeriodicalValue<String>> values, final boolean asCdata) {
        writePeriodicalProperty(elm, elementName, values, new WriteCallback<String>() {

            @Override
            public void setValue(Element elm, String value) {
                XmlUtil.setValue(elm, value, asCdata);
            }
        });
    }

    /**
     * Процедура записи в xml элемент значений периодизируемого свойства типа <code>T</code>.
     * @param elm xml элемент, в который производиться запись
     * @param elementName наименование тэга, в который производиться запись
     * @param values список <code>PeriodicalValue</code>, значения из которого записываем в xml
     */
    public static <T extends XSerializable> void writePeriodicalProperty(Element elm, String elementName, List<PeriodicalValue<T>> values) {
        writePeriodicalProperty(elm, elementName, values, new WriteCallback<T>() {

            @Override
            public void setValue(Element elm, T value) {
                // A serialization failure is only logged. The item is still written, possibly with
                // partial content.
                try {
                    value.toXML(elm);
                } catch (Exception ex) {
                    LoggerFactory.getLogger(PeriodicalPropertyHelper.class).warn(String.format("failed serializing value %s", value));
                }
                // The class attribute is set after toXML and whether or not toXML succeeded.
                elm.setAttribute("class", value.getClass().getName());
            }
        });
    }

    /**
     * Получение значения для периодизируемого свойства. Если для какого-либо значения не задан период,
     * возвращается первое такое значение. Иначе возвращается первое значение, период которого
     * покрывает текущую дату.
     *
     * @param values список объектов <code>PeriodicalValue</code>
     * @param <T> тип значения
     * @return значение для периодизируемого свойства
     */
    public static <T> T getValue(List<PeriodicalValue<T>> values) {
        // An empty list gives null.
        if (values.isEmpty()) {
            return null;
        }
        // An entry with neither date wins over any dated entry, wherever it sits in the list. The
        // first such entry is used.
        for (PeriodicalValue<T> value : values) {
            if (value.getBeginDate() == null && value.getEndDate() == null) {
                return value.getValue();
            }
        }
        // The time is taken once, so every entry is checked against the same instant.
        Date currentDate = new Date();
        for (PeriodicalValue<T> value : values) {
            // A null bound is open. Both checks are strict, so an entry whose begin or end equals
            // the current time still matches.
            if ((value.getBeginDate() != null && value.getBeginDate().after(currentDate))
                    || (value.getEndDate() != null && value.getEndDate().before(currentDate))) {
                continue;
            }
            return value.getValue();
        }
        // No entry covers the current time.
        return null;
    }

    /**
     * Добавляет или устанавливает значение периодизируемого свойства. Процедура может
     * работать только с периодизируемыми свойствами без установленных периодов. В том случае,
     * если периоды были указаны, ошибки при выполнении процедуры не возникнет, хранение останется в
     * согласованном состоянии, однако корректную работу процедуры это не гарантирует.
     *
     * @param values периодизируемое значение
     * @param value новое значение
     * @param <T> тип значения
     */
    @SuppressWarnings("all")
    public static <T> void setValue(List<PeriodicalValue<T>> values, T value) {
        // Every existing entry is dropped, along with its period. A null value leaves the list
        // empty, which getValue reads as null.
        values.clear();
        if (value == null) {
            return;
        }
        // The new entry has no period, so getValue returns it before any dated one.
        PeriodicalValue<T> hv = new PeriodicalValue<>();
        hv.setValue(value);
        values.add(hv);
    }

    /**
     * Процедура извлечения из xml значения периодизируемого свойства.
     * @param elm xml элемент, в котором ищем значение
     * @param elementName наименование тэга, из которого производится чтение
     * @param values список <code>PeriodicalValue</code>, который и будем наполняться данными
     * @param callback {@link ReadCallback}
     * @param <T> тип значения
     */
    private static <T> void readPeriodicalObject(Element elm, String elementName, List<PeriodicalValue<T>> values, ReadCallback<T> callback) {
        // The list is cleared before any check, so a missing element or tag leaves it empty rather
        // than holding old entries.
        values.clear();
        if (elm == null) {
            return;
        }
        Element item = XmlUtil.getElement(elm, elementName);
        if (item == null) {
            return;
        }
        // Without item children, the tag itself holds a single undated value, and a null result
        // adds nothing. In the item form, entries are added even when their value is null.
        Element[] elements = XmlUtil.getElements(item, "item");
        if (elements.length == 0) {
            T val = callback.getValue(item);
            if (val != null) {
                PeriodicalValue<T> hv = new PeriodicalValue<>();
                hv.setValue(val);
                values.add(hv);
            }
            return;
        }
        for (Element element : elements) {
            PeriodicalValue<T> hv = new PeriodicalValue<>();
            hv.setUid(element.getAttribute("uid"));
            hv.setBeginDate(XHelper.readDate(element, "beginDate"));
            hv.setEndDate(XHelper.readDate(element, "endDate"));
            hv.setValue(callback.getValue(XmlUtil.getElement(element, "value")));
            values.add(hv);
        }
    }

    /**
     * Процедура записи в xml элемент значений периодизируемого свойства.
     *
     * @param values список <code>PeriodicalValue</code>, значения из которого записываем в xml
     * @param elm xml элемент, в который производиться запись
     * @param elementName наименование тэга, в который производиться запись
     * @param callback {@link WriteCallback}
     * @param <T> тип значения
     */
    private static <T> void writePeriodicalProperty(Element elm, String elementName, List<PeriodicalValue<T>> values, WriteCallback<T> callback) {
        // An empty list writes no tag at all. Reading a missing tag gives an empty list, so
        // emptiness survives a round trip.
        if (values.isEmpty()) {
            return;
        }
        Element element = XmlUtil.addElement(elm, elementName);
        for (PeriodicalValue<T> value : values) {
            // Entries with a null value are not written, so they do not survive a round trip.
            if (value.getValue() != null) {
                Element item = XmlUtil.addElement(element, "item");
                item.setAttribute("uid", value.getUid());
                callback.setValue(XmlUtil.addElement(item, "value"), value.getValue());
                XHelper.writeDate(item, "beginDate", value.getBeginDate());
                XHelper.writeDate(item, "endDate", value.getEndDate());
            }
        }
    }

    /**
     * Static helper only; not instantiated.
     */
    private PeriodicalPropertyHelper() {
    }

    public interface WriteCallback<T> {

        void setValue(Element elm, T value);
    }

    public interface ReadCallback<T> {
        T getValue(Element element);
    }
}
