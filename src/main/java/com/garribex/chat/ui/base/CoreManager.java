/*
 * Reads the private "core" preferences, which the tests fill, into a new object on every call;
 * only requireConfig also keeps its result in the static config that AvatarHelper reads.
 */
package com.garribex.chat.ui.base;

import android.content.Context;
import android.content.SharedPreferences;

/** The logged-in user's settings, "accessToken" and the server's "apiUrl" (ending in "/"). */
public class CoreManager {
    public static Config config;

    public static class SelfStatus {
        public String accessToken;
    }

    public static class Config {
        public String apiUrl;
        public String redPacketGetUrl;
        public String transferGetUrl;
    }

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences("core", Context.MODE_PRIVATE);
    }

    public static SelfStatus requireSelfStatus(Context ctx) {
        SelfStatus status = new SelfStatus();
        // A missing token reads as null rather than failing.
        status.accessToken = prefs(ctx).getString("accessToken", null);
        return status;
    }

    public static Config requireConfig(Context ctx) {
        Config c = new Config();
        c.apiUrl = prefs(ctx).getString("apiUrl", null);
        // Endpoints are plain concatenation, so apiUrl needs its trailing slash: X/ gives
        // X/redPacket/get.
        c.redPacketGetUrl = c.apiUrl + "redPacket/get";
        c.transferGetUrl = c.apiUrl + "transfer/get";
        return config = c;
    }
}
