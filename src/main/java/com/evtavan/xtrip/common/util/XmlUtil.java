package com.evtavan.xtrip.common.util;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMError;
import org.w3c.dom.DOMErrorHandler;
import org.w3c.dom.DOMLocator;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Работа с XML. В основе лежит обвязка над стандартными средствами DOM.
 */
@Deprecated
public final class XmlUtil {

  /**
   * Валидация на соответствии XML-схеме.
   *
   * @param schemaUrl проверяемая XML-схема (.xsd)
   */
  public static Collection<DOMError> validateWithSchema(Document doc, URL schemaUrl, Predicate<String> errorWorkaround) {
    // Collects every reported issue of any severity, warnings included. An empty result means
    // nothing was reported.
    final Collection<DOMError> result = new ArrayList<>();
    final Logger log = LoggerFactory.getLogger(XmlUtil.class);
    DOMConfiguration cfg = doc.getDomConfig();
    cfg.setParameter("schema-type", "http://www.w3.org/2001/XMLSchema");
    cfg.setParameter("validate", Boolean.TRUE);
    cfg.setParameter("schema-location", schemaUrl.toExternalForm());
    cfg.setParameter("well-formed", Boolean.TRUE);
    cfg.setParameter("error-handler", new DOMErrorHandler() {
      @Override
      public boolean handleError(DOMError error) {
        final StringBuilder buf = new StringBuilder();
        buf.append(error.getMessage()).append(" [Error details: ");
        DOMLocator location = error.getLocation();
        // When there is no related node, the details part stays empty: "message [Error details:
        // ]".
        Node node = location.getRelatedNode();
        if (node != null) {
          Node parent = node.getParentNode();
          if (parent != null) {
            buf.append("parent node content - ").append(parent.getTextContent()).append(';');
          }

        }
        buf.append(']');
        final String message = buf.toString();
        switch (error.getSeverity()) {
          case DOMError.SEVERITY_WARNING:
            log.warn(message);
            break;
          case DOMError.SEVERITY_ERROR:
            // The workaround only lowers the log level to warn. The error is still added to the
            // returned collection.
            if (errorWorkaround != null && errorWorkaround.test(message)) {
              log.warn(message);
            } else {
              log.error(message);
            }
            break;
          case DOMError.SEVERITY_FATAL_ERROR:
            log.error(message);
            break;
        }
        result.add(error);
        // Returning true asks the processor to go on after every issue, so one call reports all of
        // them rather than stopping at the first.
        return true;
      }
    });
    // Validation runs here, driven by the parameters set above. The parameters stay on the
    // document's configuration after return, and normalization may also change the document, for
    // example by merging adjacent text nodes.
    doc.normalizeDocument();
    return result;
  }

  /**
   * Аттрибуты элемента.
   */
  public static Map<String, String> getAttributes(Element elm) {
    if (elm == null) {
      throw new IllegalArgumentException("element is NULL");
    }
    Map<String, String> result = new LinkedHashMap<>();
    // LinkedHashMap keeps the NamedNodeMap order. Keys are node names, prefix included.
    NamedNodeMap attributes = elm.getAttributes();
    int c = attributes.getLength();
    for (int i = 0; i < c; i++) {
      Node item = attributes.item(i);
      result.put(item.getNodeName(), item.getNodeValue());
    }
    return result;
  }

  /**
   * Возвращает первый дочерний элемент указанного элемента с заданным именем (с префиксом или без).
   *
   * @param elm      элемент, которому принадлежит возвращаемый элемент
   * @param localName имя искомого элемента
   * @return найденный элемент, либо null если элемент не найден.
   */
  public static Element getChild(Element elm, String localName) {
    for (Element ce : getChildren(elm)) {
      // Matches either the exact tag name or any prefixed form. "item" finds <item> and <ns:item>
      // but not <subitem>, and the first match in document order wins.
      if (ce.getTagName().equals(localName)) {
        return ce;
      } else if (ce.getTagName().endsWith(":" + localName)) {
        return ce;
      }
    }
    return null;
  }

  /**
   * Возвращает все дочерние узлы-элементы указанного элемента.
   *
   * @param elm элемент, дочерние элементы которого возвращаются
   * @return макссив дочерних элементов
   */
  public static Element[] getChildren(Element elm) {
    if (elm == null) {
      throw new IllegalArgumentException("element is NULL");
    }
    List<Element> result = new ArrayList<>();
    NodeList children = elm.getChildNodes();
    int c = children.getLength();
    for (int i = 0; i < c; i++) {
      final Node child = safeGetNode(children, i);
      if (child != elm) {
        if (child.getNodeType() == Node.ELEMENT_NODE) {
          result.add((Element) child);
        }
      }
    }
    return result.toArray(new Element[result.size()]);
  }

  /**
   * Возвращает все элементы, к которым ведет заданный путь к строении документа.
   * Путь может быть абсолютным (начинающимся с /), или относительным от заданного элемента.
   * Путь может быть задан по-шаблону.
   * <p/>
   * Примеры путей: элемент1/элемент2; ./элемент1; *; /корневой_элемент/элемент3 и т.п.
   * <p/>
   * Путь не может заканчиваться на /
   *
   * @param elm  элемент, начиная от которого производится поиск
   * @param path путь поиска
   * @return найденные элементы. Пустой массив, если элементов нет.
   */
  public static Element[] getElements(Element elm, String path) {
    if (elm == null) {
      throw new IllegalArgumentException("element is NULL");
    }
    // "." is rejected here, though getElement accepts it. Any '@' is rejected because attributes
    // cannot be returned as elements.
    if (path == null || "".equals(path) || ".".equals(path) || path.endsWith("/") || path.indexOf('@') != -1) {
      throw new IllegalArgumentException("invalid path " + path);
    }
    if (path.startsWith("/")) {
      // An absolute path uses elm only to reach its document. The first segment must equal the
      // root tag name exactly.
      Element root = elm.getOwnerDocument().getDocumentElement();
      String subPath = path.substring(1);
      int p = subPath.indexOf('/');
      if (p == -1) {
        if (root.getTagName().equals(subPath)) {
          return new Element[]{root};
        } else {
          return new Element[0];
        }
      } else {
        if (root.getTagName().equals(subPath.substring(0, p))) {
          return getElements(root, subPath.substring(p + 1));
        } else {
          return new Element[0];
        }
      }
    } else if (path.startsWith("./")) {
      return getElements(elm, path.substring(2));
    }
    List<Element> result = new ArrayList<>();
    int p = path.indexOf('/');
    if (p == -1) {
      NodeList children = elm.getChildNodes();
      int c = children.getLength();
      for (int i = 0; i < c; i++) {
        final Node child = safeGetNode(children, i);
        if (child != elm) {
          if (child.getNodeType() == Node.ELEMENT_NODE) {
            // Names are compared with getNodeName, so prefixed elements need the prefix in the
            // path. "*" matches any element child at this one level only.
            if ("*".equals(path) || path.equals(child.getNodeName())) {
              result.add((Element) child);
            }
          }
        }
      }
    } else {
      // The first segment is resolved against elm and the rest against each match in turn, so
      // results stay grouped by first-level element. In "a//b" the rest is "/b", which is then
      // taken as absolute from the document root.
      Element[] elms = getElements(elm, path.substring(0, p));
      for (Element elm2 : elms) {
        Element[] subElms = getElements(elm2, path.substring(p + 1));
        for (Element subElm : subElms) {
          result.add(subElm);
        }
      }
    }

    return result.toArray(new Element[result.size()]);
  }

  /**
   * Возвращает первый найденный элемент, к которому ведет заданный путь к строении документа.
   * Путь может быть абсолютным (начинающимся с /), или относительным от заданного элемента.
   * <p/>
   * Примеры путей: элемент1/элемент2; ./элемент1; /корневой_элемент/элемент3 и т.п.
   * <p/>
   * Путь не может заканчиваться на /
   *
   * @param elm  элемент, начиная от которого производится поиск
   * @param path путь поиска
   * @return искомый элемент
   */
  public static Element getElement(Element elm, String path) {
    if (elm == null) {
      throw new IllegalArgumentException("element is NULL");
    }
    if (path == null || "".equals(path) || path.endsWith("/") || path.indexOf('@') != -1) {
      throw new IllegalArgumentException("invalid path " + path);
    }
    // "." means the element itself here, while getElements rejects it.
    if (".".equals(path)) {
      return elm;
    }
    if (path.startsWith("/")) {
      Element root = elm.getOwnerDocument().getDocumentElement();
      String subPath = path.substring(1);
      int p = subPath.indexOf('/');
      if (p == -1) {
        if (root.getTagName().equals(subPath)) {
          return root;
        } else {
          return null;
        }
      } else {
        if (root.getTagName().equals(subPath.substring(0, p))) {
          return getElement(root, subPath.substring(p + 1));
        } else {
          return null;
        }
      }
    } else if (path.startsWith("./")) {
      return getElement(elm, path.substring(2));
    }
    // StringTokenizer drops empty tokens, so here "a//b" means the same as "a/b". There is no
    // wildcard: findChild needs an exact node name.
    final StringTokenizer st = new StringTokenizer(path, "/",false);
    Element currElm = elm;
    while(true) {
      Element nextElm = findChild(currElm,st.nextToken());
      if (nextElm==null) {
        return null;
      }
      if (!st.hasMoreTokens()) {
        return nextElm;
      }
      currElm = nextElm;
    }
  }

  /**
   * Возвращает первый найденный в рамках указанного элемента в соответствии с заданным путем.
   *
   * @param elm          элемент, которому принадлежит возвращаемый элемент
   * @param elementsPath путь к проверяемой коллекции элементов
   * @param filterPath   путь фильтрации
   * @param filterValue  значение по пути фильтрации
   * @return найденный элемент, либо null если элемент не найден
   */
  public static Element findElement(Element elm, String elementsPath, String filterPath, String filterValue) {
    return findElement(getElements(elm, elementsPath), filterPath, filterValue);

  }

  /**
   * Возвращает первый найденный в рамках указанного массива элементов в соответствии с фильтром.
   *
   * @param elms        массив проверяемых элементов
   * @param filterPath  путь фильтрации
   * @param filterValue значение по пути фильтрации
   * @return найденный элемент, либо null если элемент не найден
   */
  public static Element findElement(Element[] elms, String filterPath, String filterValue) {
    for (Element elm : elms) {
      // filterValue must not be null. Elements where the filter path finds nothing give null and
      // never match.
      if (filterValue.equals(getValue(elm, filterPath))) {
        return elm;
      }
    }
    return null;
  }


  /**
   * Возвращает содержимое аттрибута, элемента или информационного узла, заданного путем в строении документа.
   * Путь может быть абсолютным (начинающимся с /), или относительным от заданного элемента
   * <p/>
   * Примеры пути:
   * <p/>
   * элемент1/элемент2/@атрибут3;
   * ./элемент1 ;
   * элемент1@значение1;
   * /корневой_элемент/элемент3
   * и т.п.
   * <p/>
   * Обратите внимание, что указывать имя аттрибута можно только после @, принадлежащей конечному элементу.
   *
   * @param elm  точка отсчета
   * @param path путь к необходимому узлу
   * @return строковое отображение содержимого узла. Если запрашиваемого узла нет - то возвращается null
   */
  public static String getValue(Element elm, String path) {
    int p = path.indexOf('@');
    // A leading '@' reads an attribute of elm itself, as in "@id".
    if (p == 0) {
      final Attr attr = elm.getAttributeNode(path.substring(1));
      return (attr == null ? null : attr.getNodeValue());
    }
    // The path splits at the first '@': "a/b@c" reads attribute c of a/b. Without '@', the element
    // text is read non-recursively and trimmed.
    String elmPath = (p == -1 ? path : path.substring(0, p));
    String attrName = (p == -1 ? null : path.substring(p + 1));
    Element subElm = getElement(elm, elmPath);
    if (subElm == null) {
      return null;
    }
    if (attrName != null) {
      Attr attr = subElm.getAttributeNode(attrName);
      return attr == null ? null : attr.getNodeValue();
    } else {
      // является элементом
      return getValue(subElm);
    }
  }

  /**
   * Возвращает значение всех дочерних информационных узлов указанного элемента.
   *
   * @param elm узел, содержимое которого возвращается
   */
  public static String getValue(Element elm) {
    return getValue(elm, false);
  }

  /**
   * Возвращает значение всех дочерних информационных узлов указанного элемента.
   *
   * @param elm       элемент, содержимое которого возвращается
   * @param recursive флаг рекурсивного извлечения данных
   * @param trimText  флаг обрезки текста
   * @return содержимое информационных узлов элемента
   */
  public static String getValue(Element elm, boolean recursive, boolean trimText) {
    if (elm == null) {
      throw new IllegalArgumentException("element is NULL");
    }
    NodeList children = elm.getChildNodes();
    int c = children.getLength();
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < c; i++) {
      final Node child = safeGetNode(children, i);
      if (child != elm) {
        // Only direct text and CDATA children contribute, in document order. Comments and
        // processing instructions are skipped, and element children count only when recursive is
        // set.
        switch (child.getNodeType()) {
          case Node.ELEMENT_NODE:
            if (recursive) {
              result.append(getValue((Element) child, recursive));
            }
            break;
          case Node.CDATA_SECTION_NODE:
            result.append(child.getNodeValue());
            break;
          case Node.TEXT_NODE:
            // Each text node is trimmed on its own, while CDATA is kept as is. Example: <a> x
            // <![CDATA[ y ]]></a> reads as "x" + " y " = "x y ".
            result.append(trimText ? child.getNodeValue().trim() : child.getNodeValue());
            break;
          default:
            break;
        }
      }
    }
    String value = result.toString();
    // Undoes the escaping that setValue applies when it marks the element with g9-escaped. It runs
    // on the whole concatenated text, after trimming.
    if (elm.hasAttribute("g9-escaped") && MiscUtil.isTrue(elm.getAttribute("g9-escaped"))) {
      value = XmlHelper.unescapeString(value);
    }
    return value;
  }

  /**
   * Возвращает значение всех дочерних информационных узлов указанного элемента.
   *
   * @param elm       элемент, содержимое которого возвращается
   * @param recursive признак рекурсивного распознавания (текст в вложенных элементах)
   * @return содержимое информационных узлов элемента
   */
  public static String getValue(Element elm, boolean recursive) {
    return getValue(elm, recursive, true);
  }

  /**
   * Возвращает значение первого найденного элемента в рамках указанного элемента в соответствии с заданными параметрами поиска.
   *
   * @param elm          элемент, которому принадлежит возвращаемый элемент
   * @param elementsPath путь к проверяемой коллекции элементов
   * @param filterPath   путь к значению фильтра
   * @param filterValue  значение фильтра
   * @param valuePath    путь к возвращаемому значению
   * @return найденное значение, либо null если элемент не найден.
   */
  public static String findValue(Element elm, String elementsPath, String filterPath, String filterValue, String valuePath) {
    return findValue(getElements(elm, elementsPath), filterPath, filterValue, valuePath);
  }

  /**
   * Возвращает первый найденный в рамках указанного массива элементов в соответствии с фильтром.
   *
   * @param elms        массив проверяемых элементов
   * @param filterPath  путь фильтрации
   * @param filterValue значение по пути фильтрации
   * @param valuePath   путь к возвращаемому значению
   * @return найденное значение, либо null если элемент не найден
   */
  public static String findValue(Element[] elms, String filterPath, String filterValue, String valuePath) {
    for (Element elm : elms) {
      // A match whose valuePath finds nothing also returns null, so null does not prove that no
      // element matched.
      if (filterValue.equals(getValue(elm, filterPath))) {
        return getValue(elm, valuePath);
      }
    }
    return null;
  }

  /**
   * Задает значение элемента.
   *
   * @param elm      узел-элемент, содержимое которого задается
   * @param value    задаваемое значение
   * @return измененный элемент
   */
  public static Element setValue(Element elm, String value) {
    return setValue(elm, value, false);
  }

  /**
   * Задает значение элемента.
   *
   * @param elm      узел-элемент, содержимое которого задается
   * @param value    задаваемое значение
   * @param asCdata  если true, то значение сохраняется в узле-CDATA
   * @return измененный элемент
   */
  public static Element setValue(Element elm, String value, boolean asCdata) {
    if (elm == null) {
      throw new IllegalArgumentException("element is NULL");
    }
    NodeList children = elm.getChildNodes();
    int c = children.getLength();
    for (int i = c - 1; i >= 0; i--) {
      final Node child = safeGetNode(children, i);
      if (child != elm) {
        switch (child.getNodeType()) {
          case Node.CDATA_SECTION_NODE:
          case Node.TEXT_NODE:
            elm.removeChild(child);
            break;
          default:
            break;
        }
      }
    }
    String _value = value;
    if (_value != null && XmlHelper.containsInvalidCharacters(_value)) {
      _value = XmlHelper.escapeString(_value);
      // Marks the element so that getValue unescapes its text on read.
      elm.setAttribute("g9-escaped", Boolean.toString(true));
    }
    if (asCdata) {
      elm.appendChild(elm.getOwnerDocument().createCDATASection(_value != null ? _value : ""));
    } else {
      // A null value still gives an empty text node.
      elm.appendChild(elm.getOwnerDocument().createTextNode(_value != null ? _value : ""));
    }
    return elm;
  }

  /**
   * Добавляет элемента заданный путем в рамках элемента.
   * Путь задается относительно заданного элемента.
   * <p/>
   * Если элементы уже существуют, то добавляется еще одна ветка.
   * <p/>
   * Обратите внимание, что путь не может начинаться на символы . или /, заканчиваться на символ /, а также содержать аттрибуты (@)
   *
   * @param elm  элемент, в рамках которого создается заданная структура.
   * @param path путь к создаваемому элементу
   * @return добавленный элемент
   */
  public static Element addElement(Element elm, String path) {
    return addElement(elm, path, false);
  }

  /**
   * Добавляет элементы по заданному пути в рамках указанного элемента.
   * Путь задается относительно заданного элемента; часть конечного звена, начиная с @, отбрасывается.
   * <p/>
   * Если элементы уже существуют, то используются последние из них с заданным именем.
   * <p/>
   * Обратите внимание, что путь не может начинаться на символы . или /, а также заканчиваться на символ /
   *
   * @param elm  элемент, в рамках которого создается заданная структура.
   * @param path путь к создаваемому элементу
   * @return добавленный элемент, либо null если @ встречается не в конечном звене пути
   */
  public static Element addElementAttribute(Element elm, String path) {
    return addElementAttribute(elm, path, false);
  }


  /**
   * Добавляет элемент (elm2) по заданному пути относительно указанного элемента (elm).
   * Путь задается относительно elm и не может начинаться с . или /.
   * <p/>
   * Если флаг создания нового элемента равен false и конечный элемент пути существует, то добавляемый элемент
   * присоединяется к последнему найденному конечному элементу пути. Иначе создается новый конечный элемент пути,
   * к которому присоединяется добавляемый элемент.
   *
   * @param elm      относительно этого элемента производится присоединение
   * @param elm2     присаединяемый узел
   * @param path     путь к узлу, к которому присоединяется elm2
   * @param newElement конечный элемент из path рассматривать как новый?
   * @return присоединенный элемент
   * @see #addElement(org.w3c.dom.Element, String, boolean)
   * @see #addElement(org.w3c.dom.Element, String)
   */
  public static Element addElement(Element elm, Element elm2, String path, boolean newElement) {
    if (elm == null || elm2 == null) {
      throw new IllegalArgumentException("element argement is NULL");
    }
    if (path == null || "".equals(path) || path.startsWith(".") || path.startsWith("/") || path.endsWith("/") || path.indexOf('@') != -1) {
      throw new IllegalArgumentException("invalid path " + path);
    }
    Element result = elm;
    String[] arr = path.split("/");
    for (int i = 0; i < arr.length; ++i) {
      // Each segment follows the last child of that name, not the first.
      Element child = findChildLast(result, arr[i]);
      boolean found = child != null && i < arr.length - 1;
      if (found) {
        result = child;
      } else if (child != null && !newElement) {
        // With newElement false and the last segment present, elm2 goes under the last child of
        // that name. appendChild moves elm2 if it already has a parent, and DOM requires elm2 to
        // belong to elm's document.
        result = (Element) child.appendChild(elm2);
      } else {
        if (result != null) {
          result = (Element) result.appendChild(elm.getOwnerDocument().createElementNS("", arr[i]));
          if (i == arr.length - 1) {
            result = (Element) result.appendChild(elm2);
          }
        }
      }
    }
    return result;
  }

  /**
   * Добавляет элемента заданный путем в рамках элемента.
   * Путь задается относительно заданного элемента.
   * <p/>
   * Если задан параметр <code>noDuplicates=true</code>, то если элементы уже существуют, то добавляются новые только недостающие звенья. Иначе добавляется еще одна ветка.
   * <p/>
   * Обратите внимание, что путь не может начинаться на символы . или /, заканчиваться на символ /, а также содержать аттрибуты (@)
   *
   * @param elm          элемент, в рамках которого создается заданная структура.
   * @param path         путь к создаваемому элементу
   * @param noDuplicates признак не дублирующего создания узлов
   * @return добавленный элемент или существующий, если задан параметр <code>noDuplicates=true</code>
   */
  public static Element addElement(Element elm, String path, boolean noDuplicates) {
    return addElement(elm, path, noDuplicates, "");
  }

  /**
   * Добавляет элемента заданный путем в рамках элемента.
   * Путь задается относительно заданного элемента.
   * <p/>
   * Если задан параметр <code>noDuplicates=true</code>, то если элементы уже существуют, то добавляются новые только недостающие звенья. Иначе добавляется еще одна ветка.
   * <p/>
   * Обратите внимание, что путь не может начинаться на символы . или /, заканчиваться на символ /, а также содержать аттрибуты (@)
   *
   * @param elm          элемент, в рамках которого создается заданная структура.
   * @param path         путь к создаваемому элементу
   * @param noDuplicates признак не дублирующего создания узлов
   * @param pathNamespace пространство имен создаваемых элементов
   * @return добавленный элемент или существующий, если задан параметр <code>noDuplicates=true</code>
   */
  public static Element addElement(Element elm, String path, boolean noDuplicates, String pathNamespace) {
    if (elm == null) {
      throw new IllegalArgumentException("element is NULL");
    }
    if (path == null || "".equals(path) || path.startsWith(".") || path.startsWith("/") || path.endsWith("/") || path.indexOf('@') != -1) {
      throw new IllegalArgumentException("invalid path " + path);
    }
    Element result = elm;
    String[] arr = path.split("/");
    for (int i = 0; i < arr.length; ++i) {
      Element child = findChild(result, arr[i]);
      boolean found = child != null && i < arr.length - 1;
      // With noDuplicates false, intermediate segments reuse the first existing child of that name
      // and the last segment is always created. With noDuplicates true, every segment reuses an
      // existing child and only missing ones are created. Example: under <x><a><b/></a></x>, path
      // "a/b" adds a second b when false and returns the existing b when true.
      if ((!found || noDuplicates) && (!noDuplicates || child == null)) {
        result = (Element) result.appendChild(elm.getOwnerDocument().createElementNS(pathNamespace == null ? "" : pathNamespace, arr[i]));
      } else {
        result = child;
      }
    }
    return result;
  }

  /**
   * Добавляет элементы по заданному пути в указанном элементе.
   * Путь задается относительно заданного элемента; часть конечного звена, начиная с @, отбрасывается.
   * <p/>
   * Если элементы уже существуют, то используются последние из них с заданным именем, иначе создаются недостающие.
   * <p/>
   * Обратите внимание, что путь не может начинаться на символы . или /, а также заканчиваться на символ /
   *
   * @param elm          элемент, в рамках которого создается заданная структура.
   * @param path         путь к создаваемому элементу
   * @param noDuplicates признак не дублирующего создания узлов
   * @return добавленный или существующий элемент, либо null если @ встречается не в конечном звене пути
   */
  public static Element addElementAttribute(Element elm, String path, boolean noDuplicates) {
    if (elm == null) {
      throw new IllegalArgumentException("element is NULL");
    }
    if (path == null || "".equals(path) || path.startsWith(".") || path.startsWith("/") || path.endsWith("/")) {
      throw new IllegalArgumentException("invalid path " + path);
    }
    Element result = elm;
    String[] arr = path.split("/");
    for (int i = 0; i < arr.length; ++i) {
      // An '@' in any segment but the last makes the method return null, but segments before it
      // have already been appended. For "a/b@x/c" the element a stays added.
      if (arr[i].contains("@")) {
        if (i < arr.length - 1) {
          return null;
        }
      }
      String curPart = arr[i];
      if (curPart.contains("@")) {
        // The text from '@' on is dropped and no attribute is set, so "a/b@id" only ensures a and
        // b.
        curPart = curPart.substring(0, curPart.indexOf("@"));//для добавления узла элемента а не аттрибута.
      }
      Element child = findChildLast(result, curPart);
      boolean found = child != null;
      // Here found does not depend on the segment position, so an existing last-named child is
      // reused on every segment whatever noDuplicates is. Only missing segments are created.
      if ((!found || noDuplicates) && (!noDuplicates || child == null)) {
        result = (Element) result.appendChild(elm.getOwnerDocument().createElementNS("", curPart));
      } else {
        result = child;
      }
    }
    return result;
  }


  /**
   * Вспомогательная функция, удаляющая из дерева подчиненный с заданным именем узел.
   *
   * @param elm     родительский узел
   * @param tagName удаляемый узел
   */
  public static void deleteChild(Element elm, String tagName) {
    Node child = findChild(elm, tagName);
    if (child != null) {
      // Only the first child with that exact name is removed.
      elm.removeChild(child);
    }
  }

  /**
   * Упрощенный метод поиска первого из дочерних узлов с заданным именем.
   *
   * @param elm     родительский элемент.
   * @param tagName искомое имя дочернего узла.
   * @return найденный узел
   */
  public static Element findChild(Element elm, String tagName) {
    NodeList children = elm.getChildNodes();
    int c = children.getLength();
    for (int i = 0; i < c; i++) {
      final Node child = safeGetNode(children, i);
      if (child != elm) {
        if (child.getNodeType() == Node.ELEMENT_NODE) {
          if (tagName.equals(child.getNodeName())) {
            // Exact node-name match, prefix included. The first match in document order wins, and
            // null means none.
            return (Element) child;
          }
        }
      }
    }
    return null;
  }

  /**
   * Упрощенный метод поиска последнего из дочерних узлов с заданным именем.
   *
   * @param elm     родительский элемент.
   * @param tagName искомое имя дочернего узла.
   * @return последний найденный узел.
   */
  private static Element findChildLast(Element elm, String tagName) {
    Element result = null;
    NodeList children = elm.getChildNodes();
    int c = children.getLength();
    for (int i = 0; i < c; i++) {
      final Node child = safeGetNode(children, i);
      if (child != elm) {
        if (child.getNodeType() == Node.ELEMENT_NODE) {
          if (tagName.equals(child.getNodeName())) {
            // Keeps overwriting, so the last match in document order is returned, or null if none.
            result = (Element) child;
          }
        }
      }
    }
    return result;
  }

  /**
   * Добавление к текущему элементу подчиненного в соответствии с указанным путем (см. addElement(elm, path)).
   * В дополнение используется указанное значение содержимого элемента. Причем из него можно отрезать часть содержимого.
   *
   * @param elm           элемент, в рамках которого создается структура и указывается значение.
   * @param path          путь к создаваемому элементу
   * @param value         задаваемое значение создаваемого элемента
   * @param valueLength   регулировка длины значения
   * @return добавленный элемент
   */
  public static Element addElement(Element elm, String path, String value, int valueLength) {
    // Keeps the first valueLength characters: "abcdef" with 4 gives "abcd". A negative valueLength
    // makes substring throw for any non-null value.
    return addElement(elm, path, (value == null || value.length() <= valueLength ? value : value.substring(0, valueLength)), false);
  }
  /**
   * Добавление к текущему элементу подчиненного в соответствии с указанным путем (см. addElement(elm, path)).
   * В дополнение используется указанное значение содержимого элемента.
   *
   * @param elm           элемент, в рамках которого создается структура и указывается значение.
   * @param path          путь к создаваемому элементу
   * @param value         задаваемое значение создаваемого элемента
   * @return добавленный элемент
   */
  public static Element addElement(Element elm, String path, String value) {
    return addElement(elm, path, value, false);
  }

  /**
   * Добавление к текущему элементу подчиненного в соответствии с указанным путем (см. addElement(elm, path)).
   * В дополнение используется указанное значение содержимого элемента.
   *
   * @param elm         элемент, в рамках которого создается структура и указывается значение.
   * @param path        путь к создаваемому элементу
   * @param value       задаваемое значение создаваемого элемента
   * @param valueLength регулировка длины значения
   * @param asCdata     создание значения как CDATA секции
   * @return добавленный элемент
   */
  public static Element addElement(Element elm, String path, String value, int valueLength, boolean asCdata) {
    return addElement(elm, path, (value == null || value.length() <= valueLength ? value : value.substring(0, valueLength)), asCdata);
  }

  /**
   * Добавление к текущему элементу подчиненного в соответствии с указанным путем (см. addElement(elm, path)).
   * В дополнение используется указанное значение содержимого элемента.
   *
   * @param elm      элемент, в рамках которого создается структура и указывается значение.
   * @param path     путь к создаваемому элементу
   * @param value    задаваемое значение создаваемого элемента
   * @param asCdata  создание значения как CDATA секции
   * @return добавленный элемент
   */
  public static Element addElement(Element elm, String path, String value, boolean asCdata) {
    if (elm == null) {
      throw new IllegalArgumentException("element is NULL");
    }
    // Uses noDuplicates false, so the last segment is always a new element. A null value leaves it
    // empty, and invalid characters are not escaped here, unlike in setValue.
    Element result = addElement(elm, path);
    if (value != null) {
      if (asCdata) {
        result.appendChild(elm.getOwnerDocument().createCDATASection(value));
      } else {
        result.appendChild(elm.getOwnerDocument().createTextNode(value));
      }
    }
    return result;
  }

  /**
   * Клонирование элемента.
   *
   * @param elm   элемент, который клонируется
   * @param count количестов копий (>0)
   * @return массив размера <>count+1</> из элементов, где первый count элементов
   *         являются копиями заданного, а последний - сам заданный.
   */
  public static Element[] cloneElement(Element elm, int count) {
    if (elm == null) {
      throw new IllegalArgumentException("element is NULL");
    }
    Element parent = (Element) elm.getParentNode();
    if (parent == null) {
      throw new IllegalArgumentException("parent element of " + elm + " is NULL");
    }
    if (parent.getNodeType() != Node.ELEMENT_NODE) {
      throw new IllegalArgumentException("parent node of " + elm + " is not element node");
    }
    Element result[] = new Element[count + 1];
    for (int i = 0; i < count; i++) {
      // Each deep copy is inserted just before the original, so the copies come first and the
      // original stays last. count must be zero or more; with 0 only elm is returned.
      result[i] = (Element) parent.insertBefore(elm.cloneNode(true), elm);
    }
    result[result.length - 1] = elm;
    return result;
  }

  /**
   * Клонирование элемента. Копия вставляется перед заданным элементом в том же родителе.
   *
   * @param elm элемент, который клонируется
   * @return новый клонированный элемент
   */
  public static Element cloneElement(Element elm) {
    if (elm == null) {
      throw new IllegalArgumentException("element is NULL");
    }
    Element parent = (Element) elm.getParentNode();
    if (parent == null) {
      throw new IllegalArgumentException("parent element of " + elm + " is NULL");
    }
    if (parent.getNodeType() != Node.ELEMENT_NODE) {
      throw new IllegalArgumentException("parent node of " + elm + " is not element node");
    }
    // The deep copy is placed directly before the original under the same parent.
    return (Element) parent.insertBefore(elm.cloneNode(true), elm);
  }

  /**
   * Удаление избыточности внутри области документа. Функция рекурсивно удаляет все комментарии.
   *
   * @param elm элемент, содержимое которого очищается
   */
  public static void cleanupElement(Element elm) {
    // A null element is a no-op rather than an error, unlike the other helpers.
    if (elm == null) {
      return;
    }
    NodeList children = elm.getChildNodes();
    int c = children.getLength();
    ArrayList<Node> nodesToDelete = new ArrayList<>();
    for (int i = 0; i < c; i++) {
      final Node child = safeGetNode(children, i);
      if (child != elm) {
        switch (child.getNodeType()) {
          case Node.COMMENT_NODE:
            nodesToDelete.add(child);
            break;
          case Node.ELEMENT_NODE:
            cleanupElement((Element) child);
            break;
          default:
            break;
        }
      }
    }
    // Removal waits until the scan ends because the child NodeList is live. Removing inside the
    // indexed loop would shift later nodes to lower indexes and skip them.
    for (Node node : nodesToDelete) {
      elm.removeChild(node);
    }
  }

  /**
   * Сравнение узлов. Функция производит рекурсивное сравнение деревьев на соответствие.
   *
   * @param node1       первый узел
   * @param node2       второй узел
   * @param nullIsTrue  признак того, что пустые узлы также считаются равными
   * @return true, если каждый соответствующий узел дочернего дерева первого узла аналогичен узлу дочернего дерева второго узла или оба узла одновременно отсутствуют
   *         false, если узлы отличны.
   */
  public static boolean compareNodes(Node node1,Node node2,boolean nullIsTrue) {
    // nullIsTrue matters only when both arguments are null. One null against a non-null node is
    // always unequal.
    if (nullIsTrue && node1==null && node2==null) {
      return true;
    }
    if (node1==null || node2==null) {
      return false;
    }
    // Attributes are not compared because they are not child nodes, so <a x="1"/> and <a x="2"/>
    // compare equal. Whitespace text nodes do count, so differences in indentation make trees
    // unequal.
    if (!node1.getNodeName().equals(node2.getNodeName())) {
      return false;
    }
    if (node1.getNodeType()!=node2.getNodeType()) {
      return false;
    }
    String value1 = node1.getNodeValue();
    String value2 = node2.getNodeValue();
    if (value1==null && value2!=null) {
      return false;
    }
    if (value1!=null && value2==null) {
      return false;
    }
    if (value1!=null && value2!=null && !value1.equals(value2)) {
      return false;
    }
    NodeList children1 = node1.getChildNodes();
    NodeList children2 = node2.getChildNodes();
    if (children1.getLength()!=children2.getLength()) {
      return false;
    }
    int len = children1.getLength();
    // Children are matched by position, so the same children in another order compare unequal.
    for (int i=0; i<len; ++i) {
      Node child1 = safeGetNode(children1,i);
      Node child2 = safeGetNode(children2,i);
      if (node1==child1) {
        if (node2!=child2) {
          return false;
        }
      } else {
        if (child2==node2) {
          return false;
        }
        if (!compareNodes(child1,child2,nullIsTrue)) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Построение пути к узлу. Внимание - отображение пути может быть непригодно для разбора:
   * прочие типы узлов отображаются в квадратных скобках.
   *
   * @param node узел, путь к которому возвращается.
   * @return путь к узлу.
   */
  public static String getPath(Node node) {
    if (node == null) {
      return null;
    }
    StringBuilder result = new StringBuilder();
    Node parent = node;
    while (parent != null) {
      String nodeName = parent.getNodeName();
      switch (parent.getNodeType()) {
        case Node.ELEMENT_NODE:
          result.insert(0, '/' + nodeName);
          break;
        case Node.ATTRIBUTE_NODE:
          result.insert(0, '@' + nodeName);
          break;
        case Node.DOCUMENT_NODE:
          break;
        default:
          result.insert(0, '[' + nodeName + ']');
          break;
      }
      // In DOM an attribute node has no parent, so an Attr yields only "@name", without its owner
      // element's path. A text node under root/a yields "/root/a[#text]".
      parent = parent.getParentNode();
    }
    return result.toString();
  }

  /**
   * Функция для безопасного получения узла по индексу.
   * Функция проверяет выход за пределы переданного списка и повторно читает узел,
   * если первое чтение вернуло null.
   *
   * @param nodeList список, узел из которого берется.
   * @param idx      индекс поиска узла.
   * @return полученный узел, либо null, если индекс вне пределов списка.
   */
  public static Node safeGetNode(NodeList nodeList, int idx) {
    // Out-of-range indexes give null without calling item.
    if (idx < 0 || idx >= nodeList.getLength()) {
      return null;
    }
    Node result = nodeList.item(idx);
    // повторное чтение, если первое вернуло null
    if (result == null) {
      result = nodeList.item(idx);
    }
    return result;
  }

  /**
   * The class holds static helpers only, and the private constructor keeps it from being
   * instantiated.
   */
  private XmlUtil() {
  }
}
