package com.evtavan.xtrip.common.xml;

import java.io.StringReader;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.junit.Assert;
import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class XmlRoundTripTest {

    private static void assertSameValue(XSerializableHolder<List<Object>> read) {
        List<Object> list = read.getValue();
        Assert.assertEquals("a\u0001b", list.get(0));
        Assert.assertEquals(42, list.get(1));
        Assert.assertArrayEquals(new byte[] {0, 1, -1}, (byte[]) list.get(2));
    }

    @Test
    public void objectWrittenAndReadBackThroughDomAndStax() throws Exception {
        // a control character is escaped (g9-escaped), binary data goes through Base64
        XSerializableHolder<List<Object>> holder = new XSerializableHolder<>(
                new ArrayList<>(Arrays.asList("a\u0001b", 42, new byte[] {0, 1, -1})));

        Element root = XUtil.newDocument("root");
        XHelper.writeObject(root, "holder", holder);
        Element reparsed = DocumentBuilderHelper.parse(
                new InputSource(new StringReader(XUtil.toString(root)))).getDocumentElement();
        assertSameValue(XHelper.readObject(reparsed, "holder"));

        String text = XSUtil.toString(holder);
        XMLStreamReader reader = XMLInputFactory.newInstance().createXMLStreamReader(new StringReader(text));
        reader.nextTag();
        assertSameValue(XSHelper.readObject(reader));
    }

    @Test
    public void instantWrittenAndReadBack() throws Exception {
        Instant instant = Instant.ofEpochMilli(1700000000123L);
        Element root = XUtil.newDocument("root");
        XHelper.writeJavaInstant(root, "at", instant);
        Assert.assertEquals(instant, XHelper.readJavaInstant(root, "at"));
    }
}
