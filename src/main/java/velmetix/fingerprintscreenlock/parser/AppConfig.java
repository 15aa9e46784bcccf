/*
 * Holds process-wide static settings for the remote app-list service, plus small helpers over the
 * app's private preferences file. The list fields and link strings are plain statics that other
 * code writes, so their values last only as long as the process. For example, the fetcher fills
 * privacyLink and termsLink from a splash response. All four preference helpers open the file
 * named after the package, so a value written by putIntPref under a key is read back by getIntPref
 * under the same key.
 */
package velmetix.fingerprintscreenlock.parser;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

public class AppConfig {
    public static ArrayList<AppItem> splashApps=new ArrayList<AppItem>();
    public static ArrayList<AppItem> exitApps=new ArrayList<AppItem>();
    public static String deviceToken=null;
    public static  String appId="YOUR_APP_ID";
    public static  String baseUrl="http://backend.example/service";
    public static  String splashPath="/app_link/vendor_splash";
    public static  String exitPath="/app_link/vendor_exit";
    public static  String privacyLink="";
    public static  String termsLink="";
    public static  boolean splashEnabled=true;


    /**
     * Returns 1, not 0, when the key has never been written.
     */
    public static int getIntPref(Context context,String prefName){

        SharedPreferences prefs=context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
        return prefs.getInt(prefName,1);

    }
    /**
     * Returns true only when an active network exists and is connected; with no active network the
     * result is false, not null.
     */
    public static Boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static void putIntPref(Context context,String name, int value){
        SharedPreferences prefs=context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=prefs.edit();
        editor.putInt(name,value);
        // apply writes to disk in the background, but getIntPref sees the new value in memory at
        // once.
        editor.apply();
    }

    public static void putBooleanPref(Context context,String name, boolean value){
        SharedPreferences prefs=context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=prefs.edit();
        editor.putBoolean(name,value);
        editor.apply();
    }
    public static boolean getBooleanPref(Context context,String prefName){

        SharedPreferences prefs=context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
        // Keys that were never written read as false.
        return prefs.getBoolean(prefName,false);

    }

}
