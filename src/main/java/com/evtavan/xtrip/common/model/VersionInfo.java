/*
 * Holds version metadata for an entity: creation and modification dates and authors, a version
 * number, a data source, notes and a data size. It reads itself from a DOM element or tag by tag
 * from a StAX reader, and writes both forms in the same element order. The data source and notes
 * are written only once their modified flags are raised. Uid changes through setUid or copyFrom
 * pass the old uid to a debug check that logs when uids are numeric.
 */
package com.evtavan.xtrip.common.model;

import com.evtavan.xtrip.common.util.DebugUtil;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.util.XCloneHelper;
import com.evtavan.xtrip.common.xml.XHelper;
import com.evtavan.xtrip.common.xml.XSHelper;

import java.util.Date;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * Информация о версии.
 *
 */
public class VersionInfo extends BaseEntity {

	private static final long serialVersionUID = 3759277600404868833L;

	/**
	 * Both dates start at construction time, so a fresh instance has them before any read replaces
	 * them.
	 */
	private Date created = new Date();
	private Date modified = new Date();
	private String createdBy;
	private String modifiedBy;
	private int versionNumber;
	private String dataSource;
	private String versionNotes;
	private int dataSize;

	/**
	 * Raised only by setDataSource or copyFrom; while false, toXML and writeXMLElements omit the
	 * dataSource element even if the field holds a value.
	 */
	private boolean dataSourceModified;

	/**
	 * Same rule as dataSourceModified, applied to the versionNotes element.
	 */
	private boolean versionNotesModified;

	public VersionInfo(String uid) {
		super(uid);
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date value) {
		this.created = value;
	}

	public Date getModified() {
		return modified;
	}

	public void setModified(Date value) {
		this.modified = value;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String value) {
		this.createdBy = value;
	}

	public String getModifiedBy() {
		return modifiedBy;
	}

	public void setModifiedBy(String value) {
		this.modifiedBy = value;
	}

	public int getVersionNumber() {
		return versionNumber;
	}

	public void setVersionNumber(int value) {
		this.versionNumber = value;
	}

	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String value) {
		this.dataSource = value;
		dataSourceModified = true;
	}

	public String getVersionNotes() {
		return versionNotes;
	}

	public void setVersionNotes(String value) {
		this.versionNotes = value;
		versionNotesModified = true;
	}

	public int getDataSize() {
		return dataSize;
	}

	public void setDataSize(int value) {
		this.dataSize = value;
	}

	/**
	 * Named after this class plus ".uid", so uid tracing can be switched to debug on its own.
	 */
	private final transient static Logger uidLog = LoggerFactory.getLogger(String.format("%s.uid", VersionInfo.class.getName()));


	  @Override
	  public void setUid(String value) {
	    // The old uid is read before super.setUid replaces it, so checkUid can see whether it was
	    // already numeric.
	    String oldUid = getUid();
	    super.setUid(value);
	    checkUid(oldUid);
	  }

	/**
	 * Fields are assigned directly, not through the setters, so the modified flags are not raised
	 * and a later write still omits dataSource and versionNotes unless they are set again.
	 */
	public void fromXML(Element elm) throws Exception{
		super.fromXML(elm);
		created = XHelper.readDate(elm, "created");
		modified = XHelper.readDate(elm, "modified");
		createdBy = XHelper.readString(elm, "createdBy");
		modifiedBy = XHelper.readString(elm, "modifiedBy");
		versionNumber = XHelper.readInt(elm, "versionNumber", 0);
		dataSource = XHelper.readString(elm, "dataSource");
		versionNotes = XHelper.readString(elm, "versionNotes");
		dataSize = XHelper.readInt(elm, "dataSize", 0);
	}

	@Override
	protected boolean readXMLElement(XMLStreamReader reader) throws Exception {
		String tagName = reader.getName().getLocalPart();
		if ("created".equals(tagName)) {
			created = XSHelper.readDate(reader);
			return true;
		} else if ("modified".equals(tagName)) {
			modified = XSHelper.readDate(reader);
			return true;
		} else if ("createdBy".equals(tagName)) {
			createdBy = XSHelper.readString(reader);
			return true;
		} else if ("modifiedBy".equals(tagName)) {
			modifiedBy = XSHelper.readString(reader);
			return true;
		} else if ("versionNumber".equals(tagName)) {
			versionNumber = XSHelper.readInt(reader, 0);
			return true;
		} else if ("dataSource".equals(tagName)) {
			dataSource = XSHelper.readString(reader);
			return true;
		} else if ("versionNotes".equals(tagName)) {
			versionNotes = XSHelper.readString(reader);
			return true;
		} else if ("dataSize".equals(tagName)) {
			dataSize = XSHelper.readInt(reader, 0);
			return true;
		}
		// False tells the caller this tag is none of the eight fields handled here.
		return false;
	}

	public void toXML(Element elm) throws Exception{
		super.toXML(elm);
		XHelper.writeDate(elm, "created", created);
		XHelper.writeDate(elm, "modified", modified);
		XHelper.writeString(elm, "createdBy", createdBy);
		XHelper.writeString(elm, "modifiedBy", modifiedBy);
		XHelper.writeInt(elm, "versionNumber", versionNumber);
		if (dataSourceModified) {
			XHelper.writeString(elm, "dataSource", dataSource);
		}
		if (versionNotesModified) {
			XHelper.writeString(elm, "versionNotes", versionNotes, true);
		}
		XHelper.writeInt(elm, "dataSize", dataSize);
	}

	   /**
	    * Runs only when debug is enabled on uidLog. It logs when the new uid is non-blank and
	    * parses as an int and the old uid is null or also numeric: old null, new "42" logs; old
	    * "abc", new "42" returns silently, as does new "x7".
	    */
	   private void checkUid(String oldUid) {
		    if (uidLog.isDebugEnabled()) {
		        if (!TextUtil.isBlank(getUid())) {
                    if (!isInt(getUid())) {
                        return;
                    }
                    if (oldUid != null) {
                        if (!isInt(oldUid)) {
                            return;
                        }
                    }
                    uidLog.debug(String.format("uid is number %s, thread name is %s, stacktrace is %s", getUid(), Thread.currentThread().getName(), DebugUtil.getStackTrace()));
                }
            }
	  }

	/**
	 * True only when Integer.parseInt accepts the string; "12" gives true, while "1.5" or
	 * "3000000000", past the int range, throws and gives false.
	 */
	private boolean isInt(String uid) {
		try {
			Integer.parseInt(uid);
			uidLog.debug(String.format("uid is number %s, thread name is %s, stacktrace is %s", getUid(), Thread.currentThread().getName(), DebugUtil.getStackTrace()));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	protected void writeXMLElements(XMLStreamWriter writer) throws Exception{
		super.writeXMLElements(writer);
		XSHelper.writeDate(writer, "created", created);
		XSHelper.writeDate(writer, "modified", modified);
		XSHelper.writeString(writer, "createdBy", createdBy);
		XSHelper.writeString(writer, "modifiedBy", modifiedBy);
		XSHelper.writeInt(writer, "versionNumber", versionNumber);
		if (dataSourceModified) {
			XSHelper.writeString(writer, "dataSource", dataSource);
		}
		if (versionNotesModified) {
			XSHelper.writeString(writer, "versionNotes", versionNotes, true);
		}
		XSHelper.writeInt(writer, "dataSize", dataSize);
	}

	public void copyFrom(BaseEntity sourceEntity,boolean newUids,Map<String,String> uids) throws Exception{
	    // Captured before super.copyFrom so checkUid compares against the uid held before copying.
	    String oldUid = getUid();
		super.copyFrom(sourceEntity,newUids,uids);
		checkUid(oldUid);
		// The cast runs after the base copy, so a source of another type throws ClassCastException
		// once the base copy has already run.
		VersionInfo source =(VersionInfo) sourceEntity;
		created = XCloneHelper.cloneDate(source.created);
		modified = XCloneHelper.cloneDate(source.modified);
		createdBy = source.createdBy;
		modifiedBy = source.modifiedBy;
		versionNumber = source.versionNumber;
		// Flags travel with their values, so the copy writes the same optional elements as the
		// source.
		this.dataSourceModified = source.dataSourceModified;
		this.dataSource = source.dataSource;
		this.versionNotesModified = source.versionNotesModified;
		this.versionNotes = source.versionNotes;
		dataSize = source.dataSize;
	}

    public VersionInfo() {
    }

	/**
	 * Builds an instance with the given uid whose other fields hold their initial values.
	 */
	@Override
	public BaseEntity newInstance(String uid) {
		return new VersionInfo(uid);
	}

}
