/*
 * Names the kind of network the device is using right now, through the system connectivity
 * service.
 */
package prj.iyinghun.platform.sdk.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class IntenetUtil {

    /**
     * "WIFI", "MOBILE", another connection's type name, or "NONE" without a connection.
     */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "NONE";
            }
            // Upper-casing the system type name gives values such as "WIFI" and "MOBILE".
            return info.getTypeName().toUpperCase();
        } catch (Exception e) {
            // This also covers a null context, whose failed lookup is caught here and reported as
            // "NONE".
            return "NONE";
        }
    }
}
