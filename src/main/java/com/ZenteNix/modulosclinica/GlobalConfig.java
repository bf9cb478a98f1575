/*
 * Holds the device's server-side configuration in static fields that other screens read: patient
 * identity, clinic name, which options are shown, colours, images and the payer lists.
 * CargarConfig fills them by fetching the device-data page for the current device through
 * Comunicacion and parsing it as one JSON object. Required keys are read with getString, so a
 * missing one throws, while the optional visit info falls back to defaults. A patient id of "0"
 * means no patient is assigned.
 */
package com.ZenteNix.modulosclinica;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalConfig {
	private static final String TAG = "GlobalConfig";
	/**
	 * "0" is the no-patient value; EsperaActivity stays open while it holds.
	 */
	public static String strIdentificadorPaciente = "0";
	public static String strIdDispositivo = "";
	public static String strNombrePaciente = "";
	
	public static String strColorFinalBotonPie="";
	public static String strColorFinalPie="";
	public static String strColorFinbtnMenu="";
	public static String strColorFinal="";
	public static String strColorInicialBotonPie="";
	public static String strColorInicialPie="";
	public static String strColorInicial="";
	public static String strColorIniciobtnMenu="";
	public static String strColorInicialCabecera="";
	public static String strColorFinalCabecera="";
	public static String strColorTextoCabecera="";
	public static String strColorTextoBotonPie="";
	public static String strColorTextoPaciente="";
	public static String strColorTextobtnMenu="";
	public static String strNombreClinica="";
	
	public static String strImagenFondo="";
	public static String strImagenLogo="";
	public static String strInfoHoraVisita="";
	public static String strInfoTipoVisita="";
	
	public static boolean bolInfoClinica;
	public static boolean bolAntecedentes;
	public static boolean bolDatosPersonales;
	public static boolean bolEncuestas;
	public static boolean bolFirma;
	public static boolean bolInfoAdicional;
	
	/**
	 * Parallel lists: the name at index i belongs to the id at the same index in
	 * ListaNIFPagadores. Both stay null until a load reaches the point where they are created.
	 */
	public static ArrayList<String> ListaPagadores;
	public static ArrayList<String> ListaNIFPagadores;
	
	/**
	 * Blocks on the network and, after an empty response, for another 10 s before throwing
	 * JSONException with the previous values kept, so run it off the main thread. A missing
	 * required key throws JSONException after earlier fields were already overwritten.
	 */
	public static void CargarConfig() throws JSONException{
		// An empty string is what CallURLGet returns when a request fails before any body is read,
		// so it is treated as a failed load.
		String 	strPagina = Comunicacion.CallURLGet(Comunicacion.GetURL()+ Comunicacion.PathDatosDispositivo+Comunicacion.GetDispositivo());
		if (strPagina.equals("")) {
			Log.w(TAG,"No se ha podido cargar la configuración");
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {

			}
			throw new JSONException("No se ha podido cargar la configuración");
		}
		JSONObject j = new JSONObject(strPagina);
			JSONArray jArray;
			
			// Each flag is true only when the value reads back as the exact text true; anything
			// else, including True, gives false.
			bolInfoClinica = j.getString("InfoClinica").equals("true");
			bolAntecedentes = j.getString("Antecedentes").equals("true");
			bolDatosPersonales = j.getString("DatosPersonales").equals("true");
			bolEncuestas = j.getString("Encuestas").equals("true");
			bolFirma = j.getString("Firma").equals("true");
			strIdentificadorPaciente = j.getString("IdPaciente"); 
			strNombreClinica = j.getString("NombreClinica");
			strNombrePaciente = j.getString("NombrePaciente");
			strIdDispositivo = j.getString("IdDispositivo");
			strColorInicial = j.getString("ColorFondoInicio");
			strColorFinal = j.getString("ColorFondoFinal");
			
			strImagenFondo = j.getString("ImagenFondo");
			strImagenLogo = j.getString("ImagenLogo");
			strColorInicialCabecera = j.getString("ColorInicioCabecera");
			strColorFinalCabecera = j.getString("ColorFinCabecera");
			strColorTextoCabecera = j.getString("ColorTextoCabecera");
			
			// The additional visit info is optional in the server response
			try {
				// Unlike the flags above, this one matches the exact text True, so any other
				// value, including lowercase true, leaves the button off.
				bolInfoAdicional = j.getString("MostrarBotonInfoAdicional").equals("True");
				strInfoTipoVisita = j.getString("InfoTipoVisita");
				strInfoHoraVisita = j.getString("InfoHoraVisita");
			} catch (Exception e) {
				bolInfoAdicional = false;
				strInfoTipoVisita = "";
				strInfoHoraVisita = "";
			}
			
			strColorInicialPie = j.getString("ColorInicioPie");
			strColorFinalPie = j.getString("ColorFinPie");
			strColorInicialBotonPie = j.getString("ColorInicioBotonPie");
			strColorFinalBotonPie = j.getString("ColorFinBotonPie");
			strColorTextoBotonPie = j.getString("ColorTextoBotonPie");
			strColorTextoPaciente = j.getString("ColorTexoPaciente");
			
			strColorTextobtnMenu = j.getString("ColorTextoBotonMenu");
			strColorIniciobtnMenu = j.getString("ColorInicioBotonMenu");
			strColorFinbtnMenu = j.getString("ColorFinBotonMenu");
			
			
			// Fresh lists replace the previous ones on each load, so payers from an earlier load
			// are discarded.
			ListaPagadores = new ArrayList<String>();
			// isNull resets the name to empty and the id to 0 when the key holds JSON null.
			if (strNombrePaciente == null || j.isNull("NombrePaciente"))strNombrePaciente="";
			if (strIdentificadorPaciente == null || j.isNull("IdPaciente"))strIdentificadorPaciente="0";
			// No name means no patient, which forces the id to 0 even if the server sent another
			// id.
			if (strNombrePaciente.equals(""))strIdentificadorPaciente="0";
			
			
			ListaNIFPagadores =	new ArrayList<String>();
			// With a ListaPagadores array, entries whose Id is empty are skipped. Nombre is read
			// before either add, so both lists stay aligned. For example, ids A, empty and B give
			// two payers.
			if (j.isNull("ListaPagadores") == false){
				jArray = j.getJSONArray("ListaPagadores");
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject oneObject = jArray.getJSONObject(i);
					String strNIF = oneObject.getString("Id");
					if (!strNIF.equals("")){
						ListaPagadores.add(oneObject.getString("Nombre"));
						ListaNIFPagadores.add(strNIF);
						
					}
				}

			}else{
				// Without the array, the patient alone becomes the single payer, but only when the
				// name survived the checks above and the id is non-empty.
				if (strNombrePaciente.equals("") == false && strIdentificadorPaciente.equals("") == false) {
					ListaPagadores.add(strNombrePaciente);
					ListaNIFPagadores.add(strIdentificadorPaciente);
				}
			}
			
			Log.i(TAG,"Config cargada");
		}
}
