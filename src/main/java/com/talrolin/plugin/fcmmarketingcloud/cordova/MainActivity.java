package com.talrolin.plugin.fcmmarketingcloud.cordova;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * The app's launcher: the Cordova shell that loads the plugins of res/xml/config.xml.
 */
public class MainActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getBoolean(IGTPushConstants.START_IN_BACKGROUND, false)) {
            moveTaskToBack(true);
        }
        loadUrl(launchUrl);
    }
}
