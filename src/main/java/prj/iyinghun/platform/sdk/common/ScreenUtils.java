package prj.iyinghun.platform.sdk.common;

import android.app.Activity;
import android.util.DisplayMetrics;

public final class ScreenUtils {

    /**
     * The screen in pixels as width*height, or "" without an activity.
     */
    public static String getScreen(Activity activity) {
        if (activity == null) {
            return "";
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }
}
