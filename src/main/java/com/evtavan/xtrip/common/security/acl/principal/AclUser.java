/*
 * Holds one ACL user as an asset: its id, name, description and a list of ids of the groups the
 * user belongs to. The fields go to and from XML by a DOM route (fromXML, toXML) and a streaming
 * route (readXMLElement, writeXMLElements). In XML the group ids sit as item children under a
 * groupIds element. copyFrom replaces every field from another AclUser.
 */
package com.evtavan.xtrip.common.security.acl.principal;

import com.evtavan.xtrip.common.model.BaseAsset;
import com.evtavan.xtrip.common.util.XCloneHelper;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;
import com.evtavan.xtrip.common.xml.XSHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;

@SuppressWarnings("all")
public class AclUser
  extends BaseAsset
  implements AclPrincipal
{
  private static final long serialVersionUID = -8619119499997295257L;

  private String id;

  private String name;

  private String description;

  /**
   * This field is final and is never replaced. Loading and copying clear and refill it, so a list
   * obtained from getGroupIds remains the one this user holds.
   */
  private final List<String> groupIds=new ArrayList<String>();

  public static enum Property{
    id,
    name,
    description,
    groupIds
  }

  public AclUser() {
  }

  public AclUser(String uid) {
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

  /**
   * Returns the live list, not a copy, so a caller's changes change this user.
   */
  public List<String> getGroupIds() {
    return this.groupIds;
  }

  @Override
  public void fromXML(Element elm)
    throws Exception {
    super.fromXML(elm);
    this.id=XHelper.readString(elm,"id");
    this.name=XHelper.readString(elm,"name");
    this.description=XHelper.readString(elm,"description");
    // Cleared even when elm has no group ids, so after a DOM load the list holds only the ids
    // found in elm.
    this.groupIds.clear();
    for( Element e: XmlUtil.getElements(elm,"groupIds/item"))
      this.groupIds.add(XHelper.readString(e,"."));
  }

  @Override
  protected boolean readXMLElement(XMLStreamReader reader)
    throws Exception
  {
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
    if( "groupIds".equals(tagName) )
    {
      // Reads children up to the closing groupIds tag. Unknown children are skipped so the reader
      // stays aligned. The current list is cleared first, so the items replace it.
      this.groupIds.clear();
      while( reader.nextTag()!=XMLStreamReader.END_ELEMENT )
      {
        // Only item children add an id, and the ids keep the order of the items.
        if( "item".equals(reader.getName().getLocalPart()) )
          this.groupIds.add(XSHelper.readString(reader));
        else
          XSHelper.skipElement(reader);
      }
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
    // Each id is written under the groupIds/item path. An empty list writes nothing for groupIds.
    for( String e: groupIds )
      XHelper.writeString(elm,"groupIds/item",e);
  }

  @Override
  protected void writeXMLElements(XMLStreamWriter writer)
    throws Exception
  {
    XSHelper.writeString(writer,"id",this.id);
    XSHelper.writeString(writer,"name",this.name);
    XSHelper.writeString(writer,"description",this.description);
    // The wrapper is omitted for an empty list. When that output is read back by streaming, no
    // groupIds tag arrives, so the list keeps what it held before.
    if( !groupIds.isEmpty() )
    {
      writer.writeStartElement("groupIds");
      for( String e: groupIds )
        XSHelper.writeString(writer,"item",e);
      writer.writeEndElement();
    }
  }

  @Override
  protected void copyFrom(BaseAsset other,boolean newUids,Map<String,String> uids)
    throws Exception
  {
    final AclUser from=(AclUser)other;
    this.id=from.id;
    this.name=from.name;
    this.description=from.description;
    // Clears and refills the final list instead of assigning a new one, so the list instance that
    // callers may hold is kept.
    this.groupIds.clear();
    this.groupIds.addAll(XCloneHelper.cloneCollection(from.groupIds,newUids,uids));
  }

  @Override
  public String toString() {
    // Prints the id and name, for example "u7 (Ann)". Group ids are not shown.
    return String.format("%s (%s)",this.id,this.name);
  }
}
