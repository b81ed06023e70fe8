/*
 * Process-wide holder for the game's current activity and the login callback, which are kept in
 * static fields that every part of the SDK reads. Whatever set() and setCallBackListener() stored
 * last is what every reader sees.
 */
package prj.iyinghun.platform.sdk.manager;

import android.app.Activity;

import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * The game's activity and the login callback, shared by the platform's parts.
 */
public class YH_Common {
    private static final YH_Common instance = new YH_Common();
    /**
     * Static, so it stays the same no matter which instance sets it and is still null until set()
     * has been called.
     */
    private static Activity activity;
    private static ICallback callBackListener;
    private boolean initStatus = false;

    public static YH_Common getInstance() {
        return instance;
    }

    public Activity get() {
        return activity;
    }

    public void set(Activity activity) {
        YH_Common.activity = activity;
    }

    /**
     * Returns the same activity as get(), without needing the instance.
     */
    public static Activity getContext() {
        return activity;
    }

    public void setInitStatus(boolean initStatus) {
        this.initStatus = initStatus;
    }

    public static ICallback getCallBackListener() {
        return callBackListener;
    }

    public static void setCallBackListener(ICallback listener) {
        callBackListener = listener;
    }
}
