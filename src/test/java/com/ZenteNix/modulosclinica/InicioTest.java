package com.ZenteNix.modulosclinica;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InicioTest {

	@Test
	public void sinConfiguracionPideConfigurarYLuegoLaContrasena() {
		Arranque.lanzar();
		AlertDialog alerta = (AlertDialog) Arranque.dialogo();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.AlertaFaltaConfigurar),
				shadowOf(alerta).getMessage());
		Arranque.pulsar(DialogInterface.BUTTON_POSITIVE);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.TituloNuevoPassword),
				shadowOf(Arranque.dialogo()).getTitle());
	}
}
