/*
 * Tests IGTPushPlugin through its actions and lifecycle under Robolectric. The first test goes
 * through the real Cordova bridge: it gets the bridge secret from a gap_init prompt, calls exec as
 * the web page would, and collects queued JavaScript messages until the initialize event appears.
 * The other tests call execute through Recorder, try the FCM and Marketing Cloud actions with and
 * without Play services or configuration, and follow the static foreground and active flags
 * through pause, resume and destroy.
 */
package com.talrolin.plugin.fcmmarketingcloud.cordova;

import static com.talrolin.plugin.fcmmarketingcloud.cordova.PushTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Xml;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import java.io.StringReader;
import java.lang.reflect.Proxy;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.ExposedJsApi;
import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class IGTPushPluginTest {

    @Before
    public void setUp() {
        reset();
    }

    @Test
    public void appStartsAndActionInitializeAnswersThroughCordovaBridge() throws Exception {
        // The plugin is expected to exist as soon as the activity is set up, and to be the same
        // object as the static instance field.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame("created from config.xml at start (onload)",
                ReflectionHelpers.getStaticField(IGTPushPlugin.class, "instance"), plugin(activity));

        // The app view and its WebView are read to reach the JavaScript interface that Cordova
        // registered as _cordovaNative.
        CordovaWebView appView = ReflectionHelpers.getField(activity, "appView");
        WebView webView = (WebView) appView.getEngine().getView();
        ExposedJsApi api = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
        JsPromptResult prompt = new JsPromptResult(r -> { });
        // Answering a gap_init prompt is how the page side gets the bridge secret, which every
        // later exec and retrieveJsMessages call must present.
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(), "", "gap_init:0", prompt);
        // The prompt's string result is the secret as decimal text.
        int secret = Integer.parseInt(prompt.getStringResult());

        // exec itself hands back the messages that are ready by the time it returns
        StringBuilder js = new StringBuilder(String.valueOf(api.exec(secret, "IGTPushPlugin", "actionInitialize", "cb1", "[{}]")));
        // Messages that are queued later must be pulled with retrieveJsMessages; the loop appends
        // each batch until the initialize event shows up.
        idleUntil(() -> {
            try {
                String m = api.retrieveJsMessages(secret, false);
                js.append(m == null ? "" : m);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            return js.indexOf("EVENT_INITIALIZE") >= 0;
        });
        // Both the callback id cb1 and the action name must appear in the collected messages.
        assertTrue(js.toString(), js.toString().contains(" cb1 {") && js.toString().contains("\"_action\":\"actionInitialize\""));
        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        // Starting the plugin is expected to have created the default notification channel, listed
        // first.
        assertEquals(IGTPushConstants.DEFAULT_CHANNEL_ID, nm.getNotificationChannels().get(0).getId());
    }

    @Test
    public void fcmInitializeRegistersThenTokenAndDebugReportIt() throws Exception {
        // Play services must be present, since without them fcmInitialize fails, as a later test
        // shows.
        installPlayServices();
        IGTPushPlugin plugin = startPlugin();
        Recorder cb = new Recorder();

        // The registration answer carries the token, its type and the action name.
        cb.run(plugin, "fcmInitialize", "[]", 1);
        assertEquals(PluginResult.Status.OK.ordinal(), cb.results.get(0).getStatus());
        String token = cb.json(1).getString("REGISTRATION_ID");
        assertEquals("FCM", cb.json(1).getString("REGISTRATION_TYPE"));
        assertEquals("fcmInitialize", cb.json(1).getString("_action"));

        // fcmGetDeviceToken answers with the same token as a plain string.
        assertEquals(token, cb.run(plugin, "fcmGetDeviceToken", "[]", 2).getStrMessage());

        // fcmDebug answers through the event channel; its callback takes it with a keep-alive
        cb.run(plugin, "fcmDebug", "[]", 4);
        // The NO_RESULT entry is fcmDebug's own answer, while the debug data comes through the
        // event channel.
        assertEquals(PluginResult.Status.NO_RESULT.ordinal(), cb.results.get(2).getStatus());
        assertEquals(token, cb.json(4).getString("fcmToken"));
        assertEquals("[DEFAULT]", cb.json(4).getString("firebaseAppName"));
        // The token is expected to begin with the reported fcmId followed by a colon.
        assertTrue(token.startsWith(cb.json(4).getString("fcmId") + ":"));
    }

    @Test
    public void eventChannelIsNotAnActionAnsweredDirectlyAndIsRenewedAfterRecreation() throws Exception {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        // Status 1 is the ordinal of OK, so the token action answers directly.
        assertEquals(1, new Recorder().run(plugin(app.get()), "fcmGetDeviceToken", "[]", 1).getStatus());
        Recorder channel = new Recorder();
        channel.run(plugin(app.get()), "actionInitialize", "[{}]", 2);
        assertEquals("EVENT_INITIALIZE", channel.json(2).getString("_event"));

        // After the activity is destroyed, a newly started plugin must give a working event
        // channel again.
        app.pause().stop().destroy();
        Recorder renewed = new Recorder();
        renewed.run(startPlugin(), "actionInitialize", "[{}]", 2);
        assertEquals("EVENT_INITIALIZE", renewed.json(2).getString("_event"));
    }

    @Test
    public void fcmInitializeWithoutPlayServicesFails() throws Exception {
        Recorder cb = new Recorder();
        // No Play services are installed here, so initialization reports FCM_INITIALIZATION_ERROR.
        PluginResult result = cb.run(startPlugin(), "fcmInitialize", "[]", 1);
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals("FCM_INITIALIZATION_ERROR", result.getStrMessage());
    }

    @Test
    public void smcInitializeSetsContactKeyThenDebugAndNewKey() throws Exception {
        IGTPushPlugin plugin = startPlugin();
        Recorder cb = new Recorder();

        // The contact key in the arguments is applied during initialization, as smcDebug then
        // shows.
        cb.run(plugin, "smcInitialize", "[\"key-1\"]", 1);
        assertEquals("smcInitialize", cb.json(1).getString("_action"));

        cb.run(plugin, "smcDebug", "[]", 2);
        assertTrue(cb.json(2).getBoolean("smcIsUsable"));
        assertEquals("key-1", cb.json(2).getString("smcContactKey"));
        assertFalse(cb.json(2).getString("smcDeviceId").isEmpty());

        // The answer is the number 1, read as text through getMessage, and the next smcDebug shows
        // the new key.
        assertEquals("1", cb.run(plugin, "smcSetContactKey", "[\"key-2\"]", 3).getMessage());
        cb.run(plugin, "smcDebug", "[]", 4);
        assertEquals("key-2", cb.json(4).getString("smcContactKey"));
    }

    @Test
    public void smcDebugAndSetContactKeyBeforeInit() throws Exception {
        IGTPushPlugin plugin = startPlugin();
        Recorder cb = new Recorder();
        // Before smcInitialize, smcDebug fails with SMC_NO_INSTANCE and smcSetContactKey answers
        // 0.
        assertEquals("SMC_NO_INSTANCE", cb.run(plugin, "smcDebug", "[]", 1).getStrMessage());
        assertEquals("0", cb.run(plugin, "smcSetContactKey", "[\"key-1\"]", 2).getMessage());
    }

    @Test
    public void smcInitializeWithoutServerUrlFails() throws Exception {
        IGTPushPlugin plugin = startPlugin();
        // The config has an application id and an access token but no SmcServerUrl, so
        // prepareConfigBuilder still returns a builder and the failure comes later.
        String config = "<widget><preference name=\"SmcApplicationId\" value=\"app\"/>"
                + "<preference name=\"SmcAccessToken\" value=\"token\"/></widget>";
        XmlPullParser xml = Xml.newPullParser();
        xml.setInput(new StringReader(config));
        // The proxy turns the pull parser into an XmlResourceParser and ignores close, which
        // XmlPullParser does not have.
        XmlResourceParser parser = (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {XmlResourceParser.class}, (p, m, a) -> m.getName().equals("close") ? null : m.invoke(xml, a));
        Resources res = app().getResources();
        // Replacing the context's Resources makes every getXml call, including ConfigXmlParser's
        // lookup of the config, return this parser.
        ReflectionHelpers.setField(app().getBaseContext(), "mResources",
                new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                    @Override
                    public XmlResourceParser getXml(int id) {
                        return parser;
                    }
                });

        Recorder cb = new Recorder();
        PluginResult result = cb.run(plugin, "smcInitialize", "[]", 1);
        // Initialization fails and reports SMC_INITIALIZATION_FAILED.
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals("SMC_INITIALIZATION_FAILED", result.getStrMessage());
    }

    @Test
    public void lifecycleDrivesStateAndUnknownActionIsRefused() throws Exception {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        // setup ends in the resumed state, so the static flag reads foreground; pause clears it
        // and resume sets it again.
        assertTrue(IGTPushPlugin.isInForeground());
        app.pause();
        assertFalse(IGTPushPlugin.isInForeground());
        app.resume();
        assertTrue(IGTPushPlugin.isInForeground());
        // An unknown action returns false, which leaves Cordova to report it.
        assertFalse(plugin(app.get()).execute("noSuchAction", new org.json.JSONArray(), new Recorder()));
        app.pause().stop().destroy();
        // After destroy the plugin is neither active nor in the foreground.
        assertFalse(IGTPushPlugin.isActive());
        assertFalse(IGTPushPlugin.isInForeground());
    }
}
