package com.quaneria.CordovaHTTP;

import java.util.Map;

import org.apache.cordova.CallbackContext;

/**
 * Base of the HTTP request runners; each subclass keeps the request it runs.
 */
public abstract class CordovaHttp {

    public CordovaHttp(String urlString, Map<?, ?> params, Map<String, String> headers, CallbackContext callbackContext) {
    }
}
