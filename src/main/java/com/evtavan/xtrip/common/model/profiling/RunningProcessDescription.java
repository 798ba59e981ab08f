/*
 * An entity describing one running task: its name, a progress value held as a byte, a start date
 * and a server id, on top of what BaseEntity carries. The four values are written and read both
 * through DOM elements (toXML/fromXML) and through StAX streams (writeXMLElements/readXMLElement),
 * each time after the base class has handled its own part. copyFrom takes the values from another
 * instance of this class and clones the date rather than sharing it.
 */
package com.evtavan.xtrip.common.model.profiling;

import com.evtavan.xtrip.common.model.BaseEntity;
import com.evtavan.xtrip.common.util.XCloneHelper;
import com.evtavan.xtrip.common.xml.XHelper;
import com.evtavan.xtrip.common.xml.XSHelper;

import java.util.Date;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;

public class RunningProcessDescription extends BaseEntity {
	private static final long serialVersionUID = -9032842698870085855L;
	private String taskName;
	private byte progress;
	private Date startDate;
	private String serverId;

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String value) {
		this.taskName = value;
	}

	/**
	 * The byte field is widened to short on the way out, but the setter still takes a byte, so
	 * only values from -128 to 127 can be stored.
	 */
	public short getProgress() {
		return progress;
	}

	public void setProgress(byte value) {
		this.progress = value;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date value) {
		this.startDate = value;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	@Override
	public void toXML(Element elm) throws Exception {
		super.toXML(elm);
		XHelper.writeString(elm, "taskName", taskName);
		// Progress is written with writeShort but read back with readByte, which works because the
		// stored value always fits in a byte.
		XHelper.writeShort(elm, "progress", progress);
		XHelper.writeDate(elm, "startDate", startDate);
		XHelper.writeString(elm, "serverId", serverId);
	}

	@Override
	protected void writeXMLElements(XMLStreamWriter writer) throws Exception {
		super.writeXMLElements(writer);
		XSHelper.writeString(writer, "taskName", taskName);
		XSHelper.writeShort(writer, "progress", progress);
		XSHelper.writeDate(writer, "startDate", startDate);
		XSHelper.writeString(writer, "serverId", serverId);
	}

	@Override
	public void fromXML(Element elm) throws Exception {
		super.fromXML(elm);
		taskName = XHelper.readString(elm, "taskName");
		// (byte) -1 is passed as the default argument for the progress read.
		progress = XHelper.readByte(elm, "progress", (byte) -1);
		startDate = XHelper.readDate(elm, "startDate");
		serverId = XHelper.readString(elm, "serverId");
	}

	@Override
	protected boolean readXMLElement(XMLStreamReader reader) throws Exception {
		// Handles one child element per call and returns true only for the four tags of this
		// class; any other tag yields false.
		String tagName = reader.getName().getLocalPart();
		if ("taskName".equals(tagName)) {
			taskName = XSHelper.readString(reader);
			return true;
		}
		if ("progress".equals(tagName)) {
			progress = XSHelper.readByte(reader, (byte) -1);
			return true;
		}
		if ("startDate".equals(tagName)) {
			startDate = XSHelper.readDate(reader);
			return true;
		}
		if ("serverId".equals(tagName)) {
			serverId = XSHelper.readString(reader);
			return true;
		}
		return false;
	}

	@Override
	public void copyFrom(BaseEntity sourceEntity, boolean newUids, Map<String, String> uids) throws Exception {
		super.copyFrom(sourceEntity, newUids, uids);
		// The cast throws ClassCastException if the source entity is of another class.
		RunningProcessDescription source = (RunningProcessDescription) sourceEntity;
		this.taskName = source.taskName;
		this.progress = source.progress;
		// Date is mutable, so the copy gets its own instance; the strings are immutable and can be
		// shared.
		this.startDate = XCloneHelper.cloneDate(source.startDate);
		this.serverId = source.serverId;
	}

	public RunningProcessDescription() {
		super();
	}

	public RunningProcessDescription(String uid) {
		super(uid);
	}

	@Override
	public BaseEntity newInstance(String uid) {
		return new RunningProcessDescription(uid);
	}

}
