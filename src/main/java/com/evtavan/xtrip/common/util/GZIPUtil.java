/*
 * Compresses and decompresses whole byte arrays in GZIP format in memory. Each stream is closed in
 * a finally block, innermost first.
 */
package com.evtavan.xtrip.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;

public class GZIPUtil {

	public static byte[] gzip(byte[] src) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			GZIPOutputStream gzos = new GZIPOutputStream(baos);
			try {
				gzos.write(src);
			} finally {
				// Closing the GZIP stream writes its trailer into baos, so the bytes must be read
				// only after this call or the output would be truncated.
				gzos.close();
			}
			return baos.toByteArray();
		} finally {
			baos.close();
		}
	}

	public static byte[] gunzip(byte[] src) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(src);
		try {
			GZIPInputStream gzis = new GZIPInputStream(bais);
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					// Reads the decompressed stream to its end, so the whole payload is held in
					// memory.
					IOUtils.copy(gzis, baos);
					return baos.toByteArray();
				} finally {
					baos.close();
				}
			} finally {
				gzis.close();
			}
		} finally {
			bais.close();
		}
	}

}
