// Stand-in for the Marketing Cloud SDK: one instance made by init, handed to requestSdk listeners once usable.
package com.salesforce.marketingcloud;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.salesforce.marketingcloud.messages.push.PushMessageManager;
import com.salesforce.marketingcloud.registration.RegistrationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MarketingCloudSdk {

    public static final String PREFERENCES = "marketingcloud_sdk";

    private static MarketingCloudSdk instance;
    private static final List<WhenReadyListener> waiting = new ArrayList<>();

    private final InitializationStatus status;
    private final RegistrationManager registrationManager;
    private final PushMessageManager pushMessageManager;
    private final NotificationManager notificationManager;

    private MarketingCloudSdk(Context context, MarketingCloudConfig config, InitializationStatus status) {
        this.status = status;
        registrationManager = new RegistrationManager(context);
        pushMessageManager = new PushMessageManager(context, config.notificationChannelId, config.notificationIcon);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static void init(Context context, MarketingCloudConfig config, InitializationListener listener) {
        Context app = context.getApplicationContext();
        String problem = config.problem();
        boolean noPermission = app.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED;
        int playServices;
        try {
            app.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            playServices = 0;
        } catch (PackageManager.NameNotFoundException e) {
            playServices = 1;
        }
        List<String> components = problem == null ? Arrays.asList("registration", "push") : Collections.<String>emptyList();
        MarketingCloudSdk sdk = new MarketingCloudSdk(app, config, new InitializationStatus(problem, components, noPermission, playServices));

        List<WhenReadyListener> ready = new ArrayList<>();
        synchronized (MarketingCloudSdk.class) {
            instance = sdk;
            if (problem == null) {
                ready.addAll(waiting);
                waiting.clear();
            }
        }
        // In this stub the listener runs on the calling thread before init returns, unlike the
        // Marketing Cloud SDK, which initializes asynchronously and calls the listener later.
        listener.complete(sdk.status);
        for (WhenReadyListener l : ready) {
            l.ready(sdk);
        }
    }

    public static void requestSdk(WhenReadyListener listener) {
        MarketingCloudSdk sdk;
        synchronized (MarketingCloudSdk.class) {
            sdk = instance;
            if (sdk == null || !sdk.status.isUsable()) {
                waiting.add(listener);
                return;
            }
        }
        listener.ready(sdk);
    }

    public static synchronized MarketingCloudSdk getInstance() {
        if (instance == null) {
            throw new IllegalStateException("MarketingCloudSdk.init() has not been called");
        }
        return instance;
    }

    public InitializationStatus getInitializationStatus() {
        return status;
    }

    public RegistrationManager getRegistrationManager() {
        return registrationManager;
    }

    public PushMessageManager getPushMessageManager() {
        return pushMessageManager;
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    public interface InitializationListener {
        void complete(InitializationStatus status);
    }

    public interface WhenReadyListener {
        void ready(MarketingCloudSdk sdk);
    }
}
