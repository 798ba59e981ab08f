/*
 * Wraps java.util.Base64: encode uses the basic encoder, decode uses the MIME decoder, which skips
 * line separators, and malformed text turns into a checked IOException.
 */
package com.evtavan.xtrip.common.util;

import java.io.IOException;

/**
 * Base64 text of binary values (XML, JSON, checksums). Encoding writes no line breaks; decoding accepts them.
 */
public final class Base64 {

	private Base64() {
	}

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String text) throws IOException {
		try {
			return java.util.Base64.getMimeDecoder().decode(text);
		} catch (IllegalArgumentException e) {
			throw new IOException("Invalid Base64 text", e);
		}
	}
}
