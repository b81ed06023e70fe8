/*
 * Drives sdk's game-facing calls under Robolectric and checks the JSON answers it sends back,
 * which awaitMessage reads by callback name. Each test first calls initGame. Login results come
 * from the YSDKApi stub: setLoginFlag decides whether a sign-in succeeds, and its calls list
 * records what reached the channel. The flag and the stub's kept user are static, so a test that
 * changes the flag sets it back before signing in again.
 */
package prj.iyinghun.unity.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.tencent.ysdk.api.YSDKApi;

import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import prj.iyinghun.GameTest;
import prj.iyinghun.platform.sdk.ui.webview.WebViewActivity;

public class UnityBridgeTest extends GameTest {

    @Test
    public void initAsksThePermissionsThenAnswers64WithTheConfiguredIds() {
        initGame();
        // The two permissions are asked in one request and in this order, since the lists are
        // compared element by element.
        assertEquals(Arrays.asList("android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        sdk.getSDKConfigInfo();
        JSONObject ids = awaitMessage("getSDKConfigInfoCallBack");
        assertEquals("1001", ids.optString("gameID"));
        assertEquals("21", ids.optString("channelID"));
        assertEquals("100101", ids.optString("appID"));
        sdk.getGameId();
        assertEquals("1001", awaitMessage("getGameId").optString("text"));
    }

    @Test
    public void loginAnswersTheUserACancelOrAFailure() {
        initGame();
        sdk.login();
        clickLoginButton(android.R.id.button1);
        JSONObject user = awaitMessage("loginCallBack");
        assertEquals(0, retCode(user));
        // The sid carries the platform among comma-separated parts, qq here because button1 was
        // clicked.
        assertTrue(user.optString("sid").contains(",qq,1,"));
        assertFalse(user.optString("uid").isEmpty());

        sdk.login();
        idle();
        // Closing the dialog without choosing a platform answers code 2, a cancel.
        ShadowDialog.getLatestDialog().cancel();
        assertEquals(2, retCode(awaitMessage("loginCallBack")));

        // With a nonzero flag the stub's login sets no open_id or tokens, so the answer is a
        // failure, code 1. The flag stays until it is reset below.
        YSDKApi.setLoginFlag(2004);
        sdk.login();
        clickLoginButton(android.R.id.button2);
        assertEquals(1, retCode(awaitMessage("loginCallBack")));

        // a device that keeps its id from the app still logs in
        YSDKApi.setLoginFlag(0);
        // Reading the device id now throws SecurityException, and login must still answer 0.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        sdk.login();
        clickLoginButton(android.R.id.button1);
        assertEquals(0, retCode(awaitMessage("loginCallBack")));
    }

    @Test
    @Config(qualifiers = "mcc003")
    public void anEarlierLoginOffersTheSwitchAccountPromptThenEntersTheGame() {
        initGame();
        sdk.login();
        // button2 signs in with WeChat. The stub keeps this user and notifies it again when the
        // activity is next created.
        clickLoginButton(android.R.id.button2);
        String uid = awaitMessage("loginCallBack").optString("uid");
        // the game starts again, and the store's SDK signs the same user in by itself
        Robolectric.buildActivity(BnUnityGameActivity.class).setup();
        sdk.login();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The prompt is left unanswered: after 2.5 seconds of main-looper time the login goes on
        // with the earlier user, giving the same uid and the wx platform.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        JSONObject user = awaitMessage("loginCallBack");
        assertEquals(0, retCode(user));
        assertEquals(uid, user.optString("uid"));
        assertTrue(user.optString("sid").contains(",wx,"));
    }

    @Test
    public void loginRspSetsThePlatformUserUntilLogout() {
        initGame();
        // A reply that is not JSON fails with code 1.
        sdk.loginRsp("not json");
        assertEquals(1, retCode(awaitMessage("loginRspCallBack")));

        loginGame("u-1001");
        sdk.getUserInfo();
        JSONObject user = awaitMessage("getUserInfoCallBack");
        assertEquals(0, retCode(user));
        assertEquals("u-1001", user.optString("uid"));
        // While a user is set, showRealName answers 1. After logout it answers 0 and getUserInfo
        // fails with 1.
        sdk.showRealName();
        assertEquals(1, retCode(awaitMessage("showRealNameCallBack")));

        sdk.logout();
        assertEquals(21, retCode(awaitMessage("logoutCallBack")));
        sdk.getUserInfo();
        assertEquals(1, retCode(awaitMessage("getUserInfoCallBack")));
        sdk.showRealName();
        assertEquals(0, retCode(awaitMessage("showRealNameCallBack")));
    }

    @Test
    public void showFlagsAndPagesFollowTheConfig() {
        initGame();
        sdk.isShowGameSpiritButton();
        assertEquals("true", awaitMessage("isShowGameSpiritButtonCallBack").optString("text"));
        sdk.isShowSvipButton();
        assertEquals("false", awaitMessage("isShowSvipButtonCallBack").optString("text"));
        sdk.showGameSpirit();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The spirit page opens in WebViewActivity with the configured appID 100101 in its query.
        assertTrue(page.getStringExtra("PARAM_URL").contains("/page/spirit?app_id=100101"));
    }

    @Test
    public void exitTellsTheGameToShowItsOwnExitScreen() {
        initGame();
        sdk.exit();
        assertEquals(28, retCode(awaitMessage("exitCallBack")));
    }

    @Test
    public void eachLifecycleCallReachesTheChannel() {
        initGame();
        game.pause().stop().restart().start().resume();
        activity.onActivityResult(7, 0, null);
        game.newIntent(new Intent());
        game.pause().stop().destroy();
        // indexOf finds the first onPause, so only the calls from there on are compared. start()
        // adds nothing because the stub has no onStart, and newIntent shows up as handleIntent.
        assertEquals(Arrays.asList("onPause", "onStop", "onRestart", "onResume", "onActivityResult 7", "handleIntent", "onPause", "onStop", "onDestroy"),
                YSDKApi.calls.subList(YSDKApi.calls.indexOf("onPause"), YSDKApi.calls.size()));
    }
}
