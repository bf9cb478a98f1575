/*
 * Tests the web modules. The test plays the page's side by calling the WebViewClient's
 * onPageFinished and the "Android" JavaScript interface directly, while ShadowWebView records
 * loads and goBack calls. It checks four things: each menu button loads its page with the
 * authorization header; the back buttons follow the URL; unsaved changes prompt before leaving;
 * and page messages take effect at the next page finish.
 */
package com.ZenteNix.modulosclinica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ModulosTest extends ConServidor {
	private WebView web;
	private ShadowWebView sombra;

	private void iniciar() {
		arrancar();
		web = activity.findViewById(R.id.webView1);
		sombra = shadowOf(web);
	}

	private void pulsar(int boton) {
		activity.findViewById(boton).performClick();
	}

	/** The page's part: it finished loading this URL. */
	private void pagina(String ruta) {
		// Stands in for the page finishing loading enlace plus ruta.
		sombra.getWebViewClient().onPageFinished(web, enlace + ruta);
	}

	/** The page's part: a message through the "Android" interface. */
	private void mensaje(String texto) {
		((InicialActivity.WebAppInterface) sombra.getJavascriptInterface("Android")).showToast(texto);
	}

	@Test
	public void cadaModuloCargaSuPaginaConLaAutorizacion() {
		iniciar();
		// Each row pairs a menu button with the path it must load for device tablet1.
		Object[][] modulos = {{R.id.btnLaClinica, "/InfoClinica/Index?id=tablet1"},
				{R.id.btnDatosPersonales, "/FormularioDinamico/DatosPersonales?id=tablet1"},
				{R.id.btnAntecedentes, "/Principal/Index?d=tablet1&t=ant"},
				{R.id.btnEncuestas, "/Principal/Index?d=tablet1&t=enc"},
				{R.id.btnInfoAdicional, "/InformacionPersonalizada/Index?d=tablet1"}};
		for (Object[] modulo : modulos) {
			pulsar((Integer) modulo[0]);
			assertEquals(enlace + modulo[1], sombra.getLastLoadedUrl());
			// The header map is keyed "authorization" in lower case.
			assertEquals(Comunicacion.GetAutorizacion(), sombra.getLastAdditionalHttpHeaders().get("authorization"));
			// The menu hides while the page loads; the web view and no progress bar show once it
			// finishes, and Inicio brings the menu back.
			assertFalse(visible(R.id.rlMenu));
			pagina((String) modulo[1]);
			assertTrue(web.isShown());
			assertFalse(visible(R.id.progreso));
			pulsar(R.id.btnInicio);
			assertTrue(visible(R.id.rlMenu));
			assertFalse(visible(R.id.rlWeb));
		}
	}

	@Test
	public void losBotonesAtrasYAdelanteSegunLaPagina() {
		iniciar();
		pulsar(R.id.btnLaClinica);
		// With canGoBack true, back visibility depends only on the URL.
		sombra.setCanGoBack(true);
		pagina("/InfoClinica/Index");
		// The module's index page hides Back; an inner page shows Back and BackI but not Forward.
		assertFalse(visible(R.id.btnBack));
		pagina("/InfoClinica/Servicio/1");
		assertTrue(visible(R.id.btnBack));
		assertTrue(visible(R.id.btnBackI));
		assertFalse(visible(R.id.btnForward));
		// "Principal" makes the next finished page count as a main page, so Back is hidden there.
		mensaje("Principal");
		pagina("/InfoClinica/Servicio/2");
		assertFalse(visible(R.id.btnBack));
		pagina("/InfoClinica/Servicio/3");
		pulsar(R.id.btnBackI);
		// BackI calls goBack once.
		assertEquals(1, sombra.getGoBackInvocations());

		pulsar(R.id.btnInicio);
		pulsar(R.id.btnEncuestas);
		// A survey page hides Back but keeps Inicio.
		pagina("/FormularioDinamico/Encuesta/1");
		assertFalse(visible(R.id.btnBack));
		assertTrue(visible(R.id.btnInicio));
	}

	@Test
	public void conCambiosSinGuardarPregunta() {
		iniciar();
		pulsar(R.id.btnDatosPersonales);
		pagina("/FormularioDinamico/DatosPersonales");
		// "DatosModificados" flags unsaved changes, so leaving asks GuardarCambios.
		mensaje("DatosModificados");
		pulsar(R.id.btnInicio);
		assertEquals(activity.getString(R.string.GuardarCambios), shadowOf((AlertDialog) Arranque.dialogo()).getMessage());
		Arranque.pulsar(AlertDialog.BUTTON_POSITIVE);
		// Yes runs the page's save link through javascript and stays on the page.
		assertEquals("javascript:$('#lkGuardar').click()", sombra.getLastLoadedUrl());
		assertTrue(visible(R.id.rlWeb));

		// The test sends the flag again before each prompt.
		mensaje("DatosModificados");
		sombra.setCanGoBack(true);
		pulsar(R.id.btnBack);
		// No discards and goes back exactly once.
		Arranque.pulsar(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, sombra.getGoBackInvocations());
		mensaje("DatosModificados");
		pulsar(R.id.btnInicio);
		Arranque.pulsar(AlertDialog.BUTTON_NEGATIVE);
		// No on Inicio returns to the menu.
		assertTrue(visible(R.id.rlMenu));
	}

	@Test
	public void losMensajesDeLaPaginaActuanAlAcabarLaSiguiente() {
		iniciar();
		pulsar(R.id.btnLaClinica);
		mensaje("Encuestas");
		// The message does not load anything yet; the load waits for the next onPageFinished.
		assertTrue(sombra.getLastLoadedUrl().endsWith("/InfoClinica/Index?id=tablet1"));
		pagina("/InfoClinica/Index");
		assertEquals(enlace + "/Principal/Index?d=tablet1&t=enc", sombra.getLastLoadedUrl());
		pagina("/Principal/Index");
		assertTrue(web.isShown());
		mensaje("HistoriaClinica");
		pagina("/Principal/Index");
		// "HistoriaClinica" leads to the t=ant page and "Inicio" back to the menu.
		assertEquals(enlace + "/Principal/Index?d=tablet1&t=ant", sombra.getLastLoadedUrl());
		mensaje("Inicio");
		pagina("/Principal/Index");
		assertTrue(visible(R.id.rlMenu));
		assertFalse(visible(R.id.rlWeb));

		pulsar(R.id.btnLaClinica);
		// Finishing HtmlPage1.html closes the activity with RESULT_OK.
		pagina("/HtmlPage1.html");
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}
}
