/*
 * Drives FCMMessagingService with hand-built FCM intents under Robolectric and checks where each
 * push ends up, using helpers from PushTestSupport that start every test from reset(). A push
 * carrying "_sid" "SFMC" is expected to be shown by the Marketing Cloud SDK once smcInitialize has
 * run. A plain data push is expected on the app's only existing channel, with a tap intent for
 * IGTPushActivity. A token that arrives before the SDK exists is expected to reach it later, and
 * the log-only services are checked through their log lines.
 */
package com.talrolin.plugin.fcmmarketingcloud.cordova;

import static com.talrolin.plugin.fcmmarketingcloud.cordova.PushTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;

import com.salesforce.marketingcloud.MarketingCloudSdk;
import com.talrolin.plugin.fcmmarketingcloud.cordova.salesforce.InitializationListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FCMMessagingServiceTest {

    private NotificationManager nm;

    @Before
    public void setUp() {
        reset();
        nm = app().getSystemService(NotificationManager.class);
    }

    private static void deliver(Intent intent) {
        // Calling handleIntent on a created service feeds it the intent directly, with no FCM
        // delivery in between.
        Robolectric.buildService(FCMMessagingService.class).create().get().handleIntent(intent);
    }

    @Test
    public void marketingCloudPushGoesToMarketingCloudSdk() throws Exception {
        // Initialization comes first so that the SDK exists to take the push.
        new Recorder().run(startPlugin(), "smcInitialize", "[]", 1);
        deliver(push("mc-1", "_sid", "SFMC", "title", "Offer", "message", "10% off"));

        // The notification is looked up with the push id as tag and id 0, is expected on the
        // default channel, and is counted once in the SDK's debug info.
        Notification n = shadowOf(nm).getNotification("mc-1", 0);
        assertEquals("Offer", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(IGTPushConstants.DEFAULT_CHANNEL_ID, n.getChannelId());
        assertEquals(1, MarketingCloudSdk.getInstance().getPushMessageManager().getPushDebugInfo().getInt("messagesShown"));
    }

    @Test
    public void dataPushIsNotifiedOnTheOnlyChannelAndStartsPushActivityWhenAppIsNotRunning() {
        // Only this one channel exists, so the service is expected to use it rather than the
        // default channel id.
        nm.createNotificationChannel(new NotificationChannel("alerts", "Alerts", NotificationManager.IMPORTANCE_DEFAULT));
        deliver(push("d-1", "title", "Hello", "message", "World", "notId", "7"));

        // The tag is fixed and the id comes from the push's notId value, 7.
        Notification n = shadowOf(nm).getNotification("FCM Marketing Cloud", 7);
        assertEquals("alerts", n.getChannelId());
        assertEquals(app().getApplicationInfo().icon, n.getSmallIcon().getResId());
        // The content PendingIntent's saved intent shows what a tap would start: IGTPushActivity
        // with the push bundle and notId.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(IGTPushActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Hello", tap.getBundleExtra("pushBundle").getString("title"));
        assertEquals(7, tap.getIntExtra("notId", 0));

        // With no app running, the service itself starts IGTPushActivity, flagged to start in the
        // background and not marked as foreground.
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(IGTPushActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("cdvStartInBackground", false));
        assertFalse(started.getBooleanExtra("foreground", true));
    }

    @Test
    public void newTokenReachesMarketingCloudSdkOnceReady() throws Exception {
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-1"));
        // The token arrives before the SDK exists, so it has to be kept and handed over after
        // smcInitialize.
        new Recorder().run(startPlugin(), "smcInitialize", "[]", 1);
        // the SDK answers smcInitialize's listener before the listeners that were waiting
        idleUntil(() -> "token-1".equals(MarketingCloudSdk.getInstance().getRegistrationManager().getSystemToken()));
    }

    @Test
    public void logOnlyPartsRun() {
        // These parts are checked only through their log lines.
        Robolectric.buildService(FCMInstanceIDService.class).create().get().onNewToken("token-2");
        // build needs a non-null builder, so the test config must provide both the application id
        // and the access token.
        MarketingCloudSdk.init(app(), MCSdkConfig.prepareConfigBuilder(app()).build(app()), new InitializationListener(app()));
        assertNotNull(Robolectric.setupContentProvider(InitProvider.class));

        // ShadowLog keeps every android.util.Log call made in the test, so the log text shows that
        // each part ran.
        String logs = ShadowLog.getLogs().toString();
        assertTrue(logs.contains("(FCMInstanceIDService).onNewToken()"));
        assertTrue(logs.contains("InitializationListener.complete() : Marketing Cloud SDK is ready"));
        assertTrue(logs.contains("(InitProvider).onCreate()"));
    }
}
