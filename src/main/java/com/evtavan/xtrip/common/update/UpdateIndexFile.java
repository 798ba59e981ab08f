/*
 * Models the update index that lists the setup package, the client JRE and the common, server and
 * client plugin archives, along with group checksums, an overall checksum and a comment. An index
 * is filled by readFromXml or readFromStream, both of which clear earlier state and then parse
 * through fromXML. saveToXml writes an "application" root through toXML. updateCheckSums must run
 * after the lists change, or the stored checksums go stale. get returns one shared published
 * instance in normal runs and a fresh lookup under test.
 */
package com.evtavan.xtrip.common.update;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.util.Base64;
import com.evtavan.xtrip.common.util.IoUtil;
import com.evtavan.xtrip.common.util.MiscUtil;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.util.XSerializable;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.DocumentBuilderHelper;
import com.evtavan.xtrip.common.xml.XHelper;
import com.evtavan.xtrip.common.xml.XUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UpdateIndexFile implements XSerializable, Serializable {
    private static final long serialVersionUID = 1399234924662188561L;

    /**
     * The holder class defers the lookup until the first call to get, and the JVM's class
     * initialization makes that one-time creation thread-safe.
     */
    private static class Holder{
        public static final UpdateIndexFile INSTANCE = Environment.getPublished(UpdateIndexFile.class);
    }

    public static UpdateIndexFile get(){
        if(!Environment.isTest()) {
            return Holder.INSTANCE;
        }
        // In test mode the cached instance is bypassed, so each call sees whatever the environment
        // currently publishes.
        return Environment.getPublished(UpdateIndexFile.class);
    }

    /**
     * Decodes each file's Base64 checksum, concatenates the raw bytes in argument order, and
     * checksums the result. Reordering the files therefore changes the outcome. With no files, the
     * checksum is taken over an empty array.
     */
    private static String calculateCheckSum(UpdateFile... files) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        for (UpdateFile file : files) {
            baos.write(Base64.decode(file.getCheckSum()));
        }
        return MiscUtil.getCheckSum(baos.toByteArray());
    }

    private static List<UpdateFile> collectFiles(Element[] elements) {
        List<UpdateFile> result = new ArrayList<>();
        for (Element elm : elements) {
            UpdateFile updateFile = new UpdateFile();
            updateFile.fromXML(elm);
            result.add(updateFile);
        }
        return result;
    }

    private UpdateFile setupFile;
    private final List<UpdateFile> commonPlugins = new ArrayList<UpdateFile>();
    private final List<UpdateFile> serverPlugins = new ArrayList<UpdateFile>();
    private final List<UpdateFile> clientPlugins = new ArrayList<UpdateFile>();
    private final List<UpdateFile> clientJRE = new ArrayList<UpdateFile>();
    private String checkSumCommonPlugins;
    private String checkSumServerPlugins;
    private String checkSumClientPlugins;
    private String comment;
    private String checkSum;

    public UpdateFile getSetupFile() {
        return setupFile;
    }

    public void setSetupFile(UpdateFile value) {
        this.setupFile = value;
    }

    public List<UpdateFile> getClientJRE() {
        return clientJRE;
    }

    public List<UpdateFile> getCommonPlugins() {
        return commonPlugins;
    }

    public List<UpdateFile> getServerPlugins() {
        return serverPlugins;
    }

    public List<UpdateFile> getClientPlugins() {
        return clientPlugins;
    }

    /**
     * Each plugin group gets its own combined checksum. The overall checksum covers the plugin
     * groups, then the JRE, then the setup file if present, in that fixed order.
     */
    public void updateCheckSums() throws Exception {
        checkSumCommonPlugins = calculateCheckSum(commonPlugins.toArray(new UpdateFile[commonPlugins.size()]));
        checkSumServerPlugins = calculateCheckSum(serverPlugins.toArray(new UpdateFile[serverPlugins.size()]));
        checkSumClientPlugins = calculateCheckSum(clientPlugins.toArray(new UpdateFile[clientPlugins.size()]));
        List<UpdateFile> allFiles = new ArrayList<UpdateFile>();
        allFiles.addAll(commonPlugins);
        allFiles.addAll(serverPlugins);
        allFiles.addAll(clientPlugins);
        allFiles.addAll(clientJRE);
        if (setupFile != null) {
            allFiles.add(setupFile);
        }
        checkSum = calculateCheckSum(allFiles.toArray(new UpdateFile[allFiles.size()]));
    }

    public String getCheckSumCommonPlugins() {
        return checkSumCommonPlugins;
    }

    public String getCheckSumServerPlugins() {
        return checkSumServerPlugins;
    }

    public String getCheckSumClientPlugins() {
        return checkSumClientPlugins;
    }

    public String getCheckSum() {
        return checkSum;
    }

    @Override
    public void fromXML(Element elm) {
        // A missing setup element resets setupFile to null rather than keeping an earlier value.
        Element setupElm = XmlUtil.getElement(elm, "setup/file");
        if(setupElm!=null){
            setupFile = new UpdateFile();
            setupFile.fromXML(setupElm);
        }else{
            setupFile = null;
        }
        clientJRE.clear();
        clientJRE.addAll(collectFiles(XmlUtil.getElements(elm, "jre/client/file")));
        commonPlugins.clear();
        commonPlugins.addAll(collectFiles(XmlUtil.getElements(elm, "plugins/common/file")));
        serverPlugins.clear();
        serverPlugins.addAll(collectFiles(XmlUtil.getElements(elm, "plugins/server/file")));
        clientPlugins.clear();
        clientPlugins.addAll(collectFiles(XmlUtil.getElements(elm, "plugins/client/file")));
        checkSumCommonPlugins = XHelper.readString(elm,"plugins/common@checkSum");
        checkSumServerPlugins = XHelper.readString(elm,"plugins/server@checkSum");
        checkSumClientPlugins = XHelper.readString(elm,"plugins/client@checkSum");
        // The group checksums are read from attributes, while the overall checksum and the comment
        // are read from child elements.
        checkSum = XHelper.readString(elm,"checkSum");
        comment = XHelper.readString(elm, "comment");
    }

    @Override
    public void toXML(Element elm) {
        if(setupFile!=null) {
            setupFile.toXML(XmlUtil.addElement(elm, "setup/file"));
        }
        for (UpdateFile file : clientJRE) {
            file.toXML(XmlUtil.addElement(elm, "jre/client/file"));
        }
        // The group element is written with a checksum attribute only when one is set. Otherwise
        // the group's "file" children are added without it.
        if(!TextUtil.isBlank(checkSumCommonPlugins)) {
            XmlUtil.addElement(elm, "plugins/common").setAttribute("checkSum", checkSumCommonPlugins);
        }
        for (UpdateFile file : commonPlugins) {
            file.toXML(XmlUtil.addElement(elm, "plugins/common/file"));
        }
        if(!TextUtil.isBlank(checkSumServerPlugins)) {
            XmlUtil.addElement(elm, "plugins/server").setAttribute("checkSum", checkSumServerPlugins);
        }
        for (UpdateFile file : serverPlugins) {
            file.toXML(XmlUtil.addElement(elm, "plugins/server/file"));
        }
        if(!TextUtil.isBlank(checkSumClientPlugins)) {
            XmlUtil.addElement(elm, "plugins/client").setAttribute("checkSum", checkSumClientPlugins);
        }
        for (UpdateFile file : clientPlugins) {
            file.toXML(XmlUtil.addElement(elm, "plugins/client/file"));
        }
        XHelper.writeString(elm, "checkSum", checkSum);
        // The time stamp is the moment of writing, not a stored field, so two saves of the same
        // index differ here.
        XHelper.writeDate(elm, "timeStamp", new Date());
        XHelper.writeString(elm, "comment", comment);
    }

    public void saveToXml(File file) throws Exception {
        Document document = DocumentBuilderHelper.newDocument();
        document.appendChild(document.createElement("application"));
        toXML(document.getDocumentElement());
        FileOutputStream os = new FileOutputStream(file);
        try {
            XUtil.newTransformer().transform(new DOMSource(document), new StreamResult(os));
        } finally {
            os.close();
        }
    }

    /**
     * Returns false without reading when url is null or the resource does not exist. The index is
     * then left cleared rather than holding older data.
     */
    public boolean readFromXml(URL url) throws Exception {
        clear();
        if (url == null || !IoUtil.isResourceExists(url)) {
            return false;
        }
        InputStream strm = IoUtil.getResourceInputStream(url);
        try {
            fromXML(DocumentBuilderHelper.parse(strm).getDocumentElement());
        } finally {
            strm.close();
        }
        return true;
    }

    /**
     * The comment is not reset here. fromXML overwrites it on every successful read.
     */
    private void clear() {
        setupFile = null;
        clientJRE.clear();
        commonPlugins.clear();
        clientPlugins.clear();
        serverPlugins.clear();
        checkSumCommonPlugins = null;
        checkSumServerPlugins = null;
        checkSumClientPlugins = null;
        checkSum = null;
    }

    public void readFromStream(InputStream strm) throws Exception {
        clear();
        fromXML(DocumentBuilderHelper.parse(strm).getDocumentElement());
    }

    /**
     * Returns the latest modification time across the JRE and the plugin lists, or null when all
     * of them are empty. The setup file is not considered.
     */
    public Date getModified() {
        Date modified = null;
        for (UpdateFile file : clientJRE) {
            if (modified == null || modified.compareTo(file.getModified()) < 0) {
                modified = file.getModified();
            }
        }
        for (UpdateFile file : commonPlugins) {
            if (modified == null || modified.compareTo(file.getModified()) < 0) {
                modified = file.getModified();
            }
        }
        for (UpdateFile file : serverPlugins) {
            if (modified == null || modified.compareTo(file.getModified()) < 0) {
                modified = file.getModified();
            }
        }
        for (UpdateFile file : clientPlugins) {
            if (modified == null || modified.compareTo(file.getModified()) < 0) {
                modified = file.getModified();
            }
        }
        return modified;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

}
