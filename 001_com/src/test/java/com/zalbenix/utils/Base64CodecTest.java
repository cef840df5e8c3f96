package com.zalbenix.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The Basic authentication value that HttpConnection sends for a publish or an open. */
public class Base64CodecTest {

	@Test
	public void encodesAndDecodesCredentials() {
		String encoded = Base64Codec.encode("Aladdin:open sesame");
		assertEquals("QWxhZGRpbjpvcGVuIHNlc2FtZQ==", encoded);
		assertEquals("Aladdin:open sesame", Base64Codec.decode(encoded));
	}
}
