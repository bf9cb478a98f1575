/*
 * Tests the Firma button and the results of the signing app. Robolectric records the started
 * activity instead of running it, so firmar reads the intent back and the test feeds results
 * straight into onActivityResult. A different patient is loaded by rewriting the patient file and
 * calling OpcionesDispositivo.
 */
package com.ZenteNix.modulosclinica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirmaTest extends ConServidor {

	/** Presses Firma, picks the given payer if asked, and returns the intent handed to the signing app. */
	private Intent firmar(int... eleccion) {
		activity.findViewById(R.id.btnFirma).performClick();
		// Each value answers one payer picker by item index; an empty call expects no picker.
		for (int pagador : eleccion) {
			assertEquals(activity.getString(R.string.Inicial_SeleccioneFirmante), shadowOf(Arranque.dialogo()).getTitle());
			shadowOf((AlertDialog) Arranque.dialogo()).clickOnItem(pagador);
		}
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("validatedid.android.vidsignerdroid.sign", intent.getAction());
		assertTrue(intent.getBooleanExtra("VID_SHOW_SIGNATURE", false));
		return intent;
	}

	private void recargar(String paciente) throws Exception {
		asignarPaciente(paciente);
		activity.OpcionesDispositivo();
		// The reload has ended once the loading indicator is hidden.
		assertTrue(Arranque.esperar(() -> !visible(R.id.login_status), 5000));
	}

	@Test
	public void firmaDelDispositivoODelPagador() throws Exception {
		arrancar();
		// With no patient assigned, the device signs and no user id is sent.
		Intent intent = firmar();
		assertEquals("VID_SIGNATURES_DEVICE", intent.getStringExtra("VID_SHOW_SIGNATURE_TYPE"));
		assertFalse(intent.hasExtra("VID_USER_ID"));

		recargar(PACIENTE);
		// Index 1 picks the second payer, so its id "222B" is sent.
		intent = firmar(1);
		assertEquals("VID_SIGNATURES_USER", intent.getStringExtra("VID_SHOW_SIGNATURE_TYPE"));
		assertEquals("222B", intent.getStringExtra("VID_USER_ID"));

		// With a single payer no picker is shown and that payer's id is used directly.
		recargar(PACIENTE.replace(",{\"Id\":\"222B\",\"Nombre\":\"Mutua\"}", ""));
		assertEquals("111A", firmar().getStringExtra("VID_USER_ID"));

		// The regex empties the payer array; the patient's own id "99" is then used.
		recargar(PACIENTE.replaceAll("\\[.*\\]", "[]"));
		assertEquals("99", firmar().getStringExtra("VID_USER_ID"));
	}

	@Test
	public void cadaResultadoDaSuMensajeYCerrarAlFirmarLibera() throws Exception {
		asignarPaciente(PACIENTE);
		arrancar();
		// Index 0 answers the picker that appears because the patient has two payers.
		firmar(0);
		int[] mensajes = {R.string.Error101, R.string.Error102, R.string.Error103, R.string.Error104,
				R.string.Error105, R.string.Error106, R.string.Error107};
		for (int i = 0; i < mensajes.length; i++) {
			// Result codes 101 to 107 map one to one onto Error101 to Error107; for example, i = 2
			// sends "103" and expects Error103.
			activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("VID_OPERATION_RESULT_MESSAGE", "" + (101 + i)));
			assertEquals(activity.getString(mensajes[i]), shadowOf((AlertDialog) Arranque.dialogo()).getMessage());
		}
		activity.onActivityResult(1, Activity.RESULT_CANCELED, null);
		assertEquals(activity.getString(R.string.ErrorVS), shadowOf((AlertDialog) Arranque.dialogo()).getMessage());
		Dialog ultimo = Arranque.dialogo();
		// None of these results releases the patient.
		assertTrue(hayPaciente());

		activity.prefs.edit().putString("CerrarAlFirmar", "1").apply();
		// With CerrarAlFirmar set to "1", result "100" opens no new dialog (the latest one is
		// unchanged) and releases the patient.
		activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("VID_OPERATION_RESULT_MESSAGE", "100"));
		assertSame(ultimo, Arranque.dialogo());
		assertTrue(Arranque.esperar(this::liberado, 5000));
	}
}
