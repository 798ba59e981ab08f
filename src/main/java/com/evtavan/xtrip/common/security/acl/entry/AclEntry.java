/*
 * Links one principal to one resource and holds that pair's list of AclRule objects, saved as XML
 * in two ways: DOM through fromXML and toXML, and streaming through readXMLElement and
 * writeXMLElements. Both write the same layout of principalId, resourceId, compoundId and
 * rules/item children. The setters keep compoundId in step with the two ids, but both readers and
 * copyFrom take compoundId as stored rather than rebuilding it. Callers that change rules work on
 * the live list that getRules returns.
 */
package com.evtavan.xtrip.common.security.acl.entry;

import com.evtavan.xtrip.common.model.BaseAsset;
import com.evtavan.xtrip.common.security.acl.helper.AclHelper;
import com.evtavan.xtrip.common.security.acl.rule.AclRule;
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

/**
 * Rules of one principal (user or group) on one resource. compoundId is stored so the entry can be
 * found by "principalId|resourceId"; rules is final and never replaced, only cleared and refilled.
 */
@SuppressWarnings("all")
public class AclEntry
  extends BaseAsset
{
  private static final long serialVersionUID = 2968421365532094117L;

  private String principalId;

  private String resourceId;

  private String compoundId;

  /**
   * Final so the list handed out by getRules stays the same object through fromXML and copyFrom,
   * which clear and refill it in place.
   */
  private final List<AclRule> rules=new ArrayList<AclRule>();

  public static enum Property{
    principalId
  }

  public AclEntry() {
  }

  /**
   * Also sets compoundId from the principal and resource ids.
   */
  public void setPrincipalId(String principalId) {
    this.principalId=principalId;
    // Rebuilt in both setters, so once both ids are set, in either order, compoundId reflects
    // both; in between, it is built with whatever the other id holds at that moment.
    this.compoundId=AclHelper.createEntryCompoundId(this.principalId,this.resourceId);
  }

  public String getPrincipalId() {
    return this.principalId;
  }

  /**
   * Also sets compoundId from the principal and resource ids.
   */
  public void setResourceId(String resourceId) {
    this.resourceId=resourceId;
    this.compoundId=AclHelper.createEntryCompoundId(this.principalId,this.resourceId);
  }

  public String getCompoundId() {
    return this.compoundId;
  }

  /**
   * Returns the live list, not a copy.
   */
  public List<AclRule> getRules() {
    return this.rules;
  }

  @Override
  public void fromXML(Element elm)
    throws Exception {
    super.fromXML(elm);
    this.principalId=XHelper.readString(elm,"principalId");
    this.resourceId=XHelper.readString(elm,"resourceId");
    this.compoundId=XHelper.readString(elm,"compoundId");
    // Cleared first so that reading into a reused entry replaces its rules instead of adding to
    // them; an item that reads back as null is skipped.
    this.rules.clear();
    for( Element e: XmlUtil.getElements(elm,"rules/item") )
    {
      AclRule o=(AclRule)XHelper.readObject(e,".");
      if( o!=null )
        this.rules.add(o);
    }
  }

  @Override
  protected boolean readXMLElement(XMLStreamReader reader)
    throws Exception
  {
    // Called once per child tag; true means the tag was consumed here, false leaves any other tag
    // to the caller.
    final String tagName = reader.getName().getLocalPart();
    if( "principalId".equals(tagName) )
    {
      this.principalId=XSHelper.readString(reader);
      return true;
    }
    else
    if( "resourceId".equals(tagName) )
    {
      this.resourceId=XSHelper.readString(reader);
      return true;
    }
    else
    if( "compoundId".equals(tagName) )
    {
      this.compoundId=XSHelper.readString(reader);
      return true;
    }
    else
    if( "rules".equals(tagName) )
    {
      // nextTag moves to the next start or end tag, so the loop stops at the closing rules tag;
      // each item is read as an AclRule and any other child is skipped whole, which keeps the
      // reader aligned.
      while( reader.nextTag()!=XMLStreamReader.END_ELEMENT )
      {
        if( "item".equals(reader.getName().getLocalPart()) )
        {
          AclRule o=(AclRule)XSHelper.readObject(reader);
          if( o!=null )
            this.rules.add(o);
        }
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
    XHelper.writeString(elm,"principalId",this.principalId);
    XHelper.writeString(elm,"resourceId",this.resourceId);
    XHelper.writeString(elm,"compoundId",this.compoundId);
    for( AclRule e: rules )
      XHelper.writeObject(elm,"rules/item",e);
  }

  @Override
  protected void writeXMLElements(XMLStreamWriter writer)
    throws Exception
  {
    XSHelper.writeString(writer,"principalId",this.principalId);
    XSHelper.writeString(writer,"resourceId",this.resourceId);
    XSHelper.writeString(writer,"compoundId",this.compoundId);
    // An empty list writes no rules element at all.
    if( !rules.isEmpty() )
    {
      writer.writeStartElement("rules");
      for( AclRule e: rules )
        XSHelper.writeObject(writer,"item",e);
      writer.writeEndElement();
    }
  }

  @Override
  protected void copyFrom(BaseAsset other,boolean newUids,Map<String,String> uids)
    throws Exception
  {
    // Throws ClassCastException when other is not an AclEntry; the source's rules go through
    // XCloneHelper.cloneCollection with the same newUids and uids, and the results replace this
    // entry's rules.
    final AclEntry from=(AclEntry)other;
    this.principalId=from.principalId;
    this.resourceId=from.resourceId;
    this.compoundId=from.compoundId;
    this.rules.clear();
    this.rules.addAll(XCloneHelper.cloneCollection(from.rules,newUids,uids));
  }
}
