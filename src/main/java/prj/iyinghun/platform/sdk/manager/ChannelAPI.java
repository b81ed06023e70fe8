/*
 * Defines the calls YH_Platform makes on its one store channel: init, login and its server check,
 * real name, logout, payment, role reports, exit, and the Activity lifecycle and result events.
 * Every method here has an empty body, so a subclass overrides only what it handles. A callback
 * method left unoverridden never calls back.
 */
package prj.iyinghun.platform.sdk.manager;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

import prj.iyinghun.platform.sdk.iapi.ICallback;

/**
 * What YH_Platform calls on its store channel. A channel overrides the calls it handles; the
 * others do nothing.
 */
public abstract class ChannelAPI {

    /**
     * extra gets the game's package name from YH_Platform.init; orientation and the debug flag
     * pass through.
     */
    public void init(Activity activity, int orientation, boolean isCPDebug, String extra, ICallback callback) {
    }

    public void login(Activity activity, ICallback callback) {
    }

    public void showRealName(Activity activity, ICallback callback) {
    }

    /**
     * openid is the platform uid from the game server's token; the game's callback already got
     * success before this call.
     */
    public void onLoginRsp(String openid, ICallback callback) {
    }

    public void logout(Activity activity, ICallback callback) {
    }

    /**
     * info is the game's order map, with yh_order_id and yh_notify_url added by the platform
     * order.
     */
    public void buy(Activity activity, HashMap<String, Object> info, ICallback callback) {
    }

    /**
     * The role maps of these three calls also go to the statistics after the channel.
     */
    public void onUploadCreateRole(Activity activity, HashMap<String, Object> params) {
    }

    public void onLoginRoleInfo(Activity activity, HashMap<String, Object> params) {
    }

    public void onUpdateRoleInfo(Activity activity, HashMap<String, Object> params) {
    }

    public void exit(Activity activity, ICallback callback) {
    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    public void onDestroy(Activity activity) {
    }
}
