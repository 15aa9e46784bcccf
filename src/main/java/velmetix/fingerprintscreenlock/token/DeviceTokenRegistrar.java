/*
 * Sends this device's token to the backend's registration endpoint on a background thread, using
 * the Apache HTTP client. The token is the first argument passed to execute, and it is posted as a
 * form together with the configured app id. After the request, the status code and the parsed JSON
 * body are kept in fields.
 */
package velmetix.fingerprintscreenlock.token;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import velmetix.fingerprintscreenlock.parser.AppConfig;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Register the token to server in background.
 *
 */
public class DeviceTokenRegistrar extends AsyncTask<String, Void, Void>{

   Context context;

    /**
     * Built from AppConfig.baseUrl when the object is created, so a later change to baseUrl does
     * not affect an existing registrar.
     */
    private String serverUrl =AppConfig.baseUrl + "/Gstore/vendor_register";
    public DeviceTokenRegistrar(Context ctx) {
        this.context=ctx;

    }

    @Override
    protected Void doInBackground(String... params) {
        // Callers must pass the token as the first argument to execute.
        String token=params[0];
        Log.i("Token", "Registering device token");
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(serverUrl);
        HttpResponse response;

        try {
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("app_id", AppConfig.appId));
            pairs.add(new BasicNameValuePair("device_token", token));

            // Both app_id and device_token are URL-encoded as form fields of the POST body.
            post.setEntity(new UrlEncodedFormEntity(pairs));
            response=client.execute(post);
            statusCode = response.getStatusLine().getStatusCode();

        } catch (Exception e) {
            // Any failure to build or send the request ends the task here, before the body is
            // read.
            Log.e("Fail 1",""+e.toString());
            return null;
        }


    BufferedReader reader;
        StringBuilder sb = null;
        try {
            responseStream = response.getEntity().getContent();

            // Decodes the body as ISO-8859-1 through an 8-character buffer and appends the lines
            // without their line breaks, so the joined text is parsed as a single JSON object.
            reader = new BufferedReader(new InputStreamReader(responseStream,
                    "iso-8859-1"), 8);
            sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                System.out.println(sb);
            }
            // If the body is not a JSON object, responseJson stays unset and the exception is
            // discarded.
            responseJson = new JSONObject(sb.toString());
        } catch (Exception e) {
        } finally {
            try {
                // Runs whether or not parsing succeeded; any error while closing is ignored.
                responseStream.close();
            } catch (Exception e) {
            }
        }


        return null;
    }
    InputStream responseStream;
    JSONObject responseJson;
    int statusCode;


    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }

}
