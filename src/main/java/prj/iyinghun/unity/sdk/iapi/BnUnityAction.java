/*
 * Every method returns nothing. init takes the orientation, debug flag, package name and the name
 * of a callback, and pay takes the order as a JSON string.
 */
package prj.iyinghun.unity.sdk.iapi;

/**
 * The calls that Unity makes on the SDK.
 */
public interface BnUnityAction {
    void init(int screenOrientation, boolean isDebug, String packageName, String callbackName);

    void getSDKConfigInfo();

    void login();

    void loginRsp(String rspCpToken);

    void getUserInfo();

    void showRealName();

    void logout();

    void pay(String orderInfoJson);

    void isShowGameSpiritButton();

    void showGameSpirit();

    void isShowSvipButton();

    void showSvipWindow();

    void exit();
}
