/*
 * Turns bytes into a String in a named charset, returning null for null input and rethrowing an
 * unknown charset as IllegalStateException.
 */
package com.sybelix.util.text;

import java.io.UnsupportedEncodingException;

public final class ByteDecoder {
	public static String decode(byte[] bufferData, String encoding) {
		String decoded = null;
		try {
			decoded = bufferData == null ? null : new String(bufferData, encoding);
		} catch(UnsupportedEncodingException ue) {
			throw new IllegalStateException(encoding + ": " + ue);
		}
		
		return decoded;
	}
}
