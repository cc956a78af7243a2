/*
 * Static helpers for handling push notification payloads: they find an image resource id by name,
 * read an integer extra with a fallback of 0, and turn a notification Bundle into JSON. The JSON
 * keeps a fixed set of keys at its root and gathers the remaining keys under a nested object
 * stored at ADDITIONAL_DATA. The methods share no state and can be called in any order.
 */
package com.talrolin.plugin.fcmmarketingcloud.cordova;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IGTPushUtils implements IGTPushConstants {

    static final String TAG = "@PUSH_NOTIFICATIONS";

    /**
     * Looks up the name as a DRAWABLE resource first, then as "mipmap". getIdentifier returns 0
     * when there is no match, so a result of 0 means neither type has that name.
     */
    public static int getImageId(Resources resources, String name, String package_name) {
        Log.d(TAG, "IGTPushUtils.getImageId()");

        int id = resources.getIdentifier(name, DRAWABLE, package_name);
        if (id == 0) {
            id = resources.getIdentifier(name, "mipmap", package_name);
        }

        return id;
    }

    /**
     * Returns 0 for anything that is not a decimal int string. For example, "7" gives 7, while
     * "7a" or a missing key gives 0, because getString yields null and parseInt(null) throws
     * NumberFormatException.
     */
    public static int parseExtrasInt(String id, Bundle extras) {
        Log.d(TAG, "IGTPushUtils.parseExtrasInt()");

        int parsedNumber = 0;

        try {
            parsedNumber = Integer.parseInt(extras.getString(id));
        } catch (NumberFormatException e) {
            Log.e(TAG, "Utils.parseInt() : Number format exception "+id+": " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Utils.parseInt() : Number format exception "+id+": " + e.getMessage());
        }

        return parsedNumber;
    }

    /**
     * The root object holds the raw values of the seven top-level keys plus the nested data
     * object. It returns null if any put throws a JSONException, so callers must check for null.
     */
    public static JSONObject convertBundleToJson (Bundle extras) {
        Log.d(TAG, "IGTPushUtils.convertBundleToJson()");

        try {
            JSONObject json = new JSONObject();
            JSONObject additionalData = new JSONObject();

            Set<String> topLevelKeys = new HashSet<>();
            Collections.addAll(topLevelKeys, NOTIFICATION_TYPE, META_EVENT, TITLE, MESSAGE, COUNT, SOUND, IMAGE);

            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                Log.d(TAG, "IGTPushUtils.convertBundleToJson() : Parsing key from passed (Bundle) extras : " + key);

                if (topLevelKeys.contains(key)) {
                    json.put(key, value);
                } else if (key.equals(COLDSTART)) {
                    additionalData.put(key, extras.getBoolean(COLDSTART));
                } else if (key.equals(FOREGROUND)) {
                    additionalData.put(key, extras.getBoolean(FOREGROUND));
                } else if (key.equals(DISMISSED)) {
                    additionalData.put(key, extras.getBoolean(DISMISSED));
                } else if (value instanceof String) {
                    String strValue = (String)value;
                    try {
                        // A string starting with "{" or "[" is stored as parsed JSON. When parsing
                        // fails, for example on "{oops", the catch below stores the raw string
                        // instead.
                        if (strValue.startsWith("{")) {
                            additionalData.put(key, new JSONObject(strValue));
                        } else if (strValue.startsWith("[")) {
                            additionalData.put(key, new JSONArray(strValue));
                        } else {
                            additionalData.put(key, value);
                        }
                    } catch (Exception e) {
                        additionalData.put(key, value);
                    }
                }
            }

            json.put(ADDITIONAL_DATA, additionalData);

            Log.d(TAG, "IGTPushUtils.convertBundleToJson() : returning JSON = " + json.toString());
            return json;

        } catch (JSONException e) {
            Log.d(TAG, "IGTPushUtils.convertBundleToJson() : JSON exception = " + e.toString());
            return null;
        }
    }
}
