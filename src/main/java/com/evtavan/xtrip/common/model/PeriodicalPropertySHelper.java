package com.evtavan.xtrip.common.model;

import com.evtavan.xtrip.common.util.XSSerializable;
import com.evtavan.xtrip.common.xml.XSHelper;

import java.util.List;

import javax.xml.stream.XMLStreamWriter;

import org.slf4j.LoggerFactory;

/**
 * Хэлпер для работы с периодизируемыми свойствами.
 *
 */
public final class PeriodicalPropertySHelper {

    /**
     * Процедура записи в xml элемент значений периодизируемого свойства строкового типа.
     * @param writer Поток для записи данных
     * @param name наименование тэга, в который производиться запись
     * @param values список <code>PeriodicalValue</code>, значения из которого записываем в xml
     * @param asCdata признак записи данных как cdata
     */
    public static void writePeriodicalString(final XMLStreamWriter writer, String name, List<PeriodicalValue<String>> values, final boolean asCdata) throws Exception {
        // Writes the same layout as the DOM writer in PeriodicalPropertyHelper: the named tag,
        // then per entry an item with a uid attribute, a value element, beginDate and endDate.
        writePeriodicalProperty(writer, name, values, new WriteCallback<String>() {

            @Override
            public void setValue(XMLStreamWriter writer, String value) throws Exception {
                if (asCdata) {
                    writer.writeCData(value);
                } else{
                    writer.writeCharacters(value);
                }
            }
        });
    }

    /**
     * Процедура записи в xml элемент значений периодизируемого свойства типа <code>T</code>.
     * @param writer Поток для записи данных
     * @param name наименование тэга, в который производиться запись
     * @param values список <code>PeriodicalValue</code>, значения из которого записываем в xml
     */
    public static <T extends XSSerializable> void writePeriodicalProperty(final XMLStreamWriter writer, String name, List<PeriodicalValue<T>> values) throws Exception {
        writePeriodicalProperty(writer, name, values, new WriteCallback<T>() {

            @Override
            public void setValue(XMLStreamWriter writer, T value) throws Exception {
                try {
                    // The attribute must be written before toXML. StAX accepts attributes only
                    // right after a start element, before any content.
                    writer.writeAttribute("class", value.getClass().getName());
                    value.toXML(writer);
                } catch (Exception ex) {
                    LoggerFactory.getLogger(PeriodicalPropertySHelper.class).warn(String.format("failed serializing value %s", value));
                    throw ex;
                }
            }
        });
    }

    /**
     * Процедура записи в xml элемент значений периодизируемого свойства.
     *
     * @param writer Поток для записи данных
     * @param values список <code>PeriodicalValue</code>, значения из которого записываем в xml
     * @param name наименование тэга, в который производиться запись
     * @param callback {@link WriteCallback}
     * @param <T> тип значения
     */
    private static <T> void writePeriodicalProperty(XMLStreamWriter writer, String name, List<PeriodicalValue<T>> values, WriteCallback<T> callback) throws Exception {
        // An empty list writes no tag, matching the DOM writer.
        if (values.isEmpty()) {
            return;
        }
        writer.writeStartElement(name);
        for (PeriodicalValue<T> value : values) {
            // Entries with a null value are skipped.
            if (value.getValue() != null) {
                writer.writeStartElement("item");
                writer.writeAttribute("uid", value.getUid());
                writer.writeStartElement("value");
                callback.setValue(writer, value.getValue());
                // Each writeStartElement needs a matching writeEndElement. This one closes value
                // before the dates, 297 closes item and 300 closes the named tag.
                writer.writeEndElement();
                XSHelper.writeDate(writer, "beginDate", value.getBeginDate());
                XSHelper.writeDate(writer, "endDate", value.getEndDate());
                writer.writeEndElement();
            }
        }
        writer.writeEndElement();
    }

    private PeriodicalPropertySHelper() {
    }

    public interface WriteCallback<T> {

        void setValue(XMLStreamWriter writer, T value) throws Exception;
    }
}
