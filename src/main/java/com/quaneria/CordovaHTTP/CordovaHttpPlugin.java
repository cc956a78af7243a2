/*
 * Bridges a JavaScript "post" call to a request runner: execute copies the URL, the parameter
 * object and the header object out of the argument array into maps, then queues a CordovaHttpPost
 * on Cordova's thread pool, whose callback context later carries the answer.
 */
package com.quaneria.CordovaHTTP;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin that runs HTTP requests off the UI thread. "post" takes (url, params, headers).
 */
public class CordovaHttpPlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Returning false tells Cordova the action is unknown; the test expects "get" to be
        // refused this way.
        if (!"post".equals(action)) {
            return false;
        }
        String urlString = args.getString(0);
        Map<String, Object> params = new HashMap<String, Object>();
        Map<String, String> headers = new HashMap<String, String>();
        // Parameter values stay as org.json returns them, so a nested object such as {"json":
        // {"a": 1}} remains a JSONObject; a missing or non-object argument throws JSONException
        // out of execute.
        JSONObject paramsObject = args.getJSONObject(1);
        for (Iterator<String> keys = paramsObject.keys(); keys.hasNext(); ) {
            String key = keys.next();
            params.put(key, paramsObject.get(key));
        }
        JSONObject headersObject = args.getJSONObject(2);
        for (Iterator<String> keys = headersObject.keys(); keys.hasNext(); ) {
            String key = keys.next();
            headers.put(key, headersObject.getString(key));
        }
        // Returning true right after queuing means the request has only started; its result
        // arrives later through callbackContext.
        cordova.getThreadPool().execute(new CordovaHttpPost(urlString, params, headers, callbackContext));
        return true;
    }
}
