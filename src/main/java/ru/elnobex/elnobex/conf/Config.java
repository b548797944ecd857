/*
 * Builds the server request URL for an action from the saved base URL and API key, and returns "0"
 * when no base URL is saved.
 */
package ru.elnobex.elnobex.conf;

import android.content.SharedPreferences;
import android.util.Log;

public class Config{

    public String getUrl(SharedPreferences pref, String action){
        String url = pref.getString("url", "");
        String apikey = pref.getString("apikey", null);
        String u = url + "cms/scannerNew/action.php?action="+action+"&apikey=" + apikey;
        Log.e("u", url);
        if ("".equals(url)){
           u ="0";
        }
        return u;
    }
}
