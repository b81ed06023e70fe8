/*
 * Writes debug, info and error lines to Android's log, all under the one YH_SDK tag.
 */
package prj.iyinghun.platform.sdk.common;

/**
 * The platform's log, under one tag.
 */
public final class Log {
    private static final String TAG = "YH_SDK";

    public static void d(String msg) {
        android.util.Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        // The caller's tag goes into the message: d("Pay", "ok") logs "[Pay] ok" under YH_SDK.
        android.util.Log.d(TAG, "[" + tag + "] " + msg);
    }

    public static void i(String msg) {
        android.util.Log.i(TAG, msg);
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }
}
