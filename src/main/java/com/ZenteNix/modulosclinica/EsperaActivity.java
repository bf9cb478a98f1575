/*
 * Waiting screen: it closes itself once the assigned patient id becomes anything other than 0.
 */
package com.ZenteNix.modulosclinica;

import android.os.Bundle;
import android.util.Log;

public class EsperaActivity extends BaseActivity {
	private static final String TAG = "EsperaActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		// Layout and delay are set before super.onCreate so they are already in place when the
		// base class's onCreate runs.
		layoutId = R.layout.activity_espera;
		delay=5000;
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public void onResume(){
		super.onResume();
		Log.d(TAG,"Resume");
		AplicarConfigControlesComunes();
	}
	@Override 
	protected void onPacienteAsignadoChanged(){
		super.onPacienteAsignadoChanged();
		if (GlobalConfig.strIdentificadorPaciente.equals("0")) {
			return;
		}else{
			Log.d(TAG,"Finishing");
			// finish is posted to the UI thread, whichever thread called the hook.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {				
					finish();
				}
			});
			
		}
	}

}
