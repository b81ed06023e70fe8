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

/**
 * Version 2 flow: uploads the login token and posts payment notifications.
 */
public class YSDK_Request_2x implements Request {

    private Activity mActivity;

    @Override
    public void init(Activity paramActivity) {
        this.mActivity = paramActivity;
    }

    @Override
    public void onUpToken(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6) {
        String url = YSDK_COMMON_URL.UP_TOKEN;
        // Declared final because the nested callback posts this same map again.
        final Map<String, Object> localHashMap = new HashMap<>();
        localHashMap.put("gameId", ChannelManager.getInstance().getGameID());
        localHashMap.put("channelId", ChannelManager.getInstance().getChannelID());
        localHashMap.put("appId", ChannelManager.getInstance().getAppID());
        localHashMap.put("openId", MyCommon.percentEncode(paramString2));
        localHashMap.put("userId", MyCommon.percentEncode(UserInfo.getInstance().getUid()));
        localHashMap.put("openKey", MyCommon.percentEncode(paramString3));
        localHashMap.put("pf", MyCommon.percentEncode(paramString4));
        localHashMap.put("pfKey", MyCommon.percentEncode(paramString5));
        localHashMap.put("platForm", MyCommon.percentEncode(paramString6));
        OkHttpInfo localOkHttpInfo = new OkHttpInfo();
        OkHttpClientInstance.getInstance().post(url , localHashMap, localOkHttpInfo.setRetryNum(3), new OkHttpInterface.CallBack() {
            // Even when the upload fails, pending orders are still drained from row 0.
            public void onFailure(int paramAnonymousInt, Call paramAnonymousCall, final String paramAnonymousString) {
                Log.d("onUpToken　Request Fail , Msg : " + paramAnonymousString);
                YSDK_Request.getInstance().getOrderInfo(0);
            }

            public void onSuccess(int paramAnonymousInt, Call paramAnonymousCall, Response paramAnonymousResponse, String paramAnonymousString) {
                try {
                    final JSONObject localJSONObject = new JSONObject(paramAnonymousString);
                    int i = localJSONObject.optInt("ret");
                    String str = localJSONObject.optString("msg");
                    if (i == 0) {
                        Log.d("onUpToken Success");
                    } else {
                        Log.d("onUpToken Fail :　ret = 1 ( 失败 )");
                        // A single repost of the same map, with no retry setting. Its result is
                        // ignored.
                        OkHttpClientInstance.getInstance().post(YSDK_COMMON_URL.UP_TOKEN, localHashMap, new OkHttpInterface.CallBack() {
                            public void onFailure(int paramAnonymous2Int, Call paramAnonymous2Call, final String paramAnonymous2String) {
                            }

                            public void onSuccess(int paramAnonymous2Int, Call paramAnonymous2Call, Response paramAnonymous2Response, String paramAnonymous2String) {
                            }
                        });
                    }
                } catch (Exception localException) {
                    localException.printStackTrace();
                    Log.d("onUpToken Fail");
                }
                // Runs after a success, a non-zero ret or a parse error, so the order queue is
                // always started.
                YSDK_Request.getInstance().getOrderInfo(0);
            }
        });
    }

    public void onSendNotifyUrl(final int index, final String notifyUrl, String openId, String openKey, final String pf, final String pfKey, final String platForm, final String orderId) {
        Map<String, Object> localHashMap = new HashMap<>();
        localHashMap.put("gameId", ChannelManager.getInstance().getGameID());
        localHashMap.put("channelId", ChannelManager.getInstance().getChannelID());
        localHashMap.put("appId", ChannelManager.getInstance().getAppID());
        localHashMap.put("openId", openId);
        localHashMap.put("openKey", openKey);
        localHashMap.put("pf", pf);
        localHashMap.put("pfKey", pfKey);
        localHashMap.put("platForm", platForm);
        localHashMap.put("orderId", orderId);
        localHashMap.put("userId", UserInfo.getInstance().getUid());
        // The sign covers the raw, unencoded values and excludes sandbox. Percent-encoding or
        // adding fields before this line would change what is signed.
        localHashMap.put("sign", MyCommon.getSign(localHashMap));
        // Empty means live (0). "1" means sandbox. Any other number means live, and a non-numeric
        // value throws NumberFormatException.
        String str2 = ChannelManager.getInstance().getChannelXml(this.mActivity, "YH_IS_SANDBOX");
        int i = 0;
        if (!TextUtils.isEmpty(str2)) {
            if (Integer.valueOf(str2).intValue() == 1) {
                i = 1;
                Log.d("目前为 : 沙箱环境");
            } else {
                i = 0;
            }
        }
        localHashMap.put("sandbox", Integer.valueOf(i));
        // Overwrites the signed fields with their percent-encoded form for sending.
        localHashMap.put("openId", MyCommon.percentEncode(openId));
        localHashMap.put("openKey", MyCommon.percentEncode(openKey));
        localHashMap.put("pf", MyCommon.percentEncode(pf));
        localHashMap.put("pfKey", MyCommon.percentEncode(pfKey));
        localHashMap.put("platForm",MyCommon.percentEncode(platForm));
        localHashMap.put("orderId", MyCommon.percentEncode(orderId));
        localHashMap.put("userId", MyCommon.percentEncode(UserInfo.getInstance().getUid()));
        OkHttpInfo localOkHttpInfo = new OkHttpInfo();
        OkHttpClientInstance.getInstance().post(notifyUrl, localHashMap, localOkHttpInfo.setRetryNum(3), new OkHttpInterface.CallBack() {
            public void onFailure(int paramAnonymousInt, Call paramAnonymousCall, final String paramAnonymousString) {
                Log.d("SendNotifyUrl　Request Fail , Msg : " + paramAnonymousString);
                // On network failure the queue moves on to the next row. The row stays stored, and
                // upOrderInfo retries it later.
                YSDK_Request.getInstance().retry(index);
            }

            public void onSuccess(int paramAnonymousInt, Call paramAnonymousCall, Response paramAnonymousResponse, String paramAnonymousString) {
                try {
                    JSONObject localJSONObject = new JSONObject(paramAnonymousString);
                    // A missing ret counts as failure, so the row is kept.
                    int i = localJSONObject.optInt("ret", 1);
                    String str = localJSONObject.optString("msg", "");
                    if (i == 0) {
                        Log.d("SendNotifyUrl Success");
                        YSDK_Request.getInstance().del(index, orderId);
                    } else {
                        Log.d("SendNotifyUrl Fail :　" + str);
                    }
                } catch (Exception localException) {
                    localException.printStackTrace();
                    Log.d("SendNotifyUrl Fail");
                }
                // Called on success and on failure alike to move to the next row. For a fresh
                // purchase (index -1) this stops.
                YSDK_Request.getInstance().retry(index);
            }
        });
    }

    public void onSendBuyResult(int index, String notifyUrl, String openId, String openKey, String pf, String pfKey, String platForm, String orderId) {

    }
}
