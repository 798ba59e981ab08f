package com.evtavan.xtrip.common.model;

import com.evtavan.xtrip.common.l10n.model.L10nString;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.util.XSSerializable;
import com.evtavan.xtrip.common.xml.XSHelper;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.stream.XMLStreamWriter;

import org.slf4j.LoggerFactory;

/**
 * Потоковый хелпер для работы с историческими значениями ({@code HistoricalValue})
 *
 */

public final class HistoricalValueSHelper {

    /**
     * Callback that fills an already opened value element. It may add attributes first, because
     * nothing else has been written into that element yet.
     */
    public interface WriteCallback<T>{
        void setValue(XMLStreamWriter writer, T value) throws Exception;
    }

    /**
     * Запись исторических значений строкового типа
     *
     * @param writer контекст записи
     * @param name название тэга
     * @param values исторические значения
     * @param asCdata признак необходимости формирования данных в виде CDATA
     * @throws Exception исключение сериализации
     * @see  XSSerializable#toXML(XMLStreamWriter)
     */
    public static void writeHistoricalString(final XMLStreamWriter writer,
                                             String name,
                                             List<HistoricalValue<String>> values,
                                             final boolean asCdata) throws Exception {
        // A null string leaves the value element empty. The item still gets its uid and date.
        writeHistoricalObject(writer, name, values, new WriteCallback<String>() {
            @Override
           public void setValue(XMLStreamWriter w, String value) throws Exception {
                if (value == null){
                    return;
                }
                // writeCharacters escapes markup characters, while writeCData emits the text
                // inside a CDATA section.
                if (asCdata){
                    w.writeCData(value);
                }else {
                    w.writeCharacters(value);
                }
            }
        });
    }

    /**
     * Запись исторических значений логического типа
     *
     * @param writer контекст записи
     * @param name название тэга
     * @param values исторические значения
     * @param asCdata признак необходимости формирования данных в виде CDATA
     * @throws Exception исключение сериализации
     * @see  XSSerializable#toXML(XMLStreamWriter)
     */
    public static void writeHistoricalBoolean(final XMLStreamWriter writer,
                                             String name,
                                             List<HistoricalValue<Boolean>> values,
                                              final boolean asCdata) throws Exception {
        // Written as "true" or "false". A null value leaves the value element empty.
        writeHistoricalObject(writer, name, values, new WriteCallback<Boolean>() {
            @Override
            public void setValue(XMLStreamWriter w, Boolean value) throws Exception {
                if (value == null){
                    return;
                }
                if (asCdata){
                    w.writeCData(String.valueOf(value));
                }else {
                    w.writeCharacters(String.valueOf(value));
                }
            }
        });
    }

    /**
     * Запись исторических значений вещественного типа
     *
     * @param writer контекст записи
     * @param name название тэга
     * @param values исторические значения
     * @param asCdata признак необходимости формирования данных в виде CDATA
     * @throws Exception исключение сериализации
     * @see  XSSerializable#toXML(XMLStreamWriter)
     */
    public static void writeHistoricalDouble(final XMLStreamWriter writer,
                                              String name,
                                              List<HistoricalValue<Double>> values,
                                              final boolean asCdata) throws Exception {
        // Double.toString switches to exponent form for large magnitudes, so 12345678.0 is written
        // as 1.2345678E7.
        writeHistoricalObject(writer, name, values, new WriteCallback<Double>() {
            @Override
            public void setValue(XMLStreamWriter w, Double value) throws Exception {
                if (value == null){
                    return;
                }
                if (asCdata){
                    w.writeCData(String.valueOf(value));
                }else {
                    w.writeCharacters(String.valueOf(value));
                }
            }
        });
    }

    /**
     * Запись исторических значений десятичного типа
     *
     * @param writer контекст записи
     * @param name название тэга
     * @param values исторические значения
     * @param asCdata признак необходимости формирования данных в виде CDATA
     * @throws Exception исключение сериализации
     * @see  XSSerializable#toXML(XMLStreamWriter)
     */
    public static void writeHistoricalBigDecimal(final XMLStreamWriter writer,
                                             String name,
                                             List<HistoricalValue<BigDecimal>> values,
                                              final boolean asCdata) throws Exception {
        // BigDecimal.toString may use exponent notation, so a value with unscaled 1 and scale -3
        // is written as "1E+3", not "1000".
        writeHistoricalObject(writer, name, values, new WriteCallback<BigDecimal>() {
            @Override
            public void setValue(XMLStreamWriter w, BigDecimal value) throws Exception {
                if (value == null){
                    return;
                }
                if (asCdata){
                    w.writeCData(String.valueOf(value));
                }else {
                    w.writeCharacters(String.valueOf(value));
                }
            }
        });
    }

    /**
     * SimpleDateFormat is not thread-safe, so each thread keeps its own instance. Locale.ROOT
     * keeps the output independent of the default locale, while the time zone stays the JVM
     * default.
     */
    private static final ThreadLocal<DateFormat> DATETIME_FORMAT = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT));

    /**
     * Запись исторических значений дату/время
     *
     * @param writer контекст записи
     * @param name название тэга
     * @param values исторические значения
     * @param asCdata признак необходимости формирования данных в виде CDATA
     * @throws Exception исключение сериализации
     * @see  XSSerializable#toXML(XMLStreamWriter)
     */
    public static void writeHistoricalDate(XMLStreamWriter writer,
                                           String name,
                                           List<HistoricalValue<Date>> values,
                                           boolean asCdata) throws Exception {
        // Written with millisecond precision. A null date leaves the value element empty.
        writeHistoricalObject(writer, name, values, (w, value) -> {
            if (value == null) {
                return;
            }
            String string = DATETIME_FORMAT.get().format(value);
            if (asCdata) {
                w.writeCData(string);
            } else {
                w.writeCharacters(string);
            }
        });
    }

    /**
     * Запись исторических значений в общем случае сериализуемых {@code XSSerializable} объектов.
     *
     * @param writer контекст записи
     * @param name название тэга
     * @param values исторические значения
     * @param <T> тип сериализуемых значений (расширяет {@link XSSerializable})
     * @throws Exception исключение сериализации
     * @see XSSerializable#toXML(XMLStreamWriter)
     */
    public static <T extends XSSerializable> void writeHistoricalProperty(final XMLStreamWriter writer,
                                                                          String name,
                                                                          List<HistoricalValue<T>> values) throws Exception {
        // The class attribute holds the runtime class name and must come before toXML writes
        // anything, since attributes are allowed only right after a start tag.
        writeHistoricalObject(writer, name, values, new WriteCallback<T>() {
            @Override
            public void setValue(XMLStreamWriter w, T value) throws Exception {
                // Any failure is logged at warn level and rethrown, so the caller learns that
                // serialization did not complete.
                try {
                    if (value!=null) {
                        writer.writeAttribute("class", value.getClass().getName());
                        value.toXML(writer);
                    }
                } catch (Exception ex) {
                    LoggerFactory.getLogger(getClass()).warn(String.format("failed serializing value %s", value));
                    throw ex;
                }
            }
        });
    }

    /**
     * Запись исторических справочных значений
     *
     * @param writer контекст записи
     * @param name название тэга
     * @param values исторические значения
     * @param dictProvider провайдер, возвращающий код и краткое наименование по значению из справочника
     * @param <T> справочный класс
     * @throws Exception исключение сериализации
     * @see DictionaryReferenceGetter
     */
    public static <T extends XSSerializable> void writeHistoricalDictProperty(final XMLStreamWriter writer,
                                                                              String name,
                                                                              List<HistoricalValue<T>> values,
                                                                              final DictionaryReferenceGetter dictProvider) throws Exception {
        // Only attributes are written, with no element body. The code attribute is skipped when
        // null and the caption when blank. Failures are logged and swallowed.
        writeHistoricalObject(writer, name, values, new WriteCallback<T>() {
            @Override
            public void setValue(XMLStreamWriter w, T value) {
                try {
                    if (value!=null) {
                        w.writeAttribute("class", value.getClass().getName());
                        if (dictProvider.getCode(value)!=null)
                            w.writeAttribute("code", dictProvider.getCode(value));
                        if (!TextUtil.isBlank(dictProvider.getCaption(value)))
                            w.writeAttribute("caption", dictProvider.getCaption(value));
                    }
                } catch (Exception ex) {
                    LoggerFactory.getLogger(getClass()).warn(String.format("failed serializing value %s", value));
                }
            }
        });
    }

    /**
     * Запись исторических локализируемых значений
     *
     * @param writer контекст записи
     * @param name название тэга
     * @param values исторические значения
     * @throws Exception исключение сериализации
     */
    public static void writeHistoricalLocalizableProperty(final XMLStreamWriter writer,
                                                          String name,
                                                          List<HistoricalValue<L10nString>> values) throws Exception {
        // The localized string is nested inside the value element under the same tag name as the
        // outer element.
        writeHistoricalObject(writer, name, values, new WriteCallback<L10nString>() {
            @Override
            public void setValue(XMLStreamWriter w, L10nString value) throws Exception {
                try {
                    if (value!=null) {
                        XSHelper.writeLocalizationString(w, name, value);
                    }
                } catch (Exception ex) {
                    LoggerFactory.getLogger(getClass()).warn(String.format("failed serializing value %s", value));
                    throw ex;
                }
            }
        });
    }

    /**
     * Layout: name, then per item an item element with a uid attribute holding value and then
     * date. An empty list writes nothing, not even the outer element, and a null list throws.
     */
    private static <T> void writeHistoricalObject(final XMLStreamWriter writer,
                                                  String name,
                                                  List<HistoricalValue<T>> values,
                                                  final WriteCallback<T> callback) throws Exception{
        if (values.isEmpty()){
            return;
        }
        writer.writeStartElement(name);
        for (HistoricalValue<T> value : values) {
            writer.writeStartElement("item");

            // The uid attribute must be written right after the item start tag and before any
            // child element, or the StAX writer rejects it.
            writer.writeAttribute("uid", value.getUid());
            writer.writeStartElement("value");
            //noinspection ConstantConditions
            callback.setValue(writer, value.getValue());
            // The value element is closed even when the callback wrote nothing, so every item has
            // one.
            writer.writeEndElement();
            // The date always follows the value within an item.
            XSHelper.writeDate(writer,"date", value.getDate());
            writer.writeEndElement();
        }
        writer.writeEndElement();
    }
    /**
     * Интерфейс провайдера, возвращающий код и краткое наименование значения из справочника
     * @param <T> тип справочного значения
     */
    public interface DictionaryReferenceGetter<T>{
        /**
         * Returning null omits the code attribute. A blank caption omits the caption attribute.
         */
        String getCode(T key);
        String getCaption(T key);
    }
}
