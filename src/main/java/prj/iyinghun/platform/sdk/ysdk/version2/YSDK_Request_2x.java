/*
 * Version-2 implementation of Request that talks to the game server over OkHttp. onUpToken posts
 * the player's token fields to UP_TOKEN and, whatever the outcome, starts YSDK_Request's
 * stored-order scan at row 0. onSendNotifyUrl posts a signed order notification to the order's own
 * URL and reports back: on ret 0 it deletes the order, and after any reply or failure it calls
 * retry(index) so the scan moves on. init must run before onSendNotifyUrl, which reads the sandbox
 * flag through the stored activity.
 */
package prj.iyinghun.platform.sdk.ysdk.version2;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.OkHttpInterface;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.network.OkHttpClientInstance;
import prj.iyinghun.platform.sdk.network.OkHttpInfo;
import prj.iyinghun.platform.sdk.ysdk.Request;
import prj.iyinghun.platform.sdk.ysdk.YSDK_COMMON_URL;
import prj.iyinghun.platform.sdk.ysdk.YSDK_Request;

public class YSDK_Request_2x implements Request {

    private Activity mActivity;

    @Override
    public void init(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onUpToken(String payResult, String openId, String openKey, String pf, String pfKey, String platForm) {
        String url = YSDK_COMMON_URL.UP_TOKEN;
        final Map<String, Object> params = new HashMap<>();
        params.put("gameId", ChannelManager.getInstance().getGameID());
        params.put("channelId", ChannelManager.getInstance().getChannelID());
        params.put("appId", ChannelManager.getInstance().getAppID());
        // The fields from openId through platForm are percent-encoded. The three channel IDs are
        // sent as returned.
        params.put("openId", MyCommon.percentEncode(openId));
        params.put("userId", MyCommon.percentEncode(UserInfo.getInstance().getUid()));
        params.put("openKey", MyCommon.percentEncode(openKey));
        params.put("pf", MyCommon.percentEncode(pf));
        params.put("pfKey", MyCommon.percentEncode(pfKey));
        params.put("platForm", MyCommon.percentEncode(platForm));
        // Both callbacks end by calling getOrderInfo(0), so stored orders are resent whether or
        // not the token upload worked.
        OkHttpClientInstance.getInstance().post(url , params, new OkHttpInfo().setRetryNum(3), new OkHttpInterface.CallBack() {
            public void onFailure(int code, Call call, final String msg) {
                Log.d("onUpToken　Request Fail , Msg : " + msg);
                YSDK_Request.getInstance().getOrderInfo(0);
            }

            public void onSuccess(int code, Call call, Response response, String result) {
                try {
                    final JSONObject resultJson = new JSONObject(result);
                    // optInt with no default gives 0 when ret is missing, so a reply without ret
                    // counts as success.
                    int ret = resultJson.optInt("ret");
                    if (ret == 0) {
                        Log.d("onUpToken Success");
                    } else {
                        Log.d("onUpToken Fail :　ret = 1 ( 失败 )");
                        // A non-zero ret triggers one more post of the same params without retry
                        // settings, and its result is ignored.
                        OkHttpClientInstance.getInstance().post(YSDK_COMMON_URL.UP_TOKEN, params, new OkHttpInterface.CallBack() {
                            public void onFailure(int code, Call call, final String msg) {
                            }

                            public void onSuccess(int code, Call call, Response response, String result) {
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("onUpToken Fail");
                }
                YSDK_Request.getInstance().getOrderInfo(0);
            }
        });
    }

    /**
     * index is the table row being resent, or -1 for a new purchase. It is passed back unchanged
     * to del and retry.
     */
    public void onSendNotifyUrl(final int index, final String notifyUrl, String openId, String openKey, final String pf, final String pfKey, final String platForm, final String orderId) {
        Map<String, Object> params = new HashMap<>();
        params.put("gameId", ChannelManager.getInstance().getGameID());
        params.put("channelId", ChannelManager.getInstance().getChannelID());
        params.put("appId", ChannelManager.getInstance().getAppID());
        // Raw values go in first because the sign below is computed over them, before sandbox is
        // added and before the values are percent-encoded.
        params.put("openId", openId);
        params.put("openKey", openKey);
        params.put("pf", pf);
        params.put("pfKey", pfKey);
        params.put("platForm", platForm);
        params.put("orderId", orderId);
        params.put("userId", UserInfo.getInstance().getUid());
        params.put("sign", MyCommon.getSign(params));
        // YH_IS_SANDBOX "1" gives sandbox 1, and empty or any other number gives 0. A non-numeric
        // value throws before any request is sent, so retry is not reached.
        String isSandbox = ChannelManager.getInstance().getChannelXml(this.mActivity, "YH_IS_SANDBOX");
        int sandbox = 0;
        if (!TextUtils.isEmpty(isSandbox)) {
            if (Integer.parseInt(isSandbox) == 1) {
                sandbox = 1;
                Log.d("目前为 : 沙箱环境");
            } else {
                sandbox = 0;
            }
        }
        params.put("sandbox", sandbox);
        // These puts replace the raw values with percent-encoded ones for sending, while the sign
        // already computed is kept.
        params.put("openId", MyCommon.percentEncode(openId));
        params.put("openKey", MyCommon.percentEncode(openKey));
        params.put("pf", MyCommon.percentEncode(pf));
        params.put("pfKey", MyCommon.percentEncode(pfKey));
        params.put("platForm",MyCommon.percentEncode(platForm));
        params.put("orderId", MyCommon.percentEncode(orderId));
        params.put("userId", MyCommon.percentEncode(UserInfo.getInstance().getUid()));
        OkHttpClientInstance.getInstance().post(notifyUrl, params, new OkHttpInfo().setRetryNum(3), new OkHttpInterface.CallBack() {
            public void onFailure(int code, Call call, final String msg) {
                Log.d("SendNotifyUrl　Request Fail , Msg : " + msg);
                YSDK_Request.getInstance().retry(index);
            }

            public void onSuccess(int code, Call call, Response response, String result) {
                try {
                    JSONObject resultJson = new JSONObject(result);
                    // Here a missing ret defaults to 1, so only an explicit ret 0 deletes the
                    // order.
                    int ret = resultJson.optInt("ret", 1);
                    String msg = resultJson.optString("msg", "");
                    if (ret == 0) {
                        Log.d("SendNotifyUrl Success");
                        // del runs before retry, so the accepted order is gone before the scan
                        // reloads the table.
                        YSDK_Request.getInstance().del(index, orderId);
                    } else {
                        Log.d("SendNotifyUrl Fail :　" + msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("SendNotifyUrl Fail");
                }
                // Runs after success, refusal or a parse error alike. With index -1 the chain
                // stops; otherwise the scan continues at index + 1.
                YSDK_Request.getInstance().retry(index);
            }
        });
    }

    public void onSendBuyResult(int index, String notifyUrl, String openId, String openKey, String pf, String pfKey, String platForm, String orderId) {

    }
}
