/*
 * Sends error reports and stack traces to a statistics domain through the BnCrashLib native crash
 * library, using one shared instance. init must run first: it records the context that every
 * report needs. Unless the SDK config marks version "3", init also sets up the library, and once
 * that succeeds with code 1 it uploads locally saved crash stacks. The report methods turn a
 * message or a throwable into text and pass it to sendErrorInfo. sendErrorInfo tags the text with
 * app ID, channel, SDK version, user ID and class name, then hands it to the library, whose result
 * is only logged.
 */
package prj.iyinghun.platform.sdk.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.ibingniao.nativecrashcatching.BnCrashLib;
import com.ibingniao.nativecrashcatching.capi.CCallback;
import com.ibingniao.nativecrashcatching.entity.CrashInitData;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.common.SdkInfo;
import prj.iyinghun.platform.sdk.manager.COMMON_URL;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;

public final class CrashReporter {
    private static final CrashReporter instance;
    /**
     * Set by init and checked by sendErrorInfo; while it is null every report is dropped with a
     * log line.
     */
    private Context context;

    public static CrashReporter getInstance() {
        return instance;
    }

    static {
        instance = new CrashReporter();
    }

    public final void init(Context context) {
        Log.d("UploadCrash", "init start");
        // Stored before the version check, so reports still reach the library call in
        // sendErrorInfo when the library init below is skipped.
        this.context = context;
        String bn3xConfig = SdkInfo.getInstance().getBn3xConfig(context);
        // An empty config leads to library init; only a config whose BN_SDK_VERSION equals "3"
        // skips it.
        if (TextUtils.isEmpty(bn3xConfig) || !"3".equals(MyCommon.getJsonDataValue(bn3xConfig, "BN_SDK_VERSION"))) {
            CrashInitData crashInitData = CrashInitData.getInstance().setAppId(ChannelManager.getInstance().getAppID()).setBis("gnfx").setCh(ChannelManager.getInstance().getJHChannel()).setSdkv(ChannelManager.getInstance().getMySDKVersion()).setDoMain(COMMON_URL.SDK_TJ_DOMAIN_NAME);
            BnCrashLib.getInstance().init(context, crashInitData, new CCallback() {
                public final void onFinished(int code, String msg) {
                    Log.d("UploadCrash", "init code : " + code + " , msg : " + msg);
                    // Code 1 is treated as success, and only then are stored crash stacks
                    // uploaded.
                    if (code == 1) {
                        uploadLocalErrors();
                    }
                }
            });
            return;
        }
        Log.d("UploadCrash", "no init , platform is bn");
    }

    public final void uploadLocalErrors() {
        Log.d("UploadCrash", "uploadLocalErr start");
        BnCrashLib.getInstance().doErrStackUpload(ChannelManager.getInstance().getAppID(), new StackUploadCallback(this));
    }

    public final void reportError(String className, String msg) {
        sendErrorInfo(className, msg, false);
    }

    public final void reportException(String className, Throwable throwable) {
        String errInfo = android.util.Log.getStackTraceString(throwable);
        // Caps the trace at 1024 characters: a 3000-character trace keeps its first 1024, and one
        // of exactly 1024 is unchanged.
        if (errInfo.length() >= 1024) {
            errInfo = errInfo.substring(0, 1024);
        }
        sendErrorInfo(className, errInfo, false);
    }

    public final void reportExceptionTyped(String className, Throwable throwable, boolean errTyped) {
        String errInfo = android.util.Log.getStackTraceString(throwable);
        if (errInfo.length() >= 1024) {
            errInfo = errInfo.substring(0, 1024);
        }
        // Always sent as typed, under the "aiaperr" event.
        sendErrorInfo(className, errInfo, true);
    }

    public final void sendErrorInfo(String className, String msg, boolean errTyped) {
        Log.d("UploadCrash", "uploadErrInfo start");
        if (this.context == null) {
            Log.d("UploadCrash", "uploadErrInfo fail, no init");
            return;
        }
        String event = "err";
        // true selects "aiaperr", false the plain "err" event.
        if (errTyped) {
            event = "aiaperr";
        }
        BnCrashLib.getInstance().doErrUploadEvent(this.context, CrashInitData.getInstance().setBis("gnfx").setAppId(ChannelManager.getInstance().getAppID()).setEvent(event).setMsg(msg).setUid(UserInfo.getInstance().getUid()).setSdkv(ChannelManager.getInstance().getMySDKVersion()).setCls(className).setCh(ChannelManager.getInstance().getJHChannel()).setDoMain(COMMON_URL.SDK_TJ_DOMAIN_NAME), false, new CCallback() {
            public final void onFinished(int code, String msg) {
                Log.d("UploadCrash", "doErrUploadEvent code : " + code + " , msg : " + msg);
                if (code == 1) {
                    Log.d("UploadCrash", "doErrUploadEvent success");
                }
            }
        });
    }
}
