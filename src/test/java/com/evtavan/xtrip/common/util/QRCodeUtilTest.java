/*
 * Renders a text as a 200 by 200 QR code with QRCodeUtil and decodes it with the ZXing reader. The
 * test passes only if the text comes back exactly, including the pipe and the equals sign.
 */
package com.evtavan.xtrip.common.util;

import java.awt.image.BufferedImage;

import org.junit.Assert;
import org.junit.Test;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class QRCodeUtilTest {

    @Test
    public void qrCodeWrittenToImageReadsBack() throws Exception {
        BufferedImage image = QRCodeUtil.generateToImage("ST00012|Name=xTrip", 200, 200);
        Assert.assertEquals(200, image.getWidth());
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image)));
        Assert.assertEquals("ST00012|Name=xTrip", new QRCodeReader().decode(bitmap).getText());
    }
}
