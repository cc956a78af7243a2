/*
 * Sends one HTTP POST whose body is the caller's JSON string and reports the outcome to a Cordova
 * callback. The constructor stores the URL, parameters, headers and callback. The work happens in
 * run(), which is declared by Runnable so it can be handed to a thread or executor. run() builds
 * the request, executes it, and passes the response body to either success or error depending on
 * the status code.
 */
package com.quaneria.CordovaHTTP;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CordovaHttpPost extends CordovaHttp implements Runnable {
    private static final String TAG = "CordovaHTTPPost";
    private String urlString;
    private Map<?, ?> params;
    private Map<String, String> headerValues;
    private CallbackContext callbackContext;


    public CordovaHttpPost(
            String urlString,
            Map<?, ?> params,
            Map<String, String> headerValues,
            CallbackContext callbackContext) {

        // The superclass gets the same four values, but run() reads only the copies stored in this
        // class's own fields.
        super(urlString, params, headerValues, callbackContext);
        this.urlString = urlString;
        this.params = params;
        this.headerValues = headerValues;
        this.callbackContext = callbackContext;
    }

    @Override
    public void run() {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httpost = new HttpPost(urlString);
        // These two defaults are set first, so a caller header with the same name replaces them,
        // because setHeader overwrites rather than adds.
        httpost.setHeader("Accept", "application/json");
        httpost.setHeader("Content-type", "application/json");

        // Add header values
        for (String key: this.headerValues.keySet()) {
            String value = this.headerValues.get(key);
            httpost.setHeader(key, value);
            Log.d(TAG, "Adding header key = '" + key + "'");
        }
        // The request body is the "json" parameter as is
        try{
            // params must map "json" to a non-null value; otherwise toString throws before any
            // request is made, and only the encoding exception below is caught.
            httpost.setEntity(new StringEntity(params.get("json").toString()));
            Log.d(TAG,"request body length = " + params.get("json").toString().length());
        }
        catch (UnsupportedEncodingException e){
            // If the body cannot be encoded, the request still goes out, with no entity.
            e.printStackTrace();
        }


        try {
            Log.d(TAG, "calling HTTP Post for '" + urlString + "'");
            HttpResponse response = httpclient.execute(httpost);
            String responseString = EntityUtils.toString(response.getEntity());
            JSONObject resultObj = new JSONObject();
            try {
                resultObj.put("data", responseString);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            Log.d(TAG, "status = " + response.getStatusLine().getStatusCode());
            // Only 2xx codes count as success; for example, a 404 sends its response body to
            // error() instead.
            if (response.getStatusLine().getStatusCode() >= 200 && response.getStatusLine().getStatusCode() < 300) {
                this.callbackContext.success(responseString);
            } else {
                this.callbackContext.error(responseString);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            // On network or protocol failure the exception message, which may be null, becomes the
            // error payload.
            this.callbackContext.error(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            this.callbackContext.error(e.getMessage());
        } finally {
            // The client is created per call, so shutting down its connection manager in finally
            // releases connections on every path, including failures.
            httpclient.getConnectionManager().shutdown();
        }
    }
}
