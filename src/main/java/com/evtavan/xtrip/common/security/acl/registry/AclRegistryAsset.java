/*
 * Stores one ACL registry asset as a modification date plus an opaque byte array. The no-argument
 * constructor gives it the fixed uid in UID, while the other constructor accepts any uid. Both
 * fields go to and from XML by a DOM route and a streaming route, using the tags modified and
 * data. copyFrom takes both values from another instance through XCloneHelper.
 */
package com.evtavan.xtrip.common.security.acl.registry;

import com.evtavan.xtrip.common.model.BaseAsset;
import com.evtavan.xtrip.common.util.XCloneHelper;
import com.evtavan.xtrip.common.xml.XHelper;
import com.evtavan.xtrip.common.xml.XSHelper;

import java.util.Date;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;

@SuppressWarnings("all")
public class AclRegistryAsset
  extends BaseAsset
{
  private static final long serialVersionUID = -6061862286940587922L;

  /**
   * Uid given by the no-argument constructor; every instance built that way shares it.
   */
  public static final String UID="acl-registry";

  private Date modified;

  private byte[] data;

  public static enum Property{
    modified,
    data
  }

  public AclRegistryAsset() {
    super(UID);
  }

  public AclRegistryAsset(String uid) {
    super(uid);
  }

  @Override
  public void setModified(Date modified) {
    this.modified=modified;
  }

  @Override
  public Date getModified() {
    return this.modified;
  }

  public void setData(byte[] data) {
    this.data=data;
  }

  /**
   * Returns the stored array itself, so a caller's changes to it change this asset's data.
   */
  public byte[] getData() {
    return this.data;
  }

  @Override
  public void fromXML(Element elm)
    throws Exception {
    super.fromXML(elm);
    this.modified=XHelper.readDate(elm,"modified");
    this.data=XHelper.readBytes(elm,"data");
  }

  @Override
  protected boolean readXMLElement(XMLStreamReader reader)
    throws Exception
  {
    final String tagName = reader.getName().getLocalPart();
    if( "modified".equals(tagName) )
    {
      this.modified=XSHelper.readDate(reader);
      return true;
    }
    else
    if( "data".equals(tagName) )
    {
      this.data=XSHelper.readBytes(reader);
      return true;
    }
    return false;
  }

  @Override
  public void toXML(Element elm)
    throws Exception {
    super.toXML(elm);
    XHelper.writeDate(elm,"modified",this.modified);
    XHelper.writeBytes(elm,"data",this.data);
  }

  @Override
  protected void writeXMLElements(XMLStreamWriter writer)
    throws Exception
  {
    XSHelper.writeDate(writer,"modified",this.modified);
    XSHelper.writeBytes(writer,"data",this.data);
  }

  @Override
  protected void copyFrom(BaseAsset other,boolean newUids,Map<String,String> uids)
    throws Exception
  {
    final AclRegistryAsset from=(AclRegistryAsset)other;
    // Date and byte[] are mutable, unlike the strings in the principal classes. Both pass through
    // XCloneHelper rather than being assigned directly.
    this.modified=XCloneHelper.cloneDate(from.modified);
    this.data=XCloneHelper.cloneArray(from.data,newUids,uids);
  }
}
