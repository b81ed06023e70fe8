/*
 * Small helpers shared by the SDK's parts: building JSON result payloads, posting toasts to the
 * main thread, signing request fields with the app key that ChannelManager holds,
 * percent-encoding, and checks of the sandbox flag and of whether the app is in the foreground.
 * The helpers keep no state of their own; getSign's result depends on setToBnAppKey having been
 * called first.
 */
package prj.iyinghun.platform.sdk.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.advert.manager.GdtManager;
import prj.iyinghun.platform.sdk.common.Cryptography;

public class MyCommon {

    public static JSONObject jsonMsg(String msg) {
        JSONObject js = new JSONObject();
        try {
            js.put("msg", msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return js;
    }

    /**
     * A failure payload: the message, the platform order id, the code and where it arose.
     */
    public static JSONObject jsonData(String msg, String orderId, int code, String info) {
        // Starts from jsonMsg, so the payload always carries "msg" along with the order id, code
        // and class.
        JSONObject js = jsonMsg(msg);
        try {
            js.put("yh_order_id", orderId);
            js.put("code", code);
            js.put("class", info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return js;
    }

    /**
     * A short toast, shown from the main thread.
     */
    public static void showText(final Context context, final String text) {
        if (context == null) {
            return;
        }
        // Posting to the main looper lets callers on any thread show a toast.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * MD5 of the non-empty fields sorted by name, as k1=v1&k2=v2, followed by the app key in
     * force.
     */
    public static String getSign(Map<String, Object> params) {
        StringBuilder text = new StringBuilder();
        // The TreeMap copy sorts the fields by name without touching the caller's map.
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            // Null values and values whose text is empty are left out. For example, {b=2, a=1,
            // c=""} gives "a=1&b=2&key=" plus the app key, and that text is what gets hashed.
            if (entry.getValue() != null && !"".equals(entry.getValue().toString())) {
                text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        // The key is appended even when it is empty, so signing before setToBnAppKey uses the
        // initial "" key.
        text.append("key=").append(ChannelManager.getInstance().getToBnAppKey());
        return Cryptography.md5(text.toString());
    }

    /**
     * RFC 3986 percent-encoding of UTF-8 text; null becomes "".
     */
    public static String percentEncode(String value) {
        if (value == null) {
            return "";
        }
        try {
            // URLEncoder uses form encoding, and the replacements turn it into RFC 3986 form. For
            // example, "a b*~" becomes "a+b*%7E" and then "a%20b%2A~".
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * 1 when YH_IS_SANDBOX is "1", else 0.
     */
    public static int getYsdkSandBox(Context context) {
        // Any value other than exactly "1", including a missing resource, counts as 0.
        return "1".equals(ChannelManager.getInstance().getChannelXml(context, "YH_IS_SANDBOX")) ? 1 : 0;
    }

    public static boolean isAppOnForeground(Context context) {
        if (context == null) {
            return false;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        // Only this package's own process counts, and only when its importance is exactly
        // IMPORTANCE_FOREGROUND.
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public static String getJsonDataValue(String json, String key) {
        return GdtManager.getInstance().getJsonDataValue(json, key);
    }
}
