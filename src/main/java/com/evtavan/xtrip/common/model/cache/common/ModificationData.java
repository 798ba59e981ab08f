/*
 * Carries an item together with its group strings so both travel as one value through Java
 * serialization or XML. The uid is delegated to the item, so this wrapper shares the item's
 * identity. The DOM form can be written and read back. The StAX form can only be written.
 */
package com.evtavan.xtrip.common.model.cache.common;

import com.evtavan.xtrip.common.util.Identity;
import com.evtavan.xtrip.common.util.XSSerializable;
import com.evtavan.xtrip.common.util.XSerializable;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;
import com.evtavan.xtrip.common.xml.XSHelper;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;

public class ModificationData<A extends XSerializable & XSSerializable & Identity>
        implements Serializable, XSerializable, XSSerializable, Identity {

    private static final long serialVersionUID = 3703042502182075599L;

    private A item;

    /**
     * May be null; in that case both XML writers omit the groups data entirely, and DOM reading
     * restores null rather than an empty array.
     */
    private String[] groups;


    public ModificationData() {
        super();
    }

    public ModificationData(A item, String[] groups) {
        this.item = item;
        this.groups = groups;
    }


    /**
     * The collection is copied into a new array, so later changes to it are not seen here; a null
     * collection leaves `groups` null.
     */
    public ModificationData(A item, Collection<String> groups) {
        super();
        this.item = item;
        this.groups = groups != null ? groups.toArray(new String[groups.size()]) : null;
    }

    public A getItem() {
        return item;
    }

    public void setItem(A item) {
        this.item = item;
    }

    public String[] getGroups() {
        return groups;
    }

    public void setGroups(String[] groups) {
        this.groups = groups;
    }


    @Override
    public String toString() {
        return "ref " + item + ", groups " + Arrays.toString(groups);
    }

    /**
     * Delegates to the item, so it throws NullPointerException while no item is set, e.g. right
     * after the no-arg constructor.
     */
    @Override
    public String getUid() {
        return item.getUid();
    }

    @Override
    public void setUid(String uid) {
        item.setUid(uid);
    }

    /**
     * A count is written before the entries so that `fromXML` can tell a null array (no count)
     * from an empty one (count 0).
     */
    @Override
    public void toXML(Element elm) throws Exception {
        XHelper.writeObject(elm, "item", item);

        if (groups != null) {
            XHelper.writeInt(elm, "groups/count", groups.length);
            for (String group : groups) {
                XHelper.writeString(elm, "groups/item", group);
            }
        }
    }

    @Override
    public void fromXML(Element elm) throws Exception {
        item = (A) XHelper.readObject(elm, "item");
        if (XHelper.readInt(elm, "groups/count") == null) {
            groups = null;
        } else {
            // The array is sized by the number of `groups/item` elements actually found, not by
            // the stored count.
            Element[] ge = XmlUtil.getElements(elm, "groups/item");
            groups = new String[ge.length];
            for (int i = 0; i < ge.length; i++) {
                groups[i] = XHelper.readString(ge[i], ".");
            }
        }
    }

    /**
     * Reading through StAX is unsupported, so the StAX output can only be read back through
     * another path.
     */
    @Override
    public void fromXML(XMLStreamReader reader) throws Exception {
        throw new UnsupportedOperationException();
    }

    /**
     * Writes the same layout as the DOM form: one `groups` element wrapping `count` and one `item`
     * per group.
     */
    @Override
    public void toXML(XMLStreamWriter writer) throws Exception {
        XSHelper.writeObject(writer, "item", item);

        if (groups != null) {
            writer.writeStartElement("groups");
            XSHelper.writeInt(writer, "count", groups.length);
            for (String group : groups) {
                XSHelper.writeString(writer, "item", group);
            }
            writer.writeEndElement();
        }
    }
}
