/*
 * Tests releasing the patient in each way the app offers: the Liberar button with confirmation,
 * the config menu with a password, and the Acabar button with the waiting screen. It also covers a
 * release that fails, and the background polling that notices assignments and removals. The
 * patient file on the stub server acts as the switch, so tests assign or remove a patient by
 * writing or deleting it.
 */
package com.ZenteNix.modulosclinica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LiberarTest extends ConServidor {

	/**
	 * Liberar must ask with ConfirmarLiberar before anything is sent; the positive button
	 * confirms.
	 */
	private void liberarConBoton() {
		activity.findViewById(R.id.btnLiberar).performClick();
		assertEquals(activity.getString(R.string.ConfirmarLiberar), shadowOf((AlertDialog) Arranque.dialogo()).getMessage());
		Arranque.pulsar(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void liberarDesdeElBotonRecargaElMenu() throws Exception {
		asignarPaciente(PACIENTE);
		arrancar();
		assertTrue(visible(R.id.txtNombrePaciente));
		liberarConBoton();
		assertTrue(Arranque.esperar(this::liberado, 5000));
	}

	@Test
	public void liberarDesdeElMenu() throws Exception {
		asignarPaciente(PACIENTE);
		arrancar();
		activity.findViewById(R.id.ibtnConfig).performClick();
		// Item 3 of the config menu is the release option, and it asks for the admin password.
		shadowOf((AlertDialog) Arranque.dialogo()).clickOnItem(3);
		Arranque.escribir(R.id.txtPassword, "admin");
		Arranque.pulsar(AlertDialog.BUTTON_POSITIVE);
		assertTrue(Arranque.esperar(this::liberado, 5000));
	}

	@Test
	public void acabarAbreLaPantallaDeEspera() throws Exception {
		asignarPaciente(PACIENTE);
		// With the waiting screen enabled, Liberar is hidden; Acabar releases the patient and then
		// opens EsperaActivity.
		arrancar(R.id.chkUsarPantallaEspera);
		assertFalse(visible(R.id.btnLiberar));
		activity.findViewById(R.id.btnAcabar).performClick();
		assertTrue(Arranque.esperar(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000));
		assertFalse(hayPaciente());
		assertEquals(EsperaActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unaLiberacionFallidaAvisa() {
		arrancar();
		// The server is stopped before the release so the request fails and ErrorGeneral is shown.
		servidor.stop(0);
		liberarConBoton();
		assertTrue(Arranque.esperar(() -> activity.getString(R.string.ErrorGeneral)
				.equals(shadowOf((AlertDialog) Arranque.dialogo()).getMessage()), 5000));
	}

	@Test
	public void elSondeoRecogeElPacienteAsignadoYLiberado() throws Exception {
		lanzar();
		// Going by the expectation below, delay is the wait between polls; it is set before
		// configurar so the short value is in place when polling starts.
		activity.delay = 300;
		configurar();
		asignarPaciente(PACIENTE);
		assertTrue(Arranque.esperar(() -> visible(R.id.txtNombrePaciente), 15000));
		// Deleting the file unassigns the patient; a later poll hides the patient line.
		Files.delete(datos.resolve("tablet1.paciente.json"));
		assertTrue(Arranque.esperar(() -> !visible(R.id.txtNombrePaciente), 15000));
	}

	/** A poll still running when the screen pauses and resumes does not start a second chain of polls. */
	@Test
	public void pausarDuranteUnSondeoNoLoDuplica() throws Exception {
		lanzar();
		activity.delay = 200;
		configurar();
		AtomicInteger sondeos = new AtomicInteger();
		CountDownLatch reanudado = new CountDownLatch(1);
		// Each request to this server is counted and held until reanudado is released, so the
		// first poll is still in flight when the screen pauses and resumes.
		HttpServer lento = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		lento.createContext("/", ex -> {
			sondeos.incrementAndGet();
			try {
				reanudado.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("{}".getBytes());
			ex.close();
		});
		lento.start();
		// Points Comunicacion at the slow server, so later polls go there.
		Comunicacion.SetURL("http://127.0.0.1:" + lento.getAddress().getPort());
		assertTrue(Arranque.esperar(() -> sondeos.get() == 1, 15000));
		// Pause and resume happen while that poll is blocked.
		controladores.get(0).pause().resume();
		reanudado.countDown();
		// After 1.5 s to settle, polls are counted over a 2 s window: one chain at 200 ms gives
		// about 2000 / 200 = 10, plus one at the edge, so more than 11 means a second chain.
		Thread.sleep(1500);
		int antes = sondeos.get();
		Thread.sleep(2000);
		lento.stop(0);
		// One chain polls at most once every 200 ms.
		assertTrue(sondeos.get() - antes <= 11);
	}

	@Test
	public void laEsperaSeAbreSinPacienteYSeCierraAlAsignarlo() throws Exception {
		arrancar(R.id.chkUsarPantallaEspera);
		// With no patient assigned, the waiting screen opens on its own.
		assertTrue(Arranque.esperar(() -> shadowOf(activity).peekNextStartedActivity() != null, 15000));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Built from the recorded intent and added to controladores, so parar pauses it too.
		ActivityController<EsperaActivity> controlador = Robolectric.buildActivity(EsperaActivity.class, intent).setup();
		controladores.add(controlador);
		EsperaActivity espera = controlador.get();
		assertEquals("Clínica San Rafael", ((TextView) espera.findViewById(R.id.txtNombreClinica)).getText().toString());
		espera.findViewById(R.id.ibtnConfig).performClick();
		assertEquals(espera.getString(R.string.Dialogo_Titulo), shadowOf(Arranque.dialogo()).getTitle());
		asignarPaciente(PACIENTE);
		// Assigning a patient makes the waiting screen finish.
		assertTrue(Arranque.esperar(espera::isFinishing, 5000));
	}
}
