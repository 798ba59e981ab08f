/*
 * Describes a single file or directory inside a plugin archive: its path name, checksum, size,
 * modification time and owning archive. Instances come from reading an actual zip entry or from an
 * index's XML, and toXML writes them back out. Equality depends on name and checksum together, and
 * the hash uses the name alone.
 */
package com.evtavan.xtrip.common.update;

import com.evtavan.xtrip.common.util.MiscUtil;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.util.XSerializable;
import com.evtavan.xtrip.common.xml.XHelper;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.zip.ZipEntry;

import org.w3c.dom.Element;

public final class UpdateEntry implements UpdateItem, XSerializable, Serializable {
	private static final long serialVersionUID = 8271580242029235219L;

	private final UpdateFile parent;
	private String name;
	private String checkSum;
	private long size;
	private Date modified;
	private boolean directory;
	
	/**
	 * The caller must position in at this entry's data, since the checksum is computed from that
	 * stream. ZipEntry reports -1 for an unknown size.
	 */
	public UpdateEntry(UpdateFile parent,ZipEntry entry, InputStream in) throws Exception{
		this.parent = parent;
		name = entry.getName();
		size = entry.getSize();
		checkSum = MiscUtil.getCheckSum(name, in);
		modified = new Date(entry.getTime());
		directory = entry.isDirectory();
	}
	
	public UpdateEntry(UpdateFile parent){
		this.parent = parent;
	}

	public UpdateFile getParent() {
		return parent;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getCheckSum() {
		return checkSum;
	}

	@Override
	public long getSize() {
		return size;
	}

	public void setSize(long value){
		size = value;
	}

	@Override
	public Date getModified() {
		return modified;
	}

	public boolean isDirectory() {
		return directory;
	}
	
	public boolean equals(Object obj){
		if (!(obj instanceof UpdateEntry)){
			return false;
		}
		UpdateEntry other = (UpdateEntry)obj;
		// Two entries with the same path but different content are unequal, which lets changed
		// entries be told apart.
		return MiscUtil.equals(name,other.getName()) && TextUtil.isSame(checkSum,other.getCheckSum());
	}
	
	public int hashCode(){
		return name.hashCode();
	}

	@Override
	public void fromXML(Element elm) {
		checkSum = XHelper.readString(elm, "@checkSum");
		name = XHelper.readString(elm, "@name");
		size = XHelper.readLong(elm, "@size",0L);
		Long modifiedValue = XHelper.readLong(elm, "@modified");
		modified =  modifiedValue==null ? null : new Date(modifiedValue);
		// The directory flag is not stored in XML. It follows the zip convention of a trailing
		// slash, so "lib/" is a directory and "lib/a.jar" is not.
		directory = name!=null ? name.endsWith("/") : false;
	}

	@Override
	public void toXML(Element elm) {
		elm.setAttribute("name", name);
		if (checkSum != null){
			elm.setAttribute("checkSum", checkSum);
		}
		// Directories get no size attribute, and fromXML then reads their size as 0.
		if (!directory){
			elm.setAttribute("size", Long.toString(size));
		}
		if (modified!=null){
			elm.setAttribute("modified", Long.toString(modified.getTime()));
		}else{
			elm.removeAttribute("modified");
		}
	}
}
