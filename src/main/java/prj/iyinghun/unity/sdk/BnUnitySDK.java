/*
 * Connects a Unity game to the YH_Platform SDK on Android. Calls coming from Unity (init, login,
 * pay, exit, role and purchase reports) become platform calls on UnityPlayer.currentActivity.
 * Platform results return through the *CallBack methods, which add a "retCode" to the JSON payload
 * and pass it to Unity with UnityPlayer.UnitySendMessage. The one piece of shared state is the
 * callback field: it names the target GameObject and is set by init, and every send is skipped
 * while it is empty. init first runs the runtime-permission step, and only after that initializes
 * the platform with this object inside a CPInitInfo. Role and purchase strings are parsed as JSON
 * into maps with fixed keys before they go to the platform.
 */
package prj.iyinghun.unity.sdk;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import prj.iyinghun.platform.sdk.YH_Platform;
import prj.iyinghun.platform.sdk.common.SdkInfo;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.statistics.CrashReporter;
import prj.iyinghun.unity.sdk.iapi.BnUnityAction;
import prj.iyinghun.unity.sdk.iapi.BnUnityCallBack;
import prj.iyinghun.unity.sdk.iapi.BnUploadAction;

/**
 * Implements the action, callback and upload interfaces in one object, so the same instance that
 * forwards Unity's calls also receives the results and relays them back to Unity.
 */
public class BnUnitySDK implements BnUnityAction, BnUnityCallBack, BnUploadAction {
    /**
     * Lazily created shared instance, handed out only through getInstance.
     */
    private static BnUnitySDK bnUnitySdk = null;
    /**
     * Name of the Unity GameObject that receives UnitySendMessage calls. It stays null until init,
     * and TextUtils.isEmpty treats null as empty, so each callback before init sends nothing.
     */
    private String callback;

    /**
     * The second null check inside the synchronized block keeps two threads that race on the first
     * call from each creating an instance.
     */
    public static BnUnitySDK getInstance() {
        if (bnUnitySdk == null) {
            synchronized (BnUnitySDK.class) {
                if (bnUnitySdk == null) {
                    bnUnitySdk = new BnUnitySDK();
                }
            }
        }

        return bnUnitySdk;
    }

    /**
     * Every log line goes to tag FX_UNITY with a "[BnUnitySdk]" prefix, so filtering logcat by
     * that tag shows the whole call flow.
     */
    final void showLog(String msg) {
        Log.d("FX_UNITY", "[BnUnitySdk] " + msg);
    }

    /**
     * 判断并获取权限
     */
    public void getPermission(Activity activity, final ICallback listener) {
        // The runtime request runs only when targetSdkVersion is 23 or higher. Below that,
        // listener gets the fixed code 66 at once. In both branches listener receives null data.
        if (activity.getApplicationInfo().targetSdkVersion >= 23) {

            // Filled only from the game's permission config. Nothing is added when the config is
            // empty, and an empty list is still passed to the platform.
            List<String> permissionList = new ArrayList<>();

            // 游戏自定义权限
            try {
                // The config must be a JSON array string. The contains check drops repeats, so
                // ["a","b","a"] gives [a, b]. A read or parse failure is caught and printed, and
                // the request goes on with whatever entries were added before the failure.
                String gamePermissionConfig = SdkInfo.getInstance().getGamePermissionConfig(activity);
                showLog("Game Permission : " + gamePermissionConfig);
                if (!TextUtils.isEmpty(gamePermissionConfig)) {
                    JSONArray jsonArray = new JSONArray(gamePermissionConfig);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (!permissionList.contains(jsonArray.get(i).toString())) {
                            permissionList.add(jsonArray.get(i).toString());
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            showLog("onRequestRunPermission Start , PermissionList : " + permissionList);

            // The platform's result code goes to listener unchanged, but its data object is
            // dropped.
            YH_Platform.getInstance().onRequestRunPermission(activity, permissionList, new ICallback() {
                @Override
                public void onFinished(int resultCode, JSONObject data) {
                    listener.onFinished(resultCode, null);
                }
            });
        } else {
            showLog("onRequestRunPermission Start , api < 23");
            listener.onFinished(66, null);
        }
    }

    /**
     * callbackName is stored before the permission step starts, so any result sent to Unity after
     * this point has a target.
     */
    @Override
    public void init(int screenOrientation, boolean isDebug, String packageName,
                     String callbackName) {
        this.callback = callbackName;
        getPermission(UnityPlayer.currentActivity, new ICallback() {
            @Override
            public void onFinished(int resultCode, JSONObject data) {
                // Normalize to portrait or landscape; unspecified is passed on unchanged
                int orientation = screenOrientation;
                // Worked cases: SCREEN_ORIENTATION_REVERSE_LANDSCAPE (8) becomes LANDSCAPE (0).
                // REVERSE_PORTRAIT (9) and SENSOR (4) both fall to PORTRAIT (1). UNSPECIFIED (-1)
                // skips this block.
                if (orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                    if (orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    } else {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    }
                }

                showLog("init Start , ScreenOrientation : " + orientation + " , IsDebug : " + isDebug + " , PackageName : " + packageName + " , CallbackName : " + callbackName);

                // Runs inside the permission callback, so platform init always waits for the
                // permission step and ignores its result code. BnUnitySDK.this passes the outer
                // instance, not the anonymous ICallback.
                YH_Platform.getInstance().init(UnityPlayer.currentActivity, new CPInitInfo(BnUnitySDK.this, orientation, isDebug, packageName));
            }
        });
    }

    @Override
    public void getSDKConfigInfo() {
        showLog("getSDKConfigInfo Start");
        // Answers at once on the calling thread. The three IDs read here are not what gets sent,
        // because the callback reads them from YH_Platform again.
        getSDKConfigInfoCallBack(YH_Platform.getInstance().getGameID(), YH_Platform.getInstance().getChannelID(), YH_Platform.getInstance().getAppID());
    }

    @Override
    public void login() {
        showLog("login Start");
        YH_Platform.getInstance().login(UnityPlayer.currentActivity, new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                /**
                 * 6: 注销回调
                 */
                if (retCode == 6) {
                    // A login result of 6 reaches Unity as logoutCallBack with code 21 and a
                    // message from MyCommon.jsonMsg. Every other code goes to loginCallBack with
                    // the platform's data.
                    logoutCallBack(21, MyCommon.jsonMsg("注销成功"));
                } else {
                    loginCallBack(retCode, data);
                }
            }
        });
    }

    @Override
    public void loginRsp(String rspCpToken) {
        showLog("loginRsp Start , Data : " + rspCpToken);
        // The token string goes to the platform as is, and the result is relayed through
        // loginRspCallBack.
        YH_Platform.getInstance().onLoginRsp(rspCpToken, new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                loginRspCallBack(retCode, data);
            }
        });
    }

    @Override
    public void getUserInfo() {
        showLog("getUserInfo Start");
        // The platform's code and data are relayed unchanged through getUserInfoCallBack.
        YH_Platform.getInstance().getUserInfo(UnityPlayer.currentActivity, new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                getUserInfoCallBack(retCode, data);
            }
        });
    }

    @Override
    public void showRealName() {
        showLog("showRealName Start");
        YH_Platform.getInstance().showRealName(UnityPlayer.currentActivity, new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject retData) {
                showRealNameCallBack(retCode, retData);
            }
        });
    }

    @Override
    public void logout() {
        showLog("logout Start");
        // The platform's logout result goes to logoutCallBack. Login code 6 also reaches that
        // Unity method, through the branch in login.
        YH_Platform.getInstance().logout(UnityPlayer.currentActivity, new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                logoutCallBack(retCode, data);
            }
        });
    }

    @Override
    public void pay(String orderInfo) {
        showLog("pay Start , OrderInfo :  " + orderInfo);
        try {
            // A string that is not a JSON object throws here. The catch only logs it, so Unity
            // gets no payCallBack for that order.
            JSONObject json = new JSONObject(orderInfo);

            HashMap<String, Object> orderMap = new HashMap<>();
            // opt returns null for an absent key, so each of the fifteen keys is always present in
            // the map, some with null values. Keys that are not in this list are dropped from the
            // order.
            orderMap.put("cp_order_id", json.opt("cp_order_id"));
            orderMap.put("role_id", json.opt("role_id"));
            orderMap.put("role_name", json.opt("role_name"));
            orderMap.put("role_level", json.opt("role_level"));
            orderMap.put("vip_level", json.opt("vip_level"));
            orderMap.put("server_id", json.opt("server_id"));
            orderMap.put("server_name", json.opt("server_name"));
            orderMap.put("amount", json.opt("amount"));
            orderMap.put("product_count", json.opt("product_count"));
            orderMap.put("product_name", json.opt("product_name"));
            orderMap.put("product_type", json.opt("product_type"));
            orderMap.put("product_id", json.opt("product_id"));
            orderMap.put("desc", json.opt("desc"));
            orderMap.put("rate", json.opt("rate"));
            orderMap.put("notify_url", json.opt("notify_url"));
            // Any result code from the purchase, success or not, is relayed through payCallBack.
            YH_Platform.getInstance().buy(UnityPlayer.currentActivity, orderMap, new ICallback() {
                @Override
                public void onFinished(int retCode, JSONObject data) {
                    payCallBack(retCode, data);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            showLog("pay Fail , Msg :  " + e.getMessage());
        }
    }

    @Override
    public void isShowGameSpiritButton() {
        showLog("isShowGameSpiritButton Start");
        // The platform's boolean is read synchronously and goes back to Unity as the string "true"
        // or "false".
        isShowGameSpiritButtonCallBack(YH_Platform.getInstance().isShowGameSpiritButton());
    }

    @Override
    public void showGameSpirit() {
        showLog("showGameSpirit Start");
        // No result is sent back to Unity for this call.
        YH_Platform.getInstance().showGameSpirit(UnityPlayer.currentActivity);
    }

    @Override
    public void isShowSvipButton() {
        showLog("isShowGameSpiritButton Start");
        isShowSvipButtonCallBack(YH_Platform.getInstance().isShowSvipButton());
    }

    @Override
    public void showSvipWindow() {
        showLog("showSvipWindow Start");
        // No result is sent back to Unity for this call.
        YH_Platform.getInstance().showSvipWindow(UnityPlayer.currentActivity);
    }

    @Override
    public void exit() {
        showLog("exit Start");
        // The platform decides between ending the game and letting it continue. The branch below
        // turns that decision into either process termination or a message to Unity.
        YH_Platform.getInstance().exit(UnityPlayer.currentActivity, new ICallback() {
            @Override
            public void onFinished(int retCode, JSONObject data) {
                /**
                 * 27: 退出游戏 (需游戏结束进程)
                 */
                if (retCode == 27) {
                    // Only code 27 ends the process. Any other code goes to exitCallBack, so the
                    // game shows its own exit screen (28).
                    try {
                        showLog("exit Success , kill process");
                        // The activity is finished before the process is killed. System.exit(0) is
                        // reached only if the process is still running after killProcess returns.
                        // Any exception is printed, and the game keeps running.
                        UnityPlayer.currentActivity.finish();
                        int myPid = android.os.Process.myPid();
                        if (myPid != 0) {
                            android.os.Process.killProcess(myPid);
                        }
                        System.exit(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    exitCallBack(retCode, data);
                }
            }
        });
    }

    @Override
    public void onUploadCreateRole(String roleInfo) {
        showLog("start onUploadCreateRole , RoleInfo : " + roleInfo);
        try {
            HashMap<String, Object> roleMap = getRoleInfo(roleInfo);
            YH_Platform.getInstance().onUploadCreateRole(UnityPlayer.currentActivity, roleMap);
        } catch (Exception e) {
            e.printStackTrace();
            showLog("onUploadCreateRole Fail , Msg : " + e.getMessage());
        }
    }

    @Override
    public void onLoginRoleInfo(String roleInfo) {
        showLog("start onLoginRoleInfo , RoleInfo : " + roleInfo);
        try {
            HashMap<String, Object> roleMap = getRoleInfo(roleInfo);
            YH_Platform.getInstance().onLoginRoleInfo(UnityPlayer.currentActivity, roleMap);
        } catch (Exception e) {
            e.printStackTrace();
            showLog("onLoginRoleInfo Fail , Msg : " + e.getMessage());
        }
    }

    @Override
    public void onUpdateRoleInfo(String roleInfo) {
        showLog("start onUpdateRoleInfo , RoleInfo : " + roleInfo);
        try {
            HashMap<String, Object> roleMap = getRoleInfo(roleInfo);
            YH_Platform.getInstance().onUpdateRoleInfo(UnityPlayer.currentActivity, roleMap);
        } catch (Exception e) {
            e.printStackTrace();
            showLog("onUpdateRoleInfo Fail , Msg : " + e.getMessage());
        }
    }


    /**
     * Copies exactly ten fixed keys. A missing key is stored as a null value, and extra keys are
     * ignored. It throws when rsp is not a JSON object, and every caller catches that and gives up
     * on its report.
     */
    private HashMap<String, Object> getRoleInfo(String rsp) throws Exception {
        JSONObject json = new JSONObject(rsp);

        HashMap<String, Object> roleMap = new HashMap<>();
        roleMap.put("uid", json.opt("uid"));
        roleMap.put("rid", json.opt("rid"));
        roleMap.put("rn", json.opt("rn"));
        roleMap.put("rl", json.opt("rl"));
        roleMap.put("vl", json.opt("vl"));
        roleMap.put("sid", json.opt("sid"));
        roleMap.put("sn", json.opt("sn"));
        roleMap.put("rcoin", json.opt("rcoin"));
        roleMap.put("party", json.opt("party"));
        roleMap.put("rctime", json.opt("rctime"));

        return roleMap;
    }

    @Override
    public void onReportTaskEvent(String roleInfo, String taskName) {
        showLog("onReportTaskEvent Start , taskName : " + taskName + " , RoleInfo : " + roleInfo);
        try {
            HashMap<String, Object> roleMap = getRoleInfo(roleInfo);
            YH_Platform.getInstance().onReportTaskEvent(UnityPlayer.currentActivity, taskName, roleMap);
        } catch (Exception e) {
            e.printStackTrace();
            showLog("onReportTaskEvent Fail , Msg : " + e.getMessage());
        }
    }

    @Override
    public void onBuyItem(String roleInfoStr, String buyIteminfoStr) {
        showLog("onBuyItem Start , RoleInfo : " + roleInfoStr + " , OrderInfo : " + buyIteminfoStr);
        try {
            HashMap<String, Object> roleMap = getRoleInfo(roleInfoStr);
            HashMap<String, Object> buyMap = getBuyInfo(buyIteminfoStr);
            YH_Platform.getInstance().onBuyItem(UnityPlayer.currentActivity, roleMap, buyMap);
        } catch (Exception e) {
            e.printStackTrace();
            showLog("onBuyItem Fail , Msg : " + e.getMessage());
        }
    }

    /**
     * Works like getRoleInfo, but with nine purchase keys. Absent keys become null entries, and
     * invalid JSON throws to the caller.
     */
    private HashMap<String, Object> getBuyInfo(String rsp) throws Exception {
        JSONObject json = new JSONObject(rsp);

        HashMap<String, Object> buyMap = new HashMap<>();
        buyMap.put("isPay", json.opt("isPay"));
        buyMap.put("isGain", json.opt("isGain"));
        buyMap.put("bind", json.opt("bind"));
        buyMap.put("coin", json.opt("coin"));
        buyMap.put("rcoin", json.opt("rcoin"));
        buyMap.put("icount", json.opt("icount"));
        buyMap.put("idecs", json.opt("idecs"));
        buyMap.put("iname", json.opt("iname"));
        buyMap.put("aname", json.opt("aname"));

        return buyMap;
    }

    @Override
    public void initCallBack(int retCode, JSONObject rspCpData) {
        if (!TextUtils.isEmpty(callback)) {

            try {
                if (rspCpData == null)
                    rspCpData = new JSONObject();
                rspCpData.put("retCode", retCode);
                showLog("initCallBack Start , callback : " + rspCpData.toString());
                UnityPlayer.UnitySendMessage(callback, "initCallBack", rspCpData.toString());
            } catch (Throwable e) {
                e.printStackTrace();
                showLog("initCallBack Fail , Msg : " + e.getMessage());
                CrashReporter.getInstance().reportException("Unity-回调初始化结果给研发失败", e);
            }

        }
    }

    @Override
    public void getSDKConfigInfoCallBack(String gameID, String channelID, String appID) {
        JSONObject json = new JSONObject();

        try {
            json.put("gameID", YH_Platform.getInstance().getGameID());
            json.put("channelID", YH_Platform.getInstance().getChannelID());
            json.put("appID", YH_Platform.getInstance().getAppID());

            if (!TextUtils.isEmpty(callback)) {
                showLog("getSDKConfigInfoCallBack Start , callback : " + json.toString());
                UnityPlayer.UnitySendMessage(callback, "getSDKConfigInfoCallBack", json.toString());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            showLog("getSDKConfigInfoCallBack Fail , Msg : " + e.getMessage());
            CrashReporter.getInstance().reportException("Unity-回调SDK参数给研发失败", e);
        }
    }

    @Override
    public void loginCallBack(int retCode, JSONObject rspCpData) {
        if (!TextUtils.isEmpty(callback)) {

            try {
                if (rspCpData == null)
                    rspCpData = new JSONObject();
                rspCpData.put("retCode", retCode);
                showLog("loginCallBack Start , callback : " + rspCpData.toString());
                UnityPlayer.UnitySendMessage(callback, "loginCallBack", rspCpData.toString());
            } catch (Throwable e) {
                e.printStackTrace();
                showLog("loginCallBack Fail , Msg : " + e.getMessage());
                CrashReporter.getInstance().reportException("Unity-回调登录结果给研发失败", e);
            }

        }
    }

    @Override
    public void loginRspCallBack(int retCode, JSONObject rspCpData) {
        if (!TextUtils.isEmpty(callback)) {

            try {
                if (rspCpData == null)
                    rspCpData = new JSONObject();
                rspCpData.put("retCode", retCode);
                showLog("loginRspCallBack Start , callback : " + rspCpData.toString());
                UnityPlayer.UnitySendMessage(callback, "loginRspCallBack", rspCpData.toString());
            } catch (Throwable e) {
                e.printStackTrace();
                showLog("loginRspCallBack Fail , Msg : " + e.getMessage());
                CrashReporter.getInstance().reportException("Unity-回调二次验证结果给研发失败", e);
            }

        }
    }

    @Override
    public void getUserInfoCallBack(int resultCode, JSONObject data) {
        if (!TextUtils.isEmpty(callback)) {

            try {
                if (data == null)
                    data = new JSONObject();
                data.put("retCode", resultCode);
                showLog("getUserInfoCallBack Start , callback : " + data.toString());
                UnityPlayer.UnitySendMessage(callback, "getUserInfoCallBack", data.toString());
            } catch (Throwable e) {
                e.printStackTrace();
                showLog("getUserInfoCallBack Fail , Msg : " + e.getMessage());
                CrashReporter.getInstance().reportException("Unity-回调用户信息结果给研发失败", e);
            }

        }
    }

    @Override
    public void showRealNameCallBack(int resultCode, JSONObject data) {
        if (!TextUtils.isEmpty(callback)) {

            try {
                if (data == null)
                    data = new JSONObject();
                data.put("retCode", resultCode);
                showLog("showRealNameCallBack Start , callback : " + data.toString());
                UnityPlayer.UnitySendMessage(callback, "showRealNameCallBack", data.toString());
            } catch (Throwable e) {
                e.printStackTrace();
                showLog("showRealNameCallBack Fail , Msg : " + e.getMessage());
                CrashReporter.getInstance().reportException("Unity-回调实名认证结果给研发失败", e);
            }

        }
    }

    @Override
    public void logoutCallBack(int retCode, JSONObject rspCpData) {
        if (!TextUtils.isEmpty(callback)) {

            try {
                if (rspCpData == null)
                    rspCpData = new JSONObject();
                rspCpData.put("retCode", retCode);
                showLog("logoutCallBack Start , callback : " + rspCpData.toString());
                UnityPlayer.UnitySendMessage(callback, "logoutCallBack", rspCpData.toString());
            } catch (Throwable e) {
                e.printStackTrace();
                showLog("logoutCallBack Fail , Msg : " + e.getMessage());
                CrashReporter.getInstance().reportException("Unity-回调注销结果给研发失败", e);
            }

        }
    }

    @Override
    public void payCallBack(int retCode, JSONObject rspCpData) {
        if (!TextUtils.isEmpty(callback)) {

            try {
                if (rspCpData == null)
                    rspCpData = new JSONObject();
                rspCpData.put("retCode", retCode);
                showLog("payCallBack Start , callback : " + rspCpData.toString());
                UnityPlayer.UnitySendMessage(callback, "payCallBack", rspCpData.toString());
            } catch (Throwable e) {
                e.printStackTrace();
                showLog("payCallBack Fail , Msg : " + e.getMessage());
                CrashReporter.getInstance().reportException("Unity-回调支付结果给研发失败", e);
            }

        }
    }

    @Override
    public void isShowGameSpiritButtonCallBack(boolean isShow) {
        if (!TextUtils.isEmpty(callback)) {
            showLog("isShowGameSpiritButtonCallBack Start , " + isShow);
            UnityPlayer.UnitySendMessage(callback, "isShowGameSpiritButtonCallBack", isShow + "");
        }
    }

    @Override
    public void isShowSvipButtonCallBack(boolean isShow) {
        if (!TextUtils.isEmpty(callback)) {
            showLog("isShowSvipButtonCallBack Start , " + isShow);
            UnityPlayer.UnitySendMessage(callback, "isShowSvipButtonCallBack", isShow + "");
        }
    }

    @Override
    public void exitCallBack(int retCode, JSONObject rspCpData) {
        if (!TextUtils.isEmpty(callback)) {

            try {
                if (rspCpData == null)
                    rspCpData = new JSONObject();
                rspCpData.put("retCode", retCode);
                showLog("exitCallBack Start , callback : " + rspCpData.toString());
                UnityPlayer.UnitySendMessage(callback, "exitCallBack", rspCpData.toString());
            } catch (Throwable e) {
                e.printStackTrace();
                showLog("exitCallBack Fail , Msg : " + e.getMessage());
                CrashReporter.getInstance().reportException("Unity-回调退出游戏结果给研发失败", e);
            }

        }
    }

    /**
     * Not part of the implemented interfaces. It sends the platform's game ID as a raw string,
     * with no JSON wrapping and no retCode.
     */
    public void getGameId() {
        showLog("getGameId Start");
        if (!TextUtils.isEmpty(callback))
            UnityPlayer.UnitySendMessage(callback, "getGameId", YH_Platform.getInstance().getGameID());
    }

    /**
     * Sends the channel ID as a raw string, like getGameId.
     */
    public void getChannelId() {
        showLog("getChannelId Start");
        if (!TextUtils.isEmpty(callback))
            UnityPlayer.UnitySendMessage(callback, "getChannelId", YH_Platform.getInstance().getChannelID());
    }

    /**
     * Sends the app ID as a raw string, like getGameId.
     */
    public void getAppId() {
        showLog("getAppId Start");
        if (!TextUtils.isEmpty(callback))
            UnityPlayer.UnitySendMessage(callback, "getAppId", YH_Platform.getInstance().getAppID());
    }
}
