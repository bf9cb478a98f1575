/*
 * Stand-in for the clinic's server, which can't be had here. JDK only, listening on 127.0.0.1:
 *   java stubs/servidor/ServidorClinica.java <port> <folder>
 * It answers just what the app calls, from files read on every request:
 *   GET /Datos/DatosDispositivo?Dispositivo=ID   <folder>/ID.json joined with <folder>/ID.paciente.json
 *                                                (no patient file: IdPaciente "0", NombrePaciente "")
 *   GET /Datos/LiberarDispositivo?Dispositivo=ID&id=...   deletes the patient file, answers True
 *   GET /Content/Images/ImagenesCentro/Imagenes/NAME      <folder>/imagenes/NAME
 * An unknown device gets 404 (False when releasing); a Basic user other than ID gets 401.
 * Assigning a patient is writing <folder>/ID.paciente.json, as the clinic's staff would.
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;

public class ServidorClinica {
	private final Path carpeta;

	private ServidorClinica(Path carpeta) {
		this.carpeta = carpeta;
	}

	public static void main(String[] args) throws IOException {
		iniciar(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("ServidorClinica en http://127.0.0.1:" + args[0]);
	}

	/** Starts the server on the port (0: a free one) and returns it running. */
	public static HttpServer iniciar(int puerto, Path carpeta) throws IOException {
		HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
		ServidorClinica clinica = new ServidorClinica(carpeta);
		servidor.createContext("/Datos/", clinica::datos);
		servidor.createContext("/Content/Images/ImagenesCentro/Imagenes/", clinica::imagen);
		servidor.start();
		return servidor;
	}

	private void datos(HttpExchange ex) throws IOException {
		String id = parametro(ex.getRequestURI().getRawQuery(), "Dispositivo");
		Path dispositivo = carpeta.resolve(id + ".json");
		Path paciente = carpeta.resolve(id + ".paciente.json");
		if (!id.equals(usuario(ex.getRequestHeaders().getFirst("Authorization")))) {
			responder(ex, 401, new byte[0]);
		} else if (ex.getRequestURI().getPath().equals("/Datos/LiberarDispositivo")) {
			boolean conocido = Files.exists(dispositivo);
			if (conocido) {
				Files.deleteIfExists(paciente);
			}
			responder(ex, 200, (conocido ? "True" : "False").getBytes(StandardCharsets.UTF_8));
		} else if (!Files.exists(dispositivo)) {
			responder(ex, 404, new byte[0]);
		} else {
			String opciones = Files.readString(dispositivo).trim();
			String datosPaciente = Files.exists(paciente)
					? Files.readString(paciente).trim().replaceFirst("^\\{", "")
					: "\"IdPaciente\":\"0\",\"NombrePaciente\":\"\"}";
			String json = opciones.substring(0, opciones.lastIndexOf('}')) + "," + datosPaciente;
			responder(ex, 200, json.getBytes(StandardCharsets.UTF_8));
		}
	}

	private void imagen(HttpExchange ex) throws IOException {
		String nombre = Paths.get(ex.getRequestURI().getPath()).getFileName().toString();
		Path fichero = carpeta.resolve("imagenes").resolve(nombre);
		if (Files.isRegularFile(fichero)) {
			responder(ex, 200, Files.readAllBytes(fichero));
		} else {
			responder(ex, 404, new byte[0]);
		}
	}

	private static String parametro(String query, String nombre) {
		for (String par : query == null ? new String[0] : query.split("&")) {
			String[] kv = par.split("=", 2);
			if (kv[0].equals(nombre) && kv.length == 2) {
				return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
			}
		}
		return "";
	}

	/** The user of a Basic header; the app encodes it with the URL-safe Base64 alphabet. */
	private static String usuario(String autorizacion) {
		if (autorizacion == null || !autorizacion.startsWith("Basic ")) {
			return null;
		}
		String par = new String(Base64.getUrlDecoder().decode(autorizacion.substring(6).trim()), StandardCharsets.UTF_8);
		return par.substring(0, Math.max(par.indexOf(':'), 0));
	}

	private static void responder(HttpExchange ex, int estado, byte[] cuerpo) throws IOException {
		ex.sendResponseHeaders(estado, cuerpo.length == 0 ? -1 : cuerpo.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(cuerpo);
		}
	}
}
