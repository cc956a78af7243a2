/*
 * Checks both paths by which IGTPushActivity carries a push to the JavaScript side. With the app
 * active, the notification's tap intent starts the activity, which sends the push as a warm,
 * non-foreground event and finishes without launching anything. With no app running, the service
 * starts the activity itself, and the activity starts MainActivity in the background. The push is
 * then held until actionInitialize replays it once, after EVENT_INITIALIZE.
 */
package com.talrolin.plugin.fcmmarketingcloud.cordova;

import static com.talrolin.plugin.fcmmarketingcloud.cordova.PushTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class IGTPushActivityTest {

    @Before
    public void setUp() {
        reset();
    }

    private static void deliver(Intent intent) {
        Robolectric.buildService(FCMMessagingService.class).create().get().handleIntent(intent);
    }

    @Test
    public void tapWhileAppIsActiveSendsPushToJsAndFinishes() throws Exception {
        IGTPushPlugin plugin = startPlugin();
        Recorder events = new Recorder();
        events.run(plugin, "actionInitialize", "[]", 2);
        deliver(push("tap-1", "title", "Hello", "payload", "{\"a\":1}"));
        Notification n = app().getSystemService(NotificationManager.class).getActiveNotifications()[0].getNotification();
        // Clearing earlier starts leaves only what the activity itself starts for the check below.
        shadowOf(app()).clearNextStartedActivities();

        // Building the activity with the tap's saved intent runs onCreate just as a tap would.
        IGTPushActivity activity = Robolectric.buildActivity(IGTPushActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();

        // The push event follows the results that actionInitialize produced.
        JSONObject json = events.json(3);
        assertEquals("Hello", json.getString("title"));
        assertEquals("EVENT_REMOTE_NOTIFICATION", json.getString("_event"));
        JSONObject additional = json.getJSONObject("additionalData");
        // coldstart is false because the plugin is active, and foreground is false because the tap
        // intent did not set it.
        assertFalse(additional.getBoolean("coldstart"));
        assertFalse(additional.getBoolean("foreground"));
        assertEquals(1, additional.getJSONObject("payload").getInt("a"));
        assertTrue(activity.isFinishing());
        // isInForeground holds, so no launch intent follows.
        assertNull("app in the foreground is not started again", shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void pushWhileAppIsNotRunningIsCachedThenReplayedOnceByActionInitialize() throws Exception {
        deliver(push("cold-1", "title", "Later"));
        // The service started IGTPushActivity itself because no app was running.
        Intent background = shadowOf(app()).getNextStartedActivity();

        IGTPushActivity activity = Robolectric.buildActivity(IGTPushActivity.class, background).setup().get();
        assertTrue(activity.isFinishing());
        // The activity then starts the launcher intent, which asks MainActivity to start in the
        // background.
        Intent launch = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(launch.getBooleanExtra("cdvStartInBackground", false));

        // Starting MainActivity with that intent creates the plugin that the cached push waits
        // for.
        IGTPushPlugin plugin = plugin(Robolectric.buildActivity(MainActivity.class, launch).setup().get());
        Recorder events = new Recorder();
        events.run(plugin, "actionInitialize", "[]", 3);
        assertEquals("EVENT_INITIALIZE", events.json(2).getString("_event"));
        // The cached push comes right after the initialize event and is marked as a cold start.
        assertEquals("Later", events.json(3).getString("title"));
        assertTrue(events.json(3).getJSONObject("additionalData").getBoolean("coldstart"));

        // The cache must end up empty, so a later actionInitialize does not replay the push again.
        idleUntil(() -> ReflectionHelpers.getStaticField(IGTPushPlugin.class, "cachedExtras") == null);
    }
}
