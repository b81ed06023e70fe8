/*
 * Reports game lifecycle events to the GDT action SDK through a process-wide singleton:
 * registration, login, role creation, level-up, purchase and app start. init reads two channel
 * flags plus the action-set id and secret, and calls GDTAction.init only when both credentials are
 * present. Only then is isInit set; every reporting method returns silently before that. When
 * isLimitRegUploadBuy is "true", registration, purchase and app-start reports are restricted by
 * the last active time and by stored upload markers. When isLimitGdtBuyNum is "true", purchases
 * stop once GdtManager reports the limit reached, and failures go to CrashReporter instead of
 * propagating.
 */
package prj.iyinghun.platform.sdk.advert;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;

import java.util.HashMap;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.YH_Application;
import prj.iyinghun.platform.sdk.advert.manager.GdtManager;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.TimeUtil;
import prj.iyinghun.platform.sdk.data.LastActiveTimeStore;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.YH_Common;
import prj.iyinghun.platform.sdk.statistics.CrashReporter;

public class GdtLogSDK {
    private static final GdtLogSDK instance = new GdtLogSDK();
    private Context context;
    private final String TAG = "[GdtLogSDK] ";
    private boolean isInit = false;
    /**
     * These hold the raw channel strings, and only the exact value "true" turns a limit on; empty,
     * null or "TRUE" leave it off.
     */
    private String isLimitGdtBuyNum = "";
    private String isLimitRegUploadBuy = "";

    public static GdtLogSDK getInstance() {
        return instance;
    }

    public void init(Context context) {
        try {
            isLimitGdtBuyNum = ChannelManager.getInstance().getChannelXml(context, GdtManager.Type.IS_LIMIT_GDT_BUY_NUM);
            isLimitRegUploadBuy = ChannelManager.getInstance().getChannelXml(context, GdtManager.Type.IS_LIMIT_REG_UPLOAD_BUY);
            String userActionSetId = GdtManager.getInstance().getConfig(context, "UserActionSetID");
            String appSecretKey = GdtManager.getInstance().getConfig(context, "AppSecretKey");
            String channelId = ChannelManager.getInstance().getJHChannel();
            // A non-empty secret is logged as ***, while an empty one is logged as is.
            Log.i(TAG + "UserActionSetID : " + userActionSetId + " , AppSecretKey : " + (TextUtils.isEmpty(appSecretKey) ? appSecretKey : "***") + " , ChannelID : " + channelId);
            // A missing id or secret is reported and returns with isInit still false. Every later
            // call then does nothing, and context is never stored.
            if (TextUtils.isEmpty(userActionSetId) || TextUtils.isEmpty(appSecretKey)) {
                CrashReporter.getInstance().reportError("\u5e7f\u70b9\u901a-\u521d\u59cb\u5316\u5931\u8d25", "\u5e7f\u70b9\u901aSDK\u53c2\u6570\u7f3a\u5931");
                return;
            }
            // GDTAction is initialised with the application-wide context from YH_Application, not
            // the one passed in.
            GDTAction.init(YH_Application.context, userActionSetId, appSecretKey, channelId);
            this.context = context;
            isInit = true;
            Log.i(TAG + "Init Success");
        } catch (Throwable e) {
            e.printStackTrace();
            CrashReporter.getInstance().reportException("\u5e7f\u70b9\u901a-\u521d\u59cb\u5316\u5931\u8d25", e);
        }
    }

    public void setUid(String uid) {
        if (!isInit) {
            Log.d(TAG + "setUid Fail , no init");
            return;
        }
        // Uploading of a null or empty uid is skipped.
        if (TextUtils.isEmpty(uid)) {
            Log.d(TAG + "setUid Fail , uid is null");
            return;
        }
        GDTAction.setUserUniqueId(uid);
        Log.d(TAG + "setUid Success");
    }

    public void signUp(boolean isRepeat) {
        if (!isInit) {
            return;
        }
        try {
            // A true value from the stored marker means a registration was already uploaded on
            // this install. This method reads the marker but does not set it.
            boolean isUpload = GdtManager.getInstance().getActivationInfo(YH_Common.getContext(), GdtManager.IS_UPLOAD_SIGN_UP);
            // Without the limit flag, a repeat registration is always reported. With the flag on,
            // a repeat call falls through to the first-time check below.
            if (isRepeat && !"true".equals(isLimitRegUploadBuy)) {
                GDTAction.logAction("REGISTER");//注册
                Log.i(TAG + "SignUp Success , isRepeat : true");
            } else {
                if (!isUpload) {
                    // With the flag on, a first registration sends START_APP before REGISTER.
                    // Example: isRepeat true, flag "true", isUpload false gives START_APP then
                    // REGISTER.
                    if ("true".equals(isLimitRegUploadBuy)) {
                        GDTAction.logAction("START_APP");
                        Log.i(TAG + "START_APP Report Success , Type : isLimitRegUploadBuy = true");
                    }
                    GDTAction.logAction("REGISTER");//注册
                    Log.i(TAG + "SignUp Success");
                } else {
                    if ("true".equals(isLimitRegUploadBuy)) {
                        Log.i(TAG + "SignUp Fail , No New User , Type : isLimitRegUploadBuy = true");
                    } else {
                        Log.i(TAG + "SignUp Fail , No New User");
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            CrashReporter.getInstance().reportException("\u5e7f\u70b9\u901a-\u4e0a\u62a5\u6ce8\u518c\u5931\u8d25", e);
        }
    }

    public void login() {
        if (!isInit) {
            return;
        }
        // A login is reported with method "default" and success true.
        ActionUtils.onLogin("default", true);
        Log.i(TAG + "upload login Success");
    }

    public void createRole(HashMap<String, Object> params) {
        if (!isInit) {
            return;
        }
        try {
            // A role is reported only when the key "rn" exists. A null value under that key throws
            // NullPointerException, which is caught and reported.
            if (params != null && params.containsKey("rn")) {
                ActionUtils.onCreateRole(params.get("rn").toString());
                Log.i(TAG + "upload createRole Success");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.i(TAG + "upload createRole Fail , " + e.getMessage());
            CrashReporter.getInstance().reportException("\u5e7f\u70b9\u901a-\u4e0a\u62a5\u521b\u5efa\u89d2\u8272\u5931\u8d25", e);
        }
    }

    public void roleUpdate(HashMap<String, Object> params) {
        if (!isInit) {
            return;
        }
        try {
            if (params != null && params.containsKey("rl")) {
                // The level must parse as an int: "12" becomes 12, while "12.5" throws
                // NumberFormatException, which is caught and reported.
                ActionUtils.onUpdateLevel(Integer.parseInt(params.get("rl").toString()));
                Log.i(TAG + "upload roleUpdate Success");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.i(TAG + "upload roleUpdate Fail , " + e.getMessage());
            CrashReporter.getInstance().reportException("\u5e7f\u70b9\u901a-\u4e0a\u62a5\u89d2\u8272\u5347\u7ea7\u5931\u8d25", e);
        }
    }

    public void buy(boolean isSuccess, int price) {
        if (!isInit) {
            return;
        }
        if ("true".equals(isLimitRegUploadBuy)) {
            // The stored time is in seconds and is turned into milliseconds, so "1000" becomes
            // 1000000. This sits outside the try, so a non-numeric stored value throws to the
            // caller.
            long lastActiveTime = Long.parseLong(LastActiveTimeStore.getInstance().getLastActiveTime()) * 1000;
            boolean isToday = TimeUtil.isToday(TimeUtil.formatTime(lastActiveTime));
            if (!isToday) {
                Log.i(TAG + "buy isSuccess : " + isSuccess + " , isLimitRegUploadBuy : " + isLimitRegUploadBuy + " , isToday = false");
                return;
            }
        }

        // The count limit is checked before isSuccess, so it blocks the report whether or not the
        // payment succeeded.
        if ("true".equals(isLimitGdtBuyNum)) {
            int limitNumber = GdtManager.getInstance().getLimitBuyNum();
            Log.i(TAG + "buy isSuccess : " + isSuccess + " , isLimitGdtBuyNum : " + isLimitGdtBuyNum + " , Limit Num : " + limitNumber);
            if (GdtManager.getInstance().isArrivalsBuyNum(limitNumber)) {
                return;
            }
        }

        // A failed payment is never reported and never counted.
        if (!isSuccess) {
            Log.i(TAG + "buy Fail , Not reported");
            return;
        }

        try {
            JSONObject params = new JSONObject();
            // The price is passed on unchanged as the event value, so its unit is whatever the
            // caller supplies.
            params.put("value", price);
            params.put("name", ChannelManager.getInstance().getDeviceName());
            GDTAction.logAction("PURCHASE", params);//购买
            // The stored purchase count goes up only after logAction returns without throwing.
            GdtManager.getInstance().savaGdtBuyNum();
            Log.i(TAG + "buy Success , Request Success !");
        } catch (Throwable e) {
            e.printStackTrace();
            Log.i(TAG + "buy Fail , Msg : " + e.getMessage());
            CrashReporter.getInstance().reportException("\u5e7f\u70b9\u901a-\u4e0a\u62a5\u652f\u4ed8\u5931\u8d25", e);
        }
    }

    public void onResume(Activity activity) {
        if (!isInit) {
            return;
        }
        try {
            // With the flag on, a START_APP report can only be the second-day one. It is sent only
            // while the stored marker is false, and this method reads that marker but does not set
            // it.
            if ("true".equals(isLimitRegUploadBuy)) {
                Log.i(TAG + "onResume START_APP Report Fail , Type : isLimitRegUploadBuy = true");
                String activeTime = LastActiveTimeStore.getInstance().getLastActiveTime();
                boolean isYesterday = TimeUtil.isYesterday(activeTime, true);
                if (isYesterday) {
                    boolean isUploadSecondDay = GdtManager.getInstance().getActivationInfo(activity, GdtManager.IS_UPLOAD_SECOND_DAY);
                    if (!isUploadSecondDay) {
                        GDTAction.logAction("START_APP", new JSONObject());
                        Log.i(TAG + "onResume START_APP SecondDay Report Success");
                    }
                    return;
                } else {
                    Log.i(TAG + "onResume START_APP SecondDay Fail , isYesterday = false , Time : " + activeTime);
                    return;
                }
            }

            // Without the flag, START_APP is always sent. It carries an empty JSONObject when the
            // last active time was yesterday and no parameters otherwise; only the log line
            // differs.
            String activeTime = LastActiveTimeStore.getInstance().getLastActiveTime();
            boolean isYesterday = TimeUtil.isYesterday(activeTime, true);
            if (isYesterday) {
                GDTAction.logAction("START_APP", new JSONObject());
                Log.i(TAG + "onResume START_APP SecondDay Success");
                return;
            }
            GDTAction.logAction("START_APP");
            Log.i(TAG + "onResume START_APP Success");
        } catch (Throwable e) {
            e.printStackTrace();
            CrashReporter.getInstance().reportException("\u5e7f\u70b9\u901a-\u4e0a\u62a5START_APP\u5931\u8d25", e);
        }
    }
}
