/*
 * Walks the first-run dialogs by hand instead of through Arranque.configurar, so it can check each
 * step. Submitting an empty required field keeps the dialog open and marks that field with the
 * CampoObligatorio error. The password is stored as the activity's md5 of it. The settings are
 * stored in preferences and in Comunicacion.
 */
package com.ZenteNix.modulosclinica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfiguracionTest extends ConServidor {

	@Test
	public void contrasenaYConfiguracionConCamposObligatorios() throws Exception {
		lanzar();
		String obligatorio = activity.getString(R.string.CampoObligatorio);
		// The first press dismisses the missing-configuration alert; the second submits the
		// new-password dialog while the field is still empty.
		Arranque.pulsar(DialogInterface.BUTTON_POSITIVE);
		Arranque.pulsar(DialogInterface.BUTTON_POSITIVE);
		Dialog nueva = Arranque.dialogo();
		assertTrue(nueva.isShowing());
		assertEquals(obligatorio, ((EditText) nueva.findViewById(R.id.txtPassword)).getError());

		Arranque.escribir(R.id.txtPassword, "admin");
		Arranque.pulsar(DialogInterface.BUTTON_POSITIVE);
		SharedPreferences prefs = activity.prefs;
		assertEquals(activity.md5("admin"), prefs.getString("Password", ""));
		Dialog config = Arranque.dialogo();
		assertEquals(activity.getString(R.string.Configuracion), shadowOf(config).getTitle());
		// Submitting empty settings must not close the dialog; both required fields get the error
		// at once.
		Arranque.pulsar(DialogInterface.BUTTON_POSITIVE);
		assertTrue(config.isShowing());
		assertEquals(obligatorio, ((EditText) config.findViewById(R.id.txtEnlace)).getError());
		assertEquals(obligatorio, ((EditText) config.findViewById(R.id.txtDispositivo)).getError());

		Arranque.escribir(R.id.txtEnlace, enlace);
		Arranque.escribir(R.id.txtDispositivo, "tablet1");
		((CheckBox) config.findViewById(R.id.chkCerrarFirmar)).setChecked(true);
		Arranque.pulsar(DialogInterface.BUTTON_POSITIVE);
		assertEquals(enlace, prefs.getString("Enlace", ""));
		assertEquals("tablet1", prefs.getString("IdDispositivo", ""));
		assertEquals("1", prefs.getString("CerrarAlFirmar", ""));
		// A checked box is stored as "1" and an unchecked one as an empty string.
		assertEquals("", prefs.getString("UsarPantallaEspera", ""));
		assertEquals(enlace, Comunicacion.GetURL());
		// The menu only appears once the load against the stub server has finished.
		assertTrue(Arranque.esperar(() -> visible(R.id.btnLaClinica), 10000));
	}
}
