/*
 * Tests that ByteDecoder.decode decodes bytes in the encoding named, returns null for null, and
 * for an unknown encoding throws an IllegalStateException whose message starts with that name.
 */
package com.sybelix.util.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ByteDecoderTest
{
	@Test
	public void decodesInTheNamedEncoding()
	{
		byte[] bytes = { (byte) 0xC3, (byte) 0xA9 };
		assertEquals("\u00e9", ByteDecoder.decode(bytes, "UTF-8"));
		// The same two bytes give one character in UTF-8 but two in ISO-8859-1.
		assertEquals("\u00c3\u00a9", ByteDecoder.decode(bytes, "ISO-8859-1"));
	}

	@Test
	public void nullGivesNullAndAnUnknownEncodingIsNamed()
	{
		assertNull(ByteDecoder.decode(null, "UTF-8"));
		// The message starts with the encoding name and a colon.
		IllegalStateException e = assertThrows(IllegalStateException.class, () -> ByteDecoder.decode(new byte[1], "NO-SUCH"));
		assertTrue(e.getMessage().startsWith("NO-SUCH: "));
	}
}
