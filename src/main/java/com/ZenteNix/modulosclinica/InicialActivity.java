/*
 * Runs the main screen, whose menu buttons open server pages in an embedded WebView, launch an
 * external signing activity, or release the device. Each section is loaded by CargarURL with an
 * authorization header. The page talks back through the JavaScript bridge WebAppInterface, which
 * only sets boolean flags. The WebViewClient's onPageFinished acts on those flags, and
 * VisbilidadBotones then picks the back and forward buttons for the finished URL. The overridden
 * onDatosCargados shows and styles the menu entries from GlobalConfig, and onActivityResult turns
 * the signing result into a message.
 */
package com.ZenteNix.modulosclinica;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Extends BaseActivity and uses its members prefs, navegador, strOpcionEnCurso, strOpcionDialogo,
 * caso and ultimoPaciente. It also overrides its hooks onDatosCargados, onShowProgress and
 * onPacienteAsignadoChanged.
 */
public class InicialActivity extends BaseActivity {

    private RelativeLayout rlCabeceraWeb, rlPieWeb, rlMenu, rlWeb;
    private TextView mNombreClinicaWeb;
    private Button btnLaClinica, btnDatosPersonales, btnAntecedentes, btnEncuestas, btnFirma, btnAcabar, btnLiberar;
    private Button btnBack, btnForward, btnBackI, btnForwardI, btnInicio, btnInfoAdicional;
    private View mLoginStatusView;
    private TextView mLoginStatusMessageView, mNombrePaciente, mInfoTipoVisita, mInfoHoraVisita;

    /**
     * One-shot flag set by the page's "Principal" message. The next VisbilidadBotones call hides
     * the back buttons and clears it, and CargarURL resets it for every new section.
     */
    private boolean NoBotonAtras;
    /**
     * Set by the page's "Inicio" message; when the next page finishes, onPageFinished clears it
     * and returns to the menu. Every section button clears it, so a stale request cannot fire
     * after a new section is opened.
     */
    private boolean VolverAInicio;
    /**
     * Set by the page's "Encuestas" message; on the next page finish the surveys section is
     * loaded, unless VolverAInicio is also set, which is checked first.
     */
    private boolean IrAEcuestas;
    /**
     * Set by the page's "HistoriaClinica" message; on the next page finish it opens the
     * Antecedentes section, but only if neither VolverAInicio nor IrAEcuestas is pending.
     */
    private boolean IrAAntecedentes;
    /**
     * True for every CargarURL option except "LaClinica", and while true VisbilidadBotones hides
     * all four navigation buttons. The page's "Principal" message turns it off again.
     */
    private boolean NoBotones;
    /**
     * Set when the page reports "DatosModificados"; while true, back and home ask whether to save
     * first. It is cleared on every page finish, so it only covers edits made on the page
     * currently shown.
     */
    private boolean bolDatosModificados;
    /**
     * Consumed in onPageFinished, which clears this flag before clearing the history, so only the
     * first page finish after a section load drops the history.
     */
    private boolean LimpiarHistorial;

    ProgressBar Progreso;

    private static final String TAG = "InicialActivity";

    /**
     * While true, onKeyDown swallows every key press; nothing in this class sets it to false.
     */
    protected boolean blockBackButton = true;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "InicialActivity created");

        // delay and layoutId are base-class fields, assigned before super.onCreate so they already
        // hold these values when the base onCreate runs.
        delay = 15000;
        layoutId = R.layout.activity_inicial;
        super.onCreate(savedInstanceState);

        // Hands the Wi-Fi MAC, the stored link, the device id and the application context to
        // Comunicacion. Missing preferences are passed as "0" here, whereas onResume reads missing
        // values as empty and then asks for configuration.
        WifiManager wifiMan = (WifiManager) this.getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        Comunicacion.SetMac(wifiInf.getMacAddress());
        Comunicacion.SetURL(prefs.getString("Enlace", "0"));
        Comunicacion.SetDispositivo(prefs.getString("IdDispositivo", "0"));
        Comunicacion.SetContext(getApplicationContext());

        // Obtener referencias a las vistas
        mLoginStatusView = findViewById(R.id.login_status);
        mLoginStatusMessageView = (TextView) findViewById(R.id.login_status_message);
        mNombrePaciente = (TextView) findViewById(R.id.txtNombrePaciente);
        mInfoTipoVisita = (TextView) findViewById(R.id.txtInfoTipoVisita);
        mInfoHoraVisita = (TextView) findViewById(R.id.txtInfoHoraVisita);

        rlCabeceraWeb = (RelativeLayout) findViewById(R.id.rlCabeceraWev);
        rlPieWeb = (RelativeLayout) findViewById(R.id.rlPieWev);
        rlMenu = (RelativeLayout) findViewById(R.id.rlMenu);
        btnAntecedentes = (Button) findViewById(R.id.btnAntecedentes);
        btnDatosPersonales = (Button) findViewById(R.id.btnDatosPersonales);
        btnEncuestas = (Button) findViewById(R.id.btnEncuestas);
        btnFirma = (Button) findViewById(R.id.btnFirma);
        btnLaClinica = (Button) findViewById(R.id.btnLaClinica);
        btnLiberar = (Button) findViewById(R.id.btnLiberar);
        btnAcabar = (Button) findViewById(R.id.btnAcabar);
        btnInfoAdicional = (Button) findViewById(R.id.btnInfoAdicional);

        // Every menu entry starts hidden; onDatosCargados later shows only those that GlobalConfig
        // enables.
        btnAntecedentes.setVisibility(View.GONE);
        btnDatosPersonales.setVisibility(View.GONE);
        btnEncuestas.setVisibility(View.GONE);
        btnInfoAdicional.setVisibility(View.GONE);
        mInfoTipoVisita.setVisibility(View.GONE);
        mInfoHoraVisita.setVisibility(View.GONE);
        btnFirma.setVisibility(View.GONE);
        btnAcabar.setVisibility(View.GONE);
        btnLaClinica.setVisibility(View.GONE);
        btnLiberar.setVisibility(View.GONE);

        rlWeb = (RelativeLayout) findViewById(R.id.rlWeb);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnForward = (Button) findViewById(R.id.btnForward);
        btnBackI = (Button) findViewById(R.id.btnBackI);
        btnForwardI = (Button) findViewById(R.id.btnForwardI);
        Progreso = (ProgressBar) findViewById(R.id.progreso);
        mNombreClinicaWeb = (TextView) findViewById(R.id.textView1);

        btnInicio = (Button) findViewById(R.id.btnInicio);

        // The web area, its navigation buttons and the progress bar stay hidden until a section is
        // opened.
        rlWeb.setVisibility(View.GONE);
        btnBack.setVisibility(View.GONE);
        btnForward.setVisibility(View.GONE);
        btnBackI.setVisibility(View.GONE);
        btnForwardI.setVisibility(View.GONE);
        Progreso.setVisibility(View.GONE);

        strOpcionEnCurso = "";

        // mHandler has to exist before the visibility listener below can call delay(), which posts
        // through it.
        mHandler = new Handler();

        final View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

        // Whenever the system UI visibility changes to any value other than exactly
        // SYSTEM_UI_FLAG_HIDE_NAVIGATION, delay() reapplies low-profile mode.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if (visibility != View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
                    delay();
                }
            }
        });

        // Interfaz para el navegador web
        InicializarNavegador();

        // Each section button follows the same steps. It drops the unsaved-changes and return-home
        // flags left by the previous page, records the section in strOpcionEnCurso for
        // VisbilidadBotones and onActivityResult, shows the web area and loads the section's URL.
        btnAntecedentes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bolDatosModificados = false;
                VolverAInicio = false;
                strOpcionEnCurso = "Antecedentes";
                MostrarNavegador();
                CargarURL("Antecedentes");
            }
        });
        btnDatosPersonales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bolDatosModificados = false;
                VolverAInicio = false;
                strOpcionEnCurso = "DatosPersonales";
                MostrarNavegador();
                CargarURL("DatosPersonales");
            }
        });
        btnEncuestas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bolDatosModificados = false;
                VolverAInicio = false;
                strOpcionEnCurso = "Encuestas";
                MostrarNavegador();
                CargarURL("Encuestas");
            }
        });
        btnInfoAdicional.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bolDatosModificados = false;
                VolverAInicio = false;
                strOpcionEnCurso = "InfoAdicional";
                MostrarNavegador();
                CargarURL("InfoAdicional");
            }
        });
        // Chooses whose signature is requested. With no identified patient ("0") a device
        // signature is requested. With several payers a dialog lets the user pick one, with
        // exactly one payer that payer is used, and with none the patient identifier is used.
        btnFirma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bolDatosModificados = false;
                VolverAInicio = false;
                strOpcionEnCurso = "Firma";
                if (GlobalConfig.strIdentificadorPaciente.equals("0"))
                {
                    // No se ha identificado el paciente
                    LlamarVidSigner("");
                }
                else
                {
                    if (GlobalConfig.ListaPagadores.size() > 1)
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(InicialActivity.this);
                        builder.setTitle(R.string.Inicial_SeleccioneFirmante);
                        // Names shown come from ListaPagadores, but the id passed on is read from
                        // ListaNIFPagadores at the same index, so both lists must keep the same
                        // order and length. For example, picking the second name sends
                        // ListaNIFPagadores.get(1).
                        String[] items = new String[GlobalConfig.ListaPagadores
                                .size()];
                        items = GlobalConfig.ListaPagadores.toArray(items);

                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, final int which) {
                                LlamarVidSigner(GlobalConfig.ListaNIFPagadores.get(which));
                            }
                        });
                        builder.create().show();
                    }
                    else if (GlobalConfig.ListaPagadores.size() == 1)
                    {
                        LlamarVidSigner(GlobalConfig.ListaNIFPagadores.get(0));
                    }
                    else
                    {
                        LlamarVidSigner(GlobalConfig.strIdentificadorPaciente);
                    }
                }
            }
        });
        // Finishing calls LiberarDispositivo directly, with no confirmation dialog, unlike
        // btnLiberar.
        btnAcabar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HeAcabado();
            }
        });
        // Unlike the other sections, LaClinica shows the progress bar and keeps the WebView hidden
        // until onPageFinished reveals it.
        btnLaClinica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bolDatosModificados = false;
                VolverAInicio = false;
                strOpcionEnCurso = "LaClinica";
                MostrarOpcionesWeb();
                CargarURL("LaClinica");
            }
        });
        // Release asks first: on accept the device is released and the current section cleared,
        // while cancel leaves everything unchanged.
        btnLiberar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(InicialActivity.this);
                builder.setMessage(R.string.ConfirmarLiberar)
                        .setTitle(R.string.Atencion);
                builder.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        LiberarDispositivo();
                        strOpcionEnCurso = "";
                    }
                });
                builder.setNegativeButton(R.string.Cancelar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                builder.create().show();

            }
        });
        // With unsaved changes, back opens the save-or-discard prompt; otherwise it goes back in
        // the WebView history. btnBackI behaves identically.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bolDatosModificados)
                {
                    MensajeConfirmacion(getString(R.string.GuardarCambios), "Atras");
                }
                else
                {
                    navegador.goBack();
                }
            }
        });
        btnForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navegador.goForward();
            }
        });
        btnBackI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bolDatosModificados)
                {
                    MensajeConfirmacion(getString(R.string.GuardarCambios), "Atras");
                }
                else
                {
                    navegador.goBack();
                }
            }
        });
        btnForwardI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navegador.goForward();
            }
        });
        // With unsaved changes, home asks first; otherwise it returns straight to the menu.
        btnInicio.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if (bolDatosModificados)
                {
                    MensajeConfirmacion(getString(R.string.GuardarCambios), "Inicio");
                }
                else
                {
                    MostrarInicio();
                }
            }
        });
    }
    /**
     * Overridden empty without calling super, so focus changes trigger nothing in this activity.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    /**
     * Each resume chooses between loading the device options and asking for setup.
     * OpcionesDispositivo runs when both Enlace and IdDispositivo are stored, or when
     * strOpcionDialogo holds a pending option. For example, Enlace set but IdDispositivo empty,
     * with no pending option, shows the missing-configuration alert. Its accept button sets
     * strOpcionDialogo to "NuevaConfiguracion" and opens Dialogo, so the next resume takes the
     * first branch.
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "Resume");

        String strEnlace = prefs.getString("Enlace", "");
        String strIdDispositivo = prefs.getString("IdDispositivo", "");
        if ((!strEnlace.equals("") && !strIdDispositivo.equals("")) || !strOpcionDialogo.equals("")) {
            OpcionesDispositivo();
        } else {
            // Si no se ha configurado el enlace lo pedimos
            AlertDialog.Builder builder = new AlertDialog.Builder(InicialActivity.this);
            builder.setMessage(R.string.AlertaFaltaConfigurar)
                    .setTitle(R.string.Atencion);
            builder.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    strOpcionDialogo = "NuevaConfiguracion";
                    Dialogo();
                }
            });
            AlertDialog alerta = builder.create();
            alerta.show();
        }
    }

    /**
     * Only releases the device; btnAcabar calls it, and so does onActivityResult after a signature
     * when CerrarAlFirmar is "1".
     */
    private void HeAcabado()
    {
        LiberarDispositivo();
    }
    /**
     * Builds the intent for the external signing activity: an empty strUsuario requests device
     * signatures, and any other value requests that user's signatures. Request code 1 is not
     * checked in onActivityResult, which relies on strOpcionEnCurso being "Firma" instead.
     */
    private void LlamarVidSigner(String strUsuario)
    {
        Intent oIntent = new Intent("validatedid.android.vidsignerdroid.sign");
        oIntent.putExtra("VID_SHOW_SIGNATURE", true);
        if (strUsuario.equals(""))
        {
            // No se ha identificado el paciente: firma del dispositivo
            oIntent.putExtra("VID_SHOW_SIGNATURE_TYPE", "VID_SIGNATURES_DEVICE");
        }
        else
        {
            oIntent.putExtra("VID_SHOW_SIGNATURE_TYPE", "VID_SIGNATURES_USER");
            oIntent.putExtra("VID_USER_ID", strUsuario);
        }
        startActivityForResult(oIntent, 1);
    }

    /**
     * With blockBackButton true, every key press is consumed here and never reaches default
     * handling. When it is false, only back and home are passed to super and all other keys are
     * consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (!blockBackButton)
            if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME))
                return super.onKeyDown(keyCode, event);
            else
                return true;
        else
            return true;
    }

    private Handler mHandler;
    /**
     * One millisecond, so the hide runs on the next handler pass.
     */
    private int HIDE_DELAY_MILLIS = 1;

    /**
     * Removing any pending hide before posting a new one collapses a burst of visibility changes
     * into a single hideSystemUi call.
     */
    public void delay() {
        mHandler.removeCallbacks(mHideRunnable);
        mHandler.postDelayed(mHideRunnable, HIDE_DELAY_MILLIS);
    }

    private Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hideSystemUi();
        }
    };

    /**
     * Sets the low-profile flag as the whole visibility value, which also clears any other system
     * UI flags on the decor view.
     */
    private void hideSystemUi() {
        final View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }


    /**
     * Section-loading state: the menu is hidden and the web area shown, with the progress bar in
     * place of the WebView until onPageFinished swaps them.
     */
    private void MostrarOpcionesWeb() {
        rlMenu.setVisibility(View.GONE);
        rlWeb.setVisibility(View.VISIBLE);
        MostrarProgreso();
    }

    /**
     * Shows the WebView at once, with no progress bar, and leaves full-screen mode; the form
     * sections use this.
     */
    private void MostrarNavegador()
    {
        rlMenu.setVisibility(View.GONE);
        Progreso.setVisibility(View.GONE);
        rlWeb.setVisibility(View.VISIBLE);
        navegador.setVisibility(View.VISIBLE);
        PantallaCompleta(false);
    }

    private void MostrarProgreso()
    {
        PantallaCompleta(true);
        EsconderTeclado();
        Progreso.setVisibility(View.VISIBLE);
        navegador.setVisibility(View.GONE);
    }
    /**
     * Returns to the menu without stopping any load in progress. Clearing VolverAInicio here keeps
     * a pending "Inicio" message from sending the screen home again on the next page finish.
     */
    private void MostrarInicio()
    {
        PantallaCompleta(true);
        EsconderTeclado();
        VolverAInicio = false;
        rlWeb.setVisibility(View.GONE);
        rlMenu.setVisibility(View.VISIBLE);
    }
    /**
     * Scripts are enabled, and the bridge is exposed to the page as the global object "Android".
     * Web contents debugging is turned on only on KitKat or later, and only when the app is
     * debuggable.
     */
    private void InicializarNavegador() {
        navegador = (WebView) findViewById(R.id.webView1);
        navegador.getSettings().setAppCacheEnabled(true);
        navegador.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
        navegador.setWebViewClient(new WebViewClient());
        navegador.getSettings().setJavaScriptEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // This client replaces the plain WebViewClient set above and holds all the page-finish
        // logic.
        navegador.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (LimpiarHistorial)
                {
                    LimpiarHistorial = false;
                    navegador.clearHistory();
                }
                // At most one bridge request is handled per finished page, in the order
                // VolverAInicio, IrAEcuestas, IrAAntecedentes, and each branch clears its own flag
                // so it runs once. The section loads started here finish again later and then fall
                // through to the last branch.
                if (VolverAInicio)
                {
                    VolverAInicio = false;
                    bolDatosModificados = false;
                    MostrarInicio();
                }
                else if (IrAEcuestas)
                {
                    VolverAInicio = false;
                    IrAEcuestas = false;
                    strOpcionEnCurso = "Encuestas";
                    bolDatosModificados = false;
                    MostrarOpcionesWeb();
                    CargarURL("Encuestas");
                }
                else if (IrAAntecedentes)
                {
                    VolverAInicio = false;
                    IrAAntecedentes = false;
                    strOpcionEnCurso = "Antecedentes";
                    bolDatosModificados = false;
                    MostrarOpcionesWeb();
                    CargarURL("Antecedentes");
                }
                else
                {
                    bolDatosModificados = false;
                    Progreso.setVisibility(View.GONE);
                    navegador.setVisibility(View.VISIBLE);
                    VisbilidadBotones(url);
                }
            }
        });

        navegador.setWebChromeClient(new WebChromeClient());
        // The bridge receives this activity as its context.
        navegador.addJavascriptInterface(new WebAppInterface(this), "Android");
    }
    /**
     * Builds a section URL from the stored Enlace plus GlobalConfig.strIdDispositivo, and sets the
     * zoom and NoBotones for that section. For example, Enlace "B", device "7" and "Encuestas"
     * give "B/Principal/Index?d=7&t=enc" at 140% scale. The "Css" option leaves the last scale in
     * place.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    private void CargarURL(String strOpcion) {
        String Direccion = prefs.getString("Enlace", "0");
        final String strRuta;

        if (strOpcion.equals("LaClinica")) {
            NoBotones = false;
            strRuta = Direccion + "/InfoClinica/Index?id="
                    + GlobalConfig.strIdDispositivo;
            navegador.setInitialScale(100);
        } else if (strOpcion.equals("DatosPersonales")) {
            NoBotones = true;
            strRuta = Direccion + "/FormularioDinamico/DatosPersonales?id="
                    + GlobalConfig.strIdDispositivo;
            navegador.setInitialScale(140);
        } else if (strOpcion.equals("Antecedentes")) {
            NoBotones = true;
            strRuta = Direccion + "/Principal/Index?d=" + GlobalConfig.strIdDispositivo + "&t=ant";
            navegador.setInitialScale(140);
        } else if (strOpcion.equals("Encuestas")) {
            NoBotones = true;
            strRuta = Direccion + "/Principal/Index?d=" + GlobalConfig.strIdDispositivo + "&t=enc";
            navegador.setInitialScale(140);
        } else if (strOpcion.equals("Css")) {
            NoBotones = true;
            strRuta = Direccion + "/FormularioDinamico/Test";

        } else if (strOpcion.equals("InfoAdicional")) {
            NoBotones = true;
            strRuta = Direccion + "/InformacionPersonalizada/Index?d=" + GlobalConfig.strIdDispositivo;
            navegador.setInitialScale(140);
        } else
            strRuta = null;

        // The navigation buttons are hidden while loading; VisbilidadBotones shows the right ones
        // once the page finishes.
        btnBack.setVisibility(View.GONE);
        btnForward.setVisibility(View.GONE);
        btnBackI.setVisibility(View.GONE);
        btnForwardI.setVisibility(View.GONE);

        NoBotonAtras = false;

        // Extra headers passed to loadUrl apply to this request only, not to links followed inside
        // the page afterwards.
        final Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("authorization", Comunicacion.GetAutorizacion());

        // runOnUiThread runs the block at once when called on the UI thread, as every call in this
        // class is; otherwise it queues the block.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                navegador.loadUrl(strRuta, extraHeaders);
                // Clearing history once the new page has finished loading (in onPageFinished)
                // keeps back navigation from returning into pages of the previously opened section.
                LimpiarHistorial = true;
            }
        });
    }
    private float[] getRandomFloatArray() {
        float array[] = new float[8];
        for (int i = 0; i < array.length; ++i) {
            array[i] = 12;
        }
        return array;
    }
    /**
     * Sets the back and forward buttons after each page finish. A URL containing "HtmlPage1" ends
     * the activity with RESULT_OK. Otherwise NoBotones hides all four buttons, and NoBotonAtras
     * hides back once. Back is also hidden in LaClinica outside "Servicio" and "Equipo" pages, and
     * in Antecedentes or Encuestas outside "FormularioDinamico" pages; elsewhere it follows
     * canGoBack. For example, LaClinica at ".../InfoClinica/Index?id=7" hides back, while a
     * LaClinica URL containing "Servicio" shows it when there is history.
     */
    private void VisbilidadBotones(String url)
    {
        if (url.contains("HtmlPage1"))
        {
            // getParent() is non-null only when this activity is embedded in another, and then the
            // result has to be set on that parent.
            if (getParent() == null) {
                setResult(RESULT_OK);
            } else {
                getParent().setResult(RESULT_OK);
            }
            finish();
        }
        else
        {
            if (NoBotones)
            {
                btnBack.setVisibility(View.GONE);
                btnForward.setVisibility(View.GONE);
                btnBackI.setVisibility(View.GONE);
                btnForwardI.setVisibility(View.GONE);
            }
            else
            {
                if (NoBotonAtras)
                {
                    btnBack.setVisibility(View.GONE);
                    btnBackI.setVisibility(View.GONE);
                    NoBotonAtras = false;
                }
                else
                {
                    if (strOpcionEnCurso.equals("LaClinica") && !url.contains("Servicio") && !url.contains("Equipo"))
                    {
                        btnBack.setVisibility(View.GONE);
                        btnBackI.setVisibility(View.GONE);
                        if (!navegador.canGoForward()) {
                            btnForward.setVisibility(View.GONE);
                            btnForwardI.setVisibility(View.GONE);
                        } else {
                            btnForward.setVisibility(View.VISIBLE);
                            btnForwardI.setVisibility(View.VISIBLE);
                        }
                    }
                    else if (strOpcionEnCurso.equals("Antecedentes") && !url.contains("FormularioDinamico"))
                    {
                        btnBack.setVisibility(View.GONE);
                        btnBackI.setVisibility(View.GONE);
                        if (!navegador.canGoForward()) {
                            btnForward.setVisibility(View.GONE);
                            btnForwardI.setVisibility(View.GONE);
                        } else {
                            btnForward.setVisibility(View.VISIBLE);
                            btnForwardI.setVisibility(View.VISIBLE);
                        }
                    }
                    else if (strOpcionEnCurso.equals("Encuestas") && !url.contains("FormularioDinamico"))
                    {
                        btnBack.setVisibility(View.GONE);
                        btnBackI.setVisibility(View.GONE);
                        if (!navegador.canGoForward()) {
                            btnForward.setVisibility(View.GONE);
                            btnForwardI.setVisibility(View.GONE);
                        } else {
                            btnForward.setVisibility(View.VISIBLE);
                            btnForwardI.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (!navegador.canGoBack()) {
                            btnBack.setVisibility(View.GONE);
                            btnBackI.setVisibility(View.GONE);
                        } else {
                            btnBack.setVisibility(View.VISIBLE);
                            btnBackI.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Forward is recomputed here for every branch that reaches this point, so it
                // always ends up following canGoForward, whatever the branches above set.
                if (!navegador.canGoForward()) {
                    btnForward.setVisibility(View.GONE);
                    btnForwardI.setVisibility(View.GONE);
                } else {
                    btnForward.setVisibility(View.VISIBLE);
                    btnForwardI.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    /**
     * Bridge calls arrive on a WebView thread rather than the UI thread. showToast only sets
     * flags, and the views react when the next page finishes in onPageFinished.
     */
    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        /** Receives navigation and state notifications from the web page */
        @JavascriptInterface
        public void showToast(String toast) {
            // Recognised messages are "Inicio", "Encuestas", "HistoriaClinica", "Principal" and
            // "DatosModificados"; any other string, including an empty one, changes nothing.
            if (toast.equals("Inicio"))
                VolverAInicio = true;
            else if (toast.equals("Encuestas"))
                IrAEcuestas = true;
            else if (toast.equals("HistoriaClinica"))
                IrAAntecedentes = true;
            else if (toast.equals("Principal"))
            {
                // Turns the navigation buttons back on for the page while hiding back once,
                // through the one-shot NoBotonAtras.
                NoBotones = false;
                NoBotonAtras = true;
            }
            else if (toast.equals("DatosModificados"))
                bolDatosModificados = true;
        }
    }
    /**
     * Runs two independent checks, both keyed on strOpcionEnCurso rather than requestCode. An OK
     * result while in DatosPersonales reloads the device options, and any result while in Firma is
     * turned into a message.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode== RESULT_OK && strOpcionEnCurso.equals("DatosPersonales"))
        {
            OpcionesDispositivo();
        }
        if (strOpcionEnCurso.equals("Firma"))
        {
            // A missing intent or result message becomes "ErrorVS". "100" and any unlisted code
            // show no message, while 101 to 107 and "ErrorVS" each map to their own string. For
            // example, data == null yields "ErrorVS" and shows that string.
            String strResultado = data == null ? null : data.getStringExtra("VID_OPERATION_RESULT_MESSAGE");
            if (strResultado == null) {
                strResultado = "ErrorVS";
            }
            String strMensaje = null;
            if (!strResultado.equals("100")) {
                if (strResultado.equals("101")) {
                    strMensaje = getString(R.string.Error101);
                } else if (strResultado.equals("102")) {
                    strMensaje = getString(R.string.Error102);
                } else if (strResultado.equals("103")) {
                    strMensaje = getString(R.string.Error103);
                } else if (strResultado.equals("104")) {
                    strMensaje = getString(R.string.Error104);
                } else if (strResultado.equals("105")) {
                    strMensaje = getString(R.string.Error105);
                } else if (strResultado.equals("106")) {
                    strMensaje = getString(R.string.Error106);
                }
                else if (strResultado.equals("107")) {
                    strMensaje = getString(R.string.Error107);
                }
                else if (strResultado.equals("ErrorVS")) {
                    strMensaje = getString(R.string.ErrorVS);
                }
            }
            if (strMensaje != null)
                Aviso(strMensaje);
            // With CerrarAlFirmar set to "1", the device is released after every signing result,
            // whatever its code.
            if (prefs.getString("CerrarAlFirmar", "").equals("1"))
                HeAcabado();
        }
    }
    /**
     * Save-or-discard prompt used by back and home. Accept clicks the page's #lkGuardar element
     * through a script and clears the flag, but stays on the page. Cancel discards the changes and
     * performs strOpc: "Atras" goes back, and "Inicio" returns to the menu.
     */
    private void MensajeConfirmacion(String strMensaje, final String strOpc)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(InicialActivity.this);
        builder.setMessage(strMensaje)
                .setTitle(R.string.Atencion);
        builder.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                navegador.loadUrl("javascript:$('#lkGuardar').click()");
                bolDatosModificados = false;
            }
        });
        builder.setNegativeButton(R.string.Cancelar, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (strOpc.equals("Atras"))
                {
                    navegador.goBack();
                }
                else if (strOpc.equals("Inicio"))
                {
                    MostrarInicio();
                }
            }
        });
        builder.create().show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.activity_inicial, menu);
        return true;
    }

    /**
     * On failure, an error message is shown and the configuration form opens once that message is
     * dismissed. A null caso does nothing. "LiberarDispositivo" clears the patient and, if this
     * screen is shown, goes to the waiting screen or back to the device options. Any other caso
     * rebuilds the menu from GlobalConfig.
     */
    @Override
    protected void onDatosCargados(Boolean bolOk) {
        super.onDatosCargados(bolOk);

        if (!bolOk)
        {
            // The dismiss listener is attached to the object Aviso returns, so the configuration
            // form opens only after the message is closed.
            Aviso(getString(R.string.ErrorGeneral)).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    LevantarFormConfig();
                }
            });
            return;
        }

        if (caso == null)
            return;

        // The progress overlay is hidden only when caso is non-null; the earlier returns leave it
        // as it was.
        onShowProgress(false);

        if (caso.equals("LiberarDispositivo")) {
            // Patient identifiers go back to "0", the value this class reads as no patient.
            GlobalConfig.strIdentificadorPaciente = "0";
            ultimoPaciente = "0";
            if (getWindow().getDecorView().isShown()) {
                if (prefs.getString("UsarPantallaEspera", "").equals("1")) {
                    // Volver a la pantalla de espera
                    Intent intent = new Intent(this, EsperaActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP returns to an EsperaActivity already in the task,
                    // closing the activities above it, instead of stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    // No se usa pantalla de espera: volver a inicio
                    OpcionesDispositivo();
                }
            }
            return;
        }

        btnLaClinica.setVisibility(GlobalConfig.bolInfoClinica ? View.VISIBLE : View.GONE);
        btnDatosPersonales.setVisibility(GlobalConfig.bolDatosPersonales ? View.VISIBLE : View.GONE);
        btnAntecedentes.setVisibility(GlobalConfig.bolAntecedentes ? View.VISIBLE : View.GONE);
        btnEncuestas.setVisibility(GlobalConfig.bolEncuestas ? View.VISIBLE : View.GONE);
        btnFirma.setVisibility(GlobalConfig.bolFirma ? View.VISIBLE : View.GONE);
        btnInfoAdicional.setVisibility(GlobalConfig.bolInfoAdicional ? View.VISIBLE : View.GONE);

        // El botón de acabar sólo se muestra si se usa la pantalla de espera
        btnAcabar.setVisibility(prefs.getString("UsarPantallaEspera", "").equals("1") ? View.VISIBLE : View.GONE);

        if (GlobalConfig.strIdentificadorPaciente.equals("0"))
            mNombrePaciente.setVisibility(View.GONE);
        else
            mNombrePaciente.setVisibility(View.VISIBLE);
        mNombreClinicaWeb.setText(GlobalConfig.strNombreClinica);
        if (!GlobalConfig.strNombrePaciente.equals(""))
            mNombrePaciente.setText(getString(R.string.Paciente) + "  " + GlobalConfig.strNombrePaciente);
        else
            mNombrePaciente.setText("");
        if (!GlobalConfig.strInfoTipoVisita.equals(""))
        {
            mInfoTipoVisita.setVisibility(View.VISIBLE);
            mInfoTipoVisita.setText(GlobalConfig.strInfoTipoVisita);
        }
        else
        {
            mInfoTipoVisita.setVisibility(View.GONE);
            mInfoTipoVisita.setText("");
        }
        if (!GlobalConfig.strInfoHoraVisita.equals(""))
        {
            mInfoHoraVisita.setVisibility(View.VISIBLE);
            mInfoHoraVisita.setText(GlobalConfig.strInfoHoraVisita);
        }
        else
        {
            mInfoHoraVisita.setVisibility(View.GONE);
            mInfoHoraVisita.setText("");
        }

        // Release is offered only when at least one menu option is enabled and the waiting screen
        // is not in use; with the waiting screen, btnAcabar is shown instead.
        if ((GlobalConfig.bolAntecedentes || GlobalConfig.bolDatosPersonales || GlobalConfig.bolEncuestas
                || GlobalConfig.bolFirma || GlobalConfig.bolInfoClinica || GlobalConfig.bolInfoAdicional)
                && !prefs.getString("UsarPantallaEspera", "").equals("1"))
            btnLiberar.setVisibility(View.VISIBLE);
        else
            btnLiberar.setVisibility(View.GONE);


        // Colors are stored without the leading "#", which is added before parsing. An empty
        // string keeps the layout's color, while any other value that is not a valid color makes
        // Color.parseColor throw IllegalArgumentException.
        if (!GlobalConfig.strColorTextoCabecera.equals(""))
            mNombreClinicaWeb.setTextColor(Color.parseColor("#" + GlobalConfig.strColorTextoCabecera));
        SetBackground(rlCabeceraWeb, GlobalConfig.strColorInicialCabecera, GlobalConfig.strColorFinalCabecera);
        SetBackground(rlPieWeb, GlobalConfig.strColorInicialPie, GlobalConfig.strColorFinalPie);
        SetBackground(btnLiberar, GlobalConfig.strColorInicialBotonPie, GlobalConfig.strColorFinalBotonPie);
        SetBackground(btnInicio, GlobalConfig.strColorInicialBotonPie, GlobalConfig.strColorFinalBotonPie);
        SetBackground(btnAntecedentes, GlobalConfig.strColorIniciobtnMenu, GlobalConfig.strColorFinbtnMenu);
        SetBackground(btnDatosPersonales, GlobalConfig.strColorIniciobtnMenu, GlobalConfig.strColorFinbtnMenu);
        SetBackground(btnEncuestas, GlobalConfig.strColorIniciobtnMenu, GlobalConfig.strColorFinbtnMenu);
        SetBackground(btnFirma, GlobalConfig.strColorIniciobtnMenu, GlobalConfig.strColorFinbtnMenu);
        SetBackground(btnLaClinica, GlobalConfig.strColorIniciobtnMenu, GlobalConfig.strColorFinbtnMenu);
        SetBackground(btnAcabar, GlobalConfig.strColorIniciobtnMenu, GlobalConfig.strColorFinbtnMenu);
        SetBackground(btnInfoAdicional, GlobalConfig.strColorIniciobtnMenu, GlobalConfig.strColorFinbtnMenu);
        if (!GlobalConfig.strColorTextoBotonPie.equals(""))
        {
            btnLiberar.setTextColor(Color.parseColor("#" + GlobalConfig.strColorTextoBotonPie));
            btnInicio.setTextColor(Color.parseColor("#" + GlobalConfig.strColorTextoBotonPie));
        }
        btnLiberar.setPadding(12,0,12,2);
        btnInicio.setPadding(12,0,12,2);
        if (!GlobalConfig.strColorTextoPaciente.equals(""))
            mNombrePaciente.setTextColor(Color.parseColor("#" + GlobalConfig.strColorTextoPaciente));
        if (!GlobalConfig.strColorTextobtnMenu.equals(""))
        {
            String strColor = "#" + GlobalConfig.strColorTextobtnMenu;

            btnAntecedentes.setTextColor(Color.parseColor(strColor));
            btnDatosPersonales.setTextColor(Color.parseColor(strColor));
            btnEncuestas.setTextColor(Color.parseColor(strColor));
            btnFirma.setTextColor(Color.parseColor(strColor));
            btnLaClinica.setTextColor(Color.parseColor(strColor));
            btnAcabar.setTextColor(Color.parseColor(strColor));
            btnInfoAdicional.setTextColor(Color.parseColor(strColor));
        }
    }

    /**
     * Cross-fades the status view and the menu over the system short animation time. Both are made
     * visible first so the fade can be seen, and the one faded to 0 is set GONE when it ends. For
     * example, true fades the status in and the menu out to GONE. False does the reverse and shows
     * the menu even if the web area is open.
     */
    @Override
    protected void onShowProgress(boolean bolMostrar)
    {
        super.onShowProgress(bolMostrar);

        final boolean show = bolMostrar;

        int shortAnimTime = getResources()
                .getInteger(android.R.integer.config_shortAnimTime);

        mLoginStatusView.setVisibility(View.VISIBLE);
        mLoginStatusView.animate().setDuration(shortAnimTime)
                .alpha(show ? 1 : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mLoginStatusView.setVisibility(show ? View.VISIBLE
                                : View.GONE);
                    }
                });

        rlMenu.setVisibility(View.VISIBLE);
        rlMenu.animate().setDuration(shortAnimTime)
                .alpha(show ? 0 : 1)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        rlMenu.setVisibility(show ? View.GONE
                                : View.VISIBLE);
                    }
                });
    }

    /**
     * Reacts to a patient change only while this screen is shown. With the waiting screen enabled
     * and no patient ("0"), it returns to EsperaActivity. Otherwise onDatosCargados(true) runs,
     * whose effect depends on the current caso as described there.
     */
    @Override
    protected void onPacienteAsignadoChanged() {
        super.onPacienteAsignadoChanged();

        if (!getWindow().getDecorView().isShown())
            return;

        if (prefs.getString("UsarPantallaEspera", "").equals("1") && GlobalConfig.strIdentificadorPaciente.equals("0")) {
            // Volver a la pantalla de espera
            Log.d(TAG, "Starting EsperaActivity");
            Intent intent = new Intent(this, EsperaActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            // No se usa pantalla de espera o ya se tenía paciente, refrescar
            onDatosCargados(true);
        }
    }
}
