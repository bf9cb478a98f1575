/*
 * Checks the static Comunicacion helper against a throwaway loopback HTTP server. Each request's
 * headers are recorded in arrival order, so the test can compare the first call with the second.
 * It confirms three things: every GET carries a Basic authorization built from the device id and
 * MAC, plus an AppInfo header and any cookie the server set earlier; GET bodies come back with
 * their line breaks dropped; and a download is written byte for byte into the app's private files.
 */
package com.ZenteNix.modulosclinica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ComunicacionTest {

	@Test
	public void autorizacionAppInfoCookiesYDescargas() throws Exception {
		List<Headers> recibidas = new ArrayList<>();
		// Port 0 lets the system pick a free port, which is read back when building the URL.
		HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every response sets the same session cookie and returns a two-line body, so both the
		// cookie round trip and the line handling can be observed.
		servidor.createContext("/", ex -> {
			recibidas.add(ex.getRequestHeaders());
			ex.getResponseHeaders().add("Set-Cookie", "sesion=abc; Path=/");
			byte[] cuerpo = "linea1\nlinea2".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, cuerpo.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(cuerpo);
			}
		});
		servidor.start();
		try {
			String url = "http://127.0.0.1:" + servidor.getAddress().getPort();
			Context app = RuntimeEnvironment.getApplication();
			// The '>' characters make the Base64 of "id:mac" contain '-', which only the URL-safe
			// alphabet uses, so the equality below pins that alphabet.
			Comunicacion.SetDispositivo("disp>>");
			Comunicacion.SetMac("02:00:00:00:00:00");
			Comunicacion.SetContext(app);
			assertEquals("linea1linea2", Comunicacion.CallURLGet(url + "/uno"));
			Comunicacion.CallURLGet(url + "/dos");
			String basic = Base64.getUrlEncoder().encodeToString("disp>>:02:00:00:00:00:00".getBytes(StandardCharsets.UTF_8));
			assertTrue(basic.contains("-"));
			assertEquals("Basic " + basic, recibidas.get(0).getFirst("Authorization"));
			assertTrue(recibidas.get(0).getFirst("AppInfo").startsWith("Id:disp>>,vCode:28,vName:1.22,android:"));
			// The first request has no cookie yet; the second must send back the one set by the
			// first response.
			assertNull(recibidas.get(0).getFirst("Cookie"));
			assertEquals("sesion=abc", recibidas.get(1).getFirst("Cookie"));

			// Unlike CallURLGet, the saved file keeps the newline.
			assertTrue(Comunicacion.DownloadFromUrl(url + "/imagen", "imagen.png"));
			assertEquals("linea1\nlinea2", new String(Files.readAllBytes(app.getFileStreamPath("imagen.png").toPath()),
					StandardCharsets.UTF_8));
		} finally {
			// Stopped in finally so the port is released even when an assertion fails.
			servidor.stop(0);
		}
	}
}
