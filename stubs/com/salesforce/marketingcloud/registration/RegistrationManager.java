// Stand-in for the Marketing Cloud SDK's registration: contact key, device id and system token kept in SharedPreferences.
package com.salesforce.marketingcloud.registration;

import android.content.Context;
import android.content.SharedPreferences;

import com.salesforce.marketingcloud.MarketingCloudSdk;

import java.util.UUID;

public class RegistrationManager {

    private final SharedPreferences preferences;

    public RegistrationManager(Context context) {
        preferences = context.getSharedPreferences(MarketingCloudSdk.PREFERENCES, Context.MODE_PRIVATE);
        if (!preferences.contains("deviceId")) {
            preferences.edit().putString("deviceId", UUID.randomUUID().toString()).apply();
        }
    }

    public String getContactKey() {
        return preferences.getString("contactKey", null);
    }

    public String getDeviceId() {
        return preferences.getString("deviceId", null);
    }

    public String getSystemToken() {
        return preferences.getString("systemToken", null);
    }

    public Editor edit() {
        return new Editor();
    }

    public class Editor {
        private String contactKey;

        public Editor setContactKey(String contactKey) {
            this.contactKey = contactKey;
            return this;
        }

        /** A blank contact key is refused. */
        public boolean commit() {
            if (contactKey == null || contactKey.trim().isEmpty()) {
                return false;
            }
            // The contact key is only stored on the device, unlike the Marketing Cloud SDK, which
            // also sends it to its servers with the registration.
            return preferences.edit().putString("contactKey", contactKey).commit();
        }
    }
}
