/*
 * Checks paying through the YSDK channel. YSDKApi.setPayAnswer sets what the store returns, and
 * pay reads the payCallBack code that follows. A paid recharge must reach /pay/notify on the
 * server. A notify that is not yet accepted stays as a row of the order_info table read through
 * PersonService, and it is sent again after the token upload at the next login. The last tests
 * cover the version config, the version three notify helper, and anti-addiction notices.
 */
package prj.iyinghun.platform.sdk.ysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.PopupWindow;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.AntiAddiction.model.AntiAddictRet;

import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import prj.iyinghun.GameTest;
import prj.iyinghun.platform.sdk.ysdk.database.PersonService;
import prj.iyinghun.platform.sdk.ysdk.version3.YSDK_Request_3x;
import stubs.server.PlatformServer;

public class ChannelPayTest extends GameTest {
    /**
     * For an amount of 600 at rate 10, the store is asked to recharge 60.
     */
    private static final String ORDER = "{\"cp_order_id\":\"cp-1\",\"role_id\":\"r-1\",\"role_name\":\"Hero\",\"server_id\":\"s-1\",\"amount\":600,"
            + "\"product_count\":1,\"product_name\":\"60 gems\",\"product_id\":\"gem60\",\"rate\":10,\"notify_url\":\"https://game.example/notify\"}";

    /**
     * Each call places a new order and waits for its own result; awaitMessage clears the buffer,
     * so results of earlier pays do not mix in.
     */
    private int pay() {
        sdk.pay(ORDER);
        return retCode(awaitMessage("payCallBack"));
    }

    private int queued() {
        // Counts every row left in order_info, the notifies not yet accepted by the server.
        return new PersonService(activity).checkInfo("order_info", null, null).size();
    }

    @Test
    public void aPaidRechargeAnswers32AndNotifiesTheServer() {
        initGame();
        loginGame("u-pay");
        int notifies = server.received("/pay/notify").size();
        // Answer (0, 0, 0) is a paid recharge, while GameTest's default (0, 1, 0) is not.
        YSDKApi.setPayAnswer(0, 0, 0);
        assertEquals(32, pay());
        assertTrue(YSDKApi.calls.contains("recharge 60"));
        await(() -> server.received("/pay/notify").size() > notifies);
        Map<String, String> notify = server.received("/pay/notify").get(notifies).form;
        // The order id starts with BN and the sign has 32 characters; its content is not checked.
        assertTrue(notify.get("orderId").startsWith("BN"));
        assertEquals("u-pay", notify.get("userId"));
        assertEquals("1", notify.get("sandbox"));
        assertEquals(32, notify.get("sign").length());
        // The row disappears once the server accepts the notify, and an order also went to
        // /sdk/xiadan.
        await(() -> queued() == 0);
        assertFalse(server.received("/sdk/xiadan").isEmpty());
    }

    @Test
    public void theStoresOtherAnswersAndAFailedOrderAnswerTheirCodes() {
        initGame();
        loginGame("u-pay");
        // Store answers map to codes: (0, 1, 0) gives 34, (0, 2, 0) gives 33 and (0, -1, 0) gives
        // 37.
        YSDKApi.setPayAnswer(0, 1, 0);
        assertEquals(34, pay());
        YSDKApi.setPayAnswer(0, 2, 0);
        assertEquals(33, pay());
        YSDKApi.setPayAnswer(0, -1, 0);
        assertEquals(37, pay());
        // A nonzero first value with 4001 reports 34 as well.
        YSDKApi.setPayAnswer(1, 0, 4001);
        assertEquals(34, pay());
        server.refuseOrders(true);
        assertEquals(33, pay());
        // An unreachable server gives 36, not the 33 of a refused order.
        System.setProperty("yhsdk.server", "http://127.0.0.1:1");
        assertEquals(36, pay());
    }

    @Test
    public void aRefusedNotifyStaysQueuedAndIsSentAgainAfterTheTokenUpload() {
        initGame();
        loginGame("u-retry");
        server.refuseNotifies(true);
        YSDKApi.setPayAnswer(0, 0, 0);
        int notifies = server.received("/pay/notify").size();
        assertEquals(32, pay());
        await(() -> server.received("/pay/notify").size() > notifies);
        // Idling lets the refusal be handled, so the row stays queued.
        idle();
        assertEquals(1, queued());
        // the next login uploads the token, then sends the queue; refused again, it is retried later
        int tokens = server.received("/account/uptoken").size();
        sdk.loginRsp("{\"uid\":\"u-retry\"}");
        // Waits for both the token upload and a second notify of the queued row.
        await(() -> server.received("/account/uptoken").size() > tokens && server.received("/pay/notify").size() > notifies + 1);
        // the refusal raises the row's retry count and schedules the retry
        await(() -> "1".equals(new PersonService(activity).checkInfo("order_info", null, null).get(0).get("number")));
        server.refuseNotifies(false);
        // Two minutes covers the scheduled retry; with the server accepting again, the queue
        // empties after three notifies in total.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        await(() -> queued() == 0);
        assertEquals(notifies + 3, server.received("/pay/notify").size());
    }

    @Test
    public void theVersionConfigPicksTheFlowAndVersionThreeNotifiesThroughTheMakersHelper() {
        initGame();
        // Version 2 is configured, and an unknown key gives an empty string.
        assertEquals("2", YSDK_VersionConfig.getBnSdkVersion(activity));
        assertEquals("", YSDK_VersionConfig.getSDKConfig(activity, "NO_SUCH_KEY"));
        YSDK_Request_3x request = new YSDK_Request_3x();
        request.init(activity);
        int notifies = server.received("/pay/notify").size();
        // Called directly; the helper posts to the given URL with order_id BN-3 and a 32-character
        // sign.
        request.onSendNotifyUrl(-1, server.url() + "/pay/notify", "open-1", "key-1", "pf", "pfkey", "qq", "BN-3");
        await(() -> server.received("/pay/notify").size() > notifies);
        PlatformServer.Received notify = server.received("/pay/notify").get(notifies);
        assertEquals("BN-3", notify.form.get("order_id"));
        assertEquals(32, notify.form.get("sign").length());
    }

    @Test
    public void antiAddictionNoticesShowAndAForcedOneLogsOut() {
        initGame();
        loginGame("u-young");
        AntiAddictRet web = new AntiAddictRet();
        // Type 3 with a url shows the web notice in a popup window, which its close button
        // dismisses.
        web.type = 3;
        web.url = server.url() + "/page/anti";
        YSDKApi.notifyAntiAddict(web);
        idle();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(activity.getResources().getIdentifier("iyh_ysdk_pop_window_close", "id", activity.getPackageName())).performClick();
        assertFalse(popup.isShowing());

        AntiAddictRet forced = new AntiAddictRet();
        // Type 1 with modal 1 shows an alert whose positive button logs out with code 21 and
        // reports the execution to YSDK.
        forced.type = 1;
        forced.modal = 1;
        forced.title = "健康游戏提示";
        YSDKApi.notifyAntiAddict(forced);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("健康游戏提示", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JSONObject logout = awaitMessage("logoutCallBack");
        assertEquals(21, retCode(logout));
        assertTrue(YSDKApi.calls.contains("reportAntiAddictExecute 1"));
    }
}
