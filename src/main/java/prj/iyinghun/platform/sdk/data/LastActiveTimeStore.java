package prj.iyinghun.platform.sdk.data;

import android.content.Context;
import android.content.SharedPreferences;

import prj.iyinghun.platform.sdk.YH_Application;

/**
 * Keeps the last time the game was active (seconds) and the count of purchases reported to the ad
 * SDK, in the "lastActiveTime" preferences.
 */
public final class LastActiveTimeStore {
    private static final LastActiveTimeStore instance = new LastActiveTimeStore();

    public static LastActiveTimeStore getInstance() {
        return instance;
    }

    /**
     * "0" before the game was first active.
     */
    public String getLastActiveTime() {
        return String.valueOf(prefs().getLong("lastActiveTime", 0));
    }

    public int getGdtBuyNum() {
        return (int) prefs().getLong("gdtBuyNum", 0);
    }

    public void putValue(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    private static SharedPreferences prefs() {
        return YH_Application.context.getSharedPreferences("lastActiveTime", Context.MODE_PRIVATE);
    }
}
