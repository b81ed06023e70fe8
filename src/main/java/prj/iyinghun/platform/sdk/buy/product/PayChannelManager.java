package prj.iyinghun.platform.sdk.buy.product;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import prj.iyinghun.platform.sdk.ui.webview.JavaInterface;

/**
 * Which pay apps this device can hand a payment to.
 */
public class PayChannelManager {
    private static final PayChannelManager instance = new PayChannelManager();

    public static PayChannelManager getInstance() {
        return instance;
    }

    /**
     * Whether an app opens the pay-app links (JavaInterface.getStartUrl), so that the order server
     * may answer with such a link.
     */
    public static boolean isAliAppPayEnabled(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(JavaInterface.getStartUrl()));
        return activity.getPackageManager().resolveActivity(intent, 0) != null;
    }
}
