/*
 * Describes one downloadable archive, such as a plugin, JRE or setup package, with its name,
 * checksum, size, modification time and the entries unpacked from it. It is built either from a
 * file on disk, which computes the checksum, or from an index's XML through fromXML. Each entry
 * created by fromXML gets this file as its parent. toXML writes the archive's attributes and then
 * one "entry" child per entry.
 */
package com.evtavan.xtrip.common.update;

import com.evtavan.xtrip.common.util.IoUtil;
import com.evtavan.xtrip.common.util.MiscUtil;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.util.XSerializable;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.w3c.dom.Element;

public final class UpdateFile implements UpdateItem, XSerializable, Serializable {
	private static final long serialVersionUID = 6311329825121922432L;
	private String name;
	private String checkSum;
	private long size;
	private Date modified;
	/**
	 * This collection is filled by fromXML and edited in place by callers through getEntries.
	 */
	private final Collection<UpdateEntry> entries = new ArrayList<UpdateEntry>();
	
	public UpdateFile(File file) throws Exception{
		name = file.getName();
		size = file.length();
		checkSum = MiscUtil.getCheckSum(IoUtil.file2url(file),true);
		modified = new Date(file.lastModified());		
	}
	
	public UpdateFile() {
	}

	@Override
	public String getName() {
		return name;
	}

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

	public Collection<UpdateEntry> getEntries() {
		return entries;
	}

	public boolean equals(Object obj){
		if (!(obj instanceof UpdateFile)){
			return false;
		}
		UpdateFile other = (UpdateFile)obj;
		// Identity rests on the content checksum alone, so archives with different names but equal
		// bytes compare equal.
		return TextUtil.isSame(checkSum, other.getCheckSum());
	}

	public int hashCode(){
		// The hash mixes the size hash with the checksum hash through XOR. It is only the size
		// hash when no checksum is set.
		int result = Long.valueOf(size).hashCode();
		if (checkSum!=null){
			result ^= checkSum.hashCode();
		}
		return result;
	}

	@Override
	public void fromXML(Element elm) {
		checkSum = XHelper.readString(elm, "@checkSum");
		name = XHelper.readString(elm, "@name");
		size = XHelper.readLong(elm, "@size",0L);
		Long modifiedValue = XHelper.readLong(elm, "@modified");
		modified =  modifiedValue==null ? null : new Date(modifiedValue);
		// The collection is cleared first, so reading the same object twice does not duplicate
		// entries.
		entries.clear();
		for(Element itemElm : XmlUtil.getElements(elm, "entry")){
			UpdateEntry entry = new UpdateEntry(this);
			entry.fromXML(itemElm);
			entries.add(entry);
		}
	}

	@Override
	public void toXML(Element elm) {
		elm.setAttribute("name", name);
		elm.setAttribute("checkSum", checkSum);
		elm.setAttribute("size", Long.toString(size));
		if (modified!=null){
			elm.setAttribute("modified", Long.toString(modified.getTime()));
		}else{
			elm.removeAttribute("modified");
		}
		for(UpdateEntry item : entries){
			item.toXML(XmlUtil.addElement(elm, "entry"));
		}
	}
}
