/*
 * Drives HttpHelper against a local HTTP server to check two things on the wire. A file upload
 * must send a multipart body whose delimiter lines use the boundary its Content-Type header names.
 * A delete must carry non-ASCII JSON intact in its unbind header. Each test starts a fresh server,
 * calls HttpHelper, then reads the headers and body the handler stored.
 */
package com.lansato.sip.http.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HttpHelper against a server on a free port that keeps the last request's headers and body. */
@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
	private HttpServer server;
	private String host;
	private Headers headers;
	private String body;

	@Before
	public void serve() throws Exception {
		// Port 0 makes the system pick a free port; host is then built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// Stored before the response is sent, so they are already set once the client has its
			// answer.
			headers = exchange.getRequestHeaders();
			InputStream in = exchange.getRequestBody();
			// ISO-8859-1 maps each byte to one char, so the boundary bytes and CRLFs survive as
			// sent.
			body = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
			// The declared length of 2 matches the two bytes of "{}" written next.
			exchange.sendResponseHeaders(200, 2);
			OutputStream out = exchange.getResponseBody();
			out.write("{}".getBytes(StandardCharsets.US_ASCII));
			out.close();
		});
		server.start();
		host = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		// A delay of 0 stops the server at once, freeing its port before the next test.
		server.stop(0);
	}

	@Test
	public void anUploadNamesTheBoundaryItsBodyUses() throws Exception {
		File file = File.createTempFile("photo", ".txt");
		file.deleteOnExit();
		FileWriter w = new FileWriter(file);
		w.write("picture");
		w.close();
		HttpHelper.httpPostFile(host, "/upload", new JSONObject(), file.getPath());
		String type = headers.getFirst("Content-Type");
		assertTrue(type, type.startsWith("multipart/form-data") && type.contains("boundary="));
		// 9 is the length of "boundary=", so the substring is the boundary itself; a delimiter
		// line is two dashes, the boundary and CRLF.
		assertTrue(body, body.contains("--" + type.substring(type.indexOf("boundary=") + 9) + "\r\n"));
	}

	@Test
	public void aDeleteCarriesChineseTextInItsHeader() throws Exception {
		HttpHelper.httpDelete(host, "/tnserver/device", new JSONObject().put("deviceName", "\u5ba2\u5385"));
		// The header value is parsed back as JSON, and the two Chinese characters must come out
		// unchanged.
		assertEquals("\u5ba2\u5385", new JSONObject(headers.getFirst("unbind")).getString("deviceName"));
	}
}
