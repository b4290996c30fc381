/*
 * Checks that Authenticate.getAuthenticateHeader answers a Digest challenge correctly. A
 * PostMethod is given a WWW-Authenticate header as if the server had sent it, the returned header
 * is split into its parameters, and the response value is recomputed from them.
 */
package com.lansato.sip.http.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.methods.PostMethod;
import org.junit.Test;

public class AuthenticateTest {

	@Test
	public void answersADigestChallengeWithTheRfc2617Response() throws Exception {
		// The instance initializer places the challenge among the method's response headers, so no
		// request is ever sent.
		PostMethod method = new PostMethod("http://api.example:8080/tnserver/user/email") {
			{
				getResponseHeaderGroup().addHeader(new Header("WWW-Authenticate",
						"Digest realm=\"tnserver\", qop=\"auth\", nonce=\"dcd98b7102dd2f0e8b11d0f600bfb0c093\", opaque=\"5ccc069c403ebaf9f0171e9517f40e41\""));
			}
		};
		String header = Authenticate.getAuthenticateHeader(method, "/tnserver/user/email", "alice", "secret");

		assertTrue(header, header.startsWith("Digest "));
		Map<String, String> p = new HashMap<String, String>();
		// Matches key=value pairs whose value is either quoted (group 2) or bare up to a comma or
		// space (group 3).
		Matcher m = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))").matcher(header);
		while (m.find()) {
			p.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
		}
		assertEquals("alice", p.get("username"));
		assertEquals("/tnserver/user/email", p.get("uri"));
		assertEquals("5ccc069c403ebaf9f0171e9517f40e41", p.get("opaque"));
		String ha1 = md5("alice:tnserver:secret");
		String ha2 = md5("POST:/tnserver/user/email");
		// The client picks nc and cnonce itself, so they are read back from its header and joined
		// with the nonce, qop auth and the two hashes.
		String expected = md5(ha1 + ":dcd98b7102dd2f0e8b11d0f600bfb0c093:" + p.get("nc") + ":" + p.get("cnonce") + ":auth:" + ha2);
		assertEquals(expected, p.get("response"));
	}

	private static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("ISO-8859-1"));
		// Signum 1 reads the digest as positive, and %032x pads to 32 hex digits, so a digest
		// starting with byte 0x0a gives "0a..." and keeps its leading zero.
		return String.format("%032x", new BigInteger(1, d));
	}
}
