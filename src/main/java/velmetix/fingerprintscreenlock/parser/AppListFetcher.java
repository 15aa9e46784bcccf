/*
 * Downloads the splash and exit app lists with Volley and hands the parsed results back to the
 * calling context, which must implement AppListListener. Each fetch builds its URL from the base
 * URL, the path and the app id, caches the raw JSON response in PrefsStore, and then reports to
 * the matching listener method. The request queue is static and is created on first use from the
 * application context, so every later fetch reuses it. Results arrive asynchronously after
 * fetchSplashApps or fetchExitApps has returned.
 */
package velmetix.fingerprintscreenlock.parser;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppListFetcher {
    /**
     * Shared by all instances and built lazily from the application context, so it does not hold
     * on to an activity.
     */
    private static RequestQueue queue;
    private PrefsStore prefs;
    /**
     * Reassigned from the context on every callback path, so the context of the latest call
     * receives that call's result.
     */
    AppListListener listener;
    public interface AppListListener {
        void onSplashApps(ArrayList<AppItem> apps);
        void onExitApps(ArrayList<AppItem> apps);
    }

    /**
     * Converts an array of objects holding application_name, application_link and icon_link
     * strings into AppItems, in array order. Any missing field or non-object element makes the
     * whole result null rather than a partial list. An empty array gives an empty list.
     */
    public ArrayList<AppItem> parseApps(JSONArray appsJsonArray) {
        ArrayList<AppItem> apps = new ArrayList<AppItem>();

        try {

            for (int i = 0; i < appsJsonArray.length(); i++) {
                AppItem app = new AppItem();
                app.setName(appsJsonArray.getJSONObject(i).getString("application_name"));
                app.setLink(appsJsonArray.getJSONObject(i).getString("application_link"));
                app.setIconLink(appsJsonArray.getJSONObject(i).getString("icon_link"));

                apps.add(app);
            }

        } catch (Exception e) {
            apps = null;
        }
        return apps;
    }

    public void fetchSplashApps(final Context context, String path) {
        // Bound before the request is queued so the response callback can cache the raw JSON.
        prefs = PrefsStore.getInstance(context);
        try {

            if (queue == null) {
                queue = Volley.newRequestQueue(context.getApplicationContext());
            }
            // With path "/p" and app id "X", the URL becomes baseUrl + "/p/X".
            String url = AppConfig.baseUrl + path + "/" + AppConfig.appId;
            // An empty JSON object is passed as the request body, although the method is GET.
            JSONObject jsObjRequest = new JSONObject();

            JsonObjectRequest myReq = new JsonObjectRequest(Request.Method.GET, url, jsObjRequest, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    try {

                        Log.e("reponse v splash", response.toString() + "");

                        if (response != null) {
                            // The raw response is saved under "splash1_json" before any field is
                            // read, so the cached copy survives a later parse failure.
                            prefs.putString("splash1_json", response.toString());
                            // getString throws if privacy_link or ac_link is missing, which sends
                            // control to the catch below and reports null; the data array is then
                            // never read.
                            AppConfig.privacyLink = response.getString("privacy_link");
                            AppConfig.termsLink = response.getString("ac_link");
                            Log.i("v", "onResponse: " + AppConfig.privacyLink);
                            JSONArray appsJsonArray = response.getJSONArray("data");
                            if (appsJsonArray != null) {

                                // The calling context must implement AppListListener for this cast
                                // to succeed.
                                listener = (AppListListener) context;
                                // A parse failure reaches the listener as a null list, not as an
                                // exception.
                                listener.onSplashApps(parseApps(appsJsonArray));
                            }

                        } else {
                            listener = (AppListListener) context;
                            listener.onSplashApps(null);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        listener = (AppListListener) context;
                        listener.onSplashApps(null);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and HTTP failures land here and are reported the same way as a bad
                    // response, with a null list.
                    Log.e("Error", "Error: " + error.getMessage());
                    listener = (AppListListener) context;
                    listener.onSplashApps(null);

                }
            });
            // add the request object to the queue to be executed
            queue.add(myReq);
        } catch (Exception e) {
            // Catches failures while building or queueing the request and reports null before the
            // method returns.
            e.printStackTrace();
            listener = (AppListListener) context;
            listener.onSplashApps(null);

        }
    }

    /**
     * Follows the same flow as fetchSplashApps, except that it caches under "exit_json", reads no
     * links and reports through onExitApps.
     */
    public void fetchExitApps(final Context context, String path) {
        prefs = PrefsStore.getInstance(context);
        try {

            if (queue == null) {
                queue = Volley.newRequestQueue(context.getApplicationContext());
            }
            String url = AppConfig.baseUrl + path + "/" + AppConfig.appId;
            JSONObject jsObjRequest = new JSONObject();

            JsonObjectRequest myReq = new JsonObjectRequest(Request.Method.GET, url, jsObjRequest, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    try {

                        Log.e("reponse v exit", response.toString()+"");

                        if(response!=null) {
                            prefs.putString("exit_json", response.toString());
                            // Only the data array is required here; if the key is missing, control
                            // goes to the catch and the listener gets null.
                            JSONArray appsJsonArray = response.getJSONArray("data");
                            if (appsJsonArray != null) {

                                listener = (AppListListener) context;
                                listener.onExitApps(parseApps(appsJsonArray));
                            }
                        }else{
                            listener = (AppListListener) context;
                            listener.onExitApps(null);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        listener = (AppListListener) context;
                        listener.onExitApps(null);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // An error response still produces exactly one onExitApps call, with null.
                    Log.e("Error", "Error: " + error.getMessage());
                    listener = (AppListListener) context;
                    listener.onExitApps(null);

                }
            });
            // add the request object to the queue to be executed
            queue.add(myReq);
        } catch (Exception e) {
            e.printStackTrace();
            listener = (AppListListener) context;
            listener.onExitApps(null);

        }
    }

}
