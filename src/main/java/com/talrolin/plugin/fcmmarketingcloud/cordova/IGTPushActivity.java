package com.talrolin.plugin.fcmmarketingcloud.cordova;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Opened by a notification tap, or by FCMMessagingService when the app isn't running. Hands the
 * push bundle to IGTPushPlugin, brings the app up unless it is in the foreground, and finishes.
 */
public class IGTPushActivity extends Activity implements IGTPushConstants {

    static final String TAG = "@PUSH_NOTIFICATIONS";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "(IGTPushActivity).onCreate()");

        Intent intent = getIntent();
        Bundle pushBundle = intent.getBundleExtra(PUSH_BUNDLE);
        if (pushBundle != null) {
            pushBundle.putBoolean(FOREGROUND, intent.getBooleanExtra(FOREGROUND, false));
            pushBundle.putBoolean(COLDSTART, !IGTPushPlugin.isActive());
            IGTPushPlugin.sendExtras(pushBundle);
        }

        if (!IGTPushPlugin.isInForeground()) {
            Log.d(TAG, "(IGTPushActivity).onCreate() : starting the app");
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            launchIntent.putExtra(START_IN_BACKGROUND, intent.getBooleanExtra(START_IN_BACKGROUND, false));
            startActivity(launchIntent);
        }

        finish();
    }
}
