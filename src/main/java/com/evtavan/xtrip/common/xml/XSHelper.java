/*
 * Converts Java values to and from XML elements over StAX, one element per value, so object graphs
 * can be written to an XMLStreamWriter and rebuilt from an XMLStreamReader. Each supported simple
 * type has an XSHandler that reads and writes it. A static map keyed by class name holds these
 * handlers, filled once in the static block. readObject and writeObject dispatch through that map,
 * using a "class" attribute written on each element, and fall back to collections, maps, arrays,
 * enums, identity references and XSSerializable objects; the typed read/write methods call single
 * handlers directly. Every read expects the reader on the value's START_ELEMENT and leaves it on
 * the matching END_ELEMENT, which the child loops built on nextTag() depend on.
 */
package com.evtavan.xtrip.common.xml;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.l10n.model.L10nMessage;
import com.evtavan.xtrip.common.l10n.model.L10nString;
import com.evtavan.xtrip.common.util.Base64;
import com.evtavan.xtrip.common.util.BinHex;
import com.evtavan.xtrip.common.util.DateInterval;
import com.evtavan.xtrip.common.util.EnumUtil;
import com.evtavan.xtrip.common.util.GZIPUtil;
import com.evtavan.xtrip.common.util.Identity;
import com.evtavan.xtrip.common.util.InvocationContext;
import com.evtavan.xtrip.common.util.MiscUtil;
import com.evtavan.xtrip.common.util.ObjectTrace;
import com.evtavan.xtrip.common.util.Pair;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.util.XSSerializable;
import com.evtavan.xtrip.common.util.XmlHelper;
import com.evtavan.xtrip.common.util.XmlUtil;

import java.io.IOException;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DateTimeException;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.stream.events.XMLEvent;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * StAX serialization helper
 */
public final class XSHelper {
	static final Logger log = LoggerFactory.getLogger(XSHelper.class);
	/**
	 * Caches resolved classes by name for getClass. A failed lookup is stored as XSHelper.class,
	 * so later lookups of that name throw ClassNotFoundException without loading again.
	 */
	private static final Map<String, Class<?>> clsCache = new ConcurrentHashMap<>();

	/**
	 * Handler for String values. It writes CDATA and marks text escaped by XmlHelper with a
	 * g9-escaped="true" attribute, so the reader knows to undo the escaping.
	 */
	private static final XSHandler<String> HANDLER_TEXT = new XSHandler<String>() {
		@Override
		public String read(final XMLStreamReader reader) throws Exception {
			// The attribute must be read before getElementText, because that call moves the reader
			// to the END_ELEMENT, where start-element attributes can no longer be read.
			String data = reader.getAttributeValue(null, "g9-escaped");
			String value = reader.getElementText();
			// Only elements flagged by the writer are unescaped. Plain text is returned exactly as
			// stored, with no trimming.
			if (MiscUtil.isTrue(data)) {
				value = XmlHelper.unescapeString(value);
			}
			return value;
		}

		@Override
		public void write(final XMLStreamWriter writer, final String name, final String value, final Map<String, String> attributes) throws Exception {
			// A null string produces no element at all. An empty string still produces an empty
			// element, so the two read back differently: null when the element is absent, "" when
			// it is present.
			if (value == null) {
				return;
			}
			writer.writeStartElement(name);
			writeAttributes(writer, attributes);
			// Values that TextUtil.isBlank(value, false) treats as blank produce an element with
			// no content.
			if (!TextUtil.isBlank(value, false)) {
				String _value = value;
				if (XmlHelper.containsInvalidCharacters(_value)) {
					_value = XmlHelper.escapeString(_value);
					// The flag attribute has to be written here, after the caller's attributes and
					// before any content, because StAX accepts attributes only while the start tag
					// is still open.
					writer.writeAttribute("g9-escaped", Boolean.toString(true));
				}
				writer.writeCData(_value);
			}
			writer.writeEndElement();
		}
	};

	/**
	 * Each numeric handler follows the same pattern. Read returns null for blank text and
	 * otherwise parses the trimmed text, letting NumberFormatException propagate. Write does
	 * nothing for null and otherwise writes the value's decimal text as character data.
	 */
	private static final XSHandler<BigInteger> HANDLER_BIG_INTEGER = new XSHandler<BigInteger>() {
		@Override
		public BigInteger read(final XMLStreamReader reader) throws Exception {
			String value = reader.getElementText();
			if (TextUtil.isBlank(value)) {
				return null;
			}
			return new BigInteger(value.trim());
		}

		@Override
		public void write(final XMLStreamWriter writer, final String name, final BigInteger value, final Map<String, String> attributes) throws Exception {
			if (value == null) {
				return;
			}
			writer.writeStartElement(name);
			writeAttributes(writer, attributes);
			writer.writeCharacters(value.toString());
			writer.writeEndElement();
		}

	};

	private static final XSHandler<BigDecimal> HANDLER_BIG_DECIMAL = new XSHandler<BigDecimal>() {
		@Override
		public BigDecimal read(final XMLStreamReader reader) throws Exception {
			String value = reader.getElementText();
			if (TextUtil.isBlank(value)) {
				return null;
			}
			return new BigDecimal(value.trim());
		}

		@Override
		public void write(final XMLStreamWriter writer, final String name, final BigDecimal value, final Map<String, String> attributes) throws Exception {
			if (value == null) {
				return;
			}
			writer.writeStartElement(name);
			writeAttributes(writer, attributes);
			// toPlainString keeps the text free of exponent notation: a BigDecimal equal to 1E+3
			// is written as "1000", and new BigDecimal("1000") reads it back.
			writer.writeCharacters(value.toPlainString());
			writer.writeEndElement();
		}

	};

	private static final XSHandler<Boolean> HANDLER_BOOLEAN = new XSHandler<Boolean>() {
		@Override
		public Boolean read(final XMLStreamReader reader) throws Exception {
			String value = reader.getElementText();
			if (TextUtil.isBlank(value)) {
				return null;
			}
			// Boolean.valueOf returns true only for "true" in any letter case. Any other non-blank
			// text, such as "yes" or "1", reads as false rather than failing.
			return Boolean.valueOf(value.trim());
		}

		@Override
		public void write(final XMLStreamWriter writer, final String name, final Boolean value, final Map<String, String> attributes) throws Exception {
			if (value == null) {
				return;
			}
			writer.writeStartElement(name);
			writeAttributes(writer, attributes);
			writer.writeCharacters(value.toString());
			writer.writeEndElement();
		}

	};

	private static final XSHandler<Byte> HANDLER_BYTE = new XSHandler<Byte>() {
		@Override
		public Byte read(final XMLStreamReader reader) throws Exception {
			String value = reader.getElementText();
			if (TextUtil.isBlank(value)) {
				return null;
			}
			return Byte.valueOf(value.trim());
		}

		@Override
		public void write(final XMLStreamWriter writer, final String name, final Byte value, final Map<String, String> attributes) throws Exception {
			if (value == null) {
				return;
			}
			writer.writeStartElement(name);
			writeAttributes(writer, attributes);
			writer.writeCharacters(value.toString());
			writer.writeEndElement();
		}

	};

	/**
	 * Delegates to readBytes and writeBytes. Values written through this handler always use the
	 * base64 format, and the format attribute they write is what readBytes dispatches on.
	 */
	private static final XSHandler<byte[]> HANDLER_BYTES_ARRAY = new XSHandler<byte[]>() {
		@Override
		public byte[] read(final XMLStreamReader reader) throws Exception {
			return readBytes(reader);
		}

		@Override
		public void write(final XMLStreamWriter writer, final String name, final byte[] value, final Map<String, String> attributes) throws Exception {
			writeBytes(writer, name, value, attributes);
		}

	};

	private static final XSHandler<Character> HANDLER_CHAR = new XSHandler<Character>() {
		@Override
		public Character read(final XMLStreamReader reader) throws Exception {
			String value = reader.getElementText();
			if (TextUtil.isBlank(value)) {
				return null;
			}
			// Only the first character of the trimmed text is kept, so "ab" reads as 'a'.
			return value.trim().charAt(0);
		}

		@Override
		public void write(final XMLStreamWriter writer, final String name, final Character value, final Map<String, String> attributes) throws Exception {
			if (value == null) {
				return;
			}
			writer.writeStartElement(name);
			writeAttributes(writer, attributes);
			// A single character is written as CDATA, so characters such as '<' or '&' are kept in
			// the output without entity escaping.
			writer.writeCData(value.toString());
			writer.writeEndElement();
		}

	};

	private static final XSHandler<Integer> HANDLER_INT = new XSHandler<Integer>() {
		@Override
		public Integer read(final XMLStreamReader reader) throws Exception {
			String value = reader.getElementText();
			if (TextUtil.isBlank(value)) {
				return null;
			}
			return Integer.valueOf(value.trim());
		}

		@Override
		public void write(final XMLStreamWriter writer, final String name, final Integer value, final Map<String, String> attributes) throws Exception {
			if (value == null) {
				return;
			}
			writer.writeStartElement(name);
			writeAttributes(writer, attributes);
			writer.writeCharacters(value.toString());
			writer.writeEndElement();
		}

	};

	private static final XSHandler<Short> HANDLER_SHORT = new XSHandler<Short>() {
		@Override
		public Short read(final XMLStreamReader reader) throws Exception {
			String value = reader.getElementText();
			if (TextUtil.isBlank(value)) {
				return null;
			}
			return Short.valueOf(value.trim());
		}

		@Override
		public void write(final XMLStreamWriter writer, final String name, final Short value, final Map<String, String> attributes) throws Exception {
			if (value == null) {
				return;
			}
			writer.writeStartElement(name);
			writeAttributes(writer, attributes);
			writer.writeCharacters(value.toString());
			writer.writeEndElement();
		}

	};

	private static final XSHandler<Locale> HANDLER_LOCALE = new XSHandler<Locale>() {
		@Override
		public Locale read(final XMLStreamReader reader) throws Exception {
			String value = reader.getElementText();
			if (TextUtil.isBlank(value)) {
				return null;
			}
			// Parsing is left to TextUtil.str2locale, which reads the Locale.toString form written
			// below, for example "en_US".
			return TextUtil.str2locale(value);
		}

		@Override
		public void write(final XMLStreamWriter writer, final String name, final Locale value, final Map<String, String> attributes) throws Exception {
			if (value == null) {
				return;
			}
			writer.writeStartElement(name);
			writeAttributes(writer, attributes);
			writer.writeCharacters(value.toString());
			writer.writeEndElement();
		}

	};

	private static final XSHandler<Float> HANDLER_FLOAT = new XSHandler<Float>() {
		@Override
		public Float read(final XMLStreamReader reader) throws Exception {
			String value = reader.getElementText();
			if (TextUtil.isBlank(value)) {
				return null;
			}
			return Float.valueOf(value.trim());
		}

		@Override
		public void write(final XMLStreamWriter writer, final String name, final Float value, final Map<String, String> attributes) throws Exception {
			if (value == null) {
				return;
			}
			writer.writeStartElement(name);
			writeAttributes(writer, attributes);
			writer.writeCharacters(value.toString());
			writer.writeEndElement();
		}

	};

	private static final XSHandler<Double> HANDLER_DOUBLE = new XSHandler<Double>() {
		@Override
		public Double read(final XMLStreamReader reader) throws Exception {
			String value = reader.getElementText();
			if (TextUtil.isBlank(value)) {
				return null;
			}
			return Double.valueOf(value.trim());
		}

		@Override
		public void write(final XMLStreamWriter writer, final String name, final Double value, final Map<String, String> attributes) throws Exception {
			if (value == null) {
				return;
			}
			writer.writeStartElement(name);
			writeAttributes(writer, attributes);
			writer.writeCharacters(value.toString());
			writer.writeEndElement();
		}

	};

	private static final XSHandler<URL> HANDLER_URL = new XSHandler<URL>() {
		@Override
		public URL read(final XMLStreamReader reader) throws Exception {
			String value = reader.getElementText();
			if (TextUtil.isBlank(value)) {
				return null;
			}
			// A malformed URL is logged and read as null, so the surrounding object still
			// deserializes. The same log-and-null pattern is used by the date, time, URI and
			// DayOfWeek handlers.
			try {
				return new URL(value.trim());
			} catch (MalformedURLException mue) {
				log.warn("failed reading URL value " + value, mue);
				return null;
			}
		}

		@Override
		public void write(final XMLStreamWriter writer, final String name, final URL value, final Map<String, String> attributes) throws Exception {
			if (value == null) {
				return;
			}
			writer.writeStartElement(name);
			writeAttributes(writer, attributes);
			writer.writeCharacters(value.toExternalForm());
			writer.writeEndElement();
		}

	};

	/**
	 * Joda formatters shared by the Joda handlers. Joda formatters are immutable, so one static
	 * instance can serve all threads.
	 */
	static final org.joda.time.format.DateTimeFormatter DTF_JODA_DATETIME = DateTimeFormat
			.forPattern("yyyy-MM-dd HH:mm:ss.SSS");
	static final org.joda.time.format.DateTimeFormatter DTF_JODA_DATE = DateTimeFormat
			.forPattern("yyyy-MM-dd");
	static final org.joda.time.format.DateTimeFormatter DTF_JODA_TIME = DateTimeFormat
			.forPattern("HH:mm:ss.SSS");
	/**
	 * In Joda, "ZZ" prints the offset with a colon, for example "2020-01-02 03:04:05.006+01:00".
	 */
	static final org.joda.time.format.DateTimeFormatter DTF_JODA_DATETIME_WITH_TZ = DateTimeFormat
			.forPattern("yyyy-MM-dd HH:mm:ss.SSSZZ");

	/**
	 * Writes a zoned Joda DateTime with its offset, so parsing the same text rebuilds the same
	 * instant.
	 */
	private static final XSHandler<DateTime> HANDLER_JODA_DATETIME = new XSHandler<DateTime>() {
		@Override
		public void write(final XMLStreamWriter writer, final String name, final DateTime value,
				final Map<String, String> attributes) throws Exception {
			if (value == null) {
				return;
			}
			writer.writeStartElement(name);
			writeAttributes(writer, attributes);
			writer.writeCharacters(DTF_JODA_DATETIME_WITH_TZ.print(value));
			writer.writeEndElement();
		}

		@Override
		public DateTime read(final XMLStreamReader reader) throws Exception {
			String value = reader.getElementText();
			if (TextUtil.isBlank(value)) {
				return null;
			}
			try {
				// The text is not trimmed before parsing, so leading or trailing whitespace fails
				// the parse and gives null with a warning.
				return DTF_JODA_DATETIME_WITH_TZ.parseDateTime(value);
			} catch (IllegalArgumentException iae) {
				log.warn("failed reading datetime value " + value, iae);
				return null;
			}
		}
	};

	private static final XSHandler<LocalTime> HANDLER_JODA_LOCAL_TIME = new XSHandler<LocalTime>() {
		@Override
		public void write(final XMLStreamWriter writer, final String name, final LocalTime value,
				final Map<String, String> attributes) throws Exception {
			if (value == null) {
				return;
			}
			writer.writeStartElement(name);
			writeAttributes(writer, attributes);
			writer.writeCharacters(DTF_JODA_TIME.print(value));
			writer.writeEndElement();
		}

		@Override
		public LocalTime read(final XMLStreamReader reader) throws Exception {
			String value = reader.getElementText();
			if (TextUtil.isBlank(value)) {
				return null;
			}
			try {
				return DTF_JODA_TIME.parseLocalTime(value);
			} catch (IllegalArgumentException iae) {
				log.warn("failed reading local time value " + value, iae);
				return null;
			}
		}
	};

	private static final XSHandler<LocalDate> HANDLER_JODA_LOCAL_DATE = new XSHandler<LocalDate>() {
		@Override
		public void write(final XMLStreamWriter writer, final String name, final LocalDate value,
				final Map<String, String> attributes) throws Exception {
			if (value == null) {
				return;
			}
			writer.writeStartElement(name);
			writeAttributes(writer, attributes);
			writer.writeCharacters(DTF_JODA_DATE.print(value));
			writer.writeEndElement();
		}

		@Override
		public LocalDate read(final XMLStreamReader reader) throws Exception {
			String value = reader.getElementText();
			if (TextUtil.isBlank(value)) {
				return null;
			}
			try {
				// Text containing a space is parsed with the datetime pattern and only its date
				// part is kept, so "2020-05-01 10:00:00.000" reads as 2020-05-01. Writing always
				// uses the date-only pattern.
				return (value.indexOf(' ') == -1 ? DTF_JODA_DATE : DTF_JODA_DATETIME).parseLocalDate(value);
			} catch (IllegalArgumentException iae) {
				log.warn("failed reading local date value " + value, iae);
				return null;
			}
		}
	};

	private static final XSHandler<LocalDateTime> HANDLER_JODA_LOCAL_DATETIME = new XSHandler<LocalDateTime>() {
		@Override
		public void write(final XMLStreamWriter writer, final String name, final LocalDateTime value,
				final Map<String, String> attributes) throws Exception {
			if (value == null) {
				return;
			}
			writer.writeStartElement(name);
			writeAttributes(writer, attributes);
			writer.writeCharacters(DTF_JODA_DATETIME.print(value));
			writer.writeEndElement();
		}

		@Override
		public LocalDateTime read(final XMLStreamReader reader) throws Exception {
			String value = reader.getElementText();
			if (TextUtil.isBlank(value)) {
				return null;
			}
			try {
				return DTF_JODA_DATETIME.parseLocalDateTime(value);
			} catch (IllegalArgumentException iae) {
				log.warn("failed reading local datetime value " + value, iae);
				return null;
			}
		}
	};

	/**
	 * java.time counterparts of the Joda patterns. DateTimeFormatter is immutable and can be
	 * shared across threads.
	 */
	static final DateTimeFormatter DTF_JAVA_DATETIME = DateTimeFormatter
			.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
	static final DateTimeFormatter DTF_JAVA_DATE = DateTimeFormatter
			.ofPattern("yyyy-MM-dd");
	static final DateTimeFormatter DTF_JAVA_TIME = DateTimeFormatter
			.ofPattern("HH:mm:ss.SSS");
	/**
	 * In java.time, "ZZ" prints the offset without a colon, for example "+0100". Joda's "ZZ"
	 * prints "+01:00", so the two zoned formats are not interchangeable.
	 */
	static final DateTimeFormatter DTF_JAVA_DATETIME_WITH_TZ = DateTimeFormatter
			.ofPattern("yyyy-MM-dd HH:mm:ss.SSSZZ");

	private static final XSHandler<OffsetDateTime> HANDLER_JAVA_OFFSET_DATETIME = new XSHandler<OffsetDateTime>() {
		@Override
		public void write(final XMLStreamWriter writer, final String name, final OffsetDateTime value,
				final Map<String, String> attributes) throws Exception {
			if (value == null) {
				return;
			}
			writer.writeStartElement(name);
			writeAttributes(writer, attributes);
			writer.writeCharacters(DTF_JAVA_DATETIME_WITH_TZ.format(value));
			writer.writeEndElement();
		}

		@Override
		public OffsetDateTime read(final XMLStreamReader reader) throws Exception {
			String value = reader.getElementText();
			if (TextUtil.isBlank(value)) {
				return null;
			}
			try {
				// DateTimeException, which java.time throws for unparsable text, is caught
				// together with IllegalArgumentException, so malformed input reads as null.
				return DTF_JAVA_DATETIME_WITH_TZ.parse(value, OffsetDateTime::from);
			} catch (IllegalArgumentException | DateTimeException iae) {
				log.warn("failed reading datetime value " + value, iae);
				return null;
			}
		}
	};

	private static final XSHandler<Instant> HANDLER_JAVA_INSTANT = new XSHandler<Instant>() {
		@Override
		public void write(final XMLStreamWriter writer, final String name, final Instant value,
				final Map<String, String> attributes) throws Exception {
			if (value == null) {
				return;
			}
			writer.writeStartElement(name);
			writeAttributes(writer, attributes);
			// The formatting pattern comes from XHelper.DTF_JAVA_INSTANT, and read parses with the
			// same formatter.
			writer.writeCharacters(XHelper.DTF_JAVA_INSTANT.format(value));
			writer.writeEndElement();
		}

		@Override
		public Instant read(final XMLStreamReader reader) throws Exception {
			String value = reader.getElementText();
			if (TextUtil.isBlank(value)) {
				return null;
			}
			try {
				return XHelper.DTF_JAVA_INSTANT.parse(value, Instant::from);
			} catch (IllegalArgumentException | DateTimeException iae) {
				log.warn("failed reading datetime value " + value, iae);
				return null;
			}
		}
	};

	private static final XSHandler<DayOfWeek> HANDLER_JAVA_DAY_OF_WEEK = new XSHandler<DayOfWeek>() {
		@Override
		public void write(final XMLStreamWriter writer, final String name, final DayOfWeek value,
				final Map<String, String> attributes) throws Exception {
			if (value == null) {
				return;
			}
			writer.writeStartElement(name);
			writeAttributes(writer, attributes);
			// Stores the constant name, for example "MONDAY".
			writer.writeCharacters(value.name());
			writer.writeEndElement();
		}

		@Override
		public DayOfWeek read(final XMLStreamReader reader) throws Exception {
			String value = reader.getElementText();
			if (TextUtil.isBlank(value)) {
				return null;
			}
			try {
				// valueOf needs the exact upper-case constant name with no surrounding whitespace.
				// "monday" fails, is logged, and reads as null.
				return DayOfWeek.valueOf(value);
			} catch (IllegalArgumentException iae) {
				log.warn("failed reading datetime value " + value, iae);
				return null;
			}
		}
	};

	private static final XSHandler<java.time.LocalTime> HANDLER_JAVA_LOCAL_TIME = new XSHandler<java.time.LocalTime>() {
		@Override
		public void write(final XMLStreamWriter writer, final String name, final java.time.LocalTime value,
				final Map<String, String> attributes) throws Exception {
			if (value == null) {
				return;
			}
			writer.writeStartElement(name);
			writeAttributes(writer, attributes);
			writer.writeCharacters(DTF_JAVA_TIME.format(value));
			writer.writeEndElement();
		}

		@Override
		public java.time.LocalTime read(final XMLStreamReader reader) throws Exception {
			String value = reader.getElementText();
			if (TextUtil.isBlank(value)) {
				return null;
			}
			try {
				return DTF_JAVA_TIME.parse(value, java.time.LocalTime::from);
			} catch (IllegalArgumentException | DateTimeException iae) {
				log.warn("failed reading local time value " + value, iae);
				return null;
			}
		}
	};

	private static final XSHandler<java.time.LocalDate> HANDLER_JAVA_LOCAL_DATE = new XSHandler<java.time.LocalDate>() {
		@Override
		public void write(final XMLStreamWriter writer, final String name, final java.time.LocalDate value,
				final Map<String, String> attributes) throws Exception {
			if (value == null) {
				return;
			}
			writer.writeStartElement(name);
			writeAttributes(writer, attributes);
			writer.writeCharacters(DTF_JAVA_DATE.format(value));
			writer.writeEndElement();
		}

		@Override
		public java.time.LocalDate read(final XMLStreamReader reader) throws Exception {
			String value = reader.getElementText();
			if (TextUtil.isBlank(value)) {
				return null;
			}
			try {
				// A space selects the datetime pattern and keeps only its date, the same rule as
				// the Joda local date handler.
				return (value.indexOf(' ') == -1 ? DTF_JAVA_DATE : DTF_JAVA_DATETIME)
						.parse(value, java.time.LocalDate::from);
			} catch (IllegalArgumentException | DateTimeException iae) {
				log.warn("failed reading local date value " + value, iae);
				return null;
			}
		}
	};

	private static final XSHandler<java.time.LocalDateTime> HANDLER_JAVA_LOCAL_DATETIME = new XSHandler<java.time.LocalDateTime>() {
		@Override
		public void write(final XMLStreamWriter writer, final String name, final java.time.LocalDateTime value,
				final Map<String, String> attributes) throws Exception {
			if (value == null) {
				return;
			}
			writer.writeStartElement(name);
			writeAttributes(writer, attributes);
			writer.writeCharacters(DTF_JAVA_DATETIME.format(value));
			writer.writeEndElement();
		}

		@Override
		public java.time.LocalDateTime read(final XMLStreamReader reader) throws Exception {
			String value = reader.getElementText();
			if (TextUtil.isBlank(value)) {
				return null;
			}
			try {
				return DTF_JAVA_DATETIME.parse(value, java.time.LocalDateTime::from);
			} catch (IllegalArgumentException | DateTimeException iae) {
				log.warn("failed reading local datetime value " + value, iae);
				return null;
			}
		}
	};

	private static final XSHandler<URI> HANDLER_URI = new XSHandler<URI>() {
		@Override
		public URI read(final XMLStreamReader reader) throws Exception {
			String value = reader.getElementText();
			if (TextUtil.isBlank(value)) {
				return null;
			}
			try {
				// Unlike the numeric handlers, the text is passed to the URI constructor without
				// trimming.
				return new URI(value);
			} catch (URISyntaxException use) {
				log.warn("failed reading URI value " + value, use);
				return null;
			}
		}

		@Override
		public void write(final XMLStreamWriter writer, final String name, final URI value, final Map<String, String> attributes) throws Exception {
			if (value == null) {
				return;
			}
			writer.writeStartElement(name);
			writeAttributes(writer, attributes);
			writer.writeCharacters(value.toString());
			writer.writeEndElement();
		}

	};

	private static final XSHandler<UUID> HANDLER_UUID = new XSHandler<UUID>() {
		@Override
		public UUID read(final XMLStreamReader reader) throws Exception {
			String value = reader.getElementText();
			if (TextUtil.isBlank(value)) {
				return null;
			}
			// A malformed UUID is not caught here: the IllegalArgumentException from
			// UUID.fromString reaches the caller.
			return UUID.fromString(value);
		}

		@Override
		public void write(final XMLStreamWriter writer, final String name, final UUID value, final Map<String, String> attributes) throws Exception {
			if (value == null) {
				return;
			}
			writer.writeStartElement(name);
			writeAttributes(writer, attributes);
			writer.writeCharacters(value.toString());
			writer.writeEndElement();
		}

	};

	/**
	 * Handler for Pair, stored as "first" and "last" child elements, each written through
	 * writeObject with its own class attribute.
	 */
	private static final XSHandler<Pair> HANDLER_PAIR = new XSHandler<Pair>() {
		@Override
		public Pair read(final XMLStreamReader reader) throws Exception {
			Object first = null;
			Object last = null;
			// Children may come in any order. Unknown children are skipped, and a missing child
			// leaves that side null.
			while (reader.nextTag() != XMLEvent.END_ELEMENT) {
				String tagName = reader.getName().getLocalPart();
				if ("first".equals(tagName)) {
					first = readObject(reader);
				} else if ("last".equals(tagName)) {
					last = readObject(reader);
				} else {
					skipElement(reader);
				}
			}
			return new Pair(first, last);
		}

		@Override
		public void write(final XMLStreamWriter writer, final String name, final Pair value, final Map<String, String> attributes) throws Exception {
			if (value == null) {
				return;
			}
			writer.writeStartElement(name);
			writeAttributes(writer, attributes);
			// Null sides write no child, because writeObject returns early for null values.
			writeObject(writer, "first", value.getFirst(), null);
			writeObject(writer, "last", value.getLast(), null);
			writer.writeEndElement();
		}

	};

	/**
	 * Handler for DateInterval, stored as "begin|end" text. Each side is empty when that date is
	 * null.
	 */
	private static final XSHandler<DateInterval> HANDLER_DATE_INTERVAL = new XSHandler<DateInterval>() {
		// SimpleDateFormat keeps parse state internally, so each thread gets its own instances.
		// Both patterns use Locale.ROOT and the JVM's default time zone.
		private final ThreadLocal<DateFormat> DATE_FORMATS = new ThreadLocal<DateFormat>() {
			@Override
			protected DateFormat initialValue() {
				return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
			};
		};
		private final ThreadLocal<DateFormat> DATETIME_FORMATS = new ThreadLocal<DateFormat>() {
			@Override
			protected DateFormat initialValue() {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT);
			};
		};

		@Override
		public DateInterval read(final XMLStreamReader reader) throws Exception {
			String value = reader.getElementText();
			if (TextUtil.isBlank(value)) {
				return null;
			}
			// The text before the first '|' is the begin date and the text after it is the end
			// date. "2021-03-01 00:00:00.000|" gives an open-ended interval with a null end.
			int index = value.indexOf("|");
			String str = value.substring(0, index);
			Date date1 = null;
			if (!TextUtil.isBlank(str)) {
				try {
					// A side without a space is parsed as a plain date, so text written by older
					// or hand-made sources in "yyyy-MM-dd" form is also accepted. A parse failure
					// is logged and leaves that side null.
					date1 = (str.indexOf(' ') == -1 ? DATE_FORMATS.get() : DATETIME_FORMATS.get()).parse(str);
				} catch (Throwable e) {
					log.error("unable to parse date " + str, e);
				}
			}
			str = value.substring(index + 1);
			Date date2 = null;
			if (!TextUtil.isBlank(str)) {
				try {
					date2 = (str.indexOf(' ') == -1 ? DATE_FORMATS.get() : DATETIME_FORMATS.get()).parse(str);
				} catch (Throwable e) {
					log.error("unable to parse date " + str, e);
				}
			}
			return new DateInterval(date1, date2);
		}

		@Override
		public void write(final XMLStreamWriter writer, final String name, final DateInterval value, final Map<String, String> attributes) throws Exception {
			if (value == null) {
				return;
			}
			writer.writeStartElement(name);
			writeAttributes(writer, attributes);
			// Both sides are always written with the full millisecond datetime pattern, for
			// example "2021-03-01 00:00:00.000|2021-03-31 23:59:59.999".
			writer.writeCharacters(String.format("%s|%s", value.getBeginDate() != null ? DATETIME_FORMATS.get()
					.format(value.getBeginDate()) : "", value.getEndDate() != null ? DATETIME_FORMATS.get().format(
					value.getEndDate()) : ""));
			writer.writeEndElement();
		}

	};

	/**
	 * Handler for L10nMessage: a "key" string child, then an optional "parameters" child holding
	 * one "item" element per parameter.
	 */
	private static final XSHandler<L10nMessage> HANDLER_L10N_MESSAGE = new XSHandler<L10nMessage>() {
		@Override
		public L10nMessage read(final XMLStreamReader reader) throws Exception {
			L10nMessage l10nMessage = new L10nMessage();
			while (reader.nextTag() != XMLEvent.END_ELEMENT) {
				final String tagName = reader.getName().getLocalPart();
				if ("key".equals(tagName)) {
					l10nMessage.setKey(readString(reader));
				} else if ("parameters".equals(tagName)) {
					// Reads the nested item list in place. After this inner loop the reader sits
					// on the END_ELEMENT of "parameters", and the outer nextTag moves past it.
					while (reader.nextTag() != XMLEvent.END_ELEMENT) {
						if ("item".equals(reader.getName().getLocalPart())) {
							// Items are added even when readObject returns null, so the number of
							// parameters matches the number of item elements.
							l10nMessage.getParameters().add(readObject(reader));
						} else {
							skipElement(reader);
						}
					}
				} else {
					skipElement(reader);
				}
			}
			return l10nMessage;
		}

		@Override
		public void write(final XMLStreamWriter writer, final String name, final L10nMessage value, final Map<String, String> attributes)
				throws Exception {
			if (value == null) {
				return;
			}
			writer.writeStartElement(name);
			writeAttributes(writer, attributes);
			writeString(writer, "key", value.getKey());
			// The parameters element is left out when the list is empty, which reads back as an
			// empty parameter list.
			if (!value.getParameters().isEmpty()) {
				writer.writeStartElement("parameters");
				for (final Object item : value.getParameters()) {
					writeObject(writer, "item", item);
				}
				writer.writeEndElement();
			}
			writer.writeEndElement();
		}
	};

	/**
	 * Holds text that stands in for values that cannot be serialized, such as stack traces. The
	 * text is written as CDATA, but reading skips the element and returns null, so the text only
	 * goes one way.
	 */
	private static final XSHandler<XHelper.NonSerializableObject> HANDLER_NON_SERIALIZABLE_OBJECT = new XSHandler<XHelper.NonSerializableObject>() {
		@Override
		public void write(final XMLStreamWriter writer, final String name, final XHelper.NonSerializableObject value, Map<String, String> attributes)
				throws Exception {
			if (value == null) {
				return;
			}
			// asCdata=true sends the text through HANDLER_TEXT, so invalid XML characters are
			// escaped and flagged there.
			writeString(writer, name, value.toString(), true, attributes);
		}

		@Override
		public XHelper.NonSerializableObject read(final XMLStreamReader reader) throws Exception {
			skipElement(reader);
			return null;
		}
	};

	/**
	 * Handler for L10nString, whose string value is written as bare CDATA.
	 */
	private static final XSHandler<L10nString> HANDLER_LOCALIZATION_STRING = new XSHandler<L10nString>() {
		@Override
		public L10nString read(final XMLStreamReader reader) throws Exception {
			final L10nString localizationString = new L10nString();
			// Reading goes through readString, so a g9-escaped flag would be honored even though
			// this writer never sets one.
			localizationString.setStringValue(readString(reader));
			return localizationString;
		}

		@Override
		public void write(final XMLStreamWriter writer, final String name, final L10nString value, final Map<String, String> attributes)
				throws Exception {
			if (value == null) {
				return;
			}
			final String stringValue = value.getStringValue();
			// A null string value writes nothing, just as a null L10nString does.
			if (stringValue == null) {
				return;
			}
			writer.writeStartElement(name);
			writeAttributes(writer, attributes);
			if (!TextUtil.isBlank(stringValue, false)) {
				writer.writeCData(stringValue);
			}
			writer.writeEndElement();
		}
	};

	/**
	 * Handler for Long. Unlike most numeric handlers it parses the text without trimming, so
	 * surrounding whitespace makes Long.valueOf throw NumberFormatException.
	 */
	private static final XSHandler<Long> HANDLER_LONG = new XSHandler<Long>() {
		@Override
		public Long read(final XMLStreamReader reader) throws Exception {
			String value = reader.getElementText();
			if (TextUtil.isBlank(value)) {
				return null;
			}
			return Long.valueOf(value);
		}

		@Override
		public void write(final XMLStreamWriter writer, final String name, final Long value, final Map<String, String> attributes) throws Exception {
			if (value == null) {
				return;
			}
			writer.writeStartElement(name);
			writeAttributes(writer, attributes);
			writer.writeCharacters(value.toString());
			writer.writeEndElement();
		}

	};

	/**
	 * Handler for java.util.Date, also registered for java.sql.Date, Time and Timestamp. Formats
	 * are per thread because SimpleDateFormat keeps parse state internally.
	 */
	private static final XSHandler<Date> HANDLER_DATE = new XSHandler<Date>() {
		private final ThreadLocal<DateFormat> DATE_FORMATS = new ThreadLocal<DateFormat>() {
			@Override
			protected DateFormat initialValue() {
				return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
			};
		};
		private final ThreadLocal<DateFormat> DATETIME_FORMATS = new ThreadLocal<DateFormat>() {
			@Override
			protected DateFormat initialValue() {
				return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT);
			};
		};

		@Override
		public Date read(final XMLStreamReader reader) throws Exception {
			String value = reader.getElementText();
			if (TextUtil.isBlank(value)) {
				return null;
			}
			try {
				// Text without a space is read as a date at midnight. Otherwise the full
				// "yyyy-MM-dd HH:mm:ss.SSS" pattern is used, in the JVM's default time zone.
				return (value.indexOf(' ') == -1 ? DATE_FORMATS.get() : DATETIME_FORMATS.get()).parse(value);
			} catch (ParseException pe) {
				log.warn("failed reading date value " + value, pe);
				return null;
			}
		}

		@Override
		public void write(final XMLStreamWriter writer, final String name, final Date value, final Map<String, String> attributes) throws Exception {
			if (value == null) {
				return;
			}
			writer.writeStartElement(name);
			writeAttributes(writer, attributes);
			// Always writes the full pattern with milliseconds and no zone, so a value read back
			// is the same instant only under the same default time zone.
			writer.writeCharacters(DATETIME_FORMATS.get().format(value));
			writer.writeEndElement();
		}
	};

	/**
	 * Handler for XMLGregorianCalendar. It stores the calendar as a Date through HANDLER_DATE, so
	 * the calendar's own time zone and any precision finer than milliseconds are not kept.
	 */
	private static final XSHandler<XMLGregorianCalendar> HANDLER_XML_GREGORIAN_CALENDAR = new XSHandler<XMLGregorianCalendar>() {
		@Override
		public XMLGregorianCalendar read(final XMLStreamReader reader) throws Exception {
			// HANDLER_DATE returns null for blank text, and the conversion goes through
			// MiscUtil.toXmlDateTimeSafe.
			return MiscUtil.toXmlDateTimeSafe(HANDLER_DATE.read(reader));
		}

		@Override
		public void write(final XMLStreamWriter writer, final String name, final XMLGregorianCalendar value,
				final Map<String, String> attributes) throws Exception {
			if (value != null) {
				HANDLER_DATE.write(writer, name, value.toGregorianCalendar().getTime(), attributes);
			}
		}
	};

	/**
	 * Reads a string written by either writeString variant or HANDLER_TEXT. All three use the same
	 * g9-escaped flag.
	 */
	public static String readString(final XMLStreamReader reader) throws Exception {
		return HANDLER_TEXT.read(reader);
	}

	public static L10nString readLocalizationString(final XMLStreamReader reader) throws Exception {
		return HANDLER_LOCALIZATION_STRING.read(reader);
	}

	public static void writeString(final XMLStreamWriter writer, final String name, final String value) throws Exception {
		writeString(writer, name, value, null);
	}


	/**
	 * Writes each entry as an attribute of the element just opened, so it must be called after
	 * writeStartElement and before any content. A null value becomes an empty attribute, and a
	 * null map writes nothing.
	 */
	public static void writeAttributes(final XMLStreamWriter writer, final Map<String, String> attributes) throws Exception {
		if (attributes != null) {
			for (Map.Entry<String, String> entry : attributes.entrySet()) {
				writer.writeAttribute(entry.getKey(), entry.getValue() != null ? entry.getValue() : "");
			}
		}
	}

	/**
	 * Writes the string as escaped character data, not CDATA. Null, blank and escaped values
	 * follow the same rules as HANDLER_TEXT.
	 */
	public static void writeString(final XMLStreamWriter writer, final String name, final String value, final Map<String, String> attributes)
			throws Exception {
		if (value == null) {
			return;
		}
		writer.writeStartElement(name);
		writeAttributes(writer, attributes);
		if (!TextUtil.isBlank(value, false)) {
			String _value = value;
			if (XmlHelper.containsInvalidCharacters(_value)) {
				_value = XmlHelper.escapeString(_value);
				writer.writeAttribute("g9-escaped", Boolean.toString(true));
			}
			writer.writeCharacters(_value);
		}
		writer.writeEndElement();
	}

	public static void writeString(final XMLStreamWriter writer, final String name, final String value, final boolean asCdata)
			throws Exception {
		writeString(writer, name, value, asCdata, null);
	}

	/**
	 * Chooses between CDATA output through HANDLER_TEXT and character data through the
	 * four-argument writeString. Either form reads back through readString.
	 */
	static void writeString(final XMLStreamWriter writer, final String name, final String value, final boolean asCdata,
			Map<String, String> attributes) throws Exception {
		if (asCdata) {
			HANDLER_TEXT.write(writer, name, value, attributes);
		} else {
			writeString(writer, name, value, attributes);
		}
	}

	public static Date readDate(final XMLStreamReader reader) throws Exception {
		return HANDLER_DATE.read(reader);
	}

	public static java.time.LocalDate readJavaLocalDate(final XMLStreamReader reader) throws Exception {
		return HANDLER_JAVA_LOCAL_DATE.read(reader);
	}

	public static void writeDate(final XMLStreamWriter writer, final String name, final Date value) throws Exception {
		HANDLER_DATE.write(writer, name, value, null);
	}

	public static XMLGregorianCalendar readXMLGregorianCalendar(final XMLStreamReader reader) throws Exception {
		return HANDLER_XML_GREGORIAN_CALENDAR.read(reader);
	}

	public static void writeXMLGregorianCalendar(final XMLStreamWriter writer, final String name,
			final XMLGregorianCalendar value) throws Exception {
		HANDLER_XML_GREGORIAN_CALENDAR.write(writer, name, value, null);
	}

	public static Long readLong(final XMLStreamReader reader) throws Exception {
		return HANDLER_LONG.read(reader);
	}

	/**
	 * Returns def for blank text. Otherwise the untrimmed text is parsed, and invalid text throws
	 * NumberFormatException instead of falling back to def.
	 */
	public static long readLong(final XMLStreamReader reader, final long def) throws Exception {
		String value = reader.getElementText();
		if (TextUtil.isBlank(value)) {
			return def;
		}
		return Long.parseLong(value);
	}

	public static void writeLong(final XMLStreamWriter writer, final String name, final Long value) throws Exception {
		HANDLER_LONG.write(writer, name, value, null);
	}

	/**
	 * Primitive overloads always write an element, since there is no null to skip, and they take
	 * no attributes.
	 */
	public static void writeLong(final XMLStreamWriter writer, final String name, final long value) throws Exception {
		writer.writeStartElement(name);
		writer.writeCharacters(Long.toString(value));
		writer.writeEndElement();
	}

	public static int readInt(final XMLStreamReader reader, final int def) throws Exception {
		String value = reader.getElementText();
		if (TextUtil.isBlank(value)) {
			return def;
		}
		return Integer.parseInt(value);
	}

	public static Integer readInteger(final XMLStreamReader reader) throws Exception {
		String value = reader.getElementText();
		if (TextUtil.isBlank(value)) {
			return null;
		}
		return Integer.valueOf(value);
	}

	public static short readShort(final XMLStreamReader reader, final short def) throws Exception {
		String value = reader.getElementText();
		if (TextUtil.isBlank(value)) {
			return def;
		}
		return Short.parseShort(value);
	}

	public static Short readShort(final XMLStreamReader reader) throws Exception {
		String value = reader.getElementText();
		if (TextUtil.isBlank(value)) {
			return null;
		}
		return Short.valueOf(value);
	}

	/**
	 * Only the exact, untrimmed lower-case text "true" or "false" is recognized. Anything else,
	 * including blank or "TRUE", returns def.
	 */
	public static boolean readBoolean(final XMLStreamReader reader, final boolean def) throws Exception {
		String value = reader.getElementText();
		if ("true".equals(value)) {
			return true;
		}
		if ("false".equals(value)) {
			return false;
		}
		return def;
	}

	public static Boolean readBoolean(final XMLStreamReader reader) throws Exception {
		return HANDLER_BOOLEAN.read(reader);
	}

	public static void writeInt(final XMLStreamWriter writer, final String name, final int value) throws Exception {
		writer.writeStartElement(name);
		writer.writeCharacters(Integer.toString(value));
		writer.writeEndElement();
	}

	public static void writeInt(final XMLStreamWriter writer, final String name, final Integer value) throws Exception {
		HANDLER_INT.write(writer, name, value, null);
	}

	/**
	 * Reads an enum constant by name. If an XmlEnumItemRenamer is published in Environment, it
	 * first maps the stored name using the enum's class name, so renamed constants can still be
	 * matched.
	 */
	public static <E extends Enum<E>> E readEnum(final XMLStreamReader reader, final Class<E> cls) throws Exception {
		String value = reader.getElementText();
		if (TextUtil.isBlank(value)) {
			return null;
		}
		// The renamer is looked up on every call, so one published after class initialization
		// still takes effect.
		if (Environment.isPublished(XmlEnumItemRenamer.class)) {
			value = Environment.getPublished(XmlEnumItemRenamer.class).rename(cls.getName(), value);
		}
		return EnumUtil.fromNameSafe(cls, value, log);
	}

	public static <E extends Enum<E>> void writeEnum(final XMLStreamWriter writer, final String name, final E value)
			throws Exception {
		writeEnum(writer, name, value, null);
	}

	/**
	 * Writes Enum.name(), the form readEnum expects. Null writes no element.
	 */
	public static <E extends Enum<E>> void writeEnum(final XMLStreamWriter writer, final String name, final E value,
			final Map<String, String> attributes) throws Exception {
		if (value == null) {
			return;
		}
		writer.writeStartElement(name);
		writeAttributes(writer, attributes);
		writer.writeCharacters(value.name());
		writer.writeEndElement();
	}

	public static void writeShort(final XMLStreamWriter writer, final String name, final short value) throws Exception {
		writer.writeStartElement(name);
		writer.writeCharacters(Short.toString(value));
		writer.writeEndElement();
	}

	public static void writeShort(final XMLStreamWriter writer, final String name, final Short value) throws Exception {
		// Unlike the primitive overload, a null Short writes nothing.
		if (value == null) {
			return;
		}
		writer.writeStartElement(name);
		writer.writeCharacters(Short.toString(value.shortValue()));
		writer.writeEndElement();
	}

	public static byte readByte(final XMLStreamReader reader, final byte def) throws Exception {
		String value = reader.getElementText();
		if (TextUtil.isBlank(value)) {
			return def;
		}
		return Byte.parseByte(value);
	}

	public static Byte readByte(final XMLStreamReader reader) throws Exception {
		String value = reader.getElementText();
		if (TextUtil.isBlank(value)) {
			return null;
		}
		return Byte.parseByte(value);
	}

	/**
	 * Skips the current element together with all of its nested content.
	 */
	public static void skipElement(final XMLStreamReader reader) throws Exception {
		// Counts how deep the reader is in nested elements below the start element being skipped.
		// The reader must be on that START_ELEMENT when called.
		int count = 0;
		while (reader.hasNext()) {
			switch (reader.next()) {
			case XMLEvent.START_ELEMENT:
				count++;
				break;
			case XMLEvent.END_ELEMENT:
				// An END_ELEMENT at depth zero closes the skipped element itself. For
				// <a><b/><c>x</c></a>, started at <a>, the count goes 1, 0, 1, 0 and the method
				// returns at </a>, leaving the reader there.
				if (count == 0) {
					return;
				}
				count--;
				break;
			// Stops at the end of the document, so a truncated document ends the skip instead of
			// looping.
			case XMLEvent.END_DOCUMENT:
				return;
			}
		}
	}

	public static BigDecimal readBigDecimal(final XMLStreamReader reader) throws Exception {
		return HANDLER_BIG_DECIMAL.read(reader);
	}

	public static void writeBigDecimal(final XMLStreamWriter writer, final String name, final BigDecimal value)
			throws Exception {
		HANDLER_BIG_DECIMAL.write(writer, name, value, null);
	}

	/**
	 * Decodes binary content according to the element's "format" attribute, which is read before
	 * getElementText for the same reason as in HANDLER_TEXT.
	 */
	public static byte[] readBytes(final XMLStreamReader reader) throws Exception {
		String format = reader.getAttributeValue(null, "format");
		String value = reader.getElementText();
		// Blank content gives an empty array whatever the format, which matches how writeBytes
		// writes empty arrays (with no format attribute).
		if (TextUtil.isBlank(value)) {
			return new byte[0];
		}
		if ("binhex".equalsIgnoreCase(format)) {
			try {
				// The three branches decode binhex, base64, and gzip-compressed base64. A decoding
				// failure is logged and gives an empty array, not null.
				return BinHex.decode(value);
			} catch (IOException ioe) {
				log.warn("failed reading binary value " + value, ioe);
				return new byte[0];
			}
		}
		if ("base64".equalsIgnoreCase(format)) {
			try {
				return Base64.decode(value);
			} catch (IOException ioe) {
				log.warn("failed reading binary value " + value, ioe);
				return new byte[0];
			}
		}
		if ("base64compressed".equalsIgnoreCase(format)) {
			try {
				return GZIPUtil.gunzip(Base64.decode(value));
			} catch (IOException ioe) {
				log.warn("failed reading binary value " + value, ioe);
				return new byte[0];
			}
		}
		// Any other format, including a missing format attribute on non-blank content, is logged
		// and read as null. The element has already been consumed by getElementText.
		log.warn(String.format("unknown binary format %s found for %s", format, reader.getName().getLocalPart()));
		return null;
	}

	public static void writeBytes(final XMLStreamWriter writer, final String name, final byte[] value)
			throws Exception {
		writeBytes(writer, name, value, "base64", null);
	}

	static void writeBytes(final XMLStreamWriter writer, final String name, final byte[] value, Map<String, String> attributes)
			throws Exception {
		writeBytes(writer, name, value, "base64", attributes);
	}

	public static void writeBytes(final XMLStreamWriter writer, final String name, final byte[] value, final String format)
			throws Exception {
		writeBytes(writer, name, value, format, null);
	}

	/**
	 * Writes the value's attributes plus format=<format>, encoding the bytes to match. Null writes
	 * nothing. An empty array writes an empty element with the caller's attributes only.
	 */
	private static void writeBytes(final XMLStreamWriter writer, final String name, final byte[] value, final String format,
			final Map<String, String> attributes) throws Exception {
		if (value == null) {
			return;
		}
		if (value.length == 0) {
			writeString(writer, name, "", false, attributes);
			return;
		}
		// Copies the caller's attributes so the caller's map is left unchanged. The format entry
		// replaces any caller-supplied "format".
		Map<String, String> _attributes = new HashMap<>();
		if (attributes != null) {
			_attributes.putAll(attributes);
		}
		_attributes.put("format", format);
		if ("binhex".equalsIgnoreCase(format)) {
			// binhex text is written as plain character data, while the base64 variants are
			// written as CDATA through HANDLER_TEXT.
			writeString(writer, name, BinHex.encode(value), false, _attributes);
		} else if ("base64".equalsIgnoreCase(format)) {
			writeString(writer, name, Base64.encode(value), true, _attributes);
		} else if ("base64compressed".equalsIgnoreCase(format)) {
			writeString(writer, name, Base64.encode(GZIPUtil.gzip(value)), true, _attributes);
		} else {
			// An unknown format is only logged, and no element is written.
			log.warn(String.format("unknown binary format %s specified for %s", format, name));
		}
	}

	/**
	 * Handler table keyed by Class.getName(), so primitives are keyed as "int", "boolean" and so
	 * on. The field is declared before the static block because static initializers run in textual
	 * order, and the block needs this map and the handler constants above to exist already.
	 */
	private static final Map<String, XSHandler<?>> handlers = new HashMap<>();

	static {
		// Primitive and wrapper types share a handler, so a boxed value and its primitive field
		// both resolve here.
		registerHandler(String.class, HANDLER_TEXT);
		registerHandler(Boolean.class, HANDLER_BOOLEAN);
		registerHandler(boolean.class, HANDLER_BOOLEAN);
		registerHandler(Byte.class, HANDLER_BYTE);
		registerHandler(byte.class, HANDLER_BYTE);
		registerHandler(Character.class, HANDLER_CHAR);
		registerHandler(char.class, HANDLER_CHAR);
		registerHandler(byte[].class, HANDLER_BYTES_ARRAY);
		registerHandler(Short.class, HANDLER_SHORT);
		registerHandler(short.class, HANDLER_SHORT);
		registerHandler(Integer.class, HANDLER_INT);
		registerHandler(int.class, HANDLER_INT);
		registerHandler(Long.class, HANDLER_LONG);
		registerHandler(long.class, HANDLER_LONG);
		registerHandler(Float.class, HANDLER_FLOAT);
		registerHandler(float.class, HANDLER_FLOAT);
		registerHandler(Double.class, HANDLER_DOUBLE);
		registerHandler(double.class, HANDLER_DOUBLE);
		registerHandler(BigDecimal.class, HANDLER_BIG_DECIMAL);
		registerHandler(BigInteger.class, HANDLER_BIG_INTEGER);
		registerHandler(Date.class, HANDLER_DATE);
		registerHandler(Locale.class, HANDLER_LOCALE);
		registerHandler(URL.class, HANDLER_URL);
		registerHandler(URI.class, HANDLER_URI);
		registerHandler(UUID.class, HANDLER_UUID);
		registerHandler(Pair.class, HANDLER_PAIR);
		registerHandler(DateInterval.class, HANDLER_DATE_INTERVAL);
		registerHandler(L10nMessage.class, HANDLER_L10N_MESSAGE);
		registerHandler(L10nString.class, HANDLER_LOCALIZATION_STRING);
		registerHandler(XHelper.NonSerializableObject.class, HANDLER_NON_SERIALIZABLE_OBJECT);
		// The java.sql date types reuse HANDLER_DATE. Reading them back through readObject yields
		// a plain java.util.Date, and Timestamp precision below milliseconds is not kept.
		registerHandler(java.sql.Date.class, HANDLER_DATE);
		registerHandler(Time.class, HANDLER_DATE);
		registerHandler(Timestamp.class, HANDLER_DATE);
		registerHandler(java.time.LocalTime.class, HANDLER_JAVA_LOCAL_TIME);
		registerHandler(java.time.LocalDate.class, HANDLER_JAVA_LOCAL_DATE);
		registerHandler(java.time.LocalDateTime.class, HANDLER_JAVA_LOCAL_DATETIME);
		registerHandler(XMLGregorianCalendar.class, HANDLER_XML_GREGORIAN_CALENDAR);
		registerHandler(XMLGregorianCalendar.class, HANDLER_XML_GREGORIAN_CALENDAR);

	}

	/**
	 * Registers or replaces the handler for a class name. A later registration for the same class
	 * overrides the earlier one.
	 */
	public static <T> void registerHandler(final Class<T> cls, XSHandler<? super T> handler) {
		handlers.put(cls.getName(), handler);
		log.debug(String.format("registered handler %s for %s", handler, cls));
	}

	/**
	 * Finds a handler by exact class name, then falls back to the XMLGregorianCalendar handler for
	 * implementation classes whose names end in ".XMLGregorianCalendarImpl".
	 */
	@SuppressWarnings("unchecked")
	protected static <T> XSHandler<T> getHandler(final String className) {
		XSHandler<T> handler = (XSHandler<T>) handlers.get(className);
		if (handler != null) {
			return handler;
		}
		// XMLGregorianCalendar implementations are matched by class name suffix
		if (className.endsWith(".XMLGregorianCalendarImpl")) {
			// writeObject records the runtime implementation class name, which is never registered
			// itself. This suffix match is what lets such values be read back.
			return (XSHandler<T>) handlers.get(XMLGregorianCalendar.class.getName());
		}
		return null;
	}

	/**
	 * True for types that readObject and writeObject handle directly: enums, XSSerializable types,
	 * and types with a registered handler.
	 */
	public static boolean isSupportedObjectType(final Class<?> cls) {
		return cls.isEnum() || XSSerializable.class.isAssignableFrom(cls) || getHandler(cls.getName()) != null;
	}

	/**
	 * True only for handler-backed types, that is, types written as a single text element.
	 */
	public static boolean isSimpleObject(final Class<?> cls) {
		return getHandler(cls.getName()) != null;

	}

	public static Class<?> getClass(final String className) throws ClassNotFoundException {
		return getClass(className, true);
	}

	/**
	 * Resolves a class through XSHelper's class loader, caching results and failures. Blank names
	 * return null instead of throwing.
	 */
	public static Class<?> getClass(final String className, final boolean initialize) throws ClassNotFoundException {
		if (TextUtil.isBlank(className)) {
			return null;
		}
		// Because the cache is keyed only by name, the initialize flag takes effect only on the
		// first load of a given name.
		if (!clsCache.containsKey(className)) {
			try {
				final Class<?> cls = Class.forName(className, initialize, XSHelper.class.getClassLoader());
				clsCache.put(className, cls);
			} catch (ClassNotFoundException e) {
				log.error(String.format("failed loading class %s", className), e);
				// XSHelper.class is the failure marker here. It can never be a real lookup result
				// for a serialized value's class, which is checked just below.
				clsCache.put(className, XSHelper.class);   // used to prevent next loading attempt
				throw e;
			}
		}
		final Class<?> cls = clsCache.get(className);
		// A cached failure is reported as a fresh ClassNotFoundException, without logging again.
		if (XSHelper.class.equals(cls)) {
			throw new ClassNotFoundException(className);
		}
		return cls;
	}

	@SuppressWarnings("unchecked")
	public static <E> Class<E> getClassForName(final String className) throws ClassNotFoundException {
		return (Class<E>) getClass(className);
	}

	/**
	 * Reads with the handler of the given class, ignoring any class attribute on the element. If
	 * there is no handler it returns null without consuming the element, so the reader stays on
	 * the START_ELEMENT.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T readSimpleObject(final XMLStreamReader reader, final Class<T> cls) throws Exception {
		XSHandler<T> handler = getHandler(cls.getName());
		if (handler != null) {
			return handler.read(reader);
		}
		return null;
	}

	/**
	 * Reads a value written by writeObject, choosing how from the element's "class" attribute. The
	 * order of checks matches writeObject: registered handler, collection, map, array, enum,
	 * identity reference, then XSSerializable.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T readObject(final XMLStreamReader reader) throws Exception {
		String className = reader.getAttributeValue(null, "class");
		if (className == null) {
			// An element without a class attribute was not written by writeObject. The caller is
			// signalled with DOMFallbackException instead of a null result.
			throw new DOMFallbackException();
		}
		// Handler lookup comes first, so simple types resolve without loading any class.
		XSHandler<T> handler = getHandler(className);
		if (handler != null) {
			return handler.read(reader);
		}
		Class<T> cls;
		try {
			// Classes are loaded without static initialization. A class that cannot be found makes
			// the element be skipped and read as null.
			cls = (Class<T>) getClass(className, false);
		} catch (ClassNotFoundException e1) {
			skipElement(reader);
			return null;
		}
		// getClass returns null only for a blank class name.
		if (cls == null) {
			log.error(String.format("failed loading class %s for element %s", className, reader.getName()
					.getLocalPart()));
			skipElement(reader);
			return null;
		}
		if (Collection.class.isAssignableFrom(cls)) {
			try {
				// The concrete collection class is not instantiated: any List becomes a LinkedList
				// and any other collection a HashSet, so ordering and sortedness of non-list types
				// are not kept.
				Collection<Object> coll =
						(Collection<Object>) (List.class.isAssignableFrom(cls) ? new LinkedList<Object>()
								: new HashSet<Object>());
				// Each "item" child is read recursively. Null results are dropped, and children
				// with other names are skipped.
				while (reader.nextTag() != XMLEvent.END_ELEMENT) {
					if ("item".equals(reader.getName().getLocalPart())) {
						Object obj = readObject(reader);
						if (obj != null) {
							coll.add(obj);
						}
					} else {
						skipElement(reader);
					}
				}
				return (T) coll;
			} catch (Exception e) {
				log.error(String.format("failed create a collection %s for element %s", className, reader.getName()
						.getLocalPart()), e);
				return null;
			}
		} else if (Map.class.isAssignableFrom(cls) && !XSSerializable.class.isAssignableFrom(cls)) {
			try {
				// Any map class, except maps that are XSSerializable, is rebuilt as a
				// LinkedHashMap in document order.
				Map<Object, Object> coll = (Map<Object, Object>)new LinkedHashMap<Object, Object>();
				while (reader.nextTag() != XMLEvent.END_ELEMENT) {
					if ("entry".equals(reader.getName().getLocalPart())) {
						Object key = null;
						Object value = null;
						while (reader.nextTag() != XMLEvent.END_ELEMENT) {
							if ("key".equals(reader.getName().getLocalPart())) {
								key = readObject(reader);
							} else if ("value".equals(reader.getName().getLocalPart())) {
								value = readObject(reader);
							} else {
								skipElement(reader);
							}
						}
						// Entries whose key or value read as null are dropped. A null map value
						// was never written, because writeObject skips nulls, so such entries
						// disappear on a round trip.
						if (key != null && value != null) {
							coll.put(key, value);
						}
					} else {
						skipElement(reader);
					}
				}
				return (T) coll;
			} catch (Exception e) {
				log.error(String.format("failed create a map %s for element %s", className, reader.getName()
						.getLocalPart()), e);
				return null;
			}
		} else if (cls.isArray()) {
			try {
				// The array is sized from the "size" attribute. Its component type comes from the
				// array class name, for example "[Ljava.lang.String;".
				Object[] array =
						(Object[]) Array.newInstance(cls.getComponentType(),
								Integer.parseInt(reader.getAttributeValue(null, "size")));
				int n = 0;
				while (reader.nextTag() != XMLEvent.END_ELEMENT) {
					if ("item".equals(reader.getName().getLocalPart())) {
						Object obj = readObject(reader);
						if (obj != null) {
							array[n] = obj;
							n++;
						}
					} else {
						skipElement(reader);
					}
				}
				// Items that read as null are not stored, and the array is trimmed to the count
				// read. With size="3" and one null item written, the element holds two items and
				// the result has length 2.
				return (T) (array.length == n ? array : Arrays.copyOf(array, n));
			} catch (Exception e) {
				log.error(String.format("failed deserializing array of type %s from element %s", cls.getName(), reader
						.getName().getLocalPart()), e);
				return null;
			}
		} else if (cls.isEnum()) {
			// Enum elements carry the declaring enum class, which writeObject records, so
			// constants with bodies still resolve to an enum class here.
			return (T) readEnum(reader, (Class) cls);
		} else {
			// A "uid" attribute refers to an Identity that may already be registered in the
			// "entityDeserialize" invocation context. If it is, that instance is returned and the
			// element body is skipped.
			String uid = reader.getAttributeValue(null, "uid");
			if (uid != null) {
				Identity result = (Identity)InvocationContext.get("entityDeserialize").getIdentity(uid);
				if (result != null) {
					skipElement(reader);
					return (T) result;
				}
			}
			if (XSSerializable.class.isAssignableFrom(cls)) {
				try {
					// XSSerializable types must have an accessible no-argument constructor.
					// fromXML then consumes the element content.
					XSSerializable result = (XSSerializable)cls.newInstance();
					result.fromXML(reader);
					// An Identity with no uid from its content takes the uid attribute. If it
					// still has none, DOMFallbackException is thrown.
					if (result instanceof Identity) {
						Identity idt = (Identity)result;
						if (idt.getUid() == null) {
							idt.setUid(uid);
						}
						if (idt.getUid() == null) {
							throw new DOMFallbackException();
						}
					}
					return (T)result;
				} catch (DOMFallbackException dfe) {
					// DOMFallbackException is rethrown so the generic catch below cannot turn it
					// into a logged null.
					throw dfe;
				} catch (Exception e) {
					log.error(String.format("failed deserializing object of type %s from element %s", cls.getName(),
							reader.getName().getLocalPart()), e);
					return null;
				}
			} else {
				// A class with none of the supported shapes fails the read instead of being
				// skipped.
				throw new IllegalArgumentException("no handler found for element " + reader.getName().getLocalPart());
			}
		}
	}


	/**
	 * Writes a handler-backed value without adding a class attribute, so it can be read back only
	 * with readSimpleObject and a known class. Values without a handler write nothing.
	 */
	@SuppressWarnings("unchecked")
	public static void writeSimpleObject(final XMLStreamWriter writer, final String name, final Object value,
			final Map<String, String> attributes) throws Exception {
		XSHandler<Object> handler = (XSHandler<Object>) getHandler(value.getClass().getName());
		if (handler != null) {
			handler.write(writer, name, value, attributes);
		}
	}

	public static void writeObject(final XMLStreamWriter writer, final String name, final Object value)
			throws Exception {
		writeObject(writer, name, value, null);
	}

	/**
	 * Writes any value as one element named name, tagging it with its class so readObject can
	 * rebuild it. Null values write nothing.
	 */
	@SuppressWarnings({"unchecked", "resource"})
	public static void writeObject(final XMLStreamWriter writer, final String name, final Object value,
			final Map<String, String> attributes) throws Exception {
		if (value == null) {
			return;
		}
		// A writer that is also an XMLObjectWatcher is told when each object starts and ends. The
		// finally block pairs every beginObject with an endObject, even for nested calls and
		// failures.
		final boolean hasWatcher = writer instanceof XMLObjectWatcher;
		final Object id = hasWatcher ? ((XMLObjectWatcher) writer).beginObject(name, value) : null;
		try {

			Class<?> cls = value.getClass();
			// Handler lookup uses the exact runtime class, so a subclass of a registered type
			// without its own handler falls through to the later branches.
			XSHandler<Object> handler = (XSHandler<Object>) getHandler(cls.getName());
			if (handler != null) {
				Map<String, String> _attributes = new HashMap<>();
				if (attributes != null) {
					_attributes.putAll(attributes);
				}
				// The copy's class entry replaces any caller-supplied "class" attribute, and the
				// caller's map is left unchanged.
				_attributes.put("class", cls.getName());
				handler.write(writer, name, value, _attributes);
			} else if (Collection.class.isAssignableFrom(cls)) {
				// The class attribute is written before the caller's attributes. Items are written
				// as "item" children, and null items are omitted.
				writer.writeStartElement(name);
				writer.writeAttribute("class", cls.getName());
				writeAttributes(writer, attributes);
				for (Object item : (Collection<?>) value) {
					writeObject(writer, "item", item);
				}
				writer.writeEndElement();
			} else if (Map.class.isAssignableFrom(cls) && !XSSerializable.class.isAssignableFrom(cls)) {
				writer.writeStartElement(name);
				writer.writeAttribute("class", cls.getName());
				writeAttributes(writer, attributes);
				// Each entry becomes an "entry" element with "key" and "value" children, each
				// tagged with its own class.
				for (Map.Entry<Object, Object> item : ((Map<Object, Object>) value).entrySet()) {
					writer.writeStartElement("entry");
					writeObject(writer, "key", item.getKey());
					writeObject(writer, "value", item.getValue());
					writer.writeEndElement();
				}
				writer.writeEndElement();
			} else if (value instanceof Enum<?>) {
				Map<String, String> _attributes = new HashMap<>();
				if (attributes != null) {
					_attributes.putAll(attributes);
				}
				// getDeclaringClass is used because a constant with a body has an anonymous
				// subclass whose name readObject could not treat as an enum.
				_attributes.put("class", ((Enum<?>) value).getDeclaringClass().getName());
				writeEnum(writer, name, (Enum) value, _attributes);
			} else if (cls.isArray()) {
				writer.writeStartElement(name);
				writer.writeAttribute("class", cls.getName());
				// The cast to Object[] covers reference arrays. byte[] never gets here, because it
				// has a registered handler. The "size" attribute lets readObject allocate the
				// array before reading items.
				Object[] values = (Object[])value;
				writer.writeAttribute("size", Integer.toString(values.length));
				writeAttributes(writer, attributes);
				for (Object item : values) {
					writeObject(writer, "item", item);
				}
				writer.writeEndElement();
			} else if (value instanceof Identity
					&& InvocationContext.get("entitySerialize").getIdentity(((Identity) value).getUid()) != null) {
				// An Identity whose uid is already in the "entitySerialize" context is written as
				// an empty reference element carrying only class and uid. readObject resolves it
				// from the "entityDeserialize" context.
				writer.writeStartElement(name);
				writer.writeAttribute("class", cls.getName());
				writer.writeAttribute("uid", ((Identity)value).getUid());
				writeAttributes(writer, attributes);
				writer.writeEndElement();
			} else if (value instanceof XSSerializable) {
				writer.writeStartElement(name);
				writer.writeAttribute("class", cls.getName());
				writeAttributes(writer, attributes);
				// The object writes its own content inside the element opened above. A failure is
				// logged with the value and rethrown, and the finally block still notifies the
				// watcher.
				try {
					((XSSerializable) value).toXML(writer);
				} catch (Exception e) {
					log.warn(String.format("failed serializing value %s", value));
					throw e;
				}
				writer.writeEndElement();
			} else if (value instanceof Throwable) {
				Map<String, String> _attributes = new HashMap<>();
				if (attributes != null) {
					_attributes.putAll(attributes);
				}
				// A Throwable is written as its stack trace text under the NonSerializableObject
				// class, so it reads back as null instead of failing.
				_attributes.put("class", XHelper.NonSerializableObject.class.getName());
				HANDLER_NON_SERIALIZABLE_OBJECT
						.write(writer, name, new XHelper.NonSerializableObject(TextUtil.getExceptionStackTrace((Throwable)value)),
								_attributes);
			} else {
				// Any other value is written as its toString plus an ObjectTrace dump, marked as
				// NonSerializableObject so reading skips it.
				log.warn(String.format("failed serializing value %s", value));
				StringBuilder sb = new StringBuilder(value.toString() + "\n");
				// The trace is added only when ObjectTrace succeeds. Otherwise the text holds just
				// toString.
				try {
					ObjectTrace.trace(sb, value);
				} catch (IOException ioe) {
					// the trace is best effort only
				}
				Map<String, String> _attributes = new HashMap<>();
				if (attributes != null) {
					_attributes.putAll(attributes);
				}
				_attributes.put("class", XHelper.NonSerializableObject.class.getName());
				HANDLER_NON_SERIALIZABLE_OBJECT.write(writer, name,
						new XHelper.NonSerializableObject(sb.toString()), _attributes);
			}
		} finally {
			if (hasWatcher) {
				((XMLObjectWatcher) writer).endObject(id);
			}
		}
	}

	/**
	 * Writes "true" or "false", the only texts the defaulting readBoolean recognizes.
	 */
	public static void writeBoolean(final XMLStreamWriter writer, final String name, final boolean value)
			throws XMLStreamException {
		writer.writeStartElement(name);
		writer.writeCharacters(value ? "true" : "false");
		writer.writeEndElement();
	}

	public static void writeBoolean(final XMLStreamWriter writer, final String name, final Boolean value)
			throws Exception {
		HANDLER_BOOLEAN.write(writer, name, value, null);
	}

	public static void writeDouble(final XMLStreamWriter writer, final String name, final double value)
			throws XMLStreamException {
		writer.writeStartElement(name);
		writer.writeCharacters(Double.toString(value));
		writer.writeEndElement();
	}

	public static void writeDouble(final XMLStreamWriter writer, final String name, final Double value) throws Exception {
		HANDLER_DOUBLE.write(writer, name, value, null);
	}

	public static Double readDouble(final XMLStreamReader reader) throws Exception {
		return HANDLER_DOUBLE.read(reader);
	}

	/**
	 * Blank text returns def. Otherwise the untrimmed text is parsed, and invalid text throws
	 * NumberFormatException.
	 */
	public static double readDouble(final XMLStreamReader reader, final double def) throws Exception {
		String value = reader.getElementText();
		if (TextUtil.isBlank(value)) {
			return def;
		}
		return Double.parseDouble(value);
	}

	public static void writeLocalizationString(final XMLStreamWriter writer, final String name, final L10nString value)
			throws Exception {
		HANDLER_LOCALIZATION_STRING.write(writer, name, value, null);
	}

	public static void writeLocale(final XMLStreamWriter writer, final String name, final Locale value)
			throws Exception {
		HANDLER_LOCALE.write(writer, name, value, null);
	}

	public static void writeByte(final XMLStreamWriter writer, final String name, final byte value) throws Exception {
		writer.writeStartElement(name);
		writer.writeCharacters(Byte.toString(value));
		writer.writeEndElement();
	}

	public static void writeByte(final XMLStreamWriter writer, final String name, final Byte value) throws Exception {
		if (value == null) {
			return;
		}
		writer.writeStartElement(name);
		writer.writeCharacters(Byte.toString(value.byteValue()));
		writer.writeEndElement();
	}

	public static void writeJodaLocalDateTime(final XMLStreamWriter writer, final String name, final LocalDateTime value) throws Exception {
		HANDLER_JODA_LOCAL_DATETIME.write(writer, name, value, null);
	}

	public static void writeJodaLocalDate(final XMLStreamWriter writer, final String name, final LocalDate value)
			throws Exception {
		HANDLER_JODA_LOCAL_DATE.write(writer, name, value, null);
	}

	public static void writeJavaLocalDateTime(final XMLStreamWriter writer, final String name, final java.time.LocalDateTime value) throws Exception {
		HANDLER_JAVA_LOCAL_DATETIME.write(writer, name, value, null);
	}

	public static void writeJavaLocalDate(final XMLStreamWriter writer, final String name, final java.time.LocalDate value)
			throws Exception {
		HANDLER_JAVA_LOCAL_DATE.write(writer, name, value, null);
	}

	public static void writeURL(final XMLStreamWriter writer, final String name, final URL value) throws Exception {
		HANDLER_URL.write(writer, name, value, null);
	}

	public static void writeJodaLocalTime(final XMLStreamWriter writer, final String name, final LocalTime value)
			throws Exception {
		HANDLER_JODA_LOCAL_TIME.write(writer, name, value, null);
	}

	public static void writeJavaLocalTime(final XMLStreamWriter writer, final String name, final java.time.LocalTime value)
			throws Exception {
		HANDLER_JAVA_LOCAL_TIME.write(writer, name, value, null);
	}

	/**
	 * Writes the character as CDATA, the same form HANDLER_CHAR reads back.
	 */
	public static void writeChar(final XMLStreamWriter writer, final String name, final char value) throws Exception {
		writer.writeStartElement(name);
		writer.writeCData(Character.toString(value));
		writer.writeEndElement();
	}

	public static void writeChar(final XMLStreamWriter writer, final String name, final Character value) throws Exception {
		HANDLER_CHAR.write(writer, name, value, null);
	}

	public static void writeFloat(final XMLStreamWriter writer, final String name, final float value) throws Exception {
		writer.writeStartElement(name);
		writer.writeCharacters(Float.toString(value));
		writer.writeEndElement();
	}

	public static void writeFloat(final XMLStreamWriter writer, final String name, final Float value) throws Exception {
		HANDLER_FLOAT.write(writer, name, value, null);
	}

	public static void writeBigInteger(final XMLStreamWriter writer, final String name, final BigInteger value)
			throws Exception {
		HANDLER_BIG_INTEGER.write(writer, name, value, null);
	}

	public static void writeURI(final XMLStreamWriter writer, final String name, final URI value)
			throws Exception {
		HANDLER_URI.write(writer, name, value, null);
	}

	public static void writeUUID(final XMLStreamWriter writer, final String name, final UUID value)
			throws Exception {
		HANDLER_UUID.write(writer, name, value, null);
	}

	public static void writeJodaDateTime(final XMLStreamWriter writer, final String name, final DateTime value) throws Exception {
		HANDLER_JODA_DATETIME.write(writer, name, value, null);
	}

	public static void writeJavaOffsetDateTime(final XMLStreamWriter writer, final String name, final OffsetDateTime value) throws Exception {
		HANDLER_JAVA_OFFSET_DATETIME.write(writer, name, value, null);
	}

	public static void writeJavaInstant(final XMLStreamWriter writer, final String name, final Instant value) throws Exception {
		HANDLER_JAVA_INSTANT.write(writer, name, value, null);
	}

	public static void writeJavaDayOfWeek(final XMLStreamWriter writer, final String name, final DayOfWeek value) throws Exception {
		HANDLER_JAVA_DAY_OF_WEEK.write(writer, name, value, null);
	}


	/**
	 * Writes through writeObject, so the element carries the collection's class and one "item"
	 * child per non-null element.
	 */
	public static <E> void writeCollection(final XMLStreamWriter writer, final String name, final Collection<E> collection) throws Exception {
		writeObject(writer, name, collection);
	}


	@SuppressWarnings("unchecked")
	public static <E> Collection<E> readCollection(final XMLStreamReader reader) throws Exception {
		Collection<E> result = (Collection<E>) readObject(reader);
		// Never returns null. A collection that cannot be read, or a missing class, becomes an
		// immutable empty list.
		return result != null ? result : Collections.<E>emptyList();
	}

	/**
	 * Copies a DOM element and its subtree into the stream writer, keeping tag names and
	 * attributes as they are.
	 */
	public static void writeDomElement(final XMLStreamWriter writer, final Element elm) throws Exception {
		writer.writeStartElement(elm.getTagName());
		for (Map.Entry<String, String> attr : XmlUtil.getAttributes(elm).entrySet()) {
			writer.writeAttribute(attr.getKey(), attr.getValue());
		}
		// If XmlUtil.getValue gives non-blank text, only that text is written and the child
		// elements are not visited. Otherwise the children are copied recursively.
		String val = XmlUtil.getValue(elm);
		if (!StringUtils.isBlank(val)) {
			writer.writeCharacters(val);
		} else {
			for (Element child : XmlUtil.getChildren(elm)) {
				writeDomElement(writer, child);
			}
		}
		writer.writeEndElement();

	}

}
