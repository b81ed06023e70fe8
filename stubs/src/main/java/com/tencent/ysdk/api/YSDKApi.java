// Stand-in for the store's SDK (sign-in, recharge, anti-addiction), which cannot be had here.
// Sign-in logs in a user of the chosen platform, and notifies that user again when the game's
// activity is next created, as auto-login does. Recharge answers unpaid (cancelled) unless a test's
// own call sets another answer, and needs a logged-in user. Anti-addiction notices come only from
// a test's call. Every answer arrives on the main thread, and each call is kept in `calls`.
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.AntiAddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class YSDKApi {
    public static final List<String> calls = new ArrayList<>();
    private static UserListener userListener;
    private static AntiAddictListener antiAddictListener;
    private static UserLoginRet user;
    private static int loginFlag = 0;
    private static final PayRet payAnswer = new PayRet();

    static {
        payAnswer.payState = 1;
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void setBuglyListener(BuglyListener listener) {
    }

    public static void setAntiAddictLogEnable(boolean enable) {
    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
        antiAddictListener = listener;
    }

    public static void setAntiRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener) {
        calls.add("setAntiRegisterWindowCloseListener");
    }

    public static void setAntiAddictGameStart() {
        calls.add("setAntiAddictGameStart");
    }

    public static void reportAntiAddictExecute(AntiAddictRet ret, long time) {
        calls.add("reportAntiAddictExecute " + ret.type);
    }

    public static void login(ePlatform platform) {
        UserLoginRet ret = new UserLoginRet();
        ret.flag = loginFlag;
        ret.platform = platform.ordinal();
        if (loginFlag == 0) {
            ret.open_id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            ret.pf = platform == ePlatform.QQ ? "desktop_m_qq" : "desktop_m_wx";
            ret.pf_key = UUID.randomUUID().toString();
            ret.setTokens(UUID.randomUUID().toString(), platform == ePlatform.QQ ? UUID.randomUUID().toString() : "");
            user = ret;
        }
        notifyLogin(ret);
    }

    private static void notifyLogin(final UserLoginRet ret) {
        post(() -> {
            if (userListener != null) {
                userListener.OnLoginNotify(ret);
            }
        });
    }

    public static void logout() {
        calls.add("logout");
        user = null;
    }

    public static int getLoginRecord(UserLoginRet ret) {
        return ret.platform;
    }

    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] appResData, String ext, PayListener listener) {
        calls.add("recharge " + saveValue);
        PayRet ret = payAnswer;
        if (user == null) {
            ret = new PayRet();
            ret.ret = 1;
            ret.flag = 3100;
        }
        final PayRet answer = ret;
        post(() -> listener.OnPayNotify(answer));
    }

    public static void reportGameRoleInfo(String zoneId, String zoneName, String roleId, String roleName, long roleCE, long roleLevel, long regTime, HashMap<String, String> ext) {
        calls.add("reportGameRoleInfo " + roleId + " " + roleLevel);
    }

    public static void onCreate(Activity activity) {
        calls.add("onCreate");
        if (user != null) {
            notifyLogin(user);
        }
    }

    public static void handleIntent(Intent intent) {
        calls.add("handleIntent");
    }

    public static void onRestart(Activity activity) {
        calls.add("onRestart");
    }

    public static void onResume(Activity activity) {
        calls.add("onResume");
    }

    public static void onPause(Activity activity) {
        calls.add("onPause");
    }

    public static void onStop(Activity activity) {
        calls.add("onStop");
    }

    public static void onDestroy(Activity activity) {
        calls.add("onDestroy");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        calls.add("onActivityResult " + requestCode);
    }

    /** A test's call: the flag that the next sign-in answers (0 signs in). */
    public static void setLoginFlag(int flag) {
        loginFlag = flag;
    }

    /** A test's call: what recharge answers from now on. */
    public static void setPayAnswer(int ret, int payState, int flag) {
        payAnswer.ret = ret;
        payAnswer.payState = payState;
        payAnswer.flag = flag;
    }

    /** A test's call: raises an anti-addiction notice. */
    public static void notifyAntiAddict(AntiAddictRet ret) {
        post(() -> antiAddictListener.onTimeLimitNotify(ret));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
