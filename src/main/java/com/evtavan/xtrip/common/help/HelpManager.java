/*
 * Maps help ids to URLs that are read from XML files. registerResource scans a directory URL for
 * .xml files and hands each one to registerFile, whose link elements add id-to-URL entries to a
 * shared map. getUrl reads that map. The instance is obtained through Environment.getPublished
 * rather than constructed by callers.
 */
package com.evtavan.xtrip.common.help;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.util.IoUtil;
import com.evtavan.xtrip.common.util.XmlUtil;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HelpManager {

	public static HelpManager get() {
		return Environment.getPublished(HelpManager.class);
	}

	private final transient Logger log = LoggerFactory.getLogger(getClass());
	private final Map<String, URL> urls = new HashMap<String, URL>();

	public void registerResource(URL url) throws Exception {
		// A null URL is ignored without a log entry. A missing resource or a non-directory only
		// logs a warning, so registration never fails for those cases.
		if (url == null)
			return;
		if (!IoUtil.isResourceExists(url)) {
			log.warn("resource file does not exist: url=" + url);
			return;
		}
		File directory = IoUtil.url2file(url);
		if (directory.isDirectory()) {
			// Only direct children whose names end in ".xml" are read; subdirectories are not
			// descended.
			for (File file : directory.listFiles()) {
				if (file.getName().endsWith(".xml")) {
					// A failure is caught per file and logged, so one unreadable or malformed help
					// file does not stop the remaining files from registering.
					try {
						registerFile(IoUtil.file2url(file));
						log.info("registered resource " + file.getAbsolutePath());
					} catch (Exception e) {
						log.error("failed registering resource " + file.getAbsolutePath(), e);
					}
				}
			}
		} else {
			log.warn("resource file is not a directory: url=" + url);
		}
	}

	/**
	 * Each link element contributes one entry: the trimmed id attribute maps to a URL built from
	 * the trimmed element text. A repeated id overwrites the earlier entry via HashMap.put. A
	 * malformed link makes new URL throw, which abandons the rest of that file, while links
	 * already put remain registered.
	 */
	private void registerFile(URL url) throws Exception {
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		documentBuilderFactory.setNamespaceAware(true);
		// do not resolve external entities from help files
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		documentBuilderFactory.setExpandEntityReferences(false);
		DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
		Document document = documentBuilder.parse(IoUtil.getResourceInputStream(url));
		NodeList linkNodeList = document.getElementsByTagName("link");
		for (int i = 0; i < linkNodeList.getLength(); i++) {
			Element linkElement = (Element) linkNodeList.item(i);
			String id = XmlUtil.getValue(linkElement, "@id");
			String link = XmlUtil.getValue(linkElement, ".");
			urls.put(id.trim(), new URL(link.trim()));
		}
	}

	/**
	 * An id with no entry falls back to the entry registered under an empty id. If that is also
	 * absent, the result is null.
	 */
	public URL getUrl(String id) {
		URL url = urls.get(id);
		return url != null ? url : urls.get("");
	}

}
