/*
 * Base screen for the clinic app, from which subclasses set `layoutId` before `onCreate` and
 * inherit a common header, footer and settings menu. The gear icon opens an options list, and
 * every option except refresh first passes through a password dialog built by `Dialogo`. That
 * dialog saves settings to the `ficheroconfiguracion` preferences and hands them to
 * `Comunicacion`. `CargarDatosTask` then reloads `GlobalConfig` and images, or releases the
 * device, on a background thread and reports back through `onDatosCargados`. While the screen is
 * resumed, a `Timer` reloads the config every `delay` ms and calls the `onPacienteAsignadoChanged`
 * hook on the UI thread.
 */
package com.ZenteNix.modulosclinica;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends Activity {
	private static final String TAG = "BaseActivity";
	protected String strOpcionEnCurso;
	/**
	 * Static, so every screen built on this class shares one value; it starts as "0".
	 */
	protected static String ultimoPaciente="0";
	protected WebView navegador=null;
	/**
	 * Chooses which variant `Dialogo` builds: "ValidarUsuario", "NuevaConfiguracion" or "VerMAC";
	 * any other value, such as "Configuracion", gives the full settings form.
	 */
	protected String strOpcionDialogo="";
	/**
	 * Holds the action to run once the password is accepted: "Liberar", "Cerrar" or "VerMAC",
	 * while "" leads to the settings form.
	 */
	private String strOpcionFutura="";
	/**
	 * Subclasses must assign this before calling `super.onCreate`, because `onCreate` passes it
	 * straight to `setContentView`.
	 */
	protected int layoutId;
	/**
	 * Non-null while a background task is running; both `OpcionesDispositivo` and
	 * `LiberarDispositivo` return early in that case, so tasks never overlap.
	 */
	private CargarDatosTask mDatosTask = null;
	protected SharedPreferences prefs;
	protected TextView mNombreClinica;
	protected ImageView iLogo;
	protected ImageView iFondoMenu;
	protected RelativeLayout rlCabecera;
	protected RelativeLayout rlPie;
	protected ImageView ibtnConfig;
	/**
	 * The timer of the current resume cycle, read and written only inside blocks synchronized on
	 * this activity.
	 */
	private Timer tmr=null;
	/**
	 * Milliseconds between config reloads after the first tick, which fires after 1000 ms.
	 */
	protected int delay=5000;
	/**
	 * Tells `CargarDatosTask.doInBackground` which work to do: "LiberarDispositivo" or anything
	 * else, meaning reload the config.
	 */
	protected String caso;

protected void PantallaCompleta(boolean Completa){
	try{
		if (Completa){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}else{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	
		}
	} catch (Exception ex) {
		Log.e(TAG, ex.getMessage());
	}
}
protected void EsconderTeclado(){
		View view = this.getCurrentFocus();
		if (view != null) {
		    view.clearFocus();
	        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
	    }
}

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
	try{
		// `requestWindowFeature` must run before `setContentView`, which is why these steps sit
		// above it; a failure is only logged.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		PantallaCompleta(true);
	} catch (Exception ex) {
		Log.e(TAG, ex.getMessage());
	}
	setContentView(layoutId);
	prefs = this.getSharedPreferences("ficheroconfiguracion",
			Context.MODE_PRIVATE);
	// Every subclass layout must contain these ids; if `ibtnConfig` is missing, the listener call
	// below dereferences null.
	mNombreClinica=(TextView) findViewById(R.id.txtNombreClinica);
	iLogo=(ImageView) findViewById(R.id.iLogo);
	iFondoMenu=(ImageView) findViewById(R.id.iFondoMenu);
    rlCabecera=(RelativeLayout)findViewById(R.id.relativeLayout1);
    rlPie=(RelativeLayout)findViewById(R.id.rlPie);
	ibtnConfig=(ImageView)findViewById(R.id.ibtnConfig);   	
    ibtnConfig.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
              LevantarFormConfig();
            }
    });
    
}
@Override
protected void onResume() {
	super.onResume();
	synchronized(this){
    // A new `Timer` is created on each resume because `onPause` cancels the previous one, and a
    // cancelled `Timer` cannot schedule again.
    tmr=new Timer();
    tmr.schedule(new Timer_Tick(tmr), 1000);
	}
}
@Override
protected void onPause() {
	super.onPause();
	synchronized(this){
    // Cancelling and nulling the field makes a pending `Timer_Tick` see `tmr != timer` and stop
    // rescheduling itself.
    tmr.cancel();
    tmr=null;
	}
}

/**
 * Subclass hook, run on the UI thread after each timer tick has reloaded the config.
 */
protected void onPacienteAsignadoChanged(){
}
protected void LevantarFormConfig(){
	strOpcionEnCurso="";
	// The array order fixes the item indices checked below: 0 settings, 1 MAC, 2 refresh, 3
	// release, 4 close.
	final String[] Opciones = new String[] {getString(R.string.Dialogo_OpcionConfiguracion), getString(R.string.Dialogo_OpcionVerMAC), getString(R.string.Dialogo_OpcionRefrescar), getString(R.string.Dialogo_OpcionLiberar), 	getString(R.string.Dialogo_OpcionCerrar) };
	AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
	builder.setTitle(R.string.Dialogo_Titulo);
	builder.setItems(Opciones, new DialogInterface.OnClickListener() {
 	    public void onClick(DialogInterface dialog, int item) {
 	    	//item contiene el índice de la opción seleccionada
 		    strOpcionFutura="";
 			// Refresh is the only option that skips the password; item 0 leaves `strOpcionFutura`
 			// empty, which leads to the settings form.
 			if(item==2){
 				//refrescar
 				OpcionesDispositivo();
 			}else{
 				if(item==3){
 					strOpcionFutura="Liberar";
 				}else{
 					if(item==4){
 						//cerrar
 						strOpcionFutura="Cerrar";
 					}else{
 						if(item==1){
 	 					//ver MAC
 							strOpcionFutura="VerMAC";
 						}
 					}
 				}
				// With no stored hash, the user first sets a new password; otherwise the typed
				// password is checked against the stored one.
				if(prefs.getString("Password", "").equals("")){
					strOpcionDialogo="NuevaConfiguracion";
				}else{
					strOpcionDialogo="ValidarUsuario";
				}
				Dialogo();
 			}
     	}
    });
	AlertDialog alert = builder.create();
	alert.show();
	


}
/**
 * Starts a config reload, but only when no task is running and a device id has been saved;
 * otherwise it does nothing.
 */
protected void OpcionesDispositivo() {

	if (mDatosTask != null) {
		return;
	}
	String strIdDisp=prefs.getString("IdDispositivo", "");
	if(strIdDisp.equals("")){
		return;
	}
	caso="OpcionesDispositivo";
	onShowProgress(true);
	mDatosTask = new CargarDatosTask();
	mDatosTask.execute((Void) null);
}
/**
 * On failure the screen keeps its current look; subclasses can override this to react further.
 */
protected void onDatosCargados(Boolean succes){
	if(!succes){
		return;
	}
    AplicarConfigControlesComunes();	
}
/**
 * Images are read from app-private files named exactly as `EvaluarConfigFondo` saved them, so the
 * logo and background appear only after a successful download.
 */
protected void AplicarConfigControlesComunes(){
    if(!GlobalConfig.strImagenLogo.equals("")){
		try {
		    FileInputStream fis = openFileInput(GlobalConfig.strImagenLogo);
		    Bitmap b=BitmapFactory.decodeStream(fis);
		    iLogo.setImageBitmap(b);	    
		    fis.close();
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
    }
    if(!GlobalConfig.strImagenFondo.equals("")){
		try {
		    FileInputStream fis = openFileInput(GlobalConfig.strImagenFondo);
		    Bitmap b=BitmapFactory.decodeStream(fis);
		    iFondoMenu.setImageBitmap(b);	    
		    fis.close();
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
    }
	SetBackground(iFondoMenu, GlobalConfig.strColorInicial, GlobalConfig.strColorFinal);
	SetBackground(rlCabecera,GlobalConfig.strColorInicialCabecera,GlobalConfig.strColorFinalCabecera);
	SetBackground(rlPie,GlobalConfig.strColorInicialPie,GlobalConfig.strColorFinalPie);
	mNombreClinica.setText(GlobalConfig.strNombreClinica);
	if(!GlobalConfig.strColorTextoCabecera.equals("")){
		// Colors are stored as hex without the '#', e.g. "FF0000" becomes "#FF0000".
		mNombreClinica.setTextColor(Color.parseColor("#" + GlobalConfig.strColorTextoCabecera));
	}
	Log.d(TAG,"AplicarConfigControlesComunes "+GlobalConfig.strNombreClinica);
}

/**
 * Runs on the background thread from `doInBackground`. It downloads an image only when its name
 * differs from the last name recorded in preferences, and records the name only after a successful
 * download, so a failed download is retried on the next load.
 */
private void EvaluarConfigFondo() {
	if(!GlobalConfig.strImagenFondo.equals("")){
		if(!prefs.getString("ImagenFondo", "").equals(GlobalConfig.strImagenFondo)){
			if(Comunicacion.DownloadFromUrl(Comunicacion.GetURL()+Comunicacion.PathImagenes+GlobalConfig.strImagenFondo, 
					GlobalConfig.strImagenFondo)){
				Editor editor = prefs.edit();
				editor.putString("ImagenFondo",GlobalConfig.strImagenFondo);
				editor.apply();
			}
		}else{
			Log.d(TAG,"ImagenFondo OK");			
		}
	}
	if(!GlobalConfig.strImagenLogo.equals("")){
		if(!prefs.getString("ImagenLogo", "").equals(GlobalConfig.strImagenLogo)){
			if(Comunicacion.DownloadFromUrl(Comunicacion.GetURL()+Comunicacion.PathImagenes+GlobalConfig.strImagenLogo, 
					GlobalConfig.strImagenLogo)){
				Editor editor = prefs.edit();
				editor.putString("ImagenLogo",GlobalConfig.strImagenLogo);
				editor.apply();
			}
		}else{
			Log.d(TAG,"ImagenLogo OK");			
		}
	}


}

/**
 * Unlike `OpcionesDispositivo`, this does not check for a saved device id; `doInBackground`
 * rejects the "0" values instead.
 */
public void LiberarDispositivo() {

	if (mDatosTask != null) {
		return;
	}
	caso="LiberarDispositivo";
	onShowProgress(true);

	mDatosTask = new CargarDatosTask();
	mDatosTask.execute((Void) null);
}

/**
 * Paints a top-to-bottom gradient. If one color is empty, the other is used for both ends (e.g. ""
 * and "0000FF" give solid blue), and if both are empty the background is left untouched.
 * `Color.parseColor` throws on invalid hex, and nothing here catches it.
 */
protected static void SetBackground(View v, String ColorInicial, String ColorFinal){
	if(!ColorInicial.equals("") || !ColorFinal.equals("")){
		if(ColorInicial.equals("")){
			ColorInicial=ColorFinal;
		}
		if(ColorFinal.equals("")){
			ColorFinal=ColorInicial;
		}
	    GradientDrawable grad =new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
	    	        Color.parseColor("#" + ColorInicial),Color.parseColor("#" + ColorFinal)});
	    v.setBackground(grad);
	}
	
}
/**
 * All modes share one inflated layout, and each mode removes the views it does not need. Returning
 * true is unconditional.
 */
protected boolean Dialogo() {
	 AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
	 LayoutInflater inflater = getLayoutInflater();
	 View view=inflater.inflate(R.layout.activity_config, null);
	    final EditText  txtEnlace=(EditText) view.findViewById(R.id.txtEnlace);
	    final EditText txtDispositivo=(EditText) view.findViewById(R.id.txtDispositivo);
	    final EditText txtPassword=(EditText) view.findViewById(R.id.txtPassword);

	 TextView lblEnlace=(TextView) view.findViewById(R.id.textView1);
	 TextView lblDispositivo=(TextView) view.findViewById(R.id.textView2);
	 TextView lblPassword=(TextView) view.findViewById(R.id.lblPassword);
	    final CheckBox chkCache=(CheckBox)view.findViewById(R.id.chkCache);
	    final CheckBox chkCerrarFirmar=(CheckBox)view.findViewById(R.id.chkCerrarFirmar);
	    final CheckBox chkUsarPantallaEspera=(CheckBox)view.findViewById(R.id.chkUsarPantallaEspera);
	    
	Button btnAccion;
	final LinearLayout ly1=(LinearLayout) view.findViewById(R.id.ly1);
	if(strOpcionDialogo.equals("ValidarUsuario")){
		ly1.removeView(lblEnlace);
		ly1.removeView(txtEnlace);
		ly1.removeView(lblDispositivo);
		ly1.removeView(txtDispositivo);
		ly1.removeView(chkCache);
		ly1.removeView(chkCerrarFirmar);
		ly1.removeView(chkUsarPantallaEspera);
		
		lblDispositivo.setText(R.string.Password);
		builder.setTitle(R.string.Acceso);
		txtDispositivo.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);

	}else{
		if(strOpcionDialogo.equals("NuevaConfiguracion")){
			ly1.removeView(lblEnlace);
			ly1.removeView(txtEnlace);
			ly1.removeView(lblDispositivo);
			ly1.removeView(txtDispositivo);
			ly1.removeView(chkCache);
			ly1.removeView(chkCerrarFirmar);
			ly1.removeView(chkUsarPantallaEspera);

			lblDispositivo.setText(R.string.Password);
			builder.setTitle(R.string.TituloNuevoPassword);
			txtDispositivo.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}else{
			if(strOpcionDialogo.equals("VerMAC")){
				ly1.removeView(lblEnlace);
				ly1.removeView(txtEnlace);
				ly1.removeView(lblDispositivo);
				ly1.removeView(txtDispositivo);
				ly1.removeView(chkCache);
				ly1.removeView(chkCerrarFirmar);
				ly1.removeView(chkUsarPantallaEspera);
				// MAC mode also drops the password field and reuses `lblPassword` as the label
				// that shows the address.
				ly1.removeView(txtPassword);
			    // Show MAC Address 
				WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE); 
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				String macAddress = wifiInfo.getMacAddress();
				lblPassword.setText(macAddress);
				lblPassword.setPadding(lblPassword.getPaddingLeft(), lblPassword.getPaddingTop(),
						lblPassword.getPaddingRight(), 40);
				builder.setTitle(R.string.Dialogo_OpcionVerMAC);
			}else{
				ly1.removeView(lblPassword);
				ly1.removeView(txtPassword);
			    builder.setTitle(R.string.Configuracion);
			    // The settings form is pre-filled from preferences, and the flags count as checked
			    // only when stored as "1".
			    txtEnlace.setText(prefs.getString("Enlace", ""));
		    txtDispositivo.setText(prefs.getString("IdDispositivo", ""));
		    
		    if(prefs.getString("CerrarAlFirmar", "").equals("1")){
		    	chkCerrarFirmar.setChecked(true);
		    }else{
		    	chkCerrarFirmar.setChecked(false);
		    }
		    if(prefs.getString("UsarPantallaEspera", "").equals("1")){
		    	chkUsarPantallaEspera.setChecked(true);
		    }else{
		    	chkUsarPantallaEspera.setChecked(false);
		    }
			}
		}
	}
    builder.setView(view);
    // This listener stays empty; the real handler is attached to the button after `show()`.
    builder.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
           }
    });
    builder.setNegativeButton(R.string.Cancelar, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
	    	   strOpcionDialogo="";
	           dialog.cancel();
           }
    });
    final AlertDialog dialog = builder.create();
    dialog.show();
    // The positive button is handled here so the dialog stays open when validation fails
    btnAccion = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
    btnAccion.setOnClickListener(new View.OnClickListener() {
		@Override
        public void onClick(View v) {
        	// All three fields are read in every mode; views removed from `ly1` still exist, so
        	// `getText` works on them.
        	String strIdDispositivo=txtDispositivo.getText().toString();
         	String strEnlace=txtEnlace.getText().toString();
         	String strPassword=txtPassword.getText().toString();
        	// Compares the MD5 hex of the typed password with the stored hash; an empty entry only
        	// shows a field error and keeps the dialog open.
        	if(strOpcionDialogo.equals("ValidarUsuario")){
        		if(TextUtils.isEmpty(strPassword)){
        			txtPassword.setError(getString(R.string.CampoObligatorio));
        		}else{
        			String hash=null;
					try {
						hash = md5(strPassword);
					} catch (NoSuchAlgorithmException e) {
			   	    	strOpcionDialogo="";
					       dialog.cancel();
					}
        			if(prefs.getString("Password", "").equals(hash)){
						dialog.cancel();
						// After a correct password, `strOpcionFutura` picks the follow-up action.
						if(strOpcionFutura.equals("Liberar")){
							LiberarDispositivo();
							strOpcionFutura="";
						}else{
							if(strOpcionFutura.equals("Cerrar")){
								CerrarAplicacion();
								strOpcionFutura="";
							}else{
								if(strOpcionFutura.equals("VerMAC")){
									strOpcionDialogo="VerMAC";
									strOpcionFutura="";
									// Calling `Dialogo` again opens a fresh dialog in the new
									// mode; the current one has already been cancelled.
									Dialogo();
								}else{
									strOpcionDialogo="Configuracion";
									Dialogo();
								}
							}
						}
					}else{
						dialog.cancel();
						Aviso(getString(R.string.ErrorPassword));
					}
        		}

        	}else{
        		// Stores the new password's hash and then dispatches the pending action exactly as
        		// a successful validation does.
        		if(strOpcionDialogo.equals("NuevaConfiguracion")){
    				if(TextUtils.isEmpty(strPassword)){
    					txtPassword.setError(getString(R.string.CampoObligatorio));
    				}else{
        			    Editor editor = prefs.edit();
        			    try {
							editor.putString("Password", md5(txtPassword.getText().toString()));
						    editor.apply();
						    dialog.cancel();
							if(strOpcionFutura.equals("Liberar")){
								LiberarDispositivo();
								strOpcionFutura="";
							}else{
								if(strOpcionFutura.equals("Cerrar")){
									CerrarAplicacion();
									strOpcionFutura="";
								}else{
									if(strOpcionFutura.equals("VerMAC")){
										strOpcionDialogo="VerMAC";
										strOpcionFutura="";
										Dialogo();
									}else{
										strOpcionDialogo="Configuracion";
										Dialogo();
									}
								}
							}
						} catch (NoSuchAlgorithmException e) {
							dialog.cancel();
						}

    				}
        		}else{
        			if(strOpcionDialogo.equals("VerMAC")){
			           	dialog.cancel();									
						strOpcionFutura="";
        			}else{
			    		// Both required fields are checked separately, so both error markers can
			    		// show at once; saving happens only when neither is empty.
			    		if(TextUtils.isEmpty(strIdDispositivo)){
			    				txtDispositivo.setError(getString(R.string.CampoObligatorio));
			    		}
			    		if(TextUtils.isEmpty(strEnlace)){
			    				txtEnlace.setError(getString(R.string.CampoObligatorio));
			    		}
			    		if((!TextUtils.isEmpty(strIdDispositivo)) && (!TextUtils.isEmpty(strEnlace))){
        			    Editor editor = prefs.edit();
        			    editor.putString("Enlace",strEnlace);
        			    editor.putString("IdDispositivo",strIdDispositivo);
        			    if(chkCerrarFirmar.isChecked()){
        			    	editor.putString("CerrarAlFirmar","1");
        			    }else{
        			    	editor.putString("CerrarAlFirmar","");
        			    }
        			    if(chkUsarPantallaEspera.isChecked()){
        			    	editor.putString("UsarPantallaEspera","1");
        			    }else{
        			    	editor.putString("UsarPantallaEspera","");
        			    }
        			    editor.apply();
        			    // Updating `Comunicacion` makes later requests, including the reload
        			    // below, use the new link and device id.
        			    Comunicacion.SetURL(strEnlace);
        			    Comunicacion.SetDispositivo(strIdDispositivo);
        			    dialog.cancel();
			           	// Clearing the cache also blanks the recorded image names, which forces
			           	// `EvaluarConfigFondo` to download both images again.
			           	if(chkCache.isChecked()){
			           		if(navegador!=null){
			           			navegador.clearCache(false);
			           		}
			    		    Editor editorX = prefs.edit();
			    		    editorX.putString("ImagenFondo","");
			    		    editorX.putString("ImagenLogo","");
			    		    editorX.apply();
			           	}
			           	OpcionesDispositivo();
       			    }
        			}
        		}
        	}
        }
    });    
    return true;
}

/**
 * Inner task, so it reads `caso` and writes `mDatosTask` on the activity that started it.
 */
public class CargarDatosTask extends AsyncTask<Void, Void, Boolean> {

	protected Boolean doInBackground(Void... params) {
		Log.d(TAG,"CargarDatosTask "+caso);
		// A URL or device id of "0" counts as not configured, and the task fails without any
		// network call.
		if(Comunicacion.GetURL().equals("0")||Comunicacion.GetDispositivo().equals("0")){
			return false;
		}
		if(caso.equals("LiberarDispositivo")){
			// Enviar el dato al Controlador...
			String strResultado=Comunicacion.CallURLGet(String.format(Comunicacion.GetURL()+Comunicacion.PathLiberarDispositivo, 
					 GlobalConfig.strIdDispositivo, GlobalConfig.strIdDispositivo));
			// Succeeds only if the server replies with exactly "True".
			return strResultado.equals("True");
		}else{
			try {
				// Reached for `caso` "OpcionesDispositivo": it reloads the global config and then
				// fetches any changed images.
				GlobalConfig.CargarConfig();
				EvaluarConfigFondo();
			    return true;
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage());
				return false;
			}
		}		
	}

	@Override
	protected void onPostExecute(final Boolean succes) {
		// The guard is cleared before the callback, so `onDatosCargados` may start another task.
		mDatosTask = null;
    	onDatosCargados(succes);
	}

	@Override
	protected void onCancelled() {
		mDatosTask = null;
		onShowProgress(false);
	}
}
/**
 * Progress hook, empty here; subclasses override it to show or hide their own indicator.
 */
protected void onShowProgress(boolean ShowProgress){
	
}
	
/**
 * Closes this screen, asks the system to kill this package's background processes, then launches
 * another app's home activity.
 */
@SuppressLint("NewApi") 
private void CerrarAplicacion(){
	finish();
    ActivityManager am = (ActivityManager) getBaseContext().getSystemService(Context.ACTIVITY_SERVICE);
    am.killBackgroundProcesses("com.ZenteNix.modulosclinica");
    startActivity(getFirstExternalHomeIntent());
}
/**
 * Returns an intent for the first home-category activity that belongs to another package; the loop
 * stops as soon as one is found, and the result is null if none exists.
 */
private Intent getFirstExternalHomeIntent()
{
    PackageManager packageManager = getPackageManager();
    Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
    List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    Intent firstExternalHome = null;
    for(Iterator<ResolveInfo> iterator = infos.iterator(); iterator.hasNext() && firstExternalHome == null; )
    {
        ResolveInfo info = iterator.next();
        if(!getPackageName().equals(info.activityInfo.packageName))
            firstExternalHome = getHomeIntent(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
    }

    return firstExternalHome;
}
/**
 * Builds an explicit launch intent for the given home activity; `FLAG_ACTIVITY_NEW_TASK` is set
 * alongside `FLAG_ACTIVITY_RESET_TASK_IF_NEEDED`.
 */
private Intent getHomeIntent(String packageName, String activityName)
{
    Intent intent = new Intent(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_LAUNCHER);
    intent.addCategory(Intent.CATEGORY_HOME);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    intent.setComponent(new ComponentName(packageName, activityName));
    return intent;
}
/**
 * Returns true only when every home-category activity belongs to this package, which includes the
 * case of an empty list.
 */
private boolean EsHomeIntent()
{
    PackageManager packageManager = getPackageManager();
    Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
    List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    boolean EsHome = true;
    for(Iterator<ResolveInfo> iterator = infos.iterator(); iterator.hasNext();)
    {
        ResolveInfo info = iterator.next();
        if(!getPackageName().equals(info.activityInfo.packageName))
        	EsHome = false;
    }

    return EsHome;
}

/**
 * Runs on the timer's own thread, so the config reload stays off the UI thread and only the hook
 * is posted back to it.
 */
private class Timer_Tick extends TimerTask{
	private final Timer timer;
	Timer_Tick(Timer timer){
		this.timer=timer;
	}
	@SuppressLint("NewApi")
	public void run () {
        try {
        	GlobalConfig.CargarConfig();
    		runOnUiThread(new Runnable(){
    			public void run() 
    			{
          			onPacienteAsignadoChanged();
    		      }});

        } catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
        }
        //Vuelvo a activar el timer, si sigue siendo el de esta pantalla (no se ha pausado)
        synchronized(BaseActivity.this){
        // Reschedules on the same `Timer` only while it is still the active one; after `onPause`
        // the chain ends.
        if(tmr==timer)
        {
        	tmr.schedule(new Timer_Tick(timer), delay);
        }
        }
     }
}   
/**
 * Returns the shown dialog so a caller can dismiss it; its OK button simply closes it.
 */
protected AlertDialog Aviso(String strMensaje) {
	AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
	builder.setMessage(strMensaje).setTitle(R.string.Atencion);
	builder.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	           }
	    });
	    final AlertDialog dialog = builder.create();
	    dialog.show();
	    return dialog;		
}
/**
 * Hex-encodes each digest byte with `Integer.toHexString` and no padding, so byte 0x0A adds "a",
 * not "0a". Stored hashes use this exact format, so changing it would stop existing passwords from
 * matching. `getBytes()` uses the platform default charset.
 */
protected String md5(String input) throws NoSuchAlgorithmException{
	   MessageDigest mDigest = MessageDigest.getInstance("MD5");
	   //Update input string in message digest
	   mDigest.update(input.getBytes());        
	   byte[] bytes = mDigest.digest();
       //Convert it to hexadecimal format
       StringBuffer hexString = new StringBuffer();
       for (int i=0;i<bytes.length;i++) {
          hexString.append(Integer.toHexString(0xFF & bytes[i]));
       }
       return hexString.toString();
}




}
