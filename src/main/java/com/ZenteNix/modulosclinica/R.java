package com.ZenteNix.modulosclinica;

public final class R {
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
        public static final int BarraInferiorButton=0x7f080002;
        public static final int GrayBackButton=0x7f080003;
        public static final int LargeBackButton=0x7f080004;
        public static final int RedBackButton=0x7f080005;
    }
    public static final class string {
        public static final int Abrir=0x7f070000;
        public static final int Acceso=0x7f070001;
        public static final int Aceptar=0x7f070002;
        public static final int AlertaFaltaConfigurar=0x7f070003;
        public static final int Atencion=0x7f070004;
        public static final int CampoObligatorio=0x7f070005;
        public static final int Cancelar=0x7f070006;
        public static final int CerrarFirmar=0x7f070007;
        public static final int Config_Dispositivo=0x7f070008;
        public static final int Config_Enlace=0x7f070009;
        public static final int Configuracion=0x7f07000a;
        public static final int ConfirmarLiberar=0x7f07000b;
        public static final int Dialogo_OpcionCerrar=0x7f07000c;
        public static final int Dialogo_OpcionConfiguracion=0x7f07000d;
        public static final int Dialogo_OpcionLiberar=0x7f07000e;
        public static final int Dialogo_OpcionRefrescar=0x7f07000f;
        public static final int Dialogo_OpcionVerMAC=0x7f070010;
        public static final int Dialogo_Titulo=0x7f070011;
        public static final int Error101=0x7f070012;
        public static final int Error102=0x7f070013;
        public static final int Error103=0x7f070014;
        public static final int Error104=0x7f070015;
        public static final int Error105=0x7f070016;
        public static final int Error106=0x7f070017;
        public static final int Error107=0x7f070018;
        public static final int ErrorGeneral=0x7f070019;
        public static final int ErrorPassword=0x7f07001a;
        public static final int ErrorVS=0x7f07001b;
        public static final int GuardarCambios=0x7f07001c;
        public static final int Inicial_SeleccioneFirmante=0x7f07001d;
        public static final int LimpiarCache=0x7f07001e;
        public static final int MainTexto=0x7f07001f;
        public static final int Paciente=0x7f070020;
        public static final int Password=0x7f070021;
        public static final int Progreso_CargandoConfiguracion=0x7f070022;
        public static final int Progreso_LiberandoDispositivo=0x7f070023;
        public static final int Refrescar=0x7f070024;
        public static final int TituloNuevoPassword=0x7f070025;
        public static final int UsarPantallaEspera=0x7f070026;
        public static final int activity_main_Acabar=0x7f070027;
        public static final int activity_main_Antecedentes=0x7f070028;
        public static final int activity_main_DatosPersonales=0x7f070029;
        public static final int activity_main_Encuestas=0x7f07002a;
        public static final int activity_main_Firma=0x7f07002b;
        public static final int activity_main_LaClinica=0x7f07002c;
        public static final int activity_main_LiberarDispositivo=0x7f07002d;
        public static final int activity_web_Inicio=0x7f07002e;
        public static final int app_name=0x7f07002f;
        public static final int avtivity_main_NombreDefectoClinica=0x7f070030;
        public static final int login_progress_signing_in=0x7f070031;
        public static final int menu_settings=0x7f070032;
        public static final int title_activity_config=0x7f070033;
        public static final int title_activity_inicial=0x7f070034;
        public static final int title_activity_web=0x7f070035;
    }
    public static final class menu {
        public static final int activity_config=0x7f060000;
        public static final int activity_inicial=0x7f060001;
        public static final int activity_main=0x7f060002;
        public static final int activity_web=0x7f060003;
    }
    public static final class layout {
        public static final int activity_config=0x7f050000;
        public static final int activity_espera=0x7f050001;
        public static final int activity_inicial=0x7f050002;
        public static final int activity_main=0x7f050003;
        public static final int shape_gray_background=0x7f050004;
        public static final int shape_red_background=0x7f050005;
    }
    public static final class id {
        public static final int Configuracion=0x7f040000;
        public static final int Refrescar=0x7f040001;
        public static final int btnAcabar=0x7f040002;
        public static final int btnAntecedentes=0x7f040003;
        public static final int btnBack=0x7f040004;
        public static final int btnBackI=0x7f040005;
        public static final int btnDatosPersonales=0x7f040006;
        public static final int btnEncuestas=0x7f040007;
        public static final int btnFirma=0x7f040008;
        public static final int btnForward=0x7f040009;
        public static final int btnForwardI=0x7f04000a;
        public static final int btnInfoAdicional=0x7f04000b;
        public static final int btnInicio=0x7f04000c;
        public static final int btnLaClinica=0x7f04000d;
        public static final int btnLaunch=0x7f04000e;
        public static final int btnLiberar=0x7f04000f;
        public static final int chkCache=0x7f040010;
        public static final int chkCerrarFirmar=0x7f040011;
        public static final int chkUsarPantallaEspera=0x7f040012;
        public static final int iFondoMenu=0x7f040013;
        public static final int iLogo=0x7f040014;
        public static final int ibtnConfig=0x7f040015;
        public static final int imageView1=0x7f040016;
        public static final int lblPassword=0x7f040017;
        public static final int linearLayout1=0x7f040018;
        public static final int login_status=0x7f040019;
        public static final int login_status_message=0x7f04001a;
        public static final int ly1=0x7f04001b;
        public static final int menu_settings=0x7f04001c;
        public static final int progreso=0x7f04001d;
        public static final int relativeLayout1=0x7f04001e;
        public static final int rlCabeceraWev=0x7f04001f;
        public static final int rlMenu=0x7f040020;
        public static final int rlPie=0x7f040021;
        public static final int rlPieWev=0x7f040022;
        public static final int rlWeb=0x7f040023;
        public static final int textView1=0x7f040024;
        public static final int textView2=0x7f040025;
        public static final int txtDispositivo=0x7f040026;
        public static final int txtEnlace=0x7f040027;
        public static final int txtInfoHoraVisita=0x7f040028;
        public static final int txtInfoTipoVisita=0x7f040029;
        public static final int txtNombreClinica=0x7f04002a;
        public static final int txtNombrePaciente=0x7f04002b;
        public static final int txtPassword=0x7f04002c;
        public static final int webView1=0x7f04002d;
    }
    public static final class drawable {
        public static final int boto1=0x7f030000;
        public static final int boto2=0x7f030001;
        public static final int ic_launcher=0x7f030002;
        public static final int seleccion1=0x7f030003;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f020000;
        public static final int activity_vertical_margin=0x7f020001;
    }
    public static final class color {
        public static final int activity_main_ColorTextoCabecera=0x7f010000;
        public static final int activity_main_colorbarrainferior=0x7f010001;
    }
}
