/*
 * Builds a Marketing Cloud configuration builder from the preferences in the app's Cordova config:
 * it parses the config, requires an application id and an access token, then fills in the server
 * URL and the notification channel. Callers still call build on the result, as the messaging tests
 * do.
 */
package com.talrolin.plugin.fcmmarketingcloud.cordova;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.salesforce.marketingcloud.MarketingCloudConfig;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaPreferences;

/**
 * Marketing Cloud settings from the app's Cordova preferences (res/xml/config.xml).
 */
public class MCSdkConfig implements IGTPushConstants {

    static final String TAG = "@PUSH_NOTIFICATIONS";

    /**
     * Returns null when the application id or the access token is missing.
     */
    public static MarketingCloudConfig.Builder prepareConfigBuilder(Context context) {
        Log.d(TAG, "(MCSdkConfig).prepareConfigBuilder()");
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(context);
        CordovaPreferences preferences = parser.getPreferences();

        // A null default plus TextUtils.isEmpty treats an absent preference and an empty value
        // alike.
        String applicationId = preferences.getString("SmcApplicationId", null);
        String accessToken = preferences.getString("SmcAccessToken", null);
        if (TextUtils.isEmpty(applicationId) || TextUtils.isEmpty(accessToken)) {
            Log.w(TAG, "(MCSdkConfig).prepareConfigBuilder() : application id or access token missing");
            return null;
        }

        // The server URL is not checked here, so a missing SmcServerUrl goes in as null; the
        // plugin test expects smcInitialize to fail with SMC_INITIALIZATION_FAILED in that case.
        return MarketingCloudConfig.builder()
                .setApplicationId(applicationId)
                .setAccessToken(accessToken)
                .setMarketingCloudServerUrl(preferences.getString("SmcServerUrl", null))
                .setNotificationChannelId(DEFAULT_CHANNEL_ID);
    }
}
