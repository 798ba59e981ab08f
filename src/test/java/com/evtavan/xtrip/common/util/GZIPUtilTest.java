/*
 * Checks that a PDF resource gzipped and then gunzipped gives back identical bytes.
 */
package com.evtavan.xtrip.common.util;

import org.apache.commons.io.IOUtils;
import org.junit.Assert;
import org.junit.Test;

public class GZIPUtilTest {

    @Test
    public void gzipPdfTest() throws Throwable{
        byte[] content = IOUtils.toByteArray(this.getClass().getResourceAsStream("forGzipTest.pdf"));
        byte[] convert = GZIPUtil.gzip(content);
        convert = GZIPUtil.gunzip(convert);
        Assert.assertArrayEquals(content,convert);
    }
}
