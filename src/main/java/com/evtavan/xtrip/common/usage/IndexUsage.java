/*
 * Holds one record of how an index field was used: which index and field, whether it was sorted,
 * retrieved or filtered, and the source and report the use came from. Values move in and out along
 * two XML paths, fromXML/toXML on DOM elements and readXMLElement/writeXMLElements on StAX
 * streams, and between instances through copyFrom. All of these paths handle the same eight fields
 * under the same element names. A new field must therefore be added to each of them, or it is lost
 * on a round trip.
 */
package com.evtavan.xtrip.common.usage;

import com.evtavan.xtrip.common.model.BaseAsset;
import com.evtavan.xtrip.common.xml.XHelper;
import com.evtavan.xtrip.common.xml.XSHelper;

import java.util.Map;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;

public class IndexUsage extends BaseAsset {
	
	private static final long serialVersionUID = 1117817871196952150L;
	
	private String reportId;
	private String reportDescriptionUid;
	private String indexId;
	private String fieldId;
	private boolean sorted;
	private boolean retrieved;
	private boolean filtered;
	private IndexUsageSource source;

	/**
	 * Each constant has the same name as one of the XML elements read and written below, one per
	 * persisted field.
	 */
	public enum Property {
		source,
		reportId,
		reportDescriptionUid,
		indexId,
		fieldId,
		sorted,
		retrieved,
		filtered		
	}

	public IndexUsage() {
	}

	public IndexUsage(String uid) {
		super(uid);
	}
	
	
	public String getReportId() {
		return reportId;
	}


	public void setReportId(String reportId) {
		this.reportId = reportId;
	}


	public String getReportDescriptionUid() {
		return reportDescriptionUid;
	}


	public void setReportDescriptionUid(String reportDescriptionUid) {
		this.reportDescriptionUid = reportDescriptionUid;
	}


	public String getIndexId() {
		return indexId;
	}


	public void setIndexId(String indexId) {
		this.indexId = indexId;
	}


	public String getFieldId() {
		return fieldId;
	}


	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}


	public boolean isSorted() {
		return sorted;
	}


	public void setSorted(boolean sorted) {
		this.sorted = sorted;
	}


	public boolean isRetrieved() {
		return retrieved;
	}


	public void setRetrieved(boolean retrieved) {
		this.retrieved = retrieved;
	}


	public boolean isFiltered() {
		return filtered;
	}


	public void setFiltered(boolean filtered) {
		this.filtered = filtered;
	}


	public IndexUsageSource getSource() {
		return source;
	}


	public void setSource(IndexUsageSource source) {
		this.source = source;
	}


	/**
	 * Reads the superclass fields first, then each usage field from the element with the same name
	 * that toXML writes.
	 */
	@Override
	public void fromXML(Element elm) throws Exception {
		super.fromXML(elm);
		source = XHelper.readEnum(elm, "source", IndexUsageSource.class);
		reportId = XHelper.readString(elm, "reportId");
		reportDescriptionUid = XHelper.readString(elm, "reportDescriptionUid");
		indexId = XHelper.readString(elm, "indexId");
		fieldId = XHelper.readString(elm, "fieldId");
		filtered = XHelper.readBoolean(elm, "filtered", false);
		sorted = XHelper.readBoolean(elm, "sorted", false);
		retrieved = XHelper.readBoolean(elm, "retrieved", false);
	}

	/**
	 * Writes the superclass fields first, then the eight usage fields in the same order that
	 * fromXML reads them.
	 */
	@Override
	public void toXML(Element elm) throws Exception {
		super.toXML(elm);
		XHelper.writeEnum(elm, "source", source);
		XHelper.writeString(elm, "reportId", reportId);
		XHelper.writeString(elm, "reportDescriptionUid", reportDescriptionUid);
		XHelper.writeString(elm, "indexId", indexId);
		XHelper.writeString(elm, "fieldId", fieldId);
		XHelper.writeBoolean(elm, "filtered", filtered);
		XHelper.writeBoolean(elm, "sorted", sorted);
		XHelper.writeBoolean(elm, "retrieved", retrieved);
	}

	/**
	 * Handles one element of a streamed read. The tag's local name, without any namespace prefix,
	 * picks the field, and true reports that the element was consumed. Any other name returns
	 * false and leaves the reader where it was, so the caller can handle that element.
	 */
	@Override
	protected boolean readXMLElement(XMLStreamReader r) throws Exception {
		String tagName = r.getName().getLocalPart();
		if ("source".equals(tagName)) {
			source = XSHelper.readEnum(r, IndexUsageSource.class);
			return true;
		}
		if ("reportId".equals(tagName)) {
			reportId = XSHelper.readString(r);
			return true;
		}
		if ("reportDescriptionUid".equals(tagName)) {
			reportDescriptionUid = XSHelper.readString(r);
			return true;
		}
		if ("indexId".equals(tagName)) {
			indexId = XSHelper.readString(r);
			return true;
		}
		if ("fieldId".equals(tagName)) {
			fieldId = XSHelper.readString(r);
			return true;
		}
		if ("filtered".equals(tagName)) {
			filtered = XSHelper.readBoolean(r, false);
			return true;
		}
		if ("sorted".equals(tagName)) {
			sorted = XSHelper.readBoolean(r, false);
			return true;
		}
		if ("retrieved".equals(tagName)) {
			retrieved = XSHelper.readBoolean(r, false);
			return true;
		}
		return false;
	}

	/**
	 * Emits the same element names, in the same order, as toXML, so a stream written here holds
	 * the same usage fields that the DOM path writes.
	 */
	@Override
	protected void writeXMLElements(XMLStreamWriter w) throws Exception {
		XSHelper.writeEnum(w, "source", source);
		XSHelper.writeString(w, "reportId", reportId);
		XSHelper.writeString(w, "reportDescriptionUid", reportDescriptionUid);
		XSHelper.writeString(w, "indexId", indexId);
		XSHelper.writeString(w, "fieldId", fieldId);
		XSHelper.writeBoolean(w, "filtered", filtered);
		XSHelper.writeBoolean(w, "sorted", sorted);
		XSHelper.writeBoolean(w, "retrieved", retrieved);
	}

	/**
	 * Casts sourceAsset to IndexUsage, so passing any other BaseAsset throws ClassCastException.
	 * Strings and the enum are shared rather than duplicated, which is harmless because they
	 * cannot be changed.
	 */
	@Override
	protected void copyFrom(BaseAsset sourceAsset, boolean newUids, Map<String, String> uids) throws Exception {
		IndexUsage sa = (IndexUsage) sourceAsset;
		source = sa.source;
		reportId = sa.reportId;
		reportDescriptionUid = sa.reportDescriptionUid;
		indexId = sa.indexId;
		fieldId = sa.fieldId;
		sorted = sa.sorted;
		retrieved = sa.retrieved;
		filtered = sa.filtered;
	}

}
