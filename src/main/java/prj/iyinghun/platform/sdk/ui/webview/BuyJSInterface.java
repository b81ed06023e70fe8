package prj.iyinghun.platform.sdk.ui.webview;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * The pay page's script bridge. The page reports its result, 1 paid, 2 failed, 3 cancelled, and
 * the page closes; H5Buy reads the result when the game comes back. -1 means no result.
 */
public class BuyJSInterface {
    public static int buyCode = -1;
    private final Activity activity;

    public BuyJSInterface(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void setBuyCode(int code) {
        buyCode = code;
        activity.finish();
    }
}
