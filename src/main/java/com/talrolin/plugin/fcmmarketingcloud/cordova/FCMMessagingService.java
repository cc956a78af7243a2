/*
 * Receives Firebase Cloud Messaging callbacks and routes them. Marketing Cloud pushes and new
 * tokens go to the Marketing Cloud SDK's push manager once that SDK reports it is ready. Other
 * messages flow from onMessageReceived through handleFCMMessage. Messages with a notification part
 * end in a method that only logs. Messages with data are copied into a Bundle and posted by
 * showFCMDataNotification. Bundle keys come from the implemented IGTPushConstants. Running and
 * foreground state is read from static methods of IGTPushPlugin, and when the plugin is not active
 * the notification step also launches IGTPushActivity directly.
 */
package com.talrolin.plugin.fcmmarketingcloud.cordova;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.salesforce.marketingcloud.MarketingCloudSdk;
import com.salesforce.marketingcloud.messages.push.PushMessageManager;

import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Implementing the constants interface lets keys such as TITLE, MESSAGE and NOTIFICATION_ID be
 * used unqualified.
 */
public class FCMMessagingService extends FirebaseMessagingService implements IGTPushConstants {
  static final String TAG = "@PUSH_NOTIFICATIONS";

  public static final String ACTION_FCM_MESSAGE = "com.talrolin.plugin.fcmmarketingcloud.ACTION_FCM_MESSAGE";

  public static final String ACTION_FCM_API_MESSAGE = "com.talrolin.plugin.fcmmarketingcloud.ACTION_FCM_API_MESSAGE";

  public static final String ACTION_FCM_TOKEN = "com.talrolin.plugin.fcmmarketingcloud.ACTION_FCM_TOKEN";

  public static final String ACTION_MC_MESSAGE = "com.talrolin.plugin.fcmmarketingcloud.ACTION_MC_MESSAGE";
  @Override
  public void onDeletedMessages() {
    Log.d(TAG, "(FCMMessagingService).onDeletedMessages()");
  }

  @Override
  public void onMessageReceived(final RemoteMessage message) {
    Log.d(TAG, "(FCMMessagingService).onMessageReceived()");

    // Marketing Cloud pushes are handled entirely by the SDK and never reach handleFCMMessage.
    if (PushMessageManager.isMarketingCloudPush(message)) {
      Log.d(TAG, "(FCMMessagingService).onMessageReceived() : Salesforce Marketing Cloud message");

      // requestSdk invokes ready() only after the SDK is initialized, so handling can happen after
      // this method has returned; that is why message is declared final for capture.
      MarketingCloudSdk.requestSdk(new MarketingCloudSdk.WhenReadyListener() {
        @Override public void ready(MarketingCloudSdk mcSdk) {
          PushMessageManager pushManager = mcSdk.getPushMessageManager();
          pushManager.handleMessage(message);

        }
      });
    } else {
      Log.d(TAG, "(FCMMessagingService).onMessageReceived() : non-Salesforce Marketing Cloud message");
      handleFCMMessage(message);
    }
  }

  @Override
  public void onMessageSent(String msgId) {
    Log.d(TAG, TAG + " (FCMMessagingService).onMessageSent()");
  }

  @Override
  public void onNewToken(final String tkn) {
    Log.d(TAG, "(FCMMessagingService).onNewToken()");

    // Log that a new token arrived
    Log.d(TAG, "(FCMMessagingService).onNewToken() : token received");

    // pass the new token to the Salesforce Marketing Cloud SDK
    Log.d(TAG, "(FCMMessagingService).onNewToken() : Passing new token to Marketing Cloud SDK");
    // Token registration is asynchronous like message handling; tkn is final so the listener can
    // use it once the SDK is ready.
    MarketingCloudSdk.requestSdk(new MarketingCloudSdk.WhenReadyListener() {
      @Override
      public void ready(MarketingCloudSdk sdk) {
        PushMessageManager pushManager = sdk.getPushMessageManager();
        pushManager.setPushToken(tkn);
      }
    });
  }

  @Override public void onSendError(String msgId, Exception error) {
    Log.d(TAG, "(FCMMessagingService).onSendError()");
  }

  /**
   * Determines the kind of FCM message and hands it on.
   *
   * @param message a {@link RemoteMessage}
   */
  private void handleFCMMessage(RemoteMessage message) {
    Log.d(TAG, TAG + " (FCMMessagingService).handleFCMMessage()");

    Map<String, String> pushDataMap = message.getData();

    Log.d(TAG, TAG + " (FCMMessagingService).handleFCMMessage() : message from: " + message.getFrom());

    // There's two types of messages.
    // data messages will give the bundle the entire payload.
    // notification messages carry an extra object:
    // 1) message.getNotification()
    if (message.getNotification() != null) {
      handleFCMNotification(message);
    } else if (pushDataMap != null) {
      handleFCMDataNotification(message);
    }
  }

  /**
   * Handles a notification message.
   *
   * @param message a {@link RemoteMessage}
   */
  private void handleFCMNotification(RemoteMessage message) {
    Log.d(TAG, TAG + " (FCMMessagingService).handleFCMNotification()");

    showFCMNotification(message);
  }

  /**
   * Handles a data message and shows it as a notification.
   *
   * @param message a {@link RemoteMessage}
   */
  private void handleFCMDataNotification(RemoteMessage message) {
    Log.d(TAG, TAG + " (FCMMessagingService).handleFCMDataNotification()");

    Bundle messageData = new Bundle();
    // Every bundle built here is tagged as a remote-notification event before any payload keys are
    // added.
    messageData.putString(META_EVENT, EVENT_REMOTE_NOTIFICATION);

    Context context = getApplicationContext();

    String messageType = message.getMessageType();
    // The foreground flag is only logged; it does not change whether the notification is shown.
    Boolean appInForeground = IGTPushPlugin.isInForeground();

    Log.d(TAG, TAG + " (FCMMessagingService).handleFCMDataNotification() : message type = " + messageType);
    Log.d(TAG, TAG + " (FCMMessagingService).handleFCMDataNotification() : app in foreground = " + appInForeground);

    // If the message is a notification-message, copy its fields
    if (message.getNotification() != null) {
      Log.d(TAG, TAG + " (FCMMessagingService).showFCMDataNotification() : notification : " + message.getNotification().getBody());
      messageData.putString(NOTIFICATION_TYPE, NOTIFICATION_NOTIFICATION);
      messageData.putString(TITLE, message.getNotification().getTitle());
      messageData.putString(MESSAGE, message.getNotification().getBody());
      messageData.putString(SOUND, message.getNotification().getSound());
      messageData.putString(ICON, message.getNotification().getIcon());
      messageData.putString(COLOR, message.getNotification().getColor());
    }
    // Add any other keys contained in the pushData map
    if (message.getData().size() > 0) {
      Log.d(TAG, TAG + " (FCMMessagingService).showFCMDataNotification() : payload : " + message.getData());
      // When data is present the type becomes the data type. Data entries are copied last, so a
      // data key equal to one of the constant keys replaces any value set above.
      messageData.putString(NOTIFICATION_TYPE, NOTIFICATION_DATA);
      for (Map.Entry<String, String> item : message.getData().entrySet()) {
        messageData.putString(item.getKey(), item.getValue());
      }
    }

    // Both branches only log, and the notification is posted below regardless of state.
    if(IGTPushPlugin.isActive()) {
      if(IGTPushPlugin.isInForeground()) {
        Log.d(TAG, TAG + " (FCMMessagingService).showFCMDataNotification() : app is running in foreground, forcibly show the notification");
      } else {
        Log.d(TAG, TAG + " (FCMMessagingService).showFCMDataNotification() : app is running in the background");
      }
    }

    showFCMDataNotification(context, messageData);
  }

  /**
   * Handles a notification message; it is only logged, nothing is shown.
   *
   * @param message a {@link RemoteMessage}
   */
  private void showFCMNotification(RemoteMessage message) {
    Log.d(TAG, TAG + " (FCMMessagingService).showFCMNotification()");
  }

  /**
   * Sends a notification to the NotificationManager built from a FCM Data Payload
   *
   * @param context
   * @param extras
   */
  private void showFCMDataNotification(Context context, Bundle extras) {
    Log.d(TAG, TAG + " (FCMMessagingService).showFCMDataNotification()");

    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    PackageManager pm = context.getPackageManager();
    ApplicationInfo appInfo = context.getApplicationInfo();
    String appName = (String) pm.getApplicationLabel(appInfo);
    // The parsed id is used both as the notify() id and as an intent extra, so a later message
    // with the same id replaces the earlier notification under the same app-name tag.
    int notId = IGTPushUtils.parseExtrasInt(NOTIFICATION_ID, extras);
    String packageName = context.getPackageName();
    Resources resources = context.getResources();

    Log.d(TAG, TAG + " (FCMMessagingService).showFCMDataNotification() : app name = " + appName);
    Log.d(TAG, TAG + " (FCMMessagingService).showFCMDataNotification() : package name = " + packageName);

    // Create the Intent
    Intent notificationIntent = new Intent(this, IGTPushActivity.class);
    // SINGLE_TOP with CLEAR_TOP reuses an existing IGTPushActivity instance and removes activities
    // above it, rather than stacking a new copy.
    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    notificationIntent.putExtra(PUSH_BUNDLE, extras);
    notificationIntent.putExtra(NOTIFICATION_ID, notId);

    // use a random request code to have a distinct pending intent
    PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    NotificationCompat.Builder mBuilder;

    // On Android O and later a channel id is needed, and this class creates none, so the chosen id
    // must already exist. The order of choice is the explicit extra first, then the app's only
    // channel, then DEFAULT_CHANNEL_ID.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // Android O requires a Notification Channel.
      String channelId = extras.getString(ANDROID_CHANNEL_ID);
      if (channelId != null) {
        mBuilder = new NotificationCompat.Builder(context, channelId);
      } else {
        // Set the Notification Channel for the Notification Manager.
        List<NotificationChannel> channels = mNotificationManager.getNotificationChannels();
        // For example, with no channel extra and two existing channels, the getString fallback
        // below yields DEFAULT_CHANNEL_ID, because the key is absent or null.
        if (channels.size() == 1) {
          // only one channel
          channelId = channels.get(0).getId();
        } else {
          // fall back to the default channel id
          channelId = extras.getString(ANDROID_CHANNEL_ID, DEFAULT_CHANNEL_ID);
        }
        mBuilder = new NotificationCompat.Builder(context, channelId);
      }
    } else {
      // Before O, channels do not exist, so the channel-less builder is used.
      mBuilder = new NotificationCompat.Builder(context);
    }
    // Title and text come from the TITLE and MESSAGE bundle entries, which are null when the
    // payload lacks those keys.
    mBuilder.setWhen(System.currentTimeMillis())
            .setContentIntent(pendingIntent)
            .setShowWhen(true)
            .setContentTitle(extras.getString(TITLE))
            .setContentText(extras.getString(MESSAGE));

    // Looks up a drawable named "pn_icon" in the app package. A result of 0 is treated as not
    // found and falls back to the application icon.
    int smallIconId = IGTPushUtils.getImageId(resources, "pn_icon", packageName);
    mBuilder.setSmallIcon((smallIconId != 0) ? smallIconId : context.getApplicationInfo().icon);
    // Auto-cancel removes the notification when the user taps it and the pending intent fires.
    mBuilder.setAutoCancel(true);

    mNotificationManager.notify(appName, notId, mBuilder.build());

    // Launch the app for background app auto-launch.
    if(!IGTPushPlugin.isActive()) {
      Log.d(TAG, TAG + " (FCMMessagingService).showFCMDataNotification() : app not running, starting the app");

      Intent launchIntent = new Intent(this, IGTPushActivity.class);
      launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      launchIntent.putExtra(PUSH_BUNDLE, extras);

      // These extras mark the launch as a background start for the activity that receives the push
      // bundle.
      launchIntent.putExtra(START_IN_BACKGROUND, true);
      launchIntent.putExtra(FOREGROUND, false);

      startActivity(launchIntent);
    } else {
      Log.d(TAG, TAG + " (FCMMessagingService).showFCMDataNotification() : app already running");
    }
  }
}
