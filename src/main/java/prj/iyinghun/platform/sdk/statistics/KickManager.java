/*
 * Keeps a logged-in session checked by sending a heartbeat GET request on a five-minute timer, and
 * logs the user out when the reply carries status 403. One shared instance holds the activity and
 * a CountDownTimer. init must run before startKickTimer, because until then the timer is null and
 * start and stop do nothing. Each time the timer finishes, it sends one heartbeat and starts
 * itself again, so requests repeat until stopKickTimer is called. When a kick is handled while a
 * callback listener is registered, the started flag is cleared and the timer is cancelled. After
 * that, heartBeat sends nothing until init runs again.
 */
package prj.iyinghun.platform.sdk.statistics;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.OkHttpInterface;
import prj.iyinghun.platform.sdk.manager.COMMON_URL;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.manager.YH_Common;
import prj.iyinghun.platform.sdk.network.OkHttpClientInstance;

public final class KickManager {
    /**
     * Created eagerly when the class loads, so getInstance always returns this same object.
     */
    private static final KickManager instance = new KickManager();
    private Activity activity;
    private CountDownTimer kickTimer;
    private boolean started = false;

    public static KickManager getInstance() {
        return instance;
    }

    /**
     * Setting started here allows heartBeat to send requests. The timer is only built here; it
     * counts only after startKickTimer.
     */
    public final void init(Activity activity) {
        this.activity = activity;
        this.started = true;
        // Sends a heartbeat every five minutes and then restarts itself
        this.kickTimer = new CountDownTimer(300000L, 1000L) {
            @Override
            public final void onFinish() {
                KickManager.this.heartBeat();
                // The next countdown starts as soon as heartBeat returns, whether or not a reply
                // has arrived.
                KickManager.this.startKickTimer();
            }

            @Override
            public final void onTick(long millisUntilFinished) {
            }
        };
    }

    public final void startKickTimer() {
        Log.d("startKickTime");
        if (this.kickTimer != null) {
            this.kickTimer.start();
        }
    }

    public final void stopKickTimer() {
        Log.d("stopKickTime");
        if (this.kickTimer != null) {
            this.kickTimer.cancel();
        }
    }

    public final void heartBeat() {
        Log.d("YingHun heartBeat Start");
        // Heartbeats go out only after init and before a handled kick clears this flag.
        if (this.started) {
            // With no uid, no request is sent, but onFinish still restarts the timer, so the check
            // repeats every five minutes.
            if (TextUtils.isEmpty(UserInfo.getInstance().getUid())) {
                Log.d("YingHun heartBeat Fail , UserID is Null");
                return;
            }
            HashMap<String, Object> params = new HashMap<>();
            params.put("app_id", ChannelManager.getInstance().getAppID());
            params.put("uid", UserInfo.getInstance().getUid());
            params.put("type", 2);
            HashMap<String, Object> roleInfo = ChannelManager.getInstance().getRole_info();
            // role_id and server are added only when the role info has those keys. Otherwise the
            // request carries just app_id, uid and type.
            if (roleInfo != null && roleInfo.containsKey("rid")) {
                params.put("role_id", roleInfo.get("rid"));
            }
            if (roleInfo != null && roleInfo.containsKey("sid")) {
                params.put("server", roleInfo.get("sid"));
            }
            OkHttpClientInstance.getInstance().get(COMMON_URL.URL.KICK_URL, params, new OkHttpInterface.CallBack() {
                @Override
                public final void onSuccess(int code, Call call, Response response, String msg) {
                    Log.d("HeartBeat Success , Code : " + code);
                    // 403 means the account was kicked offline
                    if (code == 403) {
                        KickManager.this.logoutOnKick();
                    }
                }

                @Override
                public final void onFailure(int code, Call call, String msg) {
                    Log.d(msg);
                    // 403 is checked in both callbacks, so a kick is handled whichever one reports
                    // it.
                    if (code == 403) {
                        KickManager.this.logoutOnKick();
                    }
                }
            });
        }
    }

    private void logoutOnKick() {
        try {
            // The local logout always happens. The toast, the listener callback and the timer stop
            // happen only when a listener is registered.
            UserInfo.getInstance().Logout();
            if (YH_Common.getCallBackListener() != null) {
                MyCommon.showText(this.activity, "用户信息异常, 请尝试重新登陆");
                YH_Common.getCallBackListener().onFinished(6, MyCommon.jsonMsg("用户信息异常, 请尝试重新登陆"));
                this.started = false;
                stopKickTimer();
            }
            Log.d("kick Logout Success");
        } catch (Throwable e) {
            Log.d("kick Logout Fail");
            e.printStackTrace();
            CrashReporter.getInstance().reportException("踢下线-踢下线注销账号异常", e);
        }
    }
}
