/*
 * Static HTTP helper for talking to the clinic server. Callers first set the base URL, device
 * identifier, MAC and Android context, then fetch text with CallURLGet or save files with
 * DownloadFromUrl. Text requests carry a Basic Authorization header built from the device and MAC,
 * plus an AppInfo header. They also share one process-wide cookie store, so cookies set by the
 * server persist between calls. Failures are logged, shown as a long toast and reported through
 * the return value rather than thrown to the caller.
 */
package com.ZenteNix.modulosclinica;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import xdroid.toaster.Toaster;

public class Comunicacion {
	private static String _url;
	private static String _mac;
	private static Context _context;
	private static String _dispositivo;
	private static CookieManager _cookieManager;
    private final static int BUF_SIZE = 0x1000;
    private static final String TAG = "Comunicacion";
    /**
     * Appended to the base URL with the device identifier at the end, as GlobalConfig.CargarConfig
     * does.
     */
    public static final String PathDatosDispositivo = "/Datos/DatosDispositivo?Dispositivo=";
    /**
     * Format string for String.format: the first %s takes the device, the second an id.
     */
    public static final String PathLiberarDispositivo = "/Datos/LiberarDispositivo?Dispositivo=%s&id=%s";
    public static final String PathImagenes = "/Content/Images/ImagenesCentro/Imagenes/";
    
	public static void SetMac(String mac){ 
		_mac=mac;
	}
	public static void SetURL(String url){ 
		_url=url;
	}
	public static void SetContext(Context context){
		_context = context; 
	}
	public static String GetURL(){
		return _url; 
	}
	public static void SetDispositivo(String dispositivo){
		_dispositivo = dispositivo;
	}
	public static String GetDispositivo(){
		return _dispositivo;
	}
    private Comunicacion(){
    	
    }
    
    /**
     * Returns the response body with line breaks dropped, since readLine strips them and lines are
     * appended directly. After a failure it returns whatever was read before it, which is empty
     * for connect errors, early timeouts and non-200 statuses.
     */
    public static String CallURLGet(String url)
    {
    	Log.i(TAG, url);
    	StringBuffer sb = new StringBuffer("");
            
    	try
    	{
    		// Lazily creates one CookieManager and installs it as the JVM-wide default, so
    		// HttpURLConnection sends back cookies set on earlier calls. Re-installing is skipped
    		// when it is already the default.
    		if(_cookieManager == null){
	        	_cookieManager = new CookieManager();
        	}
        	if(CookieHandler.getDefault() != _cookieManager){
	    	    CookieHandler.setDefault(_cookieManager);
        	}    	
    		
    	URL urlConnect = new URL(url);
    	HttpURLConnection con = (HttpURLConnection) urlConnect.openConnection();
            
	        try {
	        	// Connecting gives up after 2 s and each read after 10 s; either one throws and
	        	// ends in the catch below.
	        	con.setConnectTimeout(2000);
	        	con.setReadTimeout(10000);
	        	
	    	    con.setRequestProperty("Authorization", GetAutorizacion());
	    	    con.setRequestProperty("AppInfo", GetAppinfo());
	        	           	
            // Any status other than 200 is turned into an exception, so the body of an error page
            // is never appended.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
               throw new Exception("HTTP status code " + con.getResponseCode());
            }
 	            // Read Server Response
	        	BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
	            String inputLine;
	            while ((inputLine = br.readLine()) != null) {
	            	sb.append(inputLine);
	            }
	        }finally {
	            // Close connection
	            con.disconnect();
	        }
    	}
    	catch(Exception e)
    	{
    		Log.e(TAG, e.toString());
    		// The toast shows the raw exception text to the user.
    		Toaster.toastLong(e.toString());	
    	}
       	return sb.toString();
    }
    /**
     * Version code and name are fixed in the string; only the device id and the Android release
     * vary.
     */
    private static String GetAppinfo(){
    	return "Id:"+_dispositivo+",vCode:28,vName:1.22,android:"+Build.VERSION.RELEASE;
    }
    public static String GetAutorizacion(){
    	return getB64Auth(_dispositivo, _mac); 
    }

    /**
     * Example: login T1 and pass AA give T1:AA, encoded as Basic VDE6QUE=. URL_SAFE writes - and _
     * where standard Base64 has + and /, and NO_WRAP keeps the header on one line.
     */
    private static String getB64Auth(String login, String pass) { 
    	  String source=login+":"+pass; 
    	  return "Basic "+Base64.encodeToString(source.getBytes(),Base64.URL_SAFE|Base64.NO_WRAP); 
    	 } 

    
    /**
     * Saves the body of url into the app-private file filename, replacing any existing file, so
     * SetContext must be called first. Unlike CallURLGet it sets no timeouts or headers. Returns
     * true only when the copy and both closes succeed.
     */
    public static boolean DownloadFromUrl(String url,String filename) {
        try {
            URL fileUrl = new URL(url);

            FileOutputStream fos = null;
            InputStream is = null;

            try {
                URLConnection urlConn = fileUrl.openConnection();
                is = urlConn.getInputStream();

                fos = _context.openFileOutput(filename, Context.MODE_PRIVATE);
                copy(is, fos);
               
            } finally {
                // Streams are closed even when opening or copying fails. An IOException from close
                // still reaches the outer catch and returns false.
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            }     
            
            Log.i(TAG, "Download OK: "+url);                   
            return true;
        } catch (Exception e) {
        	Log.e(TAG, e.toString());
        	Toaster.toastLong(e.toString());   
            return false;
        }
    }    
    /**
     * Copies in BUF_SIZE chunks until read signals end of stream with -1. It writes only the r
     * bytes actually read and returns the total count.
     */
    private static long copy(InputStream from, OutputStream to) throws IOException {
        byte[] buf = new byte[BUF_SIZE];
        long total = 0;
      
        while (true) {
            int r = from.read(buf);
            if (r == -1) {
                break;
            }
            to.write(buf, 0, r);
            total += r;
        }
        return total;
    }
}
