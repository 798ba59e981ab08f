/*
 * Collects debug output as a tree of timed nodes and renders it as an XML string. startBlock opens
 * a child node under the current one and makes it current, and endBlock stamps its end time and
 * steps back to the parent, so the two must be called in matching pairs. message, warning and
 * error append leaf messages to whichever node is current. buildDebugInfo walks the tree from the
 * root into nested "node" elements under a "DebugData" element and serializes the result. A
 * separate parameter map, keyed by enum constant name, travels with the tree and is copied by
 * clone.
 */
package com.evtavan.xtrip.common.rules.elements;

import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.util.XCloneable;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.DocumentBuilderHelper;
import com.evtavan.xtrip.common.xml.XHelper;
import com.evtavan.xtrip.common.xml.XUtil;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Объект хранения отладочной информации.
 * Данные организуются в виде дерева, что позволяет структурировать их (присоединять например дочерние блоки и т.д., в том числе и с других DebugInfo)
 * Результат строится в виде XML методом buildDebugInfo.
 */
public class DebugInfo implements Serializable, XCloneable {

    private static final long serialVersionUID = 4931750995860717515L;

    private final transient Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Millisecond-precision pattern used for the "start" attribute of nodes and the "prepared"
     * attribute of the document.
     */
    private static final transient DateTimeFormatter DTF_JODA_DATETIME = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * Keys are enum constant names only, so constants with the same name from two different enums
     * share one slot.
     */
    private final Map<String, Object> parameters = new HashMap<>();

    /**
     * The node that new messages and blocks attach to; it starts as the root and moves with
     * startBlock and endBlock.
     */
    private DebugItem currentNode;
    private final DebugItem rootNode;

    public <E extends Enum<E>> void setParameter(E key, Object value) {
        parameters.put(key.name(), value);
    }

    @SuppressWarnings("unchecked")
    public <T, E extends Enum<E>> T getParameter(E key) {
        // Returns null for an absent key; a wrong T only fails with a ClassCastException where the
        // caller uses the result.
        return (T) parameters.get(key.name());
    }

    public DebugInfo() {
        // The root has no parent, so it joins no children list; its "root" id is never written
        // because addElement puts root attributes on the DebugData element itself.
        this.currentNode = new DebugItem("root", null);
        this.rootNode = currentNode;
    }

    /**
     * Открытие блока
     * @param blockId идентификатор блока
     */
    public void startBlock(String blockId) {
        // The DebugItem constructor already adds the new node to currentNode's children, so only
        // the pointer moves here.
        currentNode = new DebugItem(blockId, currentNode);
    }

    public void message(String msg) {
        currentNode.children.add(new NonNlsMessage("info", msg, null));
    }

    public void message(String messageType, String msg, Throwable e) {
        currentNode.children.add(new NonNlsMessage(messageType, msg, e));
    }

    public void warning(String msg) {
        warning(msg, null);
    }

    public void warning(String msg, Throwable e) {
        currentNode.children.add(new NonNlsMessage("warn", msg, e));
    }

    public void error(String msg) {
        currentNode.children.add(new NonNlsMessage("error", msg, null));
    }

    public void error(String msg, Throwable e) {
        currentNode.children.add(new NonNlsMessage("error", msg, e));
    }

    /**
     * добавляет блок как дочерний 
     */
    public void addBlock(DebugInfo block) {
        // Adds the other instance's root object, not a copy, so messages later added to that
        // instance also show up here. Its id renders as "root".
        currentNode.children.add(block.rootNode);
    }

    /**
     * Закрытие блока
     */
    public void endBlock() {
        // Ending the block while the root is current sets currentNode to null, and any further
        // endBlock stops here.
        if (currentNode == null) {
            return;
        }

        // Duration is endTime minus startTime; a block started at 1000 and ended at 1250 renders
        // as "250 ms".
        currentNode.endTime = System.currentTimeMillis();
        currentNode = currentNode.parentNode;
    }

    /**
     * Рекурсивный метод для обхода дерева данных.
     * @param traced - сет обработанных data-элементов для предотвращения повторных попыток
     */
    private void addElement(Element elm, DebugItem data, Set<DebugItem> traced) {
        if (data == null) {
            return;
        }

        // The same node can be reached twice, for example when one DebugInfo is added twice
        // through addBlock; the repeat is logged and skipped.
        if (traced.contains(data)) {
            log.warn(String.format("element %s was already traced", data.nodeId));
            return;
        }

        Element nodeElm = elm;
        // On the first call traced is empty, so the root writes its attributes onto the given
        // element; each later node gets its own "node" child with an id.
        if (!traced.isEmpty()) {
            nodeElm = XmlUtil.addElement(elm, "node");
            nodeElm.setAttribute("id", data.nodeId);
        }

        nodeElm.setAttribute("start", DTF_JODA_DATETIME.print(data.startTime));
        // An endTime of 0 means the block was never ended, so no duration is written.
        if (data.endTime > 0) {
            nodeElm.setAttribute("duration", String.format("%s ms", Long.toString(data.endTime - data.startTime)));
        }

        traced.add(data);

        Object obj;
        // Children keep insertion order, so messages and sub-blocks appear interleaved exactly as
        // they were recorded.
        for (Object o : data.children) {
            obj = o;
            if (obj instanceof NonNlsMessage) {
                NonNlsMessage message = (NonNlsMessage) obj;

                // The message type ("info", "warn", "error" or a caller's own type) is passed as
                // the tag, and an exception adds its stack trace after a "details:" line.
                XHelper.writeString(nodeElm, message.tagId,
                        message.exception == null ? message.message : String.format("%s\ndetails:\n%s", message.message, TextUtil.getExceptionStackTrace(message.exception)), true);
            } else {
                // Any child that is not a message is handled as a nested block and recursed into.
                DebugItem child = (DebugItem) obj;
                addElement(nodeElm, child, traced);
            }
        }
    }

    /**
     * Строит сообщение отладки.
     */
    public String buildDebugInfo() {
        Document doc = DocumentBuilderHelper.newDocument();
        Element root = doc.createElement("DebugData");
        doc.appendChild(root);

        Set<DebugItem> traced = new HashSet<>();

        root.setAttribute("prepared", DTF_JODA_DATETIME.print(System.currentTimeMillis()));

        addElement(root, rootNode, traced);

        StringWriter writer = new StringWriter();
        try {
            // A transform failure is only logged, and whatever the writer holds at that point is
            // returned, possibly an empty string.
            XUtil.newTransformer().transform(new DOMSource(doc), new StreamResult(writer));
        } catch (Exception e) {
            log.error("unable to trace debug info", e);
        }

        return writer.toString();
    }

    
    interface BaseDebugItem {
        BaseDebugItem clone(DebugItem parent);
    }

    
    /**
     * A tree node holding its id, start and end times, its parent and an ordered list of child
     * nodes and messages.
     */
    static class DebugItem implements Serializable, BaseDebugItem {

        private static final long serialVersionUID = 2283991739229471152L;
        String nodeId;
        long startTime;
        long endTime;
        final List<BaseDebugItem> children = new ArrayList<>();
        DebugItem parentNode;

        DebugItem(String id, DebugItem parent) {
            super();
            this.nodeId = id;
            this.parentNode = parent;
            // The start time is taken at creation, so a block's duration counts from startBlock.
            startTime = System.currentTimeMillis();
            if (this.parentNode != null) {
                parentNode.children.add(this);
            }
        }

        @Override
        public String toString() {
            // Builds the path from the root, for example "root/outer/inner".
            return parentNode != null ? String.format("%s/%s", parentNode, nodeId) : nodeId;
        }

        /**
         * Copies times and clones each child in source order. Cloned nodes join this node's list
         * inside their constructor, while messages are appended right after their clone is made,
         * so the order is kept.
         */
        public void copyFrom(DebugItem source) {
            this.startTime = source.startTime;
            this.endTime = source.endTime;
            for (BaseDebugItem child : source.children) {
                // A cloned DebugItem has already joined this node's children in its constructor.
                BaseDebugItem clone = child.clone(this);
                if (!(clone instanceof DebugItem)) {
                    this.children.add(clone);
                }
            }
        }

        @Override
        public DebugItem clone(DebugItem parent) {
            // The constructor gives the clone a fresh start time, and copyFrom then overwrites it
            // with the source's times.
            DebugItem clone = new DebugItem(this.nodeId, parent);
            clone.copyFrom(this);
            return clone;
        }
    }

    
    static class NonNlsMessage implements Serializable, BaseDebugItem {

        private static final long serialVersionUID = 7034270262961291239L;
        final String tagId;
        final String message;
        final Throwable exception;

        NonNlsMessage(String id, String msg, Throwable e) {
            super();
            this.tagId = id;
            this.message = msg;
            this.exception = e;
        }

        @Override
        public BaseDebugItem clone(DebugItem parent) {
            // The new message shares the same Throwable instance with the original.
            return new NonNlsMessage(tagId, message, exception);
        }
    }

    @Override
    public Object clone(boolean newUids, Map<String, String> uids) throws Exception {
        // The copy's currentNode is its own root, not the block that was open in the source, so
        // new messages go to the root. newUids and uids are not used, and parameter values are
        // shared, not copied.
        DebugInfo clone = new DebugInfo();
        clone.rootNode.copyFrom(this.rootNode);
        clone.parameters.putAll(this.parameters);
        return clone;
    }
}
