/*
 * Declares the results the SDK hands back to Unity: most carry an integer result code with a JSON
 * payload, the config result passes three identifier strings, and two results pass a single
 * show-or-hide flag.
 */
package prj.iyinghun.unity.sdk.iapi;

import org.json.JSONObject;

/**
 * The results that go back to Unity.
 */
public interface BnUnityCallBack {
    void initCallBack(int retCode, JSONObject data);

    void getSDKConfigInfoCallBack(String gameID, String channelID, String appID);

    void loginCallBack(int retCode, JSONObject data);

    void loginRspCallBack(int retCode, JSONObject data);

    void getUserInfoCallBack(int retCode, JSONObject data);

    void showRealNameCallBack(int retCode, JSONObject data);

    void logoutCallBack(int retCode, JSONObject data);

    void payCallBack(int retCode, JSONObject data);

    void isShowGameSpiritButtonCallBack(boolean isShow);

    void isShowSvipButtonCallBack(boolean isShow);

    void exitCallBack(int retCode, JSONObject data);
}
