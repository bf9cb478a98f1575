/*
 * Tests the options behind the config button. menu picks an item by index: 0 is settings, 1 shows
 * the MAC, 2 refreshes and 4 closes. contrasena answers the password dialog those options open.
 * Each test starts the app through ConServidor against the stub server.
 */
package com.ZenteNix.modulosclinica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends ConServidor {

	private void menu(int opcion) {
		activity.findViewById(R.id.ibtnConfig).performClick();
		shadowOf((AlertDialog) Arranque.dialogo()).clickOnItem(opcion);
	}

	private void contrasena(String contrasena) {
		Arranque.escribir(R.id.txtPassword, contrasena);
		Arranque.pulsar(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void laContrasenaVaciaIncorrectaYCorrecta() {
		arrancar();
		menu(0);
		AlertDialog acceso = (AlertDialog) Arranque.dialogo();
		assertEquals(activity.getString(R.string.Acceso), shadowOf(acceso).getTitle());
		// An empty password keeps the dialog open and marks the field with CampoObligatorio.
		Arranque.pulsar(AlertDialog.BUTTON_POSITIVE);
		assertTrue(acceso.isShowing());
		assertEquals(activity.getString(R.string.CampoObligatorio),
				((EditText) acceso.findViewById(R.id.txtPassword)).getError());
		// A wrong password is answered with an ErrorPassword alert, not a retry of the same
		// dialog.
		contrasena("mala");
		assertEquals(activity.getString(R.string.ErrorPassword), shadowOf((AlertDialog) Arranque.dialogo()).getMessage());

		menu(0);
		contrasena("admin");
		assertEquals(activity.getString(R.string.Configuracion), shadowOf(Arranque.dialogo()).getTitle());
		// The settings dialog is prefilled with the stored link.
		assertEquals(enlace, ((EditText) Arranque.dialogo().findViewById(R.id.txtEnlace)).getText().toString());
	}

	@Test
	public void verMacMuestraLaDelWifi() {
		arrancar();
		menu(1);
		contrasena("admin");
		// Compared against what Robolectric's WifiManager reports rather than a fixed value.
		WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		assertEquals(wifi.getConnectionInfo().getMacAddress(),
				((TextView) Arranque.dialogo().findViewById(R.id.lblPassword)).getText().toString());
	}

	@Test
	public void refrescarRecargaSinContrasena() throws Exception {
		arrancar();
		// The patient is assigned after the start, so only the refresh can show it.
		asignarPaciente(PACIENTE);
		menu(2);
		// Refresh asks no password and shows the loading indicator at once.
		assertTrue(visible(R.id.login_status));
		assertTrue(Arranque.esperar(() -> visible(R.id.txtNombrePaciente), 5000));
	}

	@Test
	public void cerrarAbreLaOtraAppDeInicio() {
		arrancar();
		// Registers a second home app, so that resolving the HOME category finds a package other
		// than this one.
		ResolveInfo otra = new ResolveInfo();
		otra.activityInfo = new ActivityInfo();
		otra.activityInfo.applicationInfo = new ApplicationInfo();
		otra.activityInfo.packageName = otra.activityInfo.applicationInfo.packageName = "com.otra.inicio";
		otra.activityInfo.name = "com.otra.inicio.Inicio";
		shadowOf(activity.getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), otra);
		menu(4);
		contrasena("admin");
		// Closing finishes this activity and starts the other home activity.
		assertTrue(activity.isFinishing());
		assertEquals("com.otra.inicio.Inicio", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
