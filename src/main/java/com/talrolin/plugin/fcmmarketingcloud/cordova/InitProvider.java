/*
 * A ContentProvider whose only real work is logging in onCreate. Android creates declared
 * providers as the app process starts, which makes onCreate an early hook. Every data method
 * returns null or 0 and stores nothing.
 */
package com.talrolin.plugin.fcmmarketingcloud.cordova;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class InitProvider extends ContentProvider {

    final static String TAG = "@PUSH_NOTIFICATIONS";

    private boolean notificationChannelCreated = false;
    private boolean fcmInitialized = false;
    private boolean fcmTokenReceived = false;
    private boolean marketingCloudInitialized = false;

    /**
     * Returning true reports that the provider loaded successfully.
     */
    @Override
    public boolean onCreate() {

        Log.d(TAG, "(InitProvider).onCreate()");

        getContext();

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] strings, String s, String[] strings1, String s1) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        return 0;
    }

}
