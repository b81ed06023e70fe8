package prj.iyinghun.platform.sdk.ysdk;

import android.app.Activity;

/**
 * A version-specific implementation behind the YSDK_Request facade. The int argument is -1 for a
 * fresh purchase and the queue row index for a retry.
 */
public interface Request {
    void init(Activity paramActivity);

    void onUpToken(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6);

    void onSendNotifyUrl(int paramInt, String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6, String paramString7);

    void onSendBuyResult(int paramInt, String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6, String paramString7);
}
