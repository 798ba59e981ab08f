/*
 * Converts bytes to and from text with two hexadecimal digits per byte, high nibble first; it
 * writes uppercase and reads either case. The byte-array and stream methods build on byteToHex and
 * hexToByte. objectToString and stringToObject pass Java serialization through the same encoding,
 * so an object can travel as a string.
 */
package com.evtavan.xtrip.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * BinHex utility.
 */
public final class BinHex {

	/**
	 * This exception will be thrown  by IO methods in case of decoding errors.
	 */
	public static class DecodingException extends java.io.IOException {
		private static final long serialVersionUID = 763772626045812892L;

		/**
		 * The constructor is package-private, so only code in this package can create the
		 * exception. Because it is an IOException, callers catch it together with other I/O
		 * failures.
		 */
		DecodingException(String message) {
		    super(message);
		}
	}

	/**
	 * Encode a stream of bytes to a hex string.
	 * 
	 * @param in
	 *            A stream of bytes
	 * @return encoded stream
	 * @throws java.io.IOException
	 *             if an I/O error occurs
	 */
	public static String encode(InputStream in) throws java.io.IOException {

		StringBuilder result = new StringBuilder();
		int b;
		// Reads one byte at a time until end of stream and leaves the stream open. Each byte
		// becomes two characters, so 3 bytes give 6 characters.
		while ((b = in.read()) != -1) {
			result.append(byteToHex((byte) b));
		}
		return result.toString();
	}

	/**
	 * Encode a byte array to a hex string.
	 * 
	 * @param in
	 *            A byte array
	 * @return encoded byte array
	 * @throws java.io.IOException
	 *             if an error occurs
	 */
	public static String encode(byte[] in) throws java.io.IOException {

		// null maps to null and an empty array to an empty string, mirroring decode(String).
		if (in == null) {
			return null;
		} else if (in.length == 0) {
			return "";
		}

		return encode(new ByteArrayInputStream(in));
	}

	/**
	 * Decode a hex string to a byte array.
	 * 
	 * @param in
	 *            A hex string
	 * @param out
	 *            The underlying output stream where the decoded bytes should be
	 *            written.
	 * @throws java.io.IOException
	 *             if an error occurs
	 */
	public static void decode(String in, OutputStream out)	throws java.io.IOException {

		int len = in.length();

		// Odd lengths are rejected before anything is written. An even-length string with a bad
		// digit may already have written earlier bytes to out by the time hexToByte throws.
		if (len % 2 != 0) {
			throw new DecodingException("invalid length of encoded string: " + len);
		}

		len = len / 2; // number of bytes

		for (int i = 0; i < len; ++i) {
			// Pair i takes characters 2i and 2i+1, so '0AFF' writes 0x0A and then 0xFF.
			out.write(hexToByte(new char[] { in.charAt(2 * i), in.charAt(2 * i + 1) }));
		}
	}

	/**
	 * Decode a hex string to a byte array.
	 * 
	 * @param s
	 *            A hex string
	 * @return decoded string as byte array
	 * @throws java.io.IOException
	 *             if an I/O error occurs
	 */
	public static byte[] decode(String s) throws java.io.IOException {

		if (s == null) {
			return null;
		} else if (s.length() == 0) {
			return new byte[0];
		}

		// Collects the decoded bytes in memory; a bad digit or odd length surfaces as
		// DecodingException.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		decode(s, out);
		return out.toByteArray();
	}


	private static final char[] HEX = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
			
	/**
	 * Byte to HEX characters array conversion.
	 * 
	 * @param b
	 *            Source byte.
	 * @return HEX characters array (contains two characters).
	 */
	public static char[] byteToHex(byte b) {
		// The mask drops the sign bits that the shift carries in. Byte -1 shifts to -1, masks to
		// 15 and gives 'FF'; 0x3C gives '3C'.
		return new char[] { HEX[(b >> 4) & 0x0f], HEX[b & 0x0f] };
	}

	/**
	 * HEX characters array to byte conversion.
	 * 
	 * @param hex
	 *            Source HEX characters array (must contain two characters in hexadecimal format).
	 * @return Output byte.
	 * @exception DecodingException Thrown in case of invalid HEX characters array.
	 */
	public static byte hexToByte(char[] hex) throws DecodingException {
		if (hex.length != 2) {
			throw new DecodingException("invalid HEX characters array length: " + hex.length);
		} 
		byte result = 0;
		// The first digit fills the high nibble, and the compound |= narrows the result back to
		// byte. So 'C3' yields 0xC3, which is stored as -61.
		if (hex[0] >= '0' && hex[0] <= '9') {
			result |= ((hex[0] - '0') << 4);
		} else if (hex[0] >= 'A' && hex[0] <= 'F') {
			result |= (((hex[0] - 'A') + 10) << 4);
		} else if (hex[0] >= 'a' && hex[0] <= 'f') {
			result |= (((hex[0] - 'a') + 10) << 4);
		} else {
			throw new DecodingException("invalid first HEX character: " + hex[0]);
		}
		if (hex[1] >= '0' && hex[1] <= '9') {
			result |= ((hex[1] - '0') & 0x0f);
		} else if (hex[1] >= 'A' && hex[1] <= 'F') {
			result |= (((hex[1] - 'A') + 10) & 0x0f);
		} else if (hex[1] >= 'a' && hex[1] <= 'f') {
			result |= (((hex[1] - 'a') + 10) & 0x0f);
		} else {
			throw new DecodingException("invalid second HEX character: " + hex[1]);
		}
		return result;
	}

	public static String objectToString(Serializable obj) throws IOException {
		if(obj == null) return null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// obj and every object it references must be Serializable, or writeObject throws
		// NotSerializableException.
		new ObjectOutputStream(baos).writeObject(obj);
		return encode(baos.toByteArray());
	}
	
	public static Object stringToObject(String str) throws IOException, ClassNotFoundException {
		if(str == null) return null;
		// Reverses objectToString. An empty string decodes to no bytes, so the ObjectInputStream
		// constructor fails while reading the stream header; a class missing at runtime gives
		// ClassNotFoundException.
		return new ObjectInputStream(new ByteArrayInputStream(decode(str))).readObject();
	}
	
	private BinHex() {
	}
}
