/*
 * Callback for Marketing Cloud SDK initialization. When the status is usable, complete() asks for
 * the SDK instance through requestSdk. Once that instance is ready, it reads the contact key,
 * device id and system token from the registration manager and logs them; otherwise it logs that
 * the SDK is not usable. The class keeps a Context passed in by whoever registers it.
 */
package com.talrolin.plugin.fcmmarketingcloud.cordova.salesforce;

import android.content.Context;
import android.util.Log;

import com.salesforce.marketingcloud.InitializationStatus;
import com.salesforce.marketingcloud.MarketingCloudSdk;
import com.salesforce.marketingcloud.registration.RegistrationManager;

public  class InitializationListener implements MarketingCloudSdk.InitializationListener {

    static final String TAG = "~#FCMMarketingCloud";
    private Context ctx;

    public InitializationListener(Context ctx) {
        Log.d(TAG, "InitializationListener()");
        this.ctx = ctx;
    }

    @Override
    public void complete(InitializationStatus status) {

        Log.d(TAG, "InitializationListener.complete()");

        // Only a usable status moves on to requesting the SDK instance; any other status ends with
        // a single log line.
        if (status.isUsable()) {
            status.status();

            Log.d(TAG, "InitializationListener.complete() : waiting for Marketing Cloud SDK to be ready");
            // requestSdk hands the instance to this WhenReadyListener only once the SDK reports
            // ready, so the work below may happen after complete() has returned.
            MarketingCloudSdk.requestSdk(new MarketingCloudSdk.WhenReadyListener() {
                @Override
                public void ready(MarketingCloudSdk marketingCloudSdk) {

                    Log.d(TAG, "InitializationListener.complete() : Marketing Cloud SDK is ready");

                    RegistrationManager regMgr = marketingCloudSdk.getRegistrationManager();
                    marketingCloudSdk.getNotificationManager();

                    // These three values come from the registration manager and are logged only as
                    // they stand.
                    String smcContactKey = regMgr.getContactKey();
                    String smcDeviceId = regMgr.getDeviceId();
                    String smcSystemToken = regMgr.getSystemToken();

                    Log.d(TAG, "InitializationListener.complete() : smcContactKey = " + smcContactKey);
                    Log.d(TAG, "InitializationListener.complete() : smcDeviceId = " + smcDeviceId);
                    Log.d(TAG, "InitializationListener.complete() : smcSystemToken = " + smcSystemToken);

                    Log.d(TAG, "InitializationListener.complete() : Creating default Marketing Cloud notification channel");
                }
            });
        } else {
            Log.d(TAG, "InitializationListener.complete() : Marketing Cloud SDK is not usable");
        }
    }
}
