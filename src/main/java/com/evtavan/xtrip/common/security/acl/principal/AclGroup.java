/*
 * Holds one ACL group as an asset: its id, name, description and the id of a parent group. Its
 * fields go to and from XML by two routes: a DOM route in fromXML and toXML, and a streaming route
 * in readXMLElement and writeXMLElements. Both routes use the same four tag names. copyFrom takes
 * the four values from another AclGroup, and toString shows the id with the name.
 */
package com.evtavan.xtrip.common.security.acl.principal;

import com.evtavan.xtrip.common.model.BaseAsset;
import com.evtavan.xtrip.common.xml.XHelper;
import com.evtavan.xtrip.common.xml.XSHelper;

import java.util.Map;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;

@SuppressWarnings("all")
public class AclGroup
  extends BaseAsset
  implements AclPrincipal
{
  private static final long serialVersionUID = -8627420798523438986L;

  private String id;

  private String name;

  private String description;

  /**
   * Holds a group id string rather than an AclGroup reference, so it is read and written as plain
   * text like the other fields.
   */
  private String parentId;

  /**
   * Constant names match the field names and the XML tag names used below.
   */
  public static enum Property{
    id,
    name,
    description,
    parentId
  }

  public AclGroup() {
  }

  public AclGroup(String uid) {
    super(uid);
  }

  public void setId(String id) {
    this.id=id;
  }

  @Override
  public String getId() {
    return this.id;
  }

  public void setName(String name) {
    this.name=name;
  }

  @Override
  public String getName() {
    return this.name;
  }

  public void setDescription(String description) {
    this.description=description;
  }

  @Override
  public String getDescription() {
    return this.description;
  }

  public void setParentId(String parentId) {
    this.parentId=parentId;
  }

  public String getParentId() {
    return this.parentId;
  }

  @Override
  public void fromXML(Element elm)
    throws Exception {
    super.fromXML(elm);
    this.id=XHelper.readString(elm,"id");
    this.name=XHelper.readString(elm,"name");
    this.description=XHelper.readString(elm,"description");
    this.parentId=XHelper.readString(elm,"parentId");
  }

  @Override
  protected boolean readXMLElement(XMLStreamReader reader)
    throws Exception
  {
    // Only the local name is compared, so a namespace prefix does not change the match. Returns
    // true for the four known tags and false for any other name.
    final String tagName = reader.getName().getLocalPart();
    if( "id".equals(tagName) )
    {
      this.id=XSHelper.readString(reader);
      return true;
    }
    else
    if( "name".equals(tagName) )
    {
      this.name=XSHelper.readString(reader);
      return true;
    }
    else
    if( "description".equals(tagName) )
    {
      this.description=XSHelper.readString(reader);
      return true;
    }
    else
    if( "parentId".equals(tagName) )
    {
      this.parentId=XSHelper.readString(reader);
      return true;
    }
    return false;
  }

  @Override
  public void toXML(Element elm)
    throws Exception {
    super.toXML(elm);
    XHelper.writeString(elm,"id",this.id);
    XHelper.writeString(elm,"name",this.name);
    XHelper.writeString(elm,"description",this.description);
    XHelper.writeString(elm,"parentId",this.parentId);
  }

  @Override
  protected void writeXMLElements(XMLStreamWriter writer)
    throws Exception
  {
    XSHelper.writeString(writer,"id",this.id);
    XSHelper.writeString(writer,"name",this.name);
    XSHelper.writeString(writer,"description",this.description);
    XSHelper.writeString(writer,"parentId",this.parentId);
  }

  @Override
  protected void copyFrom(BaseAsset other,boolean newUids,Map<String,String> uids)
    throws Exception
  {
    // The cast throws ClassCastException when other is not an AclGroup. Strings are immutable, so
    // the references are taken over as they are.
    final AclGroup from=(AclGroup)other;
    this.id=from.id;
    this.name=from.name;
    this.description=from.description;
    this.parentId=from.parentId;
  }

  @Override
  public String toString() {
    // With id g1 and name Admins this gives "g1 (Admins)". A null field prints as null.
    return String.format("%s (%s)",this.id,this.name);
  }
}
