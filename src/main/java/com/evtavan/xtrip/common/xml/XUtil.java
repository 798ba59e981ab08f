/*
 * Converts between DOM trees, XML text and objects implementing XSerializable. Parsing goes
 * through DocumentBuilderHelper, and writing goes through transformers that newTransformer builds
 * from the shared factory TF. To write an object, it is wrapped in an object element whose class
 * attribute holds the object's class name, and the object fills that element through toXML; a
 * collection is written as object elements under an objects root. Reading parses the input,
 * resolves the class attribute through XHelper.getClassForName, and then either creates an
 * instance or fills one passed in, through fromXML. The toString, toFile and toStructure helpers
 * render a tree as indented text or as an outline of node names.
 */
package com.evtavan.xtrip.common.xml;

import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.util.XSerializable;
import com.evtavan.xtrip.common.util.XmlUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * <p>
 * Устаревший класс. Используйте {@link com.evtavan.xtrip.common.util.XmlUtil}.
 * </p>
 */
@Deprecated
public class XUtil {

    /**
     * Shared by every transformer this class creates; its indent-number attribute is set once in
     * the static block below, before any transformer is made from it.
     */
    private static final TransformerFactory TF = TransformerFactory.newInstance();
    
    static {
        TF.setAttribute("indent-number", 2);
    }

    /**
     * Creates a fresh document with one root element named rootElmName and returns that element
     * rather than the document; the caller reaches the document through getOwnerDocument.
     */
    public static Element newDocument(String rootElmName) throws Exception {
        Document d = DocumentBuilderHelper.newDocument();
        Element rootElm = d.createElement(rootElmName);
        d.appendChild(rootElm);
        return rootElm;
    }

    /**
     * @return always new instance of {@link Transformer}
     */
    public static Transformer getTransformer() throws Exception {
        return newTransformer();
    }
    
    /**
     * With isTrue set, the source carries no encoding, so the parser decides it from the stream;
     * otherwise the one-argument overload fixes the encoding to utf-8.
     */
    public static InputSource createSource(InputStream s, boolean isTrue) {
        
        if(isTrue) {
            return new InputSource(s);
        }
        return XUtil.createSource(s);
    }
    
    public static InputSource createSource(final InputStream inputStream){
        return XUtil.createSource(inputStream, "utf-8");
    }
    
    public static InputSource createSource(final InputStream inputStream, final String encoding){
        final InputSource is = new InputSource(inputStream);
        is.setEncoding( encoding );
        return is;
    }

    /**
     * Each call builds a new transformer whose output has no XML declaration, is indented with an
     * indent amount of 4 and is encoded as utf-8; a caller may change properties on it, as
     * serializeWithoutRoot does, without affecting other callers.
     */
    public static Transformer newTransformer() throws Exception {
        Transformer result = TF.newTransformer();
        result.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        result.setOutputProperty(OutputKeys.INDENT, "yes");
        result.setOutputProperty(OutputKeys.METHOD, "xml");
        result.setOutputProperty(OutputKeys.STANDALONE, "yes");
        result.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        result.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
        return result;
    }
    

    /**
     * Writes one object as an object element whose class attribute names its concrete class, which
     * lets deserialize(byte[]) create the same type later.
     */
    public static void serialize(XSerializable xobj, OutputStream strm) throws Exception {
        Document doc = DocumentBuilderHelper.newDocument();
        Element root = doc.createElement("object");
        root.setAttribute("class", xobj.getClass().getName());
        xobj.toXML(root);
        doc.appendChild(root);
        newTransformer().transform(new DOMSource(doc), new StreamResult(strm));
    }


    /**
     * Сериализует {@link XSerializable} без корневого узла.
     *
     * @param xobj Объект, который нужно сериализовать
     * @param strm Поток, куда пишем сериализацию
     * @param withHeader Флаг, обозначающий надо ли включать в файл строку &lt;?xml version="1.0" ?&gt;
     */
    public static void serializeWithoutRoot(XSerializable xobj, OutputStream strm, boolean withHeader) throws Exception {
        Document doc = DocumentBuilderHelper.newDocument();
        Element root = doc.createElement("object");
        xobj.toXML(root);

        // The temporary object element only collects what toXML wrote; its first child becomes the
        // document root, and appendChild below moves that child out of the temporary element.
        root = removeRootNode(root);

        doc.appendChild(root);
        Transformer transformer = newTransformer();
        // Turns the XML declaration back on, since newTransformer omits it.
        if (withHeader) {
            transformer.setOutputProperty("omit-xml-declaration", "no");
        }

        transformer.transform(new DOMSource(doc), new StreamResult(strm));
    }

    /**
     * Убирает из дерева xml корневой узел
     *
     * @param xmlTree xml-дерево
     * @return дерево с удаленным корнем
     */
    public static Element removeRootNode(Element xmlTree) {
        // Only the first child is kept, so any further children added by toXML are dropped, and
        // the cast assumes that child is an Element; for example, a leading text node throws
        // ClassCastException. An element with no children is returned unchanged.
        if (xmlTree.getChildNodes() != null && xmlTree.getChildNodes().getLength() > 0) {
            xmlTree = (Element) xmlTree.getChildNodes().item(0);
        }
        return xmlTree;
    }


    /**
     * Builds an objects root holding one object element, with a class attribute, for each item in
     * iteration order; this is the layout deserialize(InputStream, Collection) reads. An empty
     * iterable yields an empty objects element.
     */
    public static void serialize(Iterable<? extends XSerializable> it, OutputStream strm) throws Exception {
        Document doc = DocumentBuilderHelper.newDocument();
        Element root = doc.createElement("objects");
        doc.appendChild(root);
        for (XSerializable obj : it) {
            Element elm = doc.createElement("object");
            elm.setAttribute("class", obj.getClass().getName());
            obj.toXML(elm);
            root.appendChild(elm);
        }
        newTransformer().transform(new DOMSource(doc), new StreamResult(strm));
    }

   
    /**
     * Метод записывает в поток сериализацию XSerializable. 
     * После вызова этого метода поток os не будет закрыт! 
     * Сам поток следует закрыть отдельно.
     */
    public static void writeToStream(XSerializable xobj, OutputStream os) throws Exception {
        // Produces the same output as serialize(XSerializable, OutputStream): a single object
        // element with a class attribute.
        Document doc = DocumentBuilderHelper.newDocument();
        Element root = doc.createElement("object");
        root.setAttribute("class", xobj.getClass().getName());
        xobj.toXML(root);
        doc.appendChild(root);
        newTransformer().transform(new DOMSource(doc), new StreamResult(os));
    }
    
    
    public static String toString(Document doc) throws Exception{
        return toString(doc, "utf-8");
    }
    
    /**
     * newTransformer always writes utf-8 bytes, and encoding only chooses how those bytes are
     * decoded into the returned string; with ISO-8859-1, for example, a character stored as two
     * utf-8 bytes comes back as two characters.
     */
    public static String toString(Document doc, String encoding) throws Exception{
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        newTransformer().transform(new DOMSource(doc), new StreamResult(baos));
        return baos.toString(encoding);
    }
    
    public static void toFile(Document doc, String fileName) throws Exception{
        // The whole document is rendered to a string first and then written as utf-8, and the
        // writer is closed in finally even when rendering or writing fails.
        Writer fw = new OutputStreamWriter(new FileOutputStream(fileName), StandardCharsets.UTF_8);
        try{
            fw.write(toString(doc));
        } finally {
            fw.close();
        }
        
    }
    
    public static String toString(Element el) throws Exception{
        return toString(el, "utf-8");
    }
    
    public static String toString(Element el, String encoding) throws Exception{
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        newTransformer().transform(new DOMSource(el), new StreamResult(baos));
        return baos.toString(encoding);
    }
    
    public static String toStructure(Node n){
        return toStructure(n, 0);
    }

    /**
     * Each node adds one line made of four spaces per depth level and its DOM node name, then
     * recursion handles its children at depth plus one. For example, an element a holding an
     * element b that holds text gives a, then b indented four spaces, then #text indented eight.
     */
    public static String toStructure(Node n, int depth) {
        StringBuilder sb = new StringBuilder();
        sb.append(TextUtil.repeat("    ", depth));
        sb.append(n.getNodeName());
        sb.append("\n");
        NodeList nl = n.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            sb.append(toStructure(nl.item(i), depth + 1));
        }
        return sb.toString();
    }
    
    public static void fromBytes(byte[] bytes, XSerializable xobj) throws Exception{
        xobj.fromXML(fromBytes(bytes));
    }

    public static void fromStream(InputStream is, XSerializable xobj) throws Exception {
        xobj.fromXML(fromStream(is));
    }
    
    public static void fromString(String string, XSerializable xobj) throws Exception {
        // Parses from a StringReader, so the input is already characters and no byte encoding
        // applies.
        xobj.fromXML(DocumentBuilderHelper.parse(new InputSource(new StringReader(string))).getDocumentElement());
    }
    
    public static Element fromBytes(byte[] bytes)throws Exception{
        // try-with-resources closes the byte stream whether parsing succeeds or fails.
        try (ByteArrayInputStream bais = new ByteArrayInputStream(bytes)) {
            return fromStream(bais);
        }
    }
    
    public static Element fromStream(InputStream is) throws Exception{
       return DocumentBuilderHelper.parse(is).getDocumentElement();
    }

    
    private XUtil(){}

    public static Element createElement(String elmName) {
        Document doc = DocumentBuilderHelper.newDocument();
        doc.appendChild(doc.createElement(elmName));
        return doc.getDocumentElement();
    }

    /**
     * Expects the layout written by serialize(XSerializable, OutputStream): the root's class
     * attribute is resolved to a class and instantiated through its no-argument constructor, and
     * then fromXML fills the instance.
     */
    public static <E extends XSerializable> E deserialize(byte[] bytes) throws Exception{
        Element elm = fromBytes(bytes);
        Class<E> clazz = XHelper.getClassForName(elm.getAttribute("class"));
        E xobj = clazz.newInstance();
        xobj.fromXML(elm);
        return xobj;
        
    }

    public static <E extends XSerializable> void deserialize(
            String content, E object) throws Exception {
        
        // The string is encoded to utf-8 bytes before parsing.
        deserialize(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), object);
    }

    public static <E extends XSerializable> void deserialize(
            InputStream is, E object) throws Exception {
        
        // The root's class attribute must resolve to a class, otherwise IllegalStateException is
        // thrown; no instance of that class is made, and the caller's object is filled instead.
        Element element = DocumentBuilderHelper.parse(is).getDocumentElement();
        Class<E> type = XHelper.getClassForName(element.getAttribute("class"));
        if(type == null){
            throw new IllegalStateException("class is not defined");
        }
        object.fromXML(element);
    }

    public static <E extends XSerializable> void deserialize(String content,
            Collection<E> objects) throws Exception {
        deserialize(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), objects);
    }

    public static <E extends XSerializable> void deserialize(InputStream is, Collection<E> objects) throws Exception {
        // Each object element that XmlUtil.getElements returns for root needs a resolvable class
        // attribute and a no-argument constructor; if one of them fails, the objects already added
        // stay in the collection.
        Element root = DocumentBuilderHelper.parse(is).getDocumentElement();
        Element[] elements = XmlUtil.getElements(root, "object");
        Class<E> type;
        E object; 
        for (Element e : elements) {
            type = XHelper.getClassForName(e.getAttribute("class"));
            if(type == null){
                throw new IllegalStateException("class is not defined");
            }
            object = type.newInstance();
            object.fromXML(e);
            objects.add(object);
        }
    }

}
