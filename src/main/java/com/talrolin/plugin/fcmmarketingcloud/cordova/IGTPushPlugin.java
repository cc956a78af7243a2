/*
 * Connects a Cordova WebView to Firebase Cloud Messaging and the Marketing Cloud SDK, and passes
 * notification data back to JavaScript. execute receives each JS action, may keep that call's
 * callback open as a shared event channel, looks up a handler by action name and runs it on
 * Cordova's thread pool. Handlers answer either on their own callback or through the static
 * sendEvent/sendError, which write only to the shared channel. Static fields hold the foreground
 * flag, the WebView, the channel and one cached extras bundle. fcmGetDeviceToken, fcmDebug and
 * smcDebug report fields that only fcmInitialize and smcInitialize fill in, so they return nulls
 * until those have completed.
 */
package com.talrolin.plugin.fcmmarketingcloud.cordova;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.salesforce.marketingcloud.InitializationStatus;
import com.salesforce.marketingcloud.MarketingCloudConfig;
import com.salesforce.marketingcloud.MarketingCloudSdk;
import com.salesforce.marketingcloud.registration.RegistrationManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the constants interface so that action names, event keys and error strings are used
 * without qualification throughout the class.
 */
public class IGTPushPlugin extends CordovaPlugin implements IGTPushConstants {

    /*
     * Class members/state.
     */
    static final String TAG = "@PUSH_NOTIFICATIONS";

    /**
     * Set true by initialize and onResume, and false by onPause and onDestroy. Static so that
     * isInForeground can be asked without a plugin instance.
     */
    private static boolean foreground = false;   // application/activity is foreground (focused)
    private static IGTPushPlugin instance;
    /**
     * Non-null from initialize until onDestroy. isActive tests only this field, not whether JS has
     * opened the event channel.
     */
    private static CordovaWebView cdvWebView;       // WebView in which we are running Apache Cordova
    /**
     * Holds at most one bundle: a second bundle that arrives while inactive replaces the first.
     * actionInitialize delivers it and clears it.
     */
    private static Bundle cachedExtras = null;  // notification extras that should be delivered to JS eventually

    /**
     * Assigned in initialize from cordova.getContext() and kept static, so static code can reach a
     * Context.
     */
    public static Context appContext;

    /**
     * This is the CallbackContext of the first action answered through events (actionInitialize or
     * fcmDebug); the other actions answer and so close their own. All sendEvent/sendError traffic
     * goes to it until onDestroy clears it, and the next such action takes its place.
     */
    private static CallbackContext exCbContext;

    /**
     * Both stay null until the two async steps of fcmInitialize succeed. fcmGetDeviceToken and
     * fcmDebug read them as they are at that moment and never fetch them.
     */
    private String fcmId, fcmToken;

    /**
     * Copied from the RegistrationManager when smcInitialize's ready callback runs.
     * smcSetContactKey also updates the key after a commit that returns true. smcDebug reports all
     * three.
     */
    private String smcContactKey;
    private String smcDeviceId;
    private String smcSystemToken;

    /**
     * Records the isUsable result of the last SMC init completion.
     */
    private boolean smcSDKUsable;

    private CallbackContext eventsChannel = null;
    private PluginResult cachedNotificationOpenedResult = null;
    private boolean notificationOpenedSubscribed = false;

    /**
     * Set once a setContactKey commit has run without throwing, in smcInitialize with a key or in
     * smcSetContactKey, whatever the commit returned.
     */
    private boolean smcContactKeySetExplicitly = false;

    /*
     * Cordova plugin related core functionality - state variables, Cordova lifecycle management, actions
     * Cordova plugin methods - initialize, execute, onPause, onResume
     */

    /**
     * Initialize is called when this class is first instantiated.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        Log.d(TAG, "(IGTPushPlugin).initialize()");

        // Treated as foreground from startup; onPause and onResume keep the flag current after
        // that.
        IGTPushPlugin.foreground = true;

        // Stored statically so that sendExtras, isActive and other static callers can work without
        // a reference to the plugin instance.
        cdvWebView = webView;
        instance = this;
        appContext = cordova.getContext();
    }

    /**
     * Plugin action entry point.  Actions are dispatched by getActionHandler.
     *
     * @param action          The action to execute.
     * @param args            JSONArry of arguments for the plugin.
     * @param callbackContext The callback id used when calling back into JavaScript.
     * @return True if the action was valid, false otherwise.
     */
    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        Log.d(TAG, "(IGTPushPlugin).execute()");
        Log.d(TAG, "(IGTPushPlugin).execute() : action = " + action);

        // Store common callback instance lifecycle will support a single event channel back to ngCordova
        // for all subsequent events going forward.
        if (exCbContext == null && (ACTION_INITIALIZE.equals(action) || ACTION_FCM_DEBUG.equals(action))) {
            Log.d(TAG, "(IGTPushPlugin.ActionHandler) execute() : Stored common callback context");
            exCbContext = callbackContext;
            PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);
        }

        // A fresh anonymous handler is built for each call, so handlers keep no state between
        // calls. Everything persistent lives in the plugin's fields.
        final ActionHandler handler = getActionHandler(action);

        if (handler == null) {
            Log.d(TAG, "(IGTPushPlugin).execute() : No ActionHandler instance");
            // Cordova treats false as an invalid action and reports that to the JS caller.
            return false;
        }

        // Handlers run off the UI thread, and execute returns true at once. The Firebase and SMC
        // listeners the handlers register then reply later, on whatever thread those SDKs call
        // back on.
        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                // The handler receives the activity's application context, not the activity
                // itself.
                handler.execute(getApplicationContext(), args, callbackContext);
            }
        });
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the WebView makes later sendExtras calls cache instead of sending; the channel
        // belonged to this WebView's JS.
        IGTPushPlugin.foreground = false;
        cdvWebView = null;
        exCbContext = null;
    }

    @Override
    public void onPause(boolean multitasking) {
        super.onPause(multitasking);
        IGTPushPlugin.foreground = false;
    }

    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);
        IGTPushPlugin.foreground = true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only logs and defers to the base class. The new intent's extras are not read here.
        Log.d(TAG, "(IGTPushPlugin).onNewIntent()");
        super.onNewIntent(intent);
    }

    public static boolean isInForeground() {
        Log.d(TAG, "(IGTPushPlugin).isInForeground()");
        Log.d(TAG, "(IGTPushPlugin).isInForeground() : foreground = " + IGTPushPlugin.foreground);
        return IGTPushPlugin.foreground;
    }

    /**
     * True even before JS has called initialize. In that window a bundle passed to sendExtras goes
     * to sendEvent and is dropped, because no channel exists yet, rather than being cached.
     */
    public static boolean isActive() {
        return cdvWebView != null;
    }

    /*
     * Event/Data handlers, methods and supports
     */
    public static void sendEvent(JSONObject _json) {
        Log.d(TAG, "(IGTPushPlugin).sendEvent()");
        Log.d(TAG, "(IGTPushPlugin).sendEvent() : json = " + _json.toString());
        PluginResult pluginresult = new PluginResult(PluginResult.Status.OK, _json);
        pluginresult.setKeepCallback(true);
        // Events raised while no action holds the channel are dropped. Unlike
        // sendExtras, nothing is cached here.
        if (IGTPushPlugin.exCbContext != null) {
            IGTPushPlugin.exCbContext.sendPluginResult(pluginresult);
        }
    }

    /**
     * A null bundle is ignored. When a WebView exists, the bundle is converted to JSON and sent at
     * once; otherwise it is cached for actionInitialize to deliver.
     */
    public static void sendExtras(Bundle extras) {
        Log.d(TAG, "(IGTPushPlugin).sendExtras()");
        if (extras != null) {
            if (IGTPushPlugin.isActive()) {
                sendEvent(IGTPushUtils.convertBundleToJson(extras));
            } else {
                IGTPushPlugin.cachedExtras = extras;
            }
        }
    }

    /**
     * Routes the message to the error callback of the channel's JS call and keeps that callback
     * open. Like sendEvent, it is dropped when no channel is held.
     */
    public static void sendError(String message) {
        Log.d(TAG, "(IGTPushPlugin).sendError()");
        Log.d(TAG, "(IGTPushPlugin).sendError() : message = " + message);
        PluginResult pluginresult = new PluginResult(PluginResult.Status.ERROR, message);
        pluginresult.setKeepCallback(true);
        if (IGTPushPlugin.exCbContext != null) {
            IGTPushPlugin.exCbContext.sendPluginResult(pluginresult);
        }
    }

    private Context getApplicationContext() {
        return this.cordova.getActivity().getApplicationContext();
    }

    /**
     * Get method pointer for behavior based on action rec'd from ngCordova
     *
     * @param action - action to invoke
     * @return ActionHandler method pointer
     */
    private ActionHandler getActionHandler(String action) {
        Log.d(TAG, "(IGTPushPlugin).getActionHandler()");
        Log.d(TAG, "(IGTPushPlugin).getActionHandler() : action = " + action);
        ActionHandler handler;

        switch (action) {
            case ACTION_INITIALIZE:
                handler = actionInitialize();
                break;
            case ACTION_FCM_INITIALIZE:
                handler = fcmInitialize();
                break;
            case ACTION_FCM_GET_DEVICE_TOKEN:
                handler = fcmGetDeviceToken();
                break;
            case ACTION_FCM_DEBUG:
                handler = fcmDebug();
                break;
            case ACTION_SMC_INITIALIZE:
                handler = smcInitialize();
                break;
            case ACTION_SMC_DEBUG:
                handler = smcDebug();
                break;
            case "smcSetContactKey":
                handler = smcSetContactKey();
                break;
            default:
                handler = null;
        }

        return handler;
    }

    /**
     * Answers only through the shared channel. It ensures a default notification channel exists,
     * announces initialization, then delivers any cached bundle.
     */
    private ActionHandler actionInitialize() {
        return new ActionHandler() {
            @Override
            public void execute(Context context, JSONArray args, CallbackContext callbackContext) {
                Log.d(TAG, "(IGTPushPlugin.ActionHandler) actionInitialize()");

                // If a notification channel isn't defined, create one
                createDefaultNotificationChannel(null);

                // Notify JS that the plugin has been initialized.
                Map<String, String> initMap = new HashMap<String, String>();
                initMap.put(META_ACTION, ACTION_INITIALIZE);
                initMap.put(META_EVENT, EVENT_INITIALIZE);
                JSONObject initJSON = new JSONObject(initMap);
                IGTPushPlugin.sendEvent(initJSON);

                // Runs after the initialize event is sent, so JS sees initialization before any
                // notification data cached while the WebView was away. Clearing the field
                // afterwards delivers each cached bundle once.
                if (null != IGTPushPlugin.cachedExtras) {
                    Log.d(TAG, "(IGTPushPlugin.ActionHandler) actionInitialize() : sending cached extras");
                    IGTPushPlugin.sendExtras(IGTPushPlugin.cachedExtras);
                    IGTPushPlugin.cachedExtras = null;
                }
            }
        };
    }

    /**
     * Reports the cached FCM id and token plus the default Firebase app's name through the shared
     * channel, not its own callback. Before fcmInitialize succeeds, both values are null.
     */
    private ActionHandler fcmDebug() {
        return new ActionHandler() {
            @Override
            public void execute(Context context, JSONArray args, CallbackContext callbackContext) {
                Log.d(TAG, "(IGTPushPlugin.ActionHandler) fcmDebug()");
                Map<String, String> debugMap = new HashMap<String, String>();
                debugMap.put(META_ACTION, ACTION_FCM_DEBUG);
                debugMap.put("fcmId", fcmId);
                debugMap.put("fcmToken", fcmToken);
                debugMap.put("firebaseAppName", FirebaseApp.getInstance().getName());
                JSONObject debugJSON = new JSONObject(debugMap);
                if (debugJSON.length() > 0) {
                    IGTPushPlugin.sendEvent(debugJSON);
                } else {
                    IGTPushPlugin.sendError(JSON_ERROR);
                }
            }
        };
    }

    /**
     * Returns the cached token and closes this call's own callback. It does not ask Firebase for a
     * token.
     */
    private ActionHandler fcmGetDeviceToken() {
        return new ActionHandler() {
            @Override
            public void execute(Context data, JSONArray args, CallbackContext callbackContext) {
                Log.d(TAG, "(IGTPushPlugin).getActionHandler() -> (ActionHandler).execute()");
                callbackContext.success(fcmToken);
            }
        };
    }

    /**
     * Chains two async Firebase tasks: first the installation id, then, only after that succeeds,
     * the messaging token. A failure at either step sends FCM_INITIALIZATION_ERROR to this call's
     * callback and leaves the fields from later steps untouched.
     */
    private ActionHandler fcmInitialize() {
        return new ActionHandler() {
            @Override
            public void execute(Context data, JSONArray args, final CallbackContext callbackContext) {
                Log.d(TAG, "(IGTPushPlugin).fcmInitialize()");
                FirebaseInstallations.getInstance().getId().addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // The || short-circuits, so getResult is read only on a successful task.
                        // On a failed Task, getResult would throw.
                        if (!task.isSuccessful() || task.getResult() == null) {
                            Log.w(TAG, "(IGTPushPlugin).fcmInitialize() : Firebase initalization failed", task.getException());
                            PluginResult pluginresult = new PluginResult(PluginResult.Status.ERROR, FCM_INITIALIZATION_ERROR);
                            callbackContext.sendPluginResult(pluginresult);
                            return;
                        }

                        Log.d(TAG, "(IGTPushPlugin).fcmInitialize() : Firebase initalization success");

                        // Get Firebase ID
                        String installationId = task.getResult();
                        if (installationId != null) {
                            // Stored before the token is requested, so fcmId can be set while
                            // fcmToken stays null if the second step fails.
                            fcmId = installationId;
                        }

                        // Get Firebase registration token
                        FirebaseMessaging.getInstance().getToken()
                                .addOnCompleteListener(new OnCompleteListener<String>() {
                                    @Override
                                    public void onComplete(Task<String> task) {
                                        if (!task.isSuccessful() || task.getResult() == null) {
                                            Log.w(TAG, "(IGTPushPlugin).fcmInitialize() : Firebase Cloud Messaging token generation failed", task.getException());
                                            PluginResult pluginresult = new PluginResult(PluginResult.Status.ERROR, FCM_INITIALIZATION_ERROR);
                                            callbackContext.sendPluginResult(pluginresult);
                                            return;
                                        }

                                        String regId = task.getResult();
                                        if (regId != null) {
                                            Log.d(TAG, "(IGTPushPlugin).fcmInitialize() : Firebase Cloud Messaging token generation success : got registration token : " + regId);
                                            // Cached here for later fcmGetDeviceToken and fcmDebug
                                            // calls.
                                            fcmToken = regId;

                                            // Return the registration token to JS.
                                            Map<String, String> initMap = new HashMap<String, String>();
                                            initMap.put(META_ACTION, ACTION_FCM_INITIALIZE);
                                            initMap.put(REGISTRATION_ID, regId);
                                            initMap.put(REGISTRATION_TYPE, FCM);

                                            JSONObject initJSON = new JSONObject(initMap);
                                            Log.d(TAG, "(IGTPushPlugin).fcmInitialize() : Firebase initalization success : returning : "
                                                    + initJSON.toString());

                                            if (initJSON.length() > 0) {
                                                // An OK result without keepCallback closes this
                                                // action's own callback. Registration results
                                                // therefore go to the fcmInitialize caller, not the
                                                // shared channel.
                                                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, initJSON);
                                                callbackContext.sendPluginResult(pluginResult);

                                            } else {
                                                PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, JSON_ERROR);
                                                callbackContext.sendPluginResult(pluginResult);
                                            }
                                        } else {
                                            IGTPushPlugin.sendError(NO_REGISTRATION_ID);
                                        }
                                    }
                                });
                    }
                });
            }
        };
    }

    /**
     * Builds a status snapshot from the SMC SDK and answers on its own callback. Before
     * smcInitialize has run, getInstance throws IllegalStateException, and the caller gets
     * SMC_NO_INSTANCE.
     */
    private ActionHandler smcDebug() {
        return new ActionHandler() {
            @Override
            public void execute(Context data, JSONArray args, CallbackContext callbackContext) {

                Log.d(TAG, "(IGTPushPlugin).smcDebug()");

                JSONObject smcJSON = new JSONObject();

                // Starts as the "init not called" constant and is cleared as soon as getInstance
                // returns. The sdk-present branch below therefore always sees null here.
                String failureName = SMC_INIT_NOT_CALLED;
                MarketingCloudSdk sdk = null;

                try {
                    sdk = MarketingCloudSdk.getInstance();
                    failureName = null;
                } catch (IllegalStateException e) {
                    //this will take care of "failureName"
                }

                if (null != sdk) {

                    Log.d(TAG, "(IGTPushPlugin).smcDebug() : got SMC instance");

                    try {

                        Log.d(TAG, "(IGTPushPlugin).smcDebug() : beg generating debug JSON");
                        smcJSON.put(META_ACTION, ACTION_SMC_DEBUG);

                        InitializationStatus initStatus = sdk.getInitializationStatus();

                        smcJSON.put("smcEncryptionChanged", initStatus.encryptionChanged());
                        smcJSON.put("smcInitializedComponents", new JSONArray(initStatus.initializedComponents()));
                        smcJSON.put("smcIsUsable", initStatus.isUsable());
                        smcJSON.put("smcLocationsError", initStatus.locationsError());
                        smcJSON.put("smcMessagingPermissionError", initStatus.messagingPermissionError());
                        smcJSON.put("smcPlayServicesMessage", initStatus.playServicesMessage());
                        smcJSON.put("smcPlayServicesStatus", initStatus.playServicesStatus());
                        smcJSON.put("smcProximityError", initStatus.proximityError());
                        smcJSON.put("smcSSLProviderEnablementError", initStatus.sslProviderEnablementError());
                        smcJSON.put("smcStatus", initStatus.status());
                        smcJSON.put("smcStorageError", initStatus.storageError());

                        // Defaults to an empty string. When unrecoverableException() returns null,
                        // calling toString throws NullPointerException, which is caught, so "" is
                        // stored.
                        String unrecException = "";
                        try {
                            unrecException = initStatus.unrecoverableException().toString();
                        } catch (Exception _e) {
                            Log.d(TAG, "(IGTPushPlugin).smcDebug() : exception = " + _e.toString());
                        }
                        smcJSON.put("smcUnrecoverableException", unrecException);

                        // These four fields come from smcInitialize and smcSetContactKey. They
                        // stay null if smcInitialize's ready callback has not run yet.
                        smcJSON.put("smcContactKeySetExplicitly", smcContactKeySetExplicitly);
                        smcJSON.put("smcContactKey", smcContactKey);
                        smcJSON.put("smcDeviceId", smcDeviceId);
                        smcJSON.put("smcSystemToken", smcSystemToken);

                        JSONObject pushDebugInfoJSON = sdk.getPushMessageManager().getPushDebugInfo();
                        smcJSON.put("smcPushDebugInfo", pushDebugInfoJSON);

                        Log.d(TAG, "(IGTPushPlugin).smcDebug() : pushDebugInfoJSON = " + pushDebugInfoJSON.toString());
                        Log.d(TAG, "(IGTPushPlugin).smcDebug() : error = " + failureName);
                        Log.d(TAG, "(IGTPushPlugin).smcDebug() : json = " + smcJSON.toString());
                        Log.d(TAG, "(IGTPushPlugin).smcDebug() : end generating debug JSON");

                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                        IGTPushPlugin.sendError(JSON_EXCEPTION + "." + e.toString());
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                        PluginResult pluginresult = new PluginResult(PluginResult.Status.ERROR, EXCEPTION + "." + e.toString());
                        callbackContext.sendPluginResult(pluginresult);
                        return;
                    }

                    if (smcJSON.length() > 0) {
                        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, smcJSON);
                        callbackContext.sendPluginResult(pluginResult);
                    } else {
                        PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR, failureName);
                        callbackContext.sendPluginResult(pluginResult);
                    }
                } else {
                    Log.d(TAG, "(IGTPushPlugin).smcDebug() : no SMC instance");
                    PluginResult pluginresult = new PluginResult(PluginResult.Status.ERROR, SMC_NO_INSTANCE);
                    callbackContext.sendPluginResult(pluginresult);
                }
            }
        };
    }

    /**
     * Builds an SMC config and starts async SDK init. On a usable status it waits for the SDK to
     * be ready, optionally sets the contact key, caches the registration values and answers OK. A
     * null builder or an unusable status answers SMC_INITIALIZATION_FAILED.
     */
    private ActionHandler smcInitialize() {
        return new ActionHandler() {
            @Override
            public void execute(Context context, JSONArray args, final CallbackContext callbackContext) {
                Log.w(TAG, "(IGTPushPlugin).smcInitialize()");
                Log.w(TAG, "(IGTPushPlugin).smcInitialize() : args: " + args.toString());
                MarketingCloudConfig.Builder builder = MCSdkConfig.prepareConfigBuilder(context);
                // optString returns "" for a missing argument and the text "null" for a JSON null.
                // Example: smcInitialize(null) from JS yields "null", which the check below treats
                // as no key.
                final String contactKey = args.optString(0);
                if (null != builder) {
                    Log.w(TAG, "(IGTPushPlugin).smcInitialize() : Initializing MarketingCloudSDK : contactKey = " + contactKey);
                    MarketingCloudSdk.init(context, builder.build(context), new MarketingCloudSdk.InitializationListener() {
                        @Override
                        public void complete(InitializationStatus status) {
                            if (status.isUsable()) {
                                Log.d(TAG, "(IGTPushPlugin).smcInitialize() : Marketing Cloud SDK usable");
                                smcSDKUsable = true;
                                status.status();
                                // Registration data is read only after requestSdk reports the SDK
                                // ready, not in the init completion itself.
                                MarketingCloudSdk.requestSdk(new MarketingCloudSdk.WhenReadyListener() {
                                    @Override
                                    public void ready(MarketingCloudSdk marketingCloudSdk) {

                                        Log.d(TAG, "IGTPushPlugin.smcInitialize() : Marketing Cloud SDK is ready");

                                        RegistrationManager registrationManager = marketingCloudSdk.getRegistrationManager();
                                        marketingCloudSdk.getNotificationManager();

                                        // If passed in, use the valid contact key from JS; => smcInitialize(<contactKey>)
                                        if (!contactKey.isEmpty() && !"null".equals(contactKey)) {

                                            Log.d(TAG, "(IGTPushPlugin).smcInitialize() : Setting contact key to " + contactKey);
                                            // Committed before the reads below, so the cached
                                            // contact key reflects the new key. Without a key, the
                                            // cache reflects whatever the SDK already held.
                                            registrationManager.edit().setContactKey(contactKey).commit();

                                            smcContactKeySetExplicitly = true;

                                        } else {
                                            Log.d(TAG, "(IGTPushPlugin).smcInitialize() : Contact key not provided");
                                        }

                                        smcContactKey = registrationManager.getContactKey();
                                        smcDeviceId = registrationManager.getDeviceId();
                                        smcSystemToken = registrationManager.getSystemToken();

                                        Log.d(TAG, "(IGTPushPlugin).smcInitialize() : smcContactKey = " + smcContactKey);
                                        Log.d(TAG, "(IGTPushPlugin).smcInitialize() : smcDeviceId = " + smcDeviceId);
                                        Log.d(TAG, "(IGTPushPlugin).smcInitialize() : smcSystemToken = " + smcSystemToken);

                                        JSONObject successJSON = new JSONObject();

                                        // No return follows these catch blocks, so the OK result
                                        // below is still sent after any error result has been
                                        // sent.
                                        try {
                                            successJSON.put(META_ACTION, ACTION_SMC_INITIALIZE);
                                        } catch (JSONException e) {
                                            Log.e(TAG, e.toString());
                                            PluginResult pluginresult = new PluginResult(PluginResult.Status.ERROR, JSON_EXCEPTION + "." + e.toString());
                                            callbackContext.sendPluginResult(pluginresult);
                                        } catch (Exception e) {
                                            Log.e(TAG, e.toString());
                                            PluginResult pluginresult = new PluginResult(PluginResult.Status.ERROR, EXCEPTION + "." + e.toString());
                                            callbackContext.sendPluginResult(pluginresult);
                                        }

                                        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, successJSON);
                                        callbackContext.sendPluginResult(pluginResult);
                                    }
                                });
                            } else {
                                Log.w(TAG, "IGTPushPlugin.smcInitialize() : Marketing Cloud SDK is not usable");
                                smcSDKUsable = false;
                                PluginResult pluginresult = new PluginResult(PluginResult.Status.ERROR, SMC_INITIALIZATION_FAILED);
                                callbackContext.sendPluginResult(pluginresult);
                            }
                        }
                    });
                } else {
                    PluginResult pluginresult = new PluginResult(PluginResult.Status.ERROR, SMC_INITIALIZATION_FAILED);
                    callbackContext.sendPluginResult(pluginresult);
                }
            }
        };
    }

    private ActionHandler smcSetContactKey() {
        return new ActionHandler() {
            @Override
            public void execute(Context data, JSONArray args, final CallbackContext callbackContext) {
                Log.w(TAG, "(IGTPushPlugin).smcSetContactKey()");
                int success = 0;
                // Unlike smcInitialize, there is no "null" filter here. A missing argument gives
                // null, but a JSON null arrives as the text "null" and is committed as the key.
                String contactKey = args.optString(0, null);
                Log.w(TAG, "(IGTPushPlugin).smcSetContactKey() : contact key: " + contactKey);
                try {
                    // If getInstance throws because the SDK was never initialized, success stays 0
                    // and the explicit-key flag is left unchanged.
                    success = MarketingCloudSdk.getInstance().getRegistrationManager().edit().setContactKey(contactKey).commit() ? 1 : 0;
                    smcContactKeySetExplicitly = true;
                } catch (IllegalStateException e) {
                    Log.e(TAG, "(IGTPushPlugin).smcSetContactKey() : Could not get MarketingCloudSDK instance : " + e.getMessage());
                }
                Log.w(TAG, "(IGTPushPlugin).smcSetContactKey() : success = " + (success != 0));
                if (success == 1) {
                    // The cached key changes only when the commit returned true, so smcDebug never
                    // shows a key the SDK rejected.
                    smcContactKey = contactKey;
                }
                // JS receives the number 1 or 0, not a boolean, on this call's own callback.
                callbackContext.success(success);
            }
        };
    }

    /*
     * SMC3.AND->JS Data/Message property Map conversion methods
     */
    private static JSONObject fromMap(Map<String, String> map) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        if ((map != null) && !map.isEmpty()) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
        }
        return jsonObject;
    }

    /**
     * Copies values in the collection's iteration order. A null or empty collection yields an
     * empty array.
     */
    private static JSONArray fromCollection(Collection<String> collection) {
        JSONArray array = new JSONArray();
        if ((collection != null) && !collection.isEmpty()) {
            for (String value : collection) {
                array.put(value);
            }
        }
        return array;
    }

    /**
     * Sets the default notification channel.
     * This only matters on Android 8 and above (or Android O and up, per Google's nomenclatu)
     *
     * @param pluginConfig optional config; its "vibrate" flag controls channel vibration
     *
     */
    private void createDefaultNotificationChannel(JSONObject pluginConfig) {
        Log.w(TAG, "(IGTPushPlugin).createDefaultNotificationChannel()");
        // Notification channels exist only from API 26, so on older devices nothing happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager =
                    (NotificationManager) cordova.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

            // Check if there are existing notification channels. If there are then don't create a new one
            if (mNotificationManager.getNotificationChannels().size() == 0) {
                NotificationChannel defaultChannel = new NotificationChannel(DEFAULT_CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT);
                if (pluginConfig != null) {
                    // If a vibration setting was provided use it when creating the channel
                    defaultChannel.enableVibration(pluginConfig.optBoolean(VIBRATE, true));
                }
                defaultChannel.setShowBadge(true);
                mNotificationManager.createNotificationChannel(defaultChannel);
            }
        }
    }

    /*
     * Class, inner class and interface definitions for Cordova plugin constructs
     */
    /**
     * Functional interface model for ngCordova action/behavior implementations
     */
    interface ActionHandler {
        void execute(Context context, JSONArray args, final CallbackContext callbackContext);
    }
}
