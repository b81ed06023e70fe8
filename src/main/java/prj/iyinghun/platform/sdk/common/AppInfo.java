/*
 * Reads the running game's package name, version name, version code and label from the package
 * manager into a text map.
 */
package prj.iyinghun.platform.sdk.common;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.HashMap;

import prj.iyinghun.platform.sdk.YH_Application;

public final class AppInfo {

    /**
     * The game's package, version and label, sent with the START event.
     */
    public static HashMap<String, String> getAppInfo() throws Exception {
        // Needs YH_Application.onCreate to have run, or the context is null.
        Context context = YH_Application.context;
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        HashMap<String, String> appInfo = new HashMap<>();
        appInfo.put("package_name", context.getPackageName());
        // A missing version name becomes the text "null".
        appInfo.put("version_name", String.valueOf(info.versionName));
        appInfo.put("version_code", String.valueOf(info.versionCode));
        appInfo.put("app_name", String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager())));
        return appInfo;
    }
}
