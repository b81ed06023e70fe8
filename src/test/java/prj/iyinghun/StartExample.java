package prj.iyinghun;

import org.junit.Test;

/**
 * The start example: the game's part and no more. GameTest starts the platform server stand-in and
 * points yhsdk.server at it; this creates the game's activity and calls BnUnitySDK as a Unity game
 * does. Every message Unity receives is printed as GameObject.method(text).
 * Run: mvn -B -ntp test -Dtest=StartExample
 */
public class StartExample extends GameTest {

    @Test
    public void playTheGame() {
        initGame();                              // init, permission answered: initCallBack 64
        sdk.getSDKConfigInfo();
        awaitMessage("getSDKConfigInfoCallBack");
        sdk.login();                             // the login dialog; the player taps QQ
        clickLoginButton(android.R.id.button1);
        awaitMessage("loginCallBack");
        sdk.loginRsp("{\"uid\":\"player-1\"}");  // the game server's answer to the login
        awaitMessage("loginRspCallBack");
        sdk.getUserInfo();
        awaitMessage("getUserInfoCallBack");
        sdk.onUploadCreateRole("{\"uid\":\"player-1\",\"rid\":\"r-1\",\"rn\":\"Hero\",\"rl\":\"1\",\"vl\":\"0\",\"sid\":\"s-1\","
                + "\"sn\":\"Server 1\",\"rcoin\":\"0\",\"party\":\"\",\"rctime\":\"1700000000\"}");
        sdk.pay("{\"cp_order_id\":\"cp-1\",\"role_id\":\"r-1\",\"role_name\":\"Hero\",\"server_id\":\"s-1\",\"amount\":600,"
                + "\"product_count\":1,\"product_name\":\"60 gems\",\"product_id\":\"gem60\",\"rate\":10,\"notify_url\":\"\"}");
        awaitMessage("payCallBack");             // the store stand-in answers unpaid: 34
        sdk.logout();
        awaitMessage("logoutCallBack");
        sdk.exit();
        awaitMessage("exitCallBack");
    }
}
