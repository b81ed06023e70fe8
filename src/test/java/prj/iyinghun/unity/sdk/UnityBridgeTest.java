package prj.iyinghun.unity.sdk;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

import prj.iyinghun.GameTest;

public class UnityBridgeTest extends GameTest {

    @Test
    public void initAsksPermissionsThenAnswers64() {
        initGame();
        sdk.getSDKConfigInfo();
        JSONObject ids = awaitMessage("getSDKConfigInfoCallBack");
        assertEquals("1001", ids.optString("gameID"));
    }
}
