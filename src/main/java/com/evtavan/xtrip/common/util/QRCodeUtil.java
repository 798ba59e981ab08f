/*
 * Renders text as a QR code through ZXing, either to an in-memory image, to an output stream or to
 * a file. Each full variant encodes the text as UTF-8 with QRCodeWriter into a bit matrix of the
 * requested size. It then hands that matrix to MatrixToImageWriter along with on and off pixel
 * colors. The shorter overloads only fill in default colors or convert a string path, then
 * delegate to the full variant for the same target.
 */
package com.evtavan.xtrip.common.util;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageConfig;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;

public final class QRCodeUtil {
    /**
     * Each constant carries the format name that is passed to the image writer, and PNG is the
     * only one.
     */
    public enum ImageFormat {
        PNG("PNG");

        private final String format;

        ImageFormat(String stringFormat) {
            this.format = stringFormat;
        }

        public String getFormat() {
            return format;
        }
    }

    public static BufferedImage generateToImage(String src,  int width, int height)
            throws WriterException {
        // The defaults are ARGB values: opaque black modules on an opaque white background.
        return QRCodeUtil.generateToImage(src, width, height, 0xFF000000, 0xFFFFFFFF);
    }

    public static BufferedImage generateToImage(String src,  int width, int height,
                                                int onColor, int offColor)
            throws WriterException {
        // The character set hint makes non-ASCII text, such as Cyrillic, encode as UTF-8 bytes
        // instead of ZXing's default charset.
        final QRCodeWriter writer = new QRCodeWriter();
        final Map<EncodeHintType, String> hints =
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8");
        // width and height are the requested pixel size, and a WriterException thrown here
        // propagates to the caller.
        BitMatrix bitMatrix = writer.encode(
                src, BarcodeFormat.QR_CODE, width, height, hints);
        return MatrixToImageWriter.toBufferedImage(bitMatrix,
                new MatrixToImageConfig(onColor, offColor));
    }

    public static void generateToStream(String src,  int width, int height, OutputStream os,
                                        ImageFormat imageFormat)
            throws WriterException, IOException {
        QRCodeUtil.generateToStream(src, width, height, 0xFF000000, 0xFFFFFFFF, os, imageFormat);
    }

    public static void generateToStream(String src,  int width, int height,
                                        int onColor, int offColor, OutputStream os, ImageFormat imageFormat)
            throws WriterException, IOException {
        // Both arguments are checked before any encoding, so a missing stream or format fails at
        // once with a NullPointerException carrying this message.
        Objects.requireNonNull(os, "output stream not specified");
        Objects.requireNonNull(imageFormat, "format not specified");

        final QRCodeWriter writer = new QRCodeWriter();
        final Map<EncodeHintType, String> hints =
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix bitMatrix = writer.encode(
                src, BarcodeFormat.QR_CODE, width, height, hints);
        // This method does not close os; the caller owns it.
        MatrixToImageWriter.writeToStream(bitMatrix, imageFormat.getFormat(),
                os, new MatrixToImageConfig(onColor, offColor));
    }

    public static void generateToFile(String src,  int width, int height,
                                      String path, ImageFormat imageFormat)
            throws WriterException, IOException {
        // Paths.get may throw InvalidPathException for a malformed string before anything is
        // encoded.
        QRCodeUtil.generateToFile(src, width, height, 0xFF000000, 0xFFFFFFFF,
                Paths.get(path), imageFormat);
    }

    public static void generateToFile(String src,  int width, int height,
                                      Path path, ImageFormat imageFormat)
            throws WriterException, IOException {
        QRCodeUtil.generateToFile(src, width, height, 0xFF000000, 0xFFFFFFFF,
                path, imageFormat);
    }

    public static void generateToFile(String src,  int width, int height,
                                      int onColor, int offColor, Path path, ImageFormat imageFormat)
            throws WriterException, IOException {
        // As in the stream variant, a null path or format is rejected before encoding starts.
        Objects.requireNonNull(path, "path not specified");
        Objects.requireNonNull(imageFormat, "format not specified");

        final QRCodeWriter writer = new QRCodeWriter();
        final Map<EncodeHintType, String> hints =
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix bitMatrix = writer.encode(
                src, BarcodeFormat.QR_CODE, width, height, hints);
        MatrixToImageWriter.writeToPath(bitMatrix, imageFormat.getFormat(), path,
                new MatrixToImageConfig(onColor, offColor));
    }
}
