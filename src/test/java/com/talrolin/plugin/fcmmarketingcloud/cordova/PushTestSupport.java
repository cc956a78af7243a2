/*
 * Helpers for Robolectric tests of IGTPushPlugin. reset() clears the static state that the plugin,
 * MarketingCloudSdk and FirebaseMessaging keep between tests, and then re-creates the default
 * FirebaseApp through FirebaseInitProvider, so it belongs before startPlugin() in each test.
 * installPlayServices() lets token registration reach a handler on the main looper. startPlugin()
 * builds MainActivity and takes the plugin from its web view. push() builds RECEIVE intents, and
 * Recorder.run() calls execute() and then pumps the main looper through idleUntil() until the
 * wanted result arrives.
 */
package com.talrolin.plugin.fcmmarketingcloud.cordova;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import com.google.android.gms.registration.RegistrationHandler;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.salesforce.marketingcloud.MarketingCloudSdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Shared setup of the push tests: static state reset, Play services stand-in, a recording callback. */
class PushTestSupport {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Static fields outlive a single test in the same JVM, so each one the plugin and the SDKs
     * cache is put back to its empty value here.
     */
    static void reset() {
        for (String field : new String[] {"instance", "cdvWebView", "cachedExtras", "appContext", "exCbContext"}) {
            ReflectionHelpers.setStaticField(IGTPushPlugin.class, field, null);
        }
        // This flag is reset to false, not null, so it is set apart from the loop.
        ReflectionHelpers.setStaticField(IGTPushPlugin.class, "foreground", false);
        ReflectionHelpers.setStaticField(MarketingCloudSdk.class, "instance", null);
        ((List<?>) ReflectionHelpers.getStaticField(MarketingCloudSdk.class, "waiting")).clear();
        ReflectionHelpers.setStaticField(FirebaseMessaging.class, "store", null);
        // Clearing the FirebaseApp instances first means the provider below builds the default app
        // anew instead of finding the one from the previous test.
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
    }

    /** Puts the Play services stand-in on the device, so FirebaseMessaging.getToken() can register. */
    static void installPlayServices() {
        // The package carries a version code and a granted SEND permission, so the device reports
        // it as installed.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.setLongVersionCode(244337000);
        gms.requestedPermissions = new String[] {"com.google.android.c2dm.permission.SEND"};
        gms.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(app().getPackageManager()).installPackage(gms);
        // A bind for the REGISTER intent is answered by a Messenger whose RegistrationHandler runs
        // on the main looper, so registration replies only arrive while that looper is idled.
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.c2dm.intent.REGISTER").setPackage(gms.packageName),
                new ComponentName(gms.packageName, "Register"),
                new Messenger(new Handler(Looper.getMainLooper(), new RegistrationHandler())).getBinder());
    }

    /**
     * appView is read by reflection from the activity, and the plugin is looked up by its service
     * name "IGTPushPlugin".
     */
    static IGTPushPlugin plugin(MainActivity activity) {
        CordovaWebView appView = ReflectionHelpers.getField(activity, "appView");
        return (IGTPushPlugin) appView.getPluginManager().getPlugin("IGTPushPlugin");
    }

    static IGTPushPlugin startPlugin() {
        // setup() drives the activity through creation and resume, so its web view and plugins
        // exist before the lookup.
        return plugin(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** A push as Firebase hands it to the messaging service. */
    static Intent push(String id, String... keyValues) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("123456789012@fcm.googleapis.com").setMessageId(id);
        for (int i = 0; i < keyValues.length; i += 2) {
            builder.addData(keyValues[i], keyValues[i + 1]);
        }
        return builder.build().toIntent().setAction("com.google.android.c2dm.intent.RECEIVE");
    }

    /**
     * The condition is checked before each round, so a condition that already holds returns at
     * once; otherwise each round idles the main looper and then sleeps 5 ms, until done holds or
     * 15 seconds pass.
     */
    static void idleUntil(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A CallbackContext that records what it is sent. */
    static class Recorder extends CallbackContext {
        /**
         * The list is copy-on-write because results can be added from another thread while the
         * test thread reads it.
         */
        final List<PluginResult> results = new CopyOnWriteArrayList<>();

        Recorder() {
            // The web view is null, which works only because sendPluginResult is overridden and
            // never passes results on.
            super("test", null);
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            results.add(result);
        }

        /** Runs the action and waits for the n-th result so far. */
        PluginResult run(IGTPushPlugin plugin, String action, String args, int n) throws Exception {
            // n counts every result this recorder has ever received, starting at 1, so a second
            // run() on the same recorder waits with n = 2.
            plugin.execute(action, new JSONArray(args), this);
            idleUntil(() -> results.size() >= n);
            return results.get(n - 1);
        }

        JSONObject json(int n) throws Exception {
            // Parses the message of the n-th result (1-based) as a JSON object.
            return new JSONObject(results.get(n - 1).getMessage());
        }
    }
}
