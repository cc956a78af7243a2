/*
 * Firebase messaging service whose only override logs a fixed line when a new token arrives,
 * without using or forwarding that token.
 */
package com.talrolin.plugin.fcmmarketingcloud.cordova;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

public class FCMInstanceIDService  extends FirebaseMessagingService {


    private static final String TAG = "~#FCMMarketingCloud";

    @Override
    public void onNewToken(String s) {
        Log.d(TAG, "[feature:PUSH_NOTIFICATIONS] (FCMInstanceIDService).onNewToken()");
    }
}
