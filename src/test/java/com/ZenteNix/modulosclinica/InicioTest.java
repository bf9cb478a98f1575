/*
 * Starts the app without the stub server or saved settings, since it does not extend ConServidor.
 * It checks that the first screen asks for configuration and then for a new password. It also
 * checks the kiosk behaviour: full screen, back and volume keys consumed, low-profile system UI
 * restored, and the options menu.
 */
package com.ZenteNix.modulosclinica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class InicioTest {

	@Test
	public void sinConfiguracionPideConfigurarYLuegoLaContrasena() {
		InicialActivity activity = (InicialActivity) Arranque.lanzar().get();
		// The full-screen window flag must be set.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		AlertDialog alerta = (AlertDialog) Arranque.dialogo();
		assertEquals(activity.getString(R.string.AlertaFaltaConfigurar),
				shadowOf(alerta).getMessage());
		Arranque.pulsar(DialogInterface.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.TituloNuevoPassword),
				shadowOf(Arranque.dialogo()).getTitle());
	}

	@Test
	public void quioscoConsumeLasTeclasYRecuperaLaInterfazDiscreta() {
		InicialActivity activity = (InicialActivity) Arranque.lanzar().get();
		// A full back press, down and up, must not finish the activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());
		// Returning true means the volume key is consumed.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

		View decor = activity.getWindow().getDecorView();
		// After the system bars are forced visible, the activity must switch back to low profile
		// within a second.
		decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		decor.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_VISIBLE);
		assertTrue(Arranque.esperar(() -> decor.getSystemUiVisibility() == View.SYSTEM_UI_FLAG_LOW_PROFILE, 1000));

		// A RoboMenu lets onCreateOptionsMenu be called directly and its items inspected.
		RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals(activity.getString(R.string.menu_settings), menu.findItem(R.id.menu_settings).getTitle());
	}
}
