/*
 * Reads and writes lists of dated values (HistoricalValue) in DOM XML and picks the value in
 * effect at a given date. Each typed read or write method supplies a small callback that converts
 * one value element. The shared readHistoricalObject and writeHistoricalObject handle the layout:
 * a container at path holding "item" children, each with a uid attribute, a "value" child and a
 * "date". Reading also accepts a container without items and treats its content as a single value.
 * getValue and setValue locate the entry for a date through getHistoricalValue.
 */
package com.evtavan.xtrip.common.model;

import com.evtavan.xtrip.common.l10n.model.L10nString;
import com.evtavan.xtrip.common.util.MiscUtil;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.util.XSerializable;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

public final class HistoricalValueHelper {

	/**
	 * SimpleDateFormat is not thread-safe, so each thread gets its own instance; Date reading and
	 * writing share this pattern so written values parse back.
	 */
	private static final ThreadLocal<DateFormat> DATETIME_FORMAT = ThreadLocal.withInitial(() ->new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT));

	static public void readHistoricalString(Element elm, String path, List<HistoricalValue<String>> values) {
		readHistoricalObject(elm, path, values, new ReadCallback<String>() {
			@Override
			public String getValue(Element element) {
				return XmlUtil.getValue(element);
			}
		});
	}

	static public void readHistoricalBoolean(Element elm, String path, List<HistoricalValue<Boolean>> values) {
		readHistoricalObject(elm, path, values, new ReadCallback<Boolean>() {
			@Override
			public Boolean getValue(Element element) {
				// Boolean.valueOf gives true only for "true" in any case; other text, empty text
				// or null gives false, never null.
				return Boolean.valueOf(XmlUtil.getValue(element));
			}
		});
	}

	static public void readHistoricalDouble(Element elm, String path, List<HistoricalValue<Double>> values) {
		readHistoricalObject(elm, path, values, new ReadCallback<Double>() {

			@Override
			public Double getValue(Element element) {
				String value = XmlUtil.getValue(element);
				// Blank text gives null rather than a NumberFormatException; non-numeric text
				// still throws.
				if (TextUtil.nonBlank(value))
					return Double.valueOf(value);
				return null;
			}
		});
	}

	static public void readHistoricalBigDecimal(Element elm, String path, List<HistoricalValue<BigDecimal>> values) {
		readHistoricalObject(elm, path, values, new ReadCallback<BigDecimal>() {
			@Override
			public BigDecimal getValue(Element element) {
				String value = XmlUtil.getValue(element);
				if (TextUtil.nonBlank(value))
					return new BigDecimal(value);
				return null;
			}
		});
	}

	static public void readHistoricalDate(Element elm, String path, List<HistoricalValue<Date>> values) {
		readHistoricalObject(elm, path, values, element -> {
			String value = XmlUtil.getValue(element);
			// Text that does not match the shared pattern is logged as a warning, and the value
			// becomes null.
			if (TextUtil.nonBlank(value)) {
				try {
					return DATETIME_FORMAT.get().parse(value);
				} catch (Exception e) {
					LoggerFactory.getLogger(HistoricalValueHelper.class).warn(String.format("failed deserializing value %s", value));
				}
			}
			return null;
		});
	}

	@SuppressWarnings("unchecked")
	static public <T extends XSerializable> void readHistoricalProperty(Element elm, String path, List<HistoricalValue<T>> values) {
		readHistoricalObject(elm, path, values, new ReadCallback<T>() {
			@Override
			public T getValue(Element element) {
				return (T) XHelper.readObject(element, ".");
			}
		});
	}

	static public <T extends XSerializable> void readHistoricalDictProperty(Element elm, String path, List<HistoricalValue<T>> values,
			DictionaryReferenceCreator<T> dictCreator) {
		readHistoricalObject(elm, path, values, new ReadCallback<T>() {
			@Override
			public T getValue(Element element) {
				String dictCode = "";
				String dictCaption = "";
				//если запрашиваемый path является тегом читаемого элемента, читаем его напрямую; если нет, читаем атрибуты текущего элемента
				if (TextUtil.isSame(element.getTagName(), path)) {
					// Reached when the container itself was passed in and its tag equals path;
					// code and caption are then read from elm through path, the caption via the
					// "@caption" suffix.
					dictCode = XmlUtil.getValue(elm, path);
					dictCaption = XmlUtil.getValue(elm, path + "@caption");
				} else {
					// For item entries, code and caption come from the attributes that
					// writeHistoricalDictProperty sets on the value element.
					dictCode = (String) XmlUtil.getAttributes(element).get("code");
					dictCaption = (String) XmlUtil.getAttributes(element).get("caption");
				}
				T dictRef = dictCreator.createDictElement(dictCode, dictCaption);
				return dictRef;
			}
		});
	}

	static public void readHistoricalLocalizableProperty(Element elm, String path, List<HistoricalValue<L10nString>> values) {
		readHistoricalObject(elm, path, values, new ReadCallback<L10nString>() {
			@Override
			public L10nString getValue(Element element) {
				L10nString value;
				//если запрашиваемый path является тегом читаемого элемента, читаем его напрямую; если нет, читаем весь текущий элемент
				if (TextUtil.isSame(element.getTagName(), path)) {
					value = XHelper.readLocalizationString(elm, path);
				} else {
					value = XHelper.readLocalizationString(element, ".");
				}
				return value;
			}
		});
	}

	static public void writeHistoricalString(Element elm, String path, List<HistoricalValue<String>> values,
			final boolean asCdata) {
		writeHistoricalObject(elm, path, values, new WriteCallback<String>() {
			@Override
			public void setValue(Element element, String value) {
				XmlUtil.setValue(element, value, asCdata);
			}
		});

	}

	static public void writeHistoricalBoolean(Element elm, String path, List<HistoricalValue<Boolean>> values,
			final boolean asCdata) {
		writeHistoricalObject(elm, path, values, new WriteCallback<Boolean>() {
			@Override
			public void setValue(Element element, Boolean value) {
				XmlUtil.setValue(element, String.valueOf(value), asCdata);
			}
		});
	}

	static public void writeHistoricalDouble(Element elm, String path, List<HistoricalValue<Double>> values,
			final boolean asCdata) {
		writeHistoricalObject(elm, path, values, new WriteCallback<Double>() {
			@Override
			public void setValue(Element element, Double value) {
				XmlUtil.setValue(element, String.valueOf(value), asCdata);
			}
		});
	}

	static public void writeHistoricalBigDecimal(Element elm, String path, List<HistoricalValue<BigDecimal>> values,
			final boolean asCdata) {
		writeHistoricalObject(elm, path, values, new WriteCallback<BigDecimal>() {
			@Override
			public void setValue(Element element, BigDecimal value) {
				// BigDecimal's string form may use exponent notation such as "1E+3", which new
				// BigDecimal in readHistoricalBigDecimal parses back.
				XmlUtil.setValue(element, String.valueOf(value), asCdata);
			}
		});
	}

	static public void writeHistoricalDate(Element elm, String path, List<HistoricalValue<Date>> values) {
		writeHistoricalObject(elm, path, values, (element, value) -> {
			if (value != null) {
				// Uses the same pattern that readHistoricalDate parses, so the value keeps its
				// milliseconds.
				XmlUtil.setValue(element, DATETIME_FORMAT.get().format(value));
			}
		});
	}

	static public <T extends XSerializable> void writeHistoricalProperty(Element elm, String path, List<HistoricalValue<T>> values) {
		writeHistoricalObject(elm, path, values, new WriteCallback<T>() {
			@Override
			public void setValue(Element element, T value) {
				try {
					// A failing toXML is only logged; the class attribute is still set with the
					// value's runtime class name.
					value.toXML(element);
				} catch (Exception e) {
					LoggerFactory.getLogger(getClass()).warn(String.format("failed serializing value %s", value));
				}
				element.setAttribute("class", value.getClass().getName());
			}
		});
	}

	static public <T extends XSerializable> void writeHistoricalDictProperty(Element elm, String path, List<HistoricalValue<T>> values,
			DictionaryReferenceGetter dictProvider) {
		writeHistoricalObject(elm, path, values, new WriteCallback<T>() {
			@SuppressWarnings("unchecked")
			@Override
			public void setValue(Element element, T value) {
				try {
					if (value != null) {
						element.setAttribute("class", value.getClass().getName());
						element.setAttribute("code", dictProvider.getCode(value));
						if (!TextUtil.isBlank(dictProvider.getCaption(value)))
							element.setAttribute("caption", dictProvider.getCaption(value));
					}
				} catch (Exception e) {
					LoggerFactory.getLogger(getClass()).warn(String.format("failed serializing value %s", value));
				}
			}
		});
	}

	static public void writeHistoricalLocalizableProperty(Element elm, String path, List<HistoricalValue<L10nString>> values) {
		writeHistoricalObject(elm, path, values, new WriteCallback<L10nString>() {
			@Override
			public void setValue(Element element, L10nString value) {
				try {
					if (value != null) {
						element.setTextContent(value.getStringValue());
					}
				} catch (Exception e) {
					LoggerFactory.getLogger(getClass()).warn(String.format("failed serializing value %s", value));
				}
			}
		});
	}

	static public <T> T getValue(List<HistoricalValue<T>> values) {
		// Defaults to the current time and a non-strict lookup.
		return getValue(values, new Date());
	}

	static public <T> T getValue(List<HistoricalValue<T>> values, Date date) {
		return getValue(values, date, false);
	}

	static public <T> T getValue(List<HistoricalValue<T>> values, Date date, boolean strict) {
		if (values.isEmpty())
			return null;
		HistoricalValue<T> value = getHistoricalValue(values, date, strict);
		return value != null ? value.getValue() : null;
	}

	static public <T> void setValue(List<HistoricalValue<T>> values, T value) {
		setValue(values, value, new Date());
	}

	static public <T> void setValue(List<HistoricalValue<T>> values, T value, Date date) {
		if (values == null)
			return;
		// An empty history gets no entry for a null value, but a non-empty one does record null.
		if (values.size() == 0 && value == null)
			return;
		// Updates in place rather than appending. With entries dated days 5 and 10 and date day
		// 15, the day 10 entry takes the new value and moves to day 15, so its old value is lost.
		// A new entry is added only when there is no dated entry or date is null.
		HistoricalValue<T> result = getHistoricalValue(values, date);
		if (result == null) {
			result = new HistoricalValue<T>();
			values.add(result);
		}
		result.setValue(value);
		result.setDate(date);
	}

	static public <T> HistoricalValue<T> getHistoricalValue(List<HistoricalValue<T>> values) {
		return getHistoricalValue(values, new Date());
	}

	static public <T> HistoricalValue<T> getHistoricalValue(List<HistoricalValue<T>> values, Date date) {
		return getHistoricalValue(values, date, false);
	}

	static public <T> HistoricalValue<T> getHistoricalValue(List<HistoricalValue<T>> values, Date date, boolean strict) {
		// A null date matches nothing.
		if (values.isEmpty() || date == null)
			return null;
		if (strict) {
			// Strict mode keeps only entries dated strictly before date, and the latest of them
			// wins. For days 5, 10 and 20 and date day 10 the result is day 5; if none precede
			// date, the result is null.
			return values.stream()
					.filter(v -> v.getDate() != null && v.getDate().before(date))
					.max((o1, o2) -> MiscUtil.compare(o1.getDate(), o2.getDate())).orElse(null);
		}
		// The first dated entry in list order is the starting candidate, whatever its date; an entry
		// dated before date replaces a candidate that is not. For
		// entries dated days 5, 10, 20 and date day 15, the result is day 10. A list holding only
		// day 20 still yields day 20.
		HistoricalValue<T> result = null;
		for (HistoricalValue<T> value : values) {
			if (value.getDate() != null)
				if (result == null || value.getDate().before(date)
						&& (value.getDate().after(result.getDate()) || !result.getDate().before(date))) {
					result = value;
				}
		}
		return result;
	}

	private static <T> void readHistoricalObject(Element elm, String path, List<HistoricalValue<T>> values,
			ReadCallback<T> callback) {
		// Cleared first so the list holds only what the XML contains; a null elm or missing path
		// leaves it empty.
		values.clear();
		if (elm == null)
			return;
		Element item = XmlUtil.getElement(elm, path);
		if (item == null)
			return;
		Element[] elements = XmlUtil.getElements(item, "item");
		// Plain form without item children: the container's own content becomes one value stamped
		// with the current time and no uid set, dropped if the callback returns null.
		if (elements.length == 0) {
			T value = callback.getValue(item);
			if (value != null) {
				HistoricalValue<T> historicalValue = new HistoricalValue<T>();
				historicalValue.setValue(value);
				historicalValue.setDate(new Date());
				values.add(historicalValue);
			}
		} else {
			// Item form: each item yields an entry with its uid attribute, converted value child
			// and date; here, null values are kept.
			for (Element element : elements) {
				HistoricalValue<T> historicalValue = new HistoricalValue<T>();
				historicalValue.setUid(element.getAttribute("uid"));
				historicalValue.setValue(callback.getValue(XmlUtil.getElement(element, "value")));
				historicalValue.setDate(XHelper.readDate(element, "date"));
				values.add(historicalValue);
			}
		}
	}

	private static <T> void writeHistoricalObject(Element elm, String path, List<HistoricalValue<T>> values,
			WriteCallback<T> callback) {
		// An empty list writes no container, which readHistoricalObject turns back into an empty
		// list.
		if (values.isEmpty())
			return;
		Element element = XmlUtil.addElement(elm, path);
		for (HistoricalValue<T> value : values) {
			// Entries with null values are left out, so the callbacks are only ever called with a
			// non-null value.
			if (value.getValue() != null) {
				Element item = XmlUtil.addElement(element, "item");
				item.setAttribute("uid", value.getUid());
				callback.setValue(XmlUtil.addElement(item, "value"), value.getValue());
				XHelper.writeDate(item, "date", value.getDate());
			}
		}
	}

	/**
	 * May return null; the plain form of readHistoricalObject then adds no entry.
	 */
	public interface ReadCallback<T> {
		T getValue(Element element);
	}

	public interface WriteCallback<T> {
		void setValue(Element element, T value);
	}

	public interface DictionaryReferenceCreator<T extends XSerializable> {
		T createDictElement(String code, String caption);
	}

	public interface DictionaryReferenceGetter<T> {
		String getCode(T t);

		String getCaption(T t);

	}
}
