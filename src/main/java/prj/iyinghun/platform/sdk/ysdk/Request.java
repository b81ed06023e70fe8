/*
 * Contract for the YSDK server calls, implemented by the YSDK_Request dispatcher and by the
 * version-specific request classes.
 */
package prj.iyinghun.platform.sdk.ysdk;

import android.app.Activity;

public interface Request {
    void init(Activity activity);

    void onUpToken(String payResult, String openId, String openKey, String pf, String pfKey, String platForm);

    /**
     * index is a stored-order row position, or -1 for a new purchase.
     */
    void onSendNotifyUrl(int index, String notifyUrl, String openId, String openKey, String pf, String pfKey, String platForm, String orderId);

    void onSendBuyResult(int index, String notifyUrl, String openId, String openKey, String pf, String pfKey, String platForm, String orderId);
}
