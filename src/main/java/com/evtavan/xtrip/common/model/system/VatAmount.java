/*
 * Holds an amount with VAT as up to three stored values: the net value, the gross total and the
 * VAT rate in percent, any of which may be null. Each setter replaces all three fields, and the
 * getters derive a missing one from the other two: total from value and rate, value from total and
 * rate, rate from value and total, VAT amount from whichever pair is present. XML reading and
 * writing, equals, hashCode and clone work on the stored fields only, so two amounts with the same
 * derived totals but different stored fields are not equal.
 */
package com.evtavan.xtrip.common.model.system;

import com.evtavan.xtrip.common.util.MiscUtil;
import com.evtavan.xtrip.common.util.XCloneable;
import com.evtavan.xtrip.common.util.XSSerializable;
import com.evtavan.xtrip.common.util.XSerializable;
import com.evtavan.xtrip.common.xml.XHelper;
import com.evtavan.xtrip.common.xml.XSHelper;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;

public class VatAmount implements XSerializable, XSSerializable, Serializable, XCloneable {
	private static final long serialVersionUID = -275117899440911791L;
	/**
	 * A rate in percent, as the getters divide it by 100, so 20.0 means 20%.
	 */
	private Double vat;
	private BigDecimal value;
	private BigDecimal total;

	public static VatAmount of(BigDecimal total, double rate) {
		VatAmount amount = new VatAmount();
		amount.setTotalVat(total, rate);
		return amount;
	}

	public static VatAmount of(BigDecimal total, BigDecimal vat) {
		VatAmount amount = new VatAmount();
		amount.setTotalVatAmount(total, vat);
		return amount;
	}

	public static VatAmount of(BigDecimal total, BigDecimal vat, double rate) {
		VatAmount amount = new VatAmount();
		amount.setTotalVatAmount(total, vat, rate);
		return amount;
	}

	public static VatAmount of(BigDecimal total) {
		VatAmount amount = new VatAmount();
		amount.setTotalNoVat(total);
		return amount;
	}

	/**
	 * With a zero total and a rate of 0, getValue gives 0.00 and getVatAmount gives 0.00.
	 */
	public static VatAmount newZeroVatAmount() {
		VatAmount result = new VatAmount();
		result.setTotalVat(BigDecimal.ZERO, 0.);
		return result;
	}

	/**
	 * Устанавливает сумму с НДС и без НДС.
	 */
	public void setValueTotal(BigDecimal val, BigDecimal tot) {
		value = val != null ? val : BigDecimal.ZERO;
		total = tot != null ? tot : BigDecimal.ZERO;
		vat = null;
	}

	/**
	 * Устанавливает сумму без НДС и ставку НДС, сумма с НДС вычисляется.
	 */
	public void setValueVat(BigDecimal val, double vatValue) {
		value = val != null ? val : BigDecimal.ZERO;
		vat = vatValue;
		total = null;
	}

	/**
	 * Устанавливает сумму без НДС и сумму НДС и вычисляет сумму с НДС.
	 */
	public void setValueVatAmount(BigDecimal val, BigDecimal vatAmount) {
		value = val != null ? val : BigDecimal.ZERO;
		// A null VAT amount means no VAT, so the total equals the net value.
		if (vatAmount == null) {
			total = value;
		} else {
			total = value.add(vatAmount);
		}
		vat = null;
	}

	/**
	 * Устанавливает сумму с НДС и ставку НДС, сумма без НДС вычисляется.
	 */
	public void setTotalVat(BigDecimal tot, double vatValue) {
		total = tot != null ? tot : BigDecimal.ZERO;
		vat = vatValue;
		value = null;
	}

	/**
	 * Устанавливает сумму с НДС и сумму НДС и вычисляет сумму без НДС.
	 */
	public void setTotalVatAmount(BigDecimal tot, BigDecimal vatAmount) {
		total = tot != null ? tot : BigDecimal.ZERO;
		if (vatAmount == null) {
			value = total;
		} else {
			// Example: total 120 and VAT amount 20 give a net value of 100.
			value = total.subtract(vatAmount);
		}
		vat = null;
	}

	/**
	 * Unlike the two-argument form, this keeps the rate as well, so all three fields are stored
	 * and getVat returns the given rate even if it does not match total and value.
	 */
	public void setTotalVatAmount(BigDecimal tot, BigDecimal vatAmount, double vatValue) {
		total = tot != null ? tot : BigDecimal.ZERO;
		if (vatAmount == null)
			value = total;
		else
			value = total.subtract(vatAmount);
		vat = vatValue;
	}

	public void setTotalNoVat(BigDecimal tot) {
		total = tot != null ? tot : BigDecimal.ZERO;
		value = null;
		vat = null;
	}

	/**
	 * Does nothing when other is null or MiscUtil.isZero reports its total as zero. A missing
	 * value counts as zero and a missing total falls back to the value; the sums are stored
	 * through setValueTotal, which drops the rate. Example: 100 net at 20% (total 120.00) plus an
	 * amount set only to a total of 50 (its getValue returns 50) gives value 150 and total 170.
	 */
	public void add(VatAmount other) {
		if ((other == null) || MiscUtil.isZero(other.getTotal(), false))
			return;
		BigDecimal v1 = getValue();
		v1 = v1 == null ? BigDecimal.ZERO : v1;
		BigDecimal t1 = getTotal();
		t1 = t1 == null ? v1 : t1;
		BigDecimal v2 = other.getValue();
		v2 = v2 == null ? BigDecimal.ZERO : v2;
		BigDecimal t2 = other.getTotal();
		t2 = t2 == null ? v2 : t2;
		setValueTotal(v1.add(v2), t1.add(t2));
	}

	public Double getVat() {
		if (vat != null) {
			return vat;
		}
		if (value == null || total == null) {
			return null;
		}
		// A zero value returns null to avoid dividing by zero. Example: total 120 and value 100
		// give 1.2000, minus 1 is 0.2000, times 100 is 20.0; the ratio is rounded to 4 places, so
		// the rate is exact only to 0.01 percent.
		return BigDecimal.ZERO.compareTo(value) == 0 ? null
				: BigDecimal.valueOf(100).multiply(total.divide(value, 4, RoundingMode.HALF_UP).subtract(BigDecimal.ONE))
						.doubleValue();
	}

	public BigDecimal getTotal() {
		if (total != null) {
			return total;
		}
		if (value == null || vat == null) {
			return null;
		}
		// Example: value 100 and rate 20 give 100 × 1.2 = 120.0, rounded to 120.00.
		return roundToCents(value.multiply(BigDecimal.valueOf(1 + vat / 100.0)));
	}

	/**
	 * Возвращает сумму без НДС
	 */
	public BigDecimal getValue() {
		if (value != null)
			return value;
		if (vat == null)
			return total;
		if (total != null) {
			// Example: total 120 and rate 20 give 120 / 1.2 = 100.00, rounded HALF_UP to 2 places.
			return total.divide(BigDecimal.valueOf(1 + vat / 100.0), 2, RoundingMode.HALF_UP);
		}
		return null;
	}

	/**
	 * Возвращает сумму НДС
	 */
	public BigDecimal getVatAmount() {
		if (value != null && total != null) {
			return total.subtract(value);
		} else if (total != null && vat != null) {
			// The factor is computed in double: for rate 20, 1 - 1/1.2 is about 0.1666…, so 120
			// times it comes out near 19.99999…, which roundToCents turns into 20.00.
			return roundToCents(total.multiply(BigDecimal.valueOf(1 - 1 / (1 + vat / 100))));
		} else if (value != null && vat != null) {
			// Unlike the other derived branches, this product is not rounded to cents, so its
			// scale follows the multiplication.
			return value.multiply(BigDecimal.valueOf(vat / 100));
		} else {
			return null;
		}
	}

	private static BigDecimal roundToCents(final BigDecimal value) {
		if (value == null)
			return null;
		// Rounding to 5 places first absorbs tiny double errors such as 19.9999999999 becoming
		// 20.00000 before the final rounding to 2 places.
		return value.setScale(5, RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP);
	}

	@Override
	public void fromXML(Element elm) throws Exception {
		vat = XHelper.readDouble(elm, "vat");
		value = XHelper.readBigDecimal(elm, "value");
		total = XHelper.readBigDecimal(elm, "total");
	}

	@Override
	public void fromXML(XMLStreamReader reader) throws Exception {
		// Reads child elements until the closing tag of the enclosing element; any child other
		// than vat, value or total is skipped.
		while (reader.nextTag() != XMLStreamConstants.END_ELEMENT) {
			String tag = reader.getName().getLocalPart();
			if ("vat".equals(tag)) {
				vat = XSHelper.readDouble(reader);
			} else if ("value".equals(tag)) {
				value = XSHelper.readBigDecimal(reader);
			} else if ("total".equals(tag)) {
				total = XSHelper.readBigDecimal(reader);
			} else {
				XSHelper.skipElement(reader);
			}
		}
	}

	@Override
	public void toXML(Element elm) throws Exception {
		XHelper.writeDouble(elm, "vat", vat);
		XHelper.writeBigDecimal(elm, "value", value);
		XHelper.writeBigDecimal(elm, "total", total);
	}

	@Override
	public void toXML(XMLStreamWriter writer) throws Exception {
		XSHelper.writeDouble(writer, "vat", vat);
		XSHelper.writeBigDecimal(writer, "value", value);
		XSHelper.writeBigDecimal(writer, "total", total);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((total == null) ? 0 : total.hashCode());
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		result = prime * result + ((vat == null) ? 0 : vat.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		VatAmount other = (VatAmount) obj;
		if (total == null) {
			if (other.total != null)
				return false;
		} else if (!MiscUtil.equals(total, other.total))
			return false;
		if (value == null) {
			if (other.value != null)
				return false;
		} else if (!MiscUtil.equals(value, other.value))
			return false;
		if (vat == null) {
			if (other.vat != null)
				return false;
		} else if (!vat.equals(other.vat))
			return false;
		return true;
	}

	@Override
	public VatAmount clone(boolean newUids, Map<String, String> uids) {
		VatAmount clone = new VatAmount();
		// BigDecimal and Double are immutable, so sharing the same instances with the clone is
		// enough.
		clone.total = total;
		clone.value = value;
		clone.vat = vat;
		return clone;
	}

}
