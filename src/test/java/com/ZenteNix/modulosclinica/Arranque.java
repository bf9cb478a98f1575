package com.ZenteNix.modulosclinica;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host, Robolectric, as Android starts the manifest's launcher entry, and
 * prints once what the screen shows. Not a test (the plain test run leaves it out):
 * mvn -q test -Dtest=Arranque [-Denlace=URL -Ddispositivo=ID]
 * With a link and a device id it answers the first-run dialogs as a person would.
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

	@Test
	public void arrancar() {
		Activity activity = lanzar().get();
		String enlace = System.getProperty("enlace");
		String dispositivo = System.getProperty("dispositivo");
		if (enlace != null && dispositivo != null) {
			configurar(enlace, dispositivo);
		}
		esperar(() -> false, 4000);
		System.out.println(pantalla(activity));
	}

	/** Answers the first-run dialogs: the alert, the admin password "admin", then the settings. */
	static void configurar(String enlace, String dispositivo, int... casillas) {
		pulsar(DialogInterface.BUTTON_POSITIVE);
		escribir(R.id.txtPassword, "admin");
		pulsar(DialogInterface.BUTTON_POSITIVE);
		escribir(R.id.txtEnlace, enlace);
		escribir(R.id.txtDispositivo, dispositivo);
		for (int casilla : casillas) {
			((CheckBox) dialogo().findViewById(casilla)).setChecked(true);
		}
		pulsar(DialogInterface.BUTTON_POSITIVE);
	}

	/** Resolves the launcher entry of the manifest and starts that activity, visible. */
	static ActivityController<? extends Activity> lanzar() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo entrada = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		try {
			Class<? extends Activity> clase = Class.forName(entrada.activityInfo.name).asSubclass(Activity.class);
			return Robolectric.buildActivity(clase, intent.setClassName(entrada.activityInfo.packageName,
					entrada.activityInfo.name)).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper, as Android would, until the condition holds or the time is up. */
	static boolean esperar(BooleanSupplier condicion, long milisegundos) {
		long fin = System.currentTimeMillis() + milisegundos;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condicion.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > fin) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	static Dialog dialogo() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	static void escribir(int id, String texto) {
		((EditText) dialogo().findViewById(id)).setText(texto);
	}

	static void pulsar(int boton) {
		((AlertDialog) dialogo()).getButton(boton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The clinic name, the patient line, the visible buttons, and any dialog or toast. */
	static String pantalla(Activity activity) {
		StringBuilder sb = new StringBuilder();
		sb.append("Clínica: ").append(texto(activity, R.id.txtNombreClinica)).append('\n');
		sb.append("Paciente: ").append(texto(activity, R.id.txtNombrePaciente)).append('\n');
		sb.append("Botones:");
		botones(activity.getWindow().getDecorView(), sb);
		Dialog dialogo = ShadowDialog.getLatestDialog();
		if (dialogo != null && dialogo.isShowing()) {
			sb.append("\nDiálogo: ").append(shadowOf(dialogo).getTitle());
			if (dialogo instanceof AlertDialog) {
				sb.append(" | ").append(shadowOf((AlertDialog) dialogo).getMessage());
			}
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			sb.append("\nAviso: ").append(ShadowToast.getTextOfLatestToast());
		}
		return sb.toString();
	}

	private static String texto(Activity activity, int id) {
		TextView vista = activity.findViewById(id);
		return vista == null || !vista.isShown() ? "" : vista.getText().toString();
	}

	private static void botones(View vista, StringBuilder sb) {
		if (vista instanceof Button && vista.isShown()) {
			sb.append(" [").append(((Button) vista).getText()).append(']');
		} else if (vista instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
				botones(((ViewGroup) vista).getChildAt(i), sb);
			}
		}
	}
}
