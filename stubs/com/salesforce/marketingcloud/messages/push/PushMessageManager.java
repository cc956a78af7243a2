// Stand-in for the Marketing Cloud SDK's push handling: shows its pushes as notifications and keeps the push token.
package com.salesforce.marketingcloud.messages.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.salesforce.marketingcloud.MarketingCloudSdk;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageManager {

    private final Context context;
    private final String channelId;
    private final int icon;
    private final SharedPreferences preferences;
    private int shown = 0;

    public PushMessageManager(Context context, String channelId, int icon) {
        this.context = context;
        this.channelId = channelId;
        this.icon = icon;
        preferences = context.getSharedPreferences(MarketingCloudSdk.PREFERENCES, Context.MODE_PRIVATE);
    }

    public static boolean isMarketingCloudPush(RemoteMessage message) {
        return message != null && "SFMC".equals(message.getData().get("_sid"));
    }

    /** Shows a Marketing Cloud push on the only channel there is, else on the configured one. */
    public boolean handleMessage(RemoteMessage message) {
        if (!isMarketingCloudPush(message)) {
            return false;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<NotificationChannel> channels = manager.getNotificationChannels();
        String channel = channels.size() == 1 ? channels.get(0).getId() : channelId;
        Map<String, String> data = message.getData();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
                .setSmallIcon(icon)
                .setContentTitle(data.get("title"))
                .setContentText(data.get("message"))
                .setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true);
        manager.notify(message.getMessageId(), 0, builder.build());
        shown++;
        return true;
    }

    public void setPushToken(String token) {
        // The token is only written to SharedPreferences and sent nowhere, unlike the Marketing
        // Cloud SDK, which also sends it to its servers in the device registration.
        preferences.edit().putString("systemToken", token).apply();
    }

    public JSONObject getPushDebugInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("systemToken", preferences.getString("systemToken", null));
            json.put("notificationChannelId", channelId);
            json.put("messagesShown", shown);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
