package prj.iyinghun.platform.sdk.ui.webview;

import android.webkit.JavascriptInterface;

import prj.iyinghun.platform.sdk.buy.BuyManager;
import prj.iyinghun.platform.sdk.buy.BuyProductFactory;

/**
 * The cashier page's script bridge: it hands the page the order, takes the chosen pay type and
 * starts the payment.
 */
public class JavaInterface {
    /** 1000 Alipay, 2000 WeChat. */
    private static int type = 1000;
    private static String payParams = "";
    private final WebViewActivity activity;

    public JavaInterface(WebViewActivity activity) {
        this.activity = activity;
    }

    public static void setType(int type) {
        JavaInterface.type = type;
    }

    public static int getType() {
        return type;
    }

    /**
     * The prefix of the pay-app links that the order server returns when the pay app is installed;
     * such a link is opened by the system instead of the page.
     */
    public static String getStartUrl() {
        return "alipays://platformapi/startapp";
    }

    public static void setPayParams(String json) {
        payParams = json;
    }

    @JavascriptInterface
    public String getPayParams() {
        return payParams;
    }

    @JavascriptInterface
    public void startPay(final int payType) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setType(payType);
                BuyManager.getInstance().invokePay(activity, BuyProductFactory.BuyType.UNKNOWN, null, activity);
            }
        });
    }
}
