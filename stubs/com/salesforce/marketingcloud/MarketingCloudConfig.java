// Stand-in for the Marketing Cloud SDK's configuration: the settings that init checks.
package com.salesforce.marketingcloud;

import android.content.Context;

public class MarketingCloudConfig {

    final String applicationId;
    final String accessToken;
    final String serverUrl;
    final String notificationChannelId;
    final int notificationIcon;

    private MarketingCloudConfig(Builder builder, Context context) {
        applicationId = builder.applicationId;
        accessToken = builder.accessToken;
        serverUrl = builder.serverUrl;
        notificationChannelId = builder.notificationChannelId;
        notificationIcon = context.getApplicationInfo().icon;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Null when the settings allow init, else why not. */
    String problem() {
        if (applicationId == null || applicationId.isEmpty()) return "application id missing";
        if (accessToken == null || accessToken.isEmpty()) return "access token missing";
        if (serverUrl == null || !serverUrl.matches("(?i)https?://.+")) return "server URL is not http(s): " + serverUrl;
        return null;
    }

    public static class Builder {
        private String applicationId;
        private String accessToken;
        private String serverUrl;
        private String notificationChannelId;

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public Builder setMarketingCloudServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public Builder setNotificationChannelId(String notificationChannelId) {
            this.notificationChannelId = notificationChannelId;
            return this;
        }

        public MarketingCloudConfig build(Context context) {
            return new MarketingCloudConfig(this, context);
        }
    }
}
