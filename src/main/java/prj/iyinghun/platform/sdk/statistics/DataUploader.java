/*
 * Builds protobuf analytics messages from channel, device, user and role data and sends each one
 * by HTTP GET, with the Base64 form of the message as the query string. `upload`, `uploadTask`,
 * `uploadXiaoDan` and `uploadPeriod` each pick a builder. The builders share `buildAppInfo` and
 * `buildDeviceInfo`, or `buildDeviceSummary` for the `SdkProto` messages sent under `bnBaseUrl`.
 * Online time uses shared state: `markOnlineStart` sets `lifeId` once and `startTime` on every
 * call, and `uploadOnlineTime` reports the elapsed time. Each new report is stored in
 * SharedPreferences until the server accepts it, and `restoreOnlineTime` resends a stored one.
 * `buildRoleData` also saves the role map on `ChannelManager`, where `uploadOnlineTime` reads back
 * the server, role and level.
 */
package prj.iyinghun.platform.sdk.statistics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.AppInfo;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.MiitUtils;
import prj.iyinghun.platform.sdk.common.ScreenUtils;
import prj.iyinghun.platform.sdk.common.TimeUtil;
import prj.iyinghun.platform.sdk.iapi.OkHttpInterface;
import prj.iyinghun.platform.sdk.manager.COMMON_URL;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.YH_Common;
import prj.iyinghun.platform.sdk.network.IntenetUtil;
import prj.iyinghun.platform.sdk.network.OkHttpClientInstance;
import prj.iyinghun.platform.sdk.network.OkHttpInfo;

public final class DataUploader {
    /**
     * Eager singleton, so every caller of `getInstance` shares `lifeId` and `startTime`.
     */
    private static final DataUploader instance = new DataUploader();

    /**
     * `baseUrl` holds the statistics endpoints and the duration endpoint; `bnBaseUrl` holds only
     * the xiadan and period endpoints.
     */
    private String baseUrl = COMMON_URL.URL.P_UPDATE_DATA;
    private String bnBaseUrl = COMMON_URL.URL.P_BN_UPDATE_DATA;
    /**
     * -1 until the first `markOnlineStart`. It is assigned only while negative, so it then stays
     * fixed for the life of the process and tags every period and duration report.
     */
    private long lifeId = -1;
    /**
     * Reset by every `markOnlineStart`, including after each fresh duration report, so each report
     * covers only the time since the previous one.
     */
    private long startTime = -1;

    public static DataUploader getInstance() {
        return instance;
    }

    /**
     * `type` is matched case-sensitively and unknown types send nothing. A null `type` throws
     * NullPointerException at the String switch. ROLE, GAME and ROLEUPDATE read `roleInfo` through
     * `buildRoleData`; CONSUME reads both maps.
     */
    public final void upload(String type, HashMap<String, Object> roleInfo, HashMap<String, Object> orderInfo) {
        Log.d("uploadData Start , Type : [ " + type + " ]");

        if (roleInfo != null) {
            Log.d("uploadData UserInfo : " + roleInfo.toString());
        }
        if (orderInfo != null) {
            Log.d("uploadData OrderInfo : " + orderInfo.toString());
        }

        switch (type) {
            case "START":
                // START and ENTER ignore both maps and carry only channel, app and device data
                // (ENTER adds the uid).
                sendProtobuf(baseUrl + "/start", buildStart().toByteArray());
                break;
            case "ENTER":
                sendProtobuf(baseUrl + "/enter", buildEnter().toByteArray());
                break;
            case "ROLE":
                sendProtobuf(baseUrl + "/role", buildRole(roleInfo).toByteArray());
                break;
            case "GAME":
                sendProtobuf(baseUrl + "/game", buildGame(roleInfo).toByteArray());
                break;
            case "ROLEUPDATE":
                sendProtobuf(baseUrl + "/roleup", buildRoleUpdate(roleInfo).toByteArray());
                break;
            case "CONSUME":
                // Consumption events go to the `/gold` path, not a path named after the type.
                sendProtobuf(baseUrl + "/gold", buildConsume(roleInfo, orderInfo).toByteArray());
                break;
            default:
                break;
        }
    }

    public final void uploadXiaoDan(String orderId, String orderType, String amount, String paymentOrderId) {
        Log.d("uploadData Start , Type : [ xiaodan ]");

        // `intValue` truncates toward zero, so "6.99" becomes 6. An amount that is not numeric
        // throws NumberFormatException before any request is made.
        int money = Double.valueOf(amount).intValue();
        Log.d("uploadData amount : " + money);

        sendProtobuf(bnBaseUrl + "/xiadan", buildXiaoDan(orderId, orderType, money, paymentOrderId).toByteArray());
    }

    public final void uploadPeriod(int onlineTime, String serverId, String roleId) {
        Log.d("uploadData Start , Type : [ Period ]");
        Log.d("uploadData lifeid : " + lifeId + " , period : " + onlineTime);
        // lifeId is -1 until markOnlineStart has run. serverId is sent as the Period name and
        // roleId as extra.
        sendProtobuf(bnBaseUrl + "/period", buildPeriod(String.valueOf(lifeId), onlineTime, serverId, roleId).toByteArray());
    }

    public final void uploadTask(String eventInfo, HashMap<String, Object> roleInfo) {
        Log.d("uploadData taskName : " + eventInfo);

        if (roleInfo != null) {
            Log.d("uploadData UserInfo : " + roleInfo.toString());
        }

        sendProtobuf(baseUrl + "/task", buildTask(eventInfo, roleInfo).toByteArray());
    }

    /**
     * Fire-and-forget: the result is only logged, and nothing is cached or resent on failure. This
     * request passes 15 to `setTime` and 2 to `setRetryNum`; the duration upload does not set
     * these values.
     */
    private void sendProtobuf(String url, byte[] data) {
        // The whole message, Base64-encoded without line breaks, is the query string itself, with
        // no parameter name.
        String requestUrl = url + "?" + new String(Base64.encode(data, Base64.NO_WRAP));

        OkHttpInfo info = new OkHttpInfo();
        info.setTime(15);
        info.setRetryNum(2);

        OkHttpClientInstance.getInstance().get(requestUrl, null, info, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int requestCode, Call call, Response response, String request) {
                Log.d("HttpProtobuf Success");
            }

            @Override
            public void onFailure(int requestCode, Call call, String request) {
                Log.d("HttpProtobuf Fail , msg : " + request);
            }
        });
    }

    /**
     * Reading the app info map is wrapped in try/catch, so a failure there still sends Start
     * without that map. An empty or null map is skipped.
     */
    private StatisticsProto.Start buildStart() {
        StatisticsProto.Start.Builder builder = StatisticsProto.Start.newBuilder()
                .setGameId(ChannelManager.getInstance().getGameID()).setChannelId(ChannelManager.getInstance().getChannelID()).setAppId(ChannelManager.getInstance().getAppID())
                .setGameChannel(buildAppInfo()).setDeviceInfo(buildDeviceInfo());

        try {
            HashMap<String, String> appInfoData = AppInfo.getAppInfo();
            if (appInfoData != null && appInfoData.size() > 0) {
                builder.putAllAppInfo(appInfoData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.build();
    }

    private StatisticsProto.Enter buildEnter() {
        return StatisticsProto.Enter.newBuilder()
                .setGameId(ChannelManager.getInstance().getGameID()).setChannelId(ChannelManager.getInstance().getChannelID()).setAppId(ChannelManager.getInstance().getAppID())
                .setUid(UserInfo.getInstance().getUid()).setGameChannel(buildAppInfo()).setDeviceInfo(buildDeviceInfo()).build();
    }

    /**
     * `buildRole`, `buildGame` and `buildRoleUpdate` set the same fields and differ only in
     * message type. Each one passes through `buildRoleData`, which also records the role on
     * `ChannelManager`.
     */
    private StatisticsProto.Role buildRole(HashMap<String, Object> roleInfo) {
        return StatisticsProto.Role.newBuilder()
                .setGameId(ChannelManager.getInstance().getGameID()).setChannelId(ChannelManager.getInstance().getChannelID()).setAppId(ChannelManager.getInstance().getAppID())
                .setGameChannel(buildAppInfo()).setDeviceInfo(buildDeviceInfo()).setRoleData(buildRoleData(roleInfo)).build();
    }

    private StatisticsProto.Game buildGame(HashMap<String, Object> roleInfo) {
        return StatisticsProto.Game.newBuilder()
                .setGameId(ChannelManager.getInstance().getGameID()).setChannelId(ChannelManager.getInstance().getChannelID()).setAppId(ChannelManager.getInstance().getAppID())
                .setGameChannel(buildAppInfo()).setDeviceInfo(buildDeviceInfo()).setRoleData(buildRoleData(roleInfo)).build();
    }

    private StatisticsProto.RoleUpdate buildRoleUpdate(HashMap<String, Object> roleInfo) {
        return StatisticsProto.RoleUpdate.newBuilder()
                .setGameId(ChannelManager.getInstance().getGameID()).setChannelId(ChannelManager.getInstance().getChannelID()).setAppId(ChannelManager.getInstance().getAppID())
                .setGameChannel(buildAppInfo()).setDeviceInfo(buildDeviceInfo()).setRoleData(buildRoleData(roleInfo)).build();
    }

    /**
     * `periodTime` becomes the report time and `onlineTime` the elapsed span; `lifeId` arrives
     * already converted to a string.
     */
    private StatisticsProto.DurationInfo buildDuration(String sid, String rid, int rlv, int onlineTime, int periodTime, String lifeId) {
        return StatisticsProto.DurationInfo.newBuilder()
                .setGameId(ChannelManager.getInstance().getGameID()).setChannelId(ChannelManager.getInstance().getChannelID()).setAppId(ChannelManager.getInstance().getAppID())
                .setUid(UserInfo.getInstance().getUid()).setServerId(sid).setRoleId(rid).setRoleLevel(rlv).setLifeId(lifeId).setOnlineTime(onlineTime).setReportTime(periodTime)
                .setGameChannel(buildAppInfo()).setDeviceInfo(buildDeviceInfo()).build();
    }

    /**
     * Keys are read in the order sid, rid, rl, and the first failure stops the rest. For example,
     * with sid present and rid missing, sid is kept, rid stays "" and level stays 0. A null map
     * leaves all three at their defaults, and the task is still sent.
     */
    private StatisticsProto.TaskInfo buildTask(String taskName, HashMap<String, Object> userInfo) {
        int level = 0;
        String sid = "";
        String rid = "";
        try {
            sid = userInfo.get("sid").toString();
            rid = userInfo.get("rid").toString();
            level = Integer.parseInt(userInfo.get("rl").toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return StatisticsProto.TaskInfo.newBuilder()
                .setGameId(ChannelManager.getInstance().getGameID()).setChannelId(ChannelManager.getInstance().getChannelID()).setAppId(ChannelManager.getInstance().getAppID())
                .setUid(UserInfo.getInstance().getUid()).setServerId(sid).setRoleId(rid).setRoleLevel(level).setTaskName(taskName)
                .setGameChannel(buildAppInfo()).setDeviceInfo(buildDeviceInfo()).build();
    }

    /**
     * Defaults apply to any field not reached: isPay starts true, the item count 1, the others
     * false, 0 or "". Parsing runs in code order and stops at the first exception. For example, an
     * "rl" of "abc" keeps sid, rid, names, isGain and isPay but leaves level, coin, count and bind
     * at their defaults. `Boolean.parseBoolean` gives true only for "true" in any case.
     */
    private StatisticsProto.Consume buildConsume(HashMap<String, Object> userInfo, HashMap<String, Object> orderInfo) {
        int rlv = 0;
        int amount = 0;
        String sid = "";
        String rid = "";
        String aName = "";
        String iName = "";
        boolean isGain = false;
        boolean isPay = true;
        int iCount = 1;
        boolean isBind = false;

        try {
            sid = userInfo.get("sid").toString();
            rid = userInfo.get("rid").toString();
            aName = orderInfo.get("aname").toString();
            iName = orderInfo.get("iname").toString();
            if (orderInfo.containsKey("isGain")) {
                isGain = Boolean.parseBoolean(orderInfo.get("isGain").toString());
            }
            if (orderInfo.containsKey("isPay")) {
                isPay = Boolean.parseBoolean(orderInfo.get("isPay").toString());
            }
            rlv = Integer.parseInt(userInfo.get("rl").toString());
            amount = Integer.parseInt(orderInfo.get("coin").toString());
            // An empty "icount" string keeps the count at 1.
            if (!TextUtils.isEmpty(orderInfo.get("icount").toString())) {
                iCount = Integer.parseInt(orderInfo.get("icount").toString());
            }
            if (orderInfo.containsKey("bind")) {
                isBind = Boolean.parseBoolean(orderInfo.get("bind").toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return StatisticsProto.Consume.newBuilder()
                .setGameId(ChannelManager.getInstance().getGameID()).setChannelId(ChannelManager.getInstance().getChannelID()).setAppId(ChannelManager.getInstance().getAppID())
                .setUid(UserInfo.getInstance().getUid()).setServerId(sid).setRoleId(rid).setRoleLevel(rlv).setIsGain(isGain).setCoin(amount).setIsPay(isPay).setAName(aName).setIName(iName).setItemCount(iCount)
                .setGameChannel(buildAppInfo()).setDeviceInfo(buildDeviceInfo()).setBind(isBind).build();
    }

    /**
     * Uses `getUid`, while `buildPeriod` uses `getBnUid`. The app id comes from the fallback chain
     * in `getUploadAppId`.
     */
    private SdkProto.XiaoDan buildXiaoDan(String orderId, String orderType, int amount, String paymentOrderId) {
        String uid = UserInfo.getInstance().getUid();
        Log.d("getXiaoDanInfo uid : " + uid);
        return SdkProto.XiaoDan.newBuilder()
                .setDeviceSummary(buildDeviceSummary()).setAppId(getUploadAppId()).setPlatform("android").setUid(uid).setOrderId(orderId).setOrderType(orderType).setAmount(amount).setPaymentOrderId(paymentOrderId).build();
    }

    /**
     * `reportType` is always 1 here. The `name` and `extra` arguments carry whatever the caller
     * passes, and `uploadPeriod` passes serverId and roleId.
     */
    private SdkProto.Period buildPeriod(String id, int time, String name, String extra) {
        String uid = UserInfo.getInstance().getBnUid();
        Log.d("getPeriod , uid : " + uid);
        return SdkProto.Period.newBuilder()
                .setDeviceSummary(buildDeviceSummary()).setAppId(getUploadAppId()).setPlatform("android").setUid(uid).setExtra(extra).setName(name).setLifeId(id).setPeriod(time).setReportType(1).build();
    }

    /**
     * For an fx game it tries the Bn app id, then the Bn app key, then the plain app id, taking
     * the first that is not empty; other games use the plain app id directly.
     */
    private static String getUploadAppId() {
        String appId;
        if (ChannelManager.getInstance().isFxGame()) {
            appId = ChannelManager.getInstance().getBnAppID();
            if (TextUtils.isEmpty(appId)) {
                appId = ChannelManager.getInstance().getBnAppKey();
                if (TextUtils.isEmpty(appId)) {
                    appId = ChannelManager.getInstance().getAppID();
                }
            }
        } else {
            appId = ChannelManager.getInstance().getAppID();
        }
        Log.d("uploadData getBnAppID : " + appId);
        return appId;
    }

    private StatisticsProto.GameChannel buildAppInfo() {
        String appId;
        String channelId;
        // Unlike `getUploadAppId`, this has no final fall back to `getAppID`, so an fx game with
        // neither Bn value sends an empty or null app id.
        if (ChannelManager.getInstance().isFxGame()) {
            appId = ChannelManager.getInstance().getBnAppID();
            if (TextUtils.isEmpty(appId)) {
                appId = ChannelManager.getInstance().getBnAppKey();
            }
        } else {
            appId = ChannelManager.getInstance().getAppID();
        }

        channelId = ChannelManager.getInstance().getJHChannel();

        return StatisticsProto.GameChannel.newBuilder()
                .setAppId(appId)
                .setChannel(channelId)
                .build();
    }

    /**
     * Platform is sent as the number 1. The current activity from `YH_Common` is used only for the
     * network type and the screen value.
     */
    private StatisticsProto.DeviceInfo buildDeviceInfo() {
        Activity activity = YH_Common.getInstance().get();
        String network = IntenetUtil.getNetworkType(activity);
        return StatisticsProto.DeviceInfo.newBuilder()
                .setPlatform(1)
                .setDeviceId(ChannelManager.getInstance().getDeviceId())
                .setDeviceName(ChannelManager.getInstance().getDeviceName())
                .setScreen(ScreenUtils.getScreen(activity))
                .setAndroidVersion(ChannelManager.getInstance().getAndroidVersion())
                .setNetworkType(network)
                .setSdkVersion(ChannelManager.getInstance().getMySDKVersion())
                .setImei(ChannelManager.getInstance().getIMEI())
                .setAdid(ChannelManager.getInstance().getADID())
                .setAndroidId(ChannelManager.getInstance().getAndroidID())
                .setGameVersion(ChannelManager.getInstance().getGameVersion())
                .setPackageName(ChannelManager.getInstance().getApkPackageName())
                .setOaid(MiitUtils.getInstance().getOaid())
                .build();
    }

    /**
     * A smaller device record for the `SdkProto` messages. It adds the channel but has no
     * platform, package name or OAID.
     */
    private SdkProto.DeviceSummary buildDeviceSummary() {
        Activity activity = YH_Common.getInstance().get();
        String network = IntenetUtil.getNetworkType(activity);
        return SdkProto.DeviceSummary.newBuilder()
                .setAdid(ChannelManager.getInstance().getADID())
                .setAndroidId(ChannelManager.getInstance().getAndroidID())
                .setChannel(ChannelManager.getInstance().getJHChannel())
                .setDeviceName(ChannelManager.getInstance().getDeviceName())
                .setDeviceId(ChannelManager.getInstance().getDeviceId())
                .setImei(ChannelManager.getInstance().getIMEI())
                .setNetworkType(network)
                .setAndroidVersion(ChannelManager.getInstance().getAndroidVersion())
                .setScreen(ScreenUtils.getScreen(activity))
                .setSdkVersion(ChannelManager.getInstance().getMySDKVersion())
                .setGameVersion(ChannelManager.getInstance().getGameVersion())
                .build();
    }

    /**
     * Numeric fields parse in the order rl, vl, rcoin, and any failure leaves that field and later
     * ones at 0. The string fields sid, sn, rid, rn and party are read outside the try, so each
     * must be present.
     */
    private StatisticsProto.RoleData buildRoleData(HashMap<String, Object> roleData) {
        int rl = 0;
        int vl = 0;
        int rcoin = 0;
        try {
            rl = Integer.parseInt(roleData.get("rl").toString());
            vl = Integer.parseInt(roleData.get("vl").toString());
            rcoin = Integer.parseInt(roleData.get("rcoin").toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        StatisticsProto.RoleData result = StatisticsProto.RoleData.newBuilder()
                .setServerId(roleData.get("sid").toString()).setServerName(roleData.get("sn").toString())
                .setRoleId(roleData.get("rid").toString()).setRoleName(roleData.get("rn").toString())
                .setRoleLevel(rl).setVipLevel(vl).setRoleCoin(rcoin).setParty(roleData.get("party").toString())
                .setUid(UserInfo.getInstance().getUid()).build();

        // Saving the map lets `uploadOnlineTime` fill the server id, role id and level of later
        // duration reports.
        ChannelManager.getInstance().setRole_info(roleData);
        return result;
    }

    /**
     * Only the first call creates the session id; every call restarts the interval timer.
     */
    public final void markOnlineStart() {
        if (lifeId < 0) {
            lifeId = TimeUtil.unixTime();
        }
        startTime = TimeUtil.unixTime();
    }

    /**
     * Elapsed time is the current `unixTime` minus `startTime`; with a start of 1000 and a now of
     * 1600, 600 is sent. If either value is still unset, it calls `markOnlineStart` and sends
     * nothing, so the first report starts at the next call.
     */
    public final void uploadOnlineTime() {
        long current = TimeUtil.unixTime() - startTime;
        Log.i("Current : " + TimeUtil.unixTime() + " - " + startTime + " = " + current);
        Log.d("Online Time : " + current);
        if (lifeId > 0 && startTime > 0) {
            try {
                String sid = "";
                String rid = "";
                int rl = 0;
                long periodTime = TimeUtil.unixTime();
                // This local string shadows the field, which is why the field is reached through
                // `DataUploader.this`.
                String lifeId = String.valueOf(DataUploader.this.lifeId);

                // The role map is the one last saved by `buildRoleData`; a missing map or key
                // keeps the empty or zero default.
                if (ChannelManager.getInstance().getRole_info() != null) {
                    if (ChannelManager.getInstance().getRole_info().containsKey("sid")) {
                        sid = ChannelManager.getInstance().getRole_info().get("sid").toString();
                    }
                    if (ChannelManager.getInstance().getRole_info().containsKey("rid")) {
                        rid = ChannelManager.getInstance().getRole_info().get("rid").toString();
                    }
                    if (ChannelManager.getInstance().getRole_info().containsKey("rl")) {
                        rl = Integer.parseInt(ChannelManager.getInstance().getRole_info().get("rl").toString());
                    }
                }

                // Both `long` values are narrowed to `int` to fit the builder.
                byte[] durationData = buildDuration(sid, rid, rl, (int) current, (int) periodTime, lifeId).toByteArray();
                // Type 1 marks a fresh report, which is cached and restarts the timer.
                uploadDuration(1, new String(Base64.encode(durationData, Base64.NO_WRAP)));
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("onUploadOnlineTime Fail , Error : " + e.getMessage());
            }

        } else {
            markOnlineStart();
            Log.i("onUploadOnlineTime Fail , Time or ID Error , ID : " + lifeId + " , StartTime : " + startTime);
        }
    }

    // type 1 is a fresh report: it is cached locally until the server accepts it and restarts the timer
    private void uploadDuration(int type, final String data) {
        Log.d("uploadData Start , Type : [ OnlineTime ]");

        // The save happens before the request, so if the process dies mid-request the report
        // remains for `restoreOnlineTime`.
        if (type == 1) {
            saveOnlineTime(data);
        }

        OkHttpClientInstance.getInstance().get(baseUrl + "/dur?" + data, null, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int requestCode, Call call, Response response, String request) {
                // The timer restarts on both success and failure, so the next interval counts from
                // now and `lifeId` is kept.
                if (type == 1) {
                    markOnlineStart();
                }
                // Only success clears the cache. A failed report therefore stays stored until a
                // later success clears it or the next fresh report overwrites that single slot.
                clearOnlineTime();
                Log.i("uploadData OnlineTime Success");
            }

            @Override
            public void onFailure(int requestCode, Call call, String request) {
                if (type == 1) {
                    markOnlineStart();
                }
                Log.i("uploadData OnlineTime Fail");
            }
        });
    }

    /**
     * Resends the stored report as type 2, so it is not saved again and does not restart the
     * timer. A null activity or an empty stored value does nothing.
     */
    public final void restoreOnlineTime(Activity activity) {
        if (activity == null) {
            return;
        }
        SharedPreferences preferences = activity.getSharedPreferences("onlineTimeInfo", Context.MODE_PRIVATE);
        if (preferences.contains("data")) {
            String data = preferences.getString("data", "");
            if (!TextUtils.isEmpty(data)) {
                uploadDuration(2, data);
            }
        }
    }

    /**
     * Keeps one report under the key "data"; each save replaces the previous one. `apply` writes
     * asynchronously. Any failure, including one thrown by the error path, is caught and sent to
     * `CrashReporter`.
     */
    private static void saveOnlineTime(String data) {
        try {
            Activity activity = YH_Common.getInstance().get();
            if (activity == null) {
                return;
            }

            SharedPreferences preferences = activity.getSharedPreferences("onlineTimeInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("data", data);
            editor.apply();
        } catch (Throwable e) {
            e.printStackTrace();

            CrashReporter.getInstance().reportException("上报-保存上报失败的dur到本地失败", e);
        }
    }

    /**
     * When no activity is available the removal is skipped and the stored report remains, so a
     * later `restoreOnlineTime` can send it again.
     */
    private static void clearOnlineTime() {
        Activity activity = YH_Common.getInstance().get();
        if (activity == null) {
            return;
        }

        SharedPreferences preferences = activity.getSharedPreferences("onlineTimeInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("data");
        editor.apply();
    }

}
