package com.ZenteNix.modulosclinica;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.AsyncTask;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.android.controller.ActivityController;

import servidor.ServidorClinica;

/** Starts the clinic server's stand-in on a free loopback port, on a copy of its shipped data. */
abstract class ConServidor {
	static final String PACIENTE = "{\"IdPaciente\":\"99\",\"NombrePaciente\":\"Ana Pérez\","
			+ "\"ListaPagadores\":[{\"Id\":\"111A\",\"Nombre\":\"Ana Pérez\"},{\"Id\":\"222B\",\"Nombre\":\"Mutua\"}],"
			+ "\"MostrarBotonInfoAdicional\":\"True\",\"InfoTipoVisita\":\"Revisión\",\"InfoHoraVisita\":\"10:30\"}";

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();
	Path datos;
	HttpServer servidor;
	String enlace;
	final List<ActivityController<? extends Activity>> controladores = new ArrayList<>();
	InicialActivity activity;

	@Before
	public void iniciarServidor() throws IOException {
		datos = carpeta.getRoot().toPath();
		Path origen = Paths.get("stubs/servidor/datos");
		try (Stream<Path> ficheros = Files.walk(origen)) {
			for (Path f : (Iterable<Path>) ficheros::iterator) {
				Files.copy(f, datos.resolve(origen.relativize(f).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		servidor = ServidorClinica.iniciar(0, datos);
		enlace = "http://127.0.0.1:" + servidor.getAddress().getPort();
	}

	/** Lets the loads and releases still queued finish against the server, then stops it. */
	@After
	public void parar() {
		for (int i = 0; i < 3; i++) {
			CountDownLatch vacio = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(vacio::countDown);
			Arranque.esperar(() -> vacio.getCount() == 0, 15000);
		}
		for (ActivityController<? extends Activity> c : controladores) {
			c.pause();
		}
		servidor.stop(0);
	}

	/** Starts the app and answers its first-run dialogs for the device tablet1; waits for the load to end. */
	void arrancar(int... casillas) {
		lanzar();
		configurar(casillas);
	}

	void configurar(int... casillas) {
		Arranque.configurar(enlace, "tablet1", casillas);
		assertTrue(Arranque.esperar(() -> visible(R.id.btnLaClinica) && !visible(R.id.login_status), 10000));
	}

	void lanzar() {
		ActivityController<? extends Activity> controlador = Arranque.lanzar();
		controladores.add(controlador);
		activity = (InicialActivity) controlador.get();
	}

	boolean visible(int id) {
		return activity.findViewById(id).isShown();
	}

	void asignarPaciente(String json) throws IOException {
		Files.write(datos.resolve("tablet1.paciente.json"), json.getBytes(StandardCharsets.UTF_8));
	}

	boolean hayPaciente() {
		return Files.exists(datos.resolve("tablet1.paciente.json"));
	}

	/** The patient file is gone and the menu is back without a patient line. */
	boolean liberado() {
		return !hayPaciente() && visible(R.id.btnLaClinica) && !visible(R.id.txtNombrePaciente);
	}
}
