/*
 * Extends StorageQuery with an ordered list of projections to select; the criteria come from the
 * superclass. The DOM form hands the rest of the query to the superclass and then adds one
 * "projections/item" element per projection. The streaming read handles only "criteria" and
 * "projections" itself. Each item is built by Projection.readFromXML from its class attribute.
 * toString renders a SELECT-style text and falls back to the superclass text if rendering fails.
 */
package com.evtavan.xtrip.common.search;

import com.evtavan.xtrip.common.util.XCloneHelper;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XSHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/** 
* Запрос проекций
**/
public class ProjectionQuery extends StorageQuery {
  private static final long serialVersionUID = 3664671864760938520L;

  /** 
  * Возвращает проекции, которые необходимо вывести
  **/
  public List<Projection> getProjections() {
    // Returns the live list, so callers add projections through it. Serialization, cloning and
    // toString all read this same final list.
    return projections;
  }

  /** 
  * Проекции
  **/
  private final List<Projection> projections = new ArrayList<>();

  @Override
  public void fromXML(Element elm) throws Exception {
    super.fromXML(elm);
    // Clearing first means a repeated DOM read replaces the projections instead of adding to them.
    projections.clear();
    for (Element itemElm : XmlUtil.getElements(elm, "projections/item"))
      projections.add(Projection.readFromXML(itemElm));
  }

  @Override
  public void fromXML(XMLStreamReader reader) throws Exception {
    while (reader.nextTag() != XMLStreamConstants.END_ELEMENT) {
      String tagName = reader.getName().getLocalPart();
      // Criteria are read through getCriteria(); any other superclass element in the stream falls
      // to the skip branch below.
      if ("criteria".equals(tagName))
        getCriteria().fromXML(reader);
      else if ("projections".equals(tagName)) {
        while (reader.nextTag() != XMLStreamConstants.END_ELEMENT) {
          String itemTagName = reader.getName().getLocalPart();
          // Projection.readFromXML reads the class attribute of the current item start tag, so it
          // must run before the reader moves on.
          if ("item".equals(itemTagName))
            projections.add(Projection.readFromXML(reader));
          else
            XSHelper.skipElement(reader);
        }
      } else
        XSHelper.skipElement(reader);
    }
  }

  @Override
  public void toXML(Element elm) throws Exception {
    super.toXML(elm);
    for (Projection filter : projections)
      filter.toXML(XmlUtil.addElement(elm, "projections/item"));
  }

  @Override
  public void toXML(XMLStreamWriter writer) throws Exception {
    super.toXML(writer);
    // An empty list writes no projections element at all.
    if (!projections.isEmpty()) {
      writer.writeStartElement("projections");
      for (Projection filter : projections) {
        writer.writeStartElement("item");
        filter.toXML(writer);
        writer.writeEndElement();
      }
      writer.writeEndElement();
    }
  }

  @Override
  protected void copyFrom(StorageQuery sourceStorageQuery, boolean newUids, Map<String, String> uids) throws Exception {
    ProjectionQuery source = (ProjectionQuery) sourceStorageQuery;
    // The cast requires the source to be a ProjectionQuery. Its projections are cloned one by one,
    // replacing this list's contents.
    projections.clear();
    projections.addAll(XCloneHelper.cloneCollection(source.projections, newUids, uids));
  }

  @Override
  public String toString() {
    try {
      StringBuilder buf = new StringBuilder();
      buf.append("SELECT ");
      if (projections.isEmpty())
        buf.append("???");
      else {
        // count puts a comma before every projection after the first. Example: count(*) AS n and
        // sum(x) AS s give "SELECT count(*) AS n, sum(x) AS s", and the criteria text follows.
        int count = 0;
        for (Projection proj : projections) {
          if (count > 0)
            buf.append(",");
          proj.toString(buf);
          count++;
        }
      }
      getCriteria().toString(buf);
      return buf.toString();
    } catch (Throwable t) {
      LoggerFactory.getLogger(getClass()).error("failed converting projection query to string", t);
      return super.toString();
    }
  }
}
