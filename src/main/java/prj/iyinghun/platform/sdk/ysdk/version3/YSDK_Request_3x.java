/*
 * Sends YSDK login tickets and order payment notifications for the current user over HTTP POST,
 * tagging each request with the channel's game and app IDs. onUpToken posts the login tickets and
 * then asks YSDK_Request for order info, whether the post succeeds or fails, so an order lookup
 * always follows a token upload. onSendNotifyUrl posts a signed notification for one order and
 * reports back to YSDK_Request: it deletes the entry on success and calls retry in every case.
 * init must run before onSendNotifyUrl, because that method reads the sandbox setting through the
 * stored activity.
 */
package prj.iyinghun.platform.sdk.ysdk.version3;

import android.app.Activity;
import android.text.TextUtils;

import com.ibingniao.sdk.network.BnHttpHelper;
import com.ibingniao.sdk.network.HttpCallBack;

import java.util.HashMap;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.ysdk.Request;
import prj.iyinghun.platform.sdk.ysdk.YSDK_Request;

/**
 * 3.x version
 */
public class YSDK_Request_3x implements Request {

    /**
     * Set only by init and read only to look up the YH_IS_SANDBOX channel setting in
     * onSendNotifyUrl.
     */
    private Activity mActivity;

    @Override
    public void init(Activity activity) {
        mActivity = activity;
    }

    /**
     * 上传登录 token
     * @param pay_result 请求是否成功,  0 否  ,  1 是
     * @param openId 平台用户标识
     * @param openKey 游戏鉴权票据，由QQ登录或者微信登录产生，用来验证登录的有效性
     * @param pf 平台来源
     * @param pfKey 平台票据，与游戏鉴权票据openKey具有相同的功能，登录时获取，用来验证登录的有效性
     */
    @Override
    public void onUpToken(String pay_result, String openId, String openKey, String pf, String pfKey, final String platForm) {
        // Declared final so that the callbacks below can resend this same parameter map.
        final HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("game_id", ChannelManager.getInstance().getGameID());
        map.put("app_id", ChannelManager.getInstance().getAppID());

        // Values that come from the login are percent-encoded before posting, while the game and
        // app IDs are sent exactly as returned.
        map.put("openId", MyCommon.percentEncode(openId));
        map.put("openKey", MyCommon.percentEncode(openKey));
        map.put("pf", MyCommon.percentEncode(pf));
        map.put("pfKey", MyCommon.percentEncode(pfKey));
        map.put("platForm", MyCommon.percentEncode(platForm));
        map.put("user_id", MyCommon.percentEncode(UserInfo.getInstance().getUid()));

        new BnHttpHelper.Builder()
                .setRequestTime(3, true)
                .build()
                .doPost("https://m.sdk-host.example/ysdk/uptoken", map, new HttpCallBack<Object>() {
                    @Override
                    public void onSuccess(Object o, int code, String message) {
                        // Any response code other than 1 triggers one extra post of the same map
                        // with no callback, so its result is never checked and the resend cannot
                        // repeat itself.
                        if (code != 1) {
                            new BnHttpHelper.Builder().build()
                                    .doPost("https://m.sdk-host.example/ysdk/uptoken", map, null);
                        }
                        //通知更新 token 结束 , 结束后获取订单消息
                        YSDK_Request.getInstance().getOrderInfo(0);
                    }

                    @Override
                    public void onError(Object o, int code, String message) {
                        super.onError(o, code, message);
                        // Failures are handled as in onSuccess: a code other than 1 gets a single
                        // unchecked resend of the same map.
                        if (code != 1) {
                            new BnHttpHelper.Builder().build()
                                    .doPost("https://m.sdk-host.example/ysdk/uptoken", map, null);
                        }
                        // Order info is requested even after an error, so the payment flow goes on
                        // without a confirmed token upload.
                        YSDK_Request.getInstance().getOrderInfo(0);
                    }
                });

    }

    @Override
    public void onSendNotifyUrl(final int num, String url, String openid, String openkey, String pf, String pfkey, String platform, final String orderID) {
        // The map first holds the raw values, so the sign below is computed over unencoded data.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("game_id", ChannelManager.getInstance().getGameID());
        map.put("app_id", ChannelManager.getInstance().getAppID());
        map.put("openid", openid);
        map.put("openkey", openkey);
        map.put("pf", pf);
        map.put("pfkey", pfkey);
        map.put("platform", platform);
        map.put("order_id", orderID);
        map.put("user_id", UserInfo.getInstance().getUid());
        // getSign sees only the entries put so far, in raw form. The sandbox flag is added after
        // it, and the encoded values then replace the raw ones under the same keys. So a value
        // such as openid is signed as given but sent percent-encoded.
        map.put("sign", MyCommon.getSign(map));

        // 设定是 正式 还是sandbox, 同时处理了 网络请求参数 需要 URL 编码的问题
        String isSandbox = ChannelManager.getInstance().getChannelXml(mActivity, "YH_IS_SANDBOX");
        // A YH_IS_SANDBOX value of "1" sends sandbox=1, while a missing or empty value, or any
        // other number, sends 0. A non-empty value must parse as an integer.
        if (!TextUtils.isEmpty(isSandbox) && Integer.valueOf(isSandbox) == 1) {
            Log.d("目前为 : 沙箱环境");
            map.put("sandbox", 1);
        } else {
            map.put("sandbox", 0);
        }
        // Replacing the values under the same keys keeps the key set of the signed map, with only
        // the sandbox key added.
        map.put("openid", MyCommon.percentEncode(openid));
        map.put("openkey", MyCommon.percentEncode(openkey));
        map.put("pf", MyCommon.percentEncode(pf));
        map.put("pfkey", MyCommon.percentEncode(pfkey));
        map.put("platform", MyCommon.percentEncode(platform));
        map.put("order_id", MyCommon.percentEncode(orderID));
        map.put("user_id", MyCommon.percentEncode(UserInfo.getInstance().getUid()));

        new BnHttpHelper.Builder()
                .setRequestTime(3, true)
                .build()
                .doPost(url, map, new HttpCallBack<Object>() {

                    @Override
                    public void onSuccess(Object responseBody, int code, String message) {
                        // Only code 1 removes the stored order numbered num, and any other code
                        // leaves it in place.
                        if (code == 1) {
                            Log.d("SendNotifyUrl" + " Success");
                            YSDK_Request.getInstance().del(num, orderID);
                        } else {
                            Log.d("SendNotifyUrl" + " Fail :　" + message);
                        }
                        // retry(num) runs after both outcomes, including straight after a
                        // successful del.
                        YSDK_Request.getInstance().retry(num);
                    }

                    @Override
                    public void onError(Object o, int code, String message) {
                        super.onError(o, code, message);
                        // A network error keeps the order and goes straight to retry with the same
                        // num.
                        YSDK_Request.getInstance().retry(num);
                    }
                });

    }

    @Override
    public void onSendBuyResult(final int num, String url, String openid, String openkey, String pf, String pfkey, String platform, final String orderID) {

    }
}
