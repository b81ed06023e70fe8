/*
 * A single shared instance passes each game call to one store channel object and to the platform's
 * statistics uploader, ad logger, heartbeat kick timer and periodic play-time timer. Login takes
 * two steps: login gets the channel's user and keeps its uid as cUid, then onLoginRsp reads the
 * game server's token, sets the platform uid and starts statistics and timers. getUserInfo, buy
 * and the web pages then read that uid from UserInfo. Logout, or a code 6 reaching the login
 * wrapper, stops the kick and period timers, and onResume and onPause start and stop period
 * uploading around the channel's own lifecycle calls.
 */
package prj.iyinghun.platform.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.advert.GdtLogSDK;
import prj.iyinghun.platform.sdk.buy.BuyManager;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.TimeUtil;
import prj.iyinghun.platform.sdk.data.LastActiveTimeStore;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.iapi.OkHttpInterface;
import prj.iyinghun.platform.sdk.manager.COMMON_URL;
import prj.iyinghun.platform.sdk.manager.ChannelAPI;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.manager.YH_Common;
import prj.iyinghun.platform.sdk.network.OkHttpClientInstance;
import prj.iyinghun.platform.sdk.statistics.CrashReporter;
import prj.iyinghun.platform.sdk.statistics.DataUploader;
import prj.iyinghun.platform.sdk.statistics.KickManager;
import prj.iyinghun.platform.sdk.statistics.PeriodUploader;
import prj.iyinghun.platform.sdk.ui.webview.WebViewActivity;
import prj.iyinghun.platform.sdk.ysdk.YSDK_YingHunSDK;
import prj.iyinghun.unity.sdk.CPInitInfo;

/**
 * The platform SDK's facade. Each game call goes to the store channel, and to the statistics, ads
 * and timers of the platform.
 */
public class YH_Platform {
    /**
     * The channel field is created with this instance, so the whole process has one channel.
     */
    private static final YH_Platform instance = new YH_Platform();
    /**
     * Only answers carrying this code are taken in onRequestPermissionsResult; answers to the
     * game's own requests are left alone.
     */
    private static final int PERMISSION_REQUEST_CODE = 6601;
    private final ChannelAPI channel = new YSDK_YingHunSDK();
    /**
     * Only one pending callback is kept: a second request made before the first answer replaces
     * it, and the first caller is never called back.
     */
    private ICallback permissionCallback;

    public static YH_Platform getInstance() {
        return instance;
    }

    /**
     * Asks the listed permissions that are not granted yet. The callback gets 66 once the player
     * has answered, or at once when nothing needs asking.
     */
    public void onRequestRunPermission(Activity activity, List<String> permissions, ICallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Below Android M, permissions are granted at install and checkSelfPermission does not
            // exist, so no permission counts as missing and the callback fires at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // An empty input list also lands here and gets 66 on the calling thread.
        if (missing.isEmpty()) {
            callback.onFinished(66, null);
            return;
        }
        // Stored before the request, since the answer arrives later, through the game forwarding
        // its activity's result to onRequestPermissionsResult.
        permissionCallback = callback;
        activity.requestPermissions(missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE && permissionCallback != null) {
            ICallback callback = permissionCallback;
            // Cleared before the call, so a repeated result for the same code does not call the
            // game twice.
            permissionCallback = null;
            // The game gets 66 whatever grantResults hold; denied permissions are not reported.
            callback.onFinished(66, null);
        }
    }

    /**
     * Starts the platform's parts, sends START and any online-time report left from the last run,
     * then inits the channel, whose answer goes to the game's initCallBack.
     */
    public void init(Activity activity, final CPInitInfo info) {
        YH_Common.getInstance().set(activity);
        CrashReporter.getInstance().init(activity);
        GdtLogSDK.getInstance().init(activity);
        KickManager.getInstance().init(activity);
        // START is sent before the channel init, without waiting for its answer.
        DataUploader.getInstance().upload("START", null, null);
        DataUploader.getInstance().restoreOnlineTime(activity);
        // The game's package name goes to the channel's extra parameter; the orientation and debug
        // flag pass through unchanged.
        channel.init(activity, info.screenOrientation, info.isDebug, info.packageName, new ICallback() {
            @Override
            public void onFinished(int code, JSONObject data) {
                // Code and data reach the game unchanged.
                info.unityCallBack.initCallBack(code, data);
            }
        });
    }

    public String getGameID() {
        return ChannelManager.getInstance().getGameID();
    }

    public String getChannelID() {
        return ChannelManager.getInstance().getChannelID();
    }

    public String getAppID() {
        return ChannelManager.getInstance().getAppID();
    }

    /**
     * The callback also gets 6 when the user is logged out by the platform (heartbeat) or the
     * channel (anti-addiction); the platform's timers stop then.
     */
    public void login(Activity activity, final ICallback callback) {
        // The wrapper updates UserInfo and the timers before the game sees the result.
        ICallback loginCallback = new ICallback() {
            @Override
            public void onFinished(int code, JSONObject data) {
                if (code == 0) {
                    // The store's SDK logs in only users whose real name it verified.
                    UserInfo.getInstance().getChannelRealNameInfo().setRealName(true);
                    // With code 0 the channel must pass data; its uid becomes cUid, while the
                    // platform uid stays empty until onLoginRsp.
                    UserInfo.getInstance().setcUid(data.optString("uid"));
                } else if (code == 6) {
                    // Only the timers stop; UserInfo keeps its ids here.
                    stopSession();
                }
                callback.onFinished(code, data);
            }
        };
        // The same wrapper is registered with YH_Common, so results sent through that listener,
        // such as the code 6 of the method comment, pass the same branches.
        YH_Common.setCallBackListener(loginCallback);
        channel.login(activity, loginCallback);
    }

    /**
     * The token is the game server's JSON answer; its uid becomes the platform user.
     */
    public void onLoginRsp(String rspCpToken, ICallback callback) {
        String uid = "";
        try {
            // For example {"uid":"123"} gives 123; text that is not JSON is only logged and leaves
            // uid empty.
            uid = new JSONObject(rspCpToken).optString("uid");
        } catch (Exception e) {
            Log.d("onLoginRsp Fail , token is not JSON : " + rspCpToken);
        }
        // Also empty when the JSON has no uid, so both cases report 1 and start nothing.
        if (TextUtils.isEmpty(uid)) {
            callback.onFinished(1, MyCommon.jsonMsg("登录验证失败, 无效的用户信息"));
            return;
        }
        UserInfo.getInstance().setUid(uid);
        // Success reaches the game before the channel is told; the same callback goes to
        // channel.onLoginRsp, which may answer it again.
        callback.onFinished(0, userJson("登录验证成功"));
        channel.onLoginRsp(uid, callback);
        DataUploader.getInstance().upload("ENTER", null, null);
        // The online-time start is marked right after ENTER, before the period and kick timers
        // run.
        DataUploader.getInstance().markOnlineStart();
        PeriodUploader.getInstance().initPeriod();
        KickManager.getInstance().startKickTimer();
        GdtLogSDK.getInstance().setUid(uid);
        GdtLogSDK.getInstance().login();
        GdtLogSDK.getInstance().signUp(false);
    }

    public void getUserInfo(Activity activity, ICallback callback) {
        // Being logged in means onLoginRsp succeeded; a user logged in only at the channel still
        // gets 1.
        if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
            callback.onFinished(1, MyCommon.jsonMsg("用户未登录"));
            return;
        }
        callback.onFinished(0, userJson("获取用户信息成功"));
    }

    /**
     * sid is whatever session id UserInfo holds, "" after Logout.
     */
    private static JSONObject userJson(String msg) {
        JSONObject data = MyCommon.jsonMsg(msg);
        try {
            data.put("uid", UserInfo.getInstance().getUid());
            data.put("cuid", UserInfo.getInstance().getcUid());
            data.put("sid", UserInfo.getInstance().getSessionID());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public void showRealName(Activity activity, ICallback callback) {
        channel.showRealName(activity, callback);
    }

    public void logout(Activity activity, final ICallback callback) {
        channel.logout(activity, new ICallback() {
            @Override
            public void onFinished(int code, JSONObject data) {
                // The timers stop whatever code the channel reports; UserInfo is not cleared here.
                stopSession();
                callback.onFinished(code, data);
            }
        });
    }

    private void stopSession() {
        KickManager.getInstance().stopKickTimer();
        PeriodUploader.getInstance().stopTimer();
    }

    /**
     * The platform's cashier for an FX game; otherwise a platform order, then the channel's
     * recharge. Each result also goes to the ad SDK.
     */
    public void buy(final Activity activity, final HashMap<String, Object> order, final ICallback callback) {
        // The amount is read through its text and truncated: "6.9" gives 6, "600" gives 600; text
        // that is not a number throws here, before any callback.
        final int amount = Double.valueOf(String.valueOf(order.get("amount"))).intValue();
        final ICallback payCallback = new ICallback() {
            @Override
            public void onFinished(int code, JSONObject data) {
                // The ad SDK counts only code 32 as a purchase; 33 and 36 from this method count
                // as failures.
                GdtLogSDK.getInstance().buy(code == 32, amount);
                callback.onFinished(code, data);
            }
        };
        // An FX game skips the platform order request; BuyManager gets the same order map and the
        // wrapped callback.
        if (ChannelManager.getInstance().isFxGame()) {
            BuyManager.getInstance().startPay(activity, order, payCallback);
            return;
        }
        ChannelManager manager = ChannelManager.getInstance();
        // The game's snake_case keys are renamed to the server's names; a key missing from the
        // order is sent as null.
        HashMap<String, Object> params = new HashMap<>();
        params.put("gameId", manager.getGameID());
        params.put("channelId", manager.getChannelID());
        params.put("appId", manager.getAppID());
        params.put("userId", UserInfo.getInstance().getUid());
        params.put("roleUid", order.get("role_id"));
        params.put("roleName", order.get("role_name"));
        params.put("serverId", order.get("server_id"));
        params.put("productId", order.get("product_id"));
        params.put("productName", order.get("product_name"));
        params.put("productCount", order.get("product_count"));
        params.put("amount", order.get("amount"));
        params.put("notifyUrl", order.get("notify_url"));
        params.put("cpOrderId", order.get("cp_order_id"));
        // The sign covers every parameter put so far, so it must come last; a parameter added
        // after it would be left out of the sign.
        params.put("sign", MyCommon.getSign(params));
        OkHttpClientInstance.getInstance().post(COMMON_URL.URL.YH_GET_ORDER_URL, params, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response response, String body) {
                JSONObject content = null;
                try {
                    JSONObject result = new JSONObject(body);
                    // A missing ret counts as 1, so content is kept only when ret is 0.
                    content = result.optInt("ret", 1) == 0 ? result.optJSONObject("content") : null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Bad JSON, a nonzero ret or a missing content object all report 33, with 39
                // inside the data.
                if (content == null) {
                    payCallback.onFinished(33, MyCommon.jsonData("创建订单失败", "", 39, "YH_Platform,buy()"));
                    return;
                }
                String orderId = content.optString("bnOrderId");
                // The caller's own order map gains yh_order_id and yh_notify_url, and this same
                // map goes to channel.buy.
                order.put("yh_order_id", orderId);
                order.put("yh_notify_url", content.optString("url"));
                // Order fields missing from the map are sent as the text "null"; the amount is the
                // truncated whole number.
                DataUploader.getInstance().uploadXiaoDan(orderId, String.valueOf(order.get("product_type")), String.valueOf(amount), String.valueOf(order.get("cp_order_id")));
                channel.buy(activity, order, payCallback);
            }

            @Override
            public void onFailure(int code, Call call, String error) {
                // Any failure, a non-2xx reply or none at all, reports 36.
                payCallback.onFinished(36, MyCommon.jsonData("下单请求失败", "", 36, "YH_Platform,buy()"));
            }
        });
    }

    public boolean isShowGameSpiritButton() {
        // Only the exact text "true" turns the button on; a missing key or "TRUE" gives false.
        return "true".equals(ChannelManager.getInstance().getChannelXml(YH_Application.context, "IS_SHOW_GAME_SPIRIT"));
    }

    public void showGameSpirit(Activity activity) {
        showPage(activity, COMMON_URL.URL.GAME_SPIRIT_URL);
    }

    public boolean isShowSvipButton() {
        return "true".equals(ChannelManager.getInstance().getChannelXml(YH_Application.context, "IS_SHOW_SVIP"));
    }

    public void showSvipWindow(Activity activity) {
        showPage(activity, COMMON_URL.URL.SVIP_URL);
    }

    private void showPage(Activity activity, String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        // The query is joined without encoding, e.g. url?app_id=100&uid=123; before onLoginRsp the
        // uid is empty.
        intent.putExtra("PARAM_URL", url + "?app_id=" + getAppID() + "&uid=" + UserInfo.getInstance().getUid());
        activity.startActivity(intent);
    }

    public void exit(Activity activity, ICallback callback) {
        channel.exit(activity, callback);
    }

    public void onUploadCreateRole(Activity activity, HashMap<String, Object> role) {
        channel.onUploadCreateRole(activity, role);
        // The channel is told first, then the ROLE event and the ad SDK.
        DataUploader.getInstance().upload("ROLE", role, null);
        GdtLogSDK.getInstance().createRole(role);
    }

    public void onLoginRoleInfo(Activity activity, HashMap<String, Object> role) {
        channel.onLoginRoleInfo(activity, role);
        DataUploader.getInstance().upload("GAME", role, null);
    }

    public void onUpdateRoleInfo(Activity activity, HashMap<String, Object> role) {
        channel.onUpdateRoleInfo(activity, role);
        DataUploader.getInstance().upload("ROLEUPDATE", role, null);
        GdtLogSDK.getInstance().roleUpdate(role);
    }

    public void onReportTaskEvent(Activity activity, String taskName, HashMap<String, Object> role) {
        // Task events go to statistics only, not to the channel.
        DataUploader.getInstance().uploadTask(taskName, role);
    }

    public void onBuyItem(Activity activity, HashMap<String, Object> role, HashMap<String, Object> buyItem) {
        DataUploader.getInstance().upload("CONSUME", role, buyItem);
    }

    public void onCreate(Activity activity) {
        channel.onCreate(activity);
    }

    public void onStart(Activity activity) {
        channel.onStart(activity);
    }

    /**
     * The ad SDK's START_APP rules read the last active time before it is renewed.
     */
    public void onResume(Activity activity) {
        channel.onResume(activity);
        GdtLogSDK.getInstance().onResume(activity);
        // Runs after the ad SDK's onResume; moved above it, the ad SDK would read the current time
        // instead of the last one.
        LastActiveTimeStore.getInstance().putValue("lastActiveTime", TimeUtil.unixTime());
        // Period uploading restarts on each resume and stops in onPause.
        PeriodUploader.getInstance().startPeriod();
    }

    public void onPause(Activity activity) {
        channel.onPause(activity);
        // Online time is reported on each pause, and the period timer stops so time in the
        // background is not counted.
        DataUploader.getInstance().uploadOnlineTime();
        PeriodUploader.getInstance().stopTimer();
    }

    public void onStop(Activity activity) {
        // The remaining lifecycle and result calls only forward to the channel, with no platform
        // work.
        channel.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        channel.onDestroy(activity);
    }

    public void onRestart(Activity activity) {
        channel.onRestart(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        channel.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        channel.onNewIntent(activity, intent);
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        channel.onWindowFocusChanged(activity, hasFocus);
    }
}
