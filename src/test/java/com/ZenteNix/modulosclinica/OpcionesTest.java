/*
 * Tests the device options loaded from the stub server's data. It checks the buttons, texts,
 * colours and images shown; that images are downloaded once unless the cache is cleared; what
 * happens for an unknown device; and the parsing rules of GlobalConfig.CargarConfig. That method
 * is called directly on different patient and device JSON files.
 */
package com.ZenteNix.modulosclinica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OpcionesTest extends ConServidor {

	private String texto(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void muestraLasOpcionesDelDispositivo() throws Exception {
		// Assigned before the start, so the first load already includes the patient.
		asignarPaciente(PACIENTE);
		arrancar();
		for (int id : new int[] {R.id.btnDatosPersonales, R.id.btnAntecedentes, R.id.btnEncuestas, R.id.btnFirma,
				R.id.btnInfoAdicional, R.id.btnLiberar}) {
			assertTrue(visible(id));
		}
		// With the waiting screen off, Acabar is hidden and Liberar is shown.
		assertFalse(visible(R.id.btnAcabar));
		assertEquals("Clínica San Rafael", texto(R.id.txtNombreClinica));
		// The label and name are joined with two spaces.
		assertEquals("Paciente:  Ana Pérez", texto(R.id.txtNombrePaciente));
		assertEquals("Revisión", texto(R.id.txtInfoTipoVisita));
		assertEquals("10:30", texto(R.id.txtInfoHoraVisita));
		assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.txtNombreClinica)).getCurrentTextColor());
		assertEquals(Color.parseColor("#FFFFFF"), ((TextView) activity.findViewById(R.id.btnLaClinica)).getCurrentTextColor());
		assertNotNull(activity.findViewById(R.id.rlPie).getBackground());
		BitmapDrawable logo = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.iLogo)).getDrawable();
		// A 64-pixel width shows the downloaded logo was decoded as a bitmap.
		assertEquals(64, logo.getBitmap().getWidth());
		assertNotNull(((ImageView) activity.findViewById(R.id.iFondoMenu)).getDrawable());
	}

	@Test
	public void lasImagenesSeDescarganUnaVezSalvoQueSeLimpieLaCache() throws Exception {
		arrancar();
		// The stored name marks the logo as already downloaded.
		assertEquals("logo.png", activity.prefs.getString("ImagenLogo", ""));
		// With the logo gone from the server, a reload gives no toast and keeps the local file, so
		// no second download was attempted.
		Files.delete(datos.resolve("imagenes/logo.png"));
		activity.OpcionesDispositivo();
		Arranque.esperar(() -> false, 1500);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(activity.getFileStreamPath("logo.png").exists());

		activity.findViewById(R.id.ibtnConfig).performClick();
		shadowOf((AlertDialog) Arranque.dialogo()).clickOnItem(0);
		Arranque.escribir(R.id.txtPassword, "admin");
		Arranque.pulsar(AlertDialog.BUTTON_POSITIVE);
		// Clearing the cache forces a new download: the missing logo is reported in a toast and
		// only its stored name is emptied, while the background keeps its own.
		Arranque.dialogo().findViewById(R.id.chkCache).performClick();
		Arranque.pulsar(AlertDialog.BUTTON_POSITIVE);
		assertTrue(Arranque.esperar(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("logo.png"));
		assertEquals("fondo.png", activity.prefs.getString("ImagenFondo", ""));
		assertEquals("", activity.prefs.getString("ImagenLogo", ""));
	}

	@Test
	public void unDispositivoDesconocidoAvisaYAbreElMenu() {
		lanzar();
		// For an unknown device the server answers 404, which shows in a toast, then an Atencion
		// alert with ErrorGeneral; its OK button opens the Dialogo_Titulo dialog.
		Arranque.configurar(enlace, "otro");
		assertTrue(Arranque.esperar(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("404"));
		assertTrue(Arranque.esperar(() -> Arranque.dialogo() != null
				&& activity.getString(R.string.Atencion).equals(shadowOf(Arranque.dialogo()).getTitle()), 15000));
		assertEquals(activity.getString(R.string.ErrorGeneral), shadowOf((AlertDialog) Arranque.dialogo()).getMessage());
		Arranque.pulsar(AlertDialog.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.Dialogo_Titulo), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
	}

	@Test
	public void reglasDeCargarConfig() throws Exception {
		// CargarConfig reads the URL and device from Comunicacion, so both are set first.
		Comunicacion.SetURL(enlace);
		Comunicacion.SetDispositivo("tablet1");
		// Without ListaPagadores the patient becomes the only payer; a missing
		// MostrarBotonInfoAdicional gives false and a missing InfoTipoVisita an empty string.
		asignarPaciente("{\"IdPaciente\":\"7\",\"NombrePaciente\":\"Luis\"}");
		GlobalConfig.CargarConfig();
		assertTrue(GlobalConfig.bolInfoClinica);
		assertEquals(Arrays.asList("Luis"), GlobalConfig.ListaPagadores);
		assertEquals(Arrays.asList("7"), GlobalConfig.ListaNIFPagadores);
		assertFalse(GlobalConfig.bolInfoAdicional);
		assertEquals("", GlobalConfig.strInfoTipoVisita);

		// A null id becomes "0" and a null name an empty string.
		asignarPaciente("{\"IdPaciente\":null,\"NombrePaciente\":null}");
		GlobalConfig.CargarConfig();
		assertEquals("0", GlobalConfig.strIdentificadorPaciente);
		assertEquals("", GlobalConfig.strNombrePaciente);

		// With an empty name the id comes back "0" even though it is "7". A payer with an empty Id
		// is dropped, and lower-case "true" does not enable the extra-info button.
		asignarPaciente("{\"IdPaciente\":\"7\",\"NombrePaciente\":\"\",\"ListaPagadores\":[{\"Id\":\"\",\"Nombre\":\"X\"}],"
				+ "\"MostrarBotonInfoAdicional\":\"true\",\"InfoTipoVisita\":\"T\",\"InfoHoraVisita\":\"H\"}");
		// Depends on the exact spacing in the shipped tablet1.json; capitalised "True" turns
		// InfoClinica off, the reverse of the rule for the extra-info flag.
		Files.write(datos.resolve("tablet1.json"), new String(Files.readAllBytes(datos.resolve("tablet1.json")),
				"UTF-8").replace("\"InfoClinica\": \"true\"", "\"InfoClinica\": \"True\"").getBytes("UTF-8"));
		GlobalConfig.CargarConfig();
		assertFalse(GlobalConfig.bolInfoClinica);
		assertEquals("0", GlobalConfig.strIdentificadorPaciente);
		assertTrue(GlobalConfig.ListaPagadores.isEmpty());
		assertFalse(GlobalConfig.bolInfoAdicional);
		assertEquals("T", GlobalConfig.strInfoTipoVisita);

		// A config without Antecedentes throws a JSONException, but InfoClinica has already been
		// read by then.
		Files.write(datos.resolve("tablet1.json"), "{\"InfoClinica\":\"true\"}".getBytes("UTF-8"));
		try {
			GlobalConfig.CargarConfig();
			throw new AssertionError("sin Antecedentes");
		} catch (JSONException esperado) {
			assertTrue(GlobalConfig.bolInfoClinica);
		}
	}
}
