/*
 * Shared string constants are kept in one interface with no methods or state: action names, error
 * and event codes, registration keys, and key names for notification fields. Fields of an
 * interface are implicitly public, static and final, so the repeated modifiers change nothing and
 * each value is a compile-time constant that any implementing or referring class reads
 * unqualified.
 */
package com.talrolin.plugin.fcmmarketingcloud.cordova;

public interface IGTPushConstants {

    /**
     * Values here are plain text in mixed styles, such as "test" beside "fcmInitialize", so a new
     * action name cannot be derived from a pattern and must be written out exactly.
     */
    public static final String ACTION_INITIALIZE = "actionInitialize";
    public static final String ACTION_HAS_PERMISSION = "actionHasPermission";
    public static final String ACTION_TEST      = "test";
    public static final String ACTION_FCM_INITIALIZE = "fcmInitialize";
    public static final String ACTION_SMC_INITIALIZE = "smcInitialize";
    public static final String ACTION_FCM_DEBUG = "fcmDebug";
    public static final String ACTION_SMC_DEBUG = "smcDebug";
    public static final String ACTION_CALLBACK = "actionCallback";
    public static final String ACTION_FCM_GET_DEVICE_TOKEN = "fcmGetDeviceToken";

    /**
     * As compile-time constants, these strings are copied by javac into every class that uses
     * them, so after editing a value each such class must be recompiled or it keeps the old text.
     */
    public static final String DEFAULT_CHANNEL_ID = "NJLottery_Notifications";

    /**
     * Each code below holds its own constant name as its value, so JSON_ERROR and JSON_EXCEPTION
     * are two distinct strings that are easy to mix up.
     */
    public static final String FCM_INITIALIZATION_ERROR = "FCM_INITIALIZATION_ERROR";
    public static final String SMC_INIT_NOT_CALLED  = "SMC_INIT_NOT_CALLED";
    public static final String SMC_NO_INSTANCE      = "SMC_NO_INSTANCE";
    public static final String SMC_INITIALIZATION_FAILED  = "SMC_INITIALIZATION_FAILED";
    public static final String JSON_ERROR  = "JSON_ERROR";
    public static final String FCM  = "FCM";
    public static final String SMC  = "SMC";
    public static final String ANDROID_CHANNEL_ID  = "android_channel_id";
    public static final String NO_REGISTRATION_ID = "NO_REGISTRATION_ID";
    public static final String JSON_EXCEPTION = "JSON_EXCEPTION";
    public static final String EVENT_INITIALIZE  = "EVENT_INITIALIZE";
    public static final String EVENT_LOCAL_NOTIFICATION  = "EVENT_LOCAL_NOTIFICATION";
    public static final String EVENT_REMOTE_NOTIFICATION  = "EVENT_REMOTE_NOTIFICATION";
    public static final String NOTIFICATION_NOTIFICATION  = "NOTIFICATION_NOTIFICATION";
    public static final String NOTIFICATION_DATA  = "NOTIFICATION_DATA";
    public static final String EVENT_REGISTRATION  = "EVENT_REGISTRATION";
    public static final String REGISTRATION_ID  = "REGISTRATION_ID";
    public static final String REGISTRATION_TYPE = "REGISTRATION_TYPE";
    public static final String EVENT_ERROR = "EVENT_ERROR";
    public static final String EXCEPTION = "EXCEPTION";
    /**
     * Unlike the upper-case codes around it, this value is lower case.
     */
    public static final String ANDROID = "android";

    /**
     * Key names from here down are lower camel case, apart from the hyphenated NO_CACHE value and
     * the two keys that begin with an underscore.
     */
    public static final String ADDITIONAL_DATA = "additionalData";
    public static final String FOREGROUND      = "foreground";
    public static final String COLDSTART       = "coldstart";
    public static final String DISMISSED       = "dismissed";
    public static final String PUSH_BUNDLE     = "pushBundle";
    public static final String NOTIFICATION_TYPE   = "notificationType";
    /**
     * Repeats the package declared above as plain text; renaming the package does not update this
     * string.
     */
    public static final String PACKAGE         = "com.talrolin.plugin.fcmmarketingcloud.cordova";
    public static final String CALLBACK        = "callback";
    public static final String START_IN_BACKGROUND = "cdvStartInBackground";
    public static final String SOUND           = "sound";
    public static final String VIBRATE         = "vibrate";
    public static final String INLINE_REPLY    = "inlineReply";
    public static final String INLINE_REPLY_LABEL = "replyLabel";

    public static final String TITLE           = "title";
    public static final String MESSAGE         = "message";
    public static final String COUNT           = "count";
    public static final String IMAGE           = "image";
    public static final String ICON            = "icon";
    public static final String COLOR           = "color";
    public static final String META_EVENT      = "_event";
    public static final String META_ACTION     = "_action";
    public static final String DRAWABLE        = "drawable";

    /**
     * Its value "notId" is shortened and does not follow the constant's name.
     */
    public static final String NOTIFICATION_ID = "notId";

    public static final String NO_CACHE = "no-cache";

}
