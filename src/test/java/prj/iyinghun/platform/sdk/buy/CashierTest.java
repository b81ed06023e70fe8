/*
 * Drives the SDK's own cashier end to end. A pay from the game opens BuyActivity, its OK button
 * places an order on the server, and then either the pay page or an installed pay app is started.
 * The result reaches Unity as a payCallBack code once the cashier resumes: 32 paid, 33 a failed
 * order, 34 closed or cancelled, and 37 when the order was never paid. With mcc002 the pay opens a
 * WebViewActivity cashier page instead.
 */
package prj.iyinghun.platform.sdk.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import prj.iyinghun.GameTest;
import prj.iyinghun.platform.sdk.ui.webview.BuyJSInterface;
import prj.iyinghun.platform.sdk.ui.webview.BuyWebViewActivity;
import prj.iyinghun.platform.sdk.ui.webview.JavaInterface;
import prj.iyinghun.platform.sdk.ui.webview.WebViewActivity;

/**
 * Runs every test with mobile country code 001, under which the pay opens the native BuyActivity;
 * the web cashier test overrides this with 002.
 */
@Config(qualifiers = "mcc001")
public class CashierTest extends GameTest {
    /**
     * An amount of "600" is shown on the cashier as 6.0. It is a string here, while ChannelPayTest
     * sends a number.
     */
    private static final String ORDER = "{\"cp_order_id\":\"cp-9\",\"role_id\":\"r-1\",\"role_name\":\"Hero\",\"server_id\":\"s-1\",\"amount\":\"600\","
            + "\"product_count\":1,\"product_name\":\"60 gems\",\"product_id\":\"gem60\",\"rate\":10,\"notify_url\":\"https://game.example/notify\"}";
    /**
     * Kept so that payOnCashier and the tests can reach the screen and pause and resume it, which
     * makes it report the result.
     */
    private ActivityController<BuyActivity> cashier;

    /** Starts the pay from the game and opens the cashier screen it asks for. */
    private BuyActivity openCashier() {
        initGame();
        loginGame("u-fx");
        sdk.pay(ORDER);
        // The SDK only records the start request, so the cashier is built from that intent by
        // hand, which consumes it from the game's started list.
        cashier = Robolectric.buildActivity(BuyActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        return cashier.get();
    }

    private <T extends android.view.View> T view(Activity screen, String name) {
        // Resolves the SDK's view ids at run time from their resource names through getIdentifier.
        return screen.findViewById(screen.getResources().getIdentifier(name, "id", screen.getPackageName()));
    }

    /** Taps OK and returns what the cashier started: the pay page or a pay app. */
    private Intent payOnCashier() {
        BuyActivity buy = cashier.get();
        ((TextView) view(buy, "iyh_btn_ok")).performClick();
        // The start follows the order request to the server, so the test polls until an activity
        // is recorded.
        await(() -> shadowOf(buy).peekNextStartedActivity() != null);
        return shadowOf(buy).getNextStartedActivity();
    }

    private String orderOf(Intent page) {
        // The pay page gets its address in PARAM_URL; the order id is its order query parameter,
        // which the tests pass to server.pay.
        return Uri.parse(page.getStringExtra("PARAM_URL")).getQueryParameter("order");
    }

    @Test
    public void theCashierShowsTheOrderAndThePayPageReportsTheResult() {
        BuyActivity buy = openCashier();
        assertEquals("60 gems", ((TextView) view(buy, "iyh_tv_product_name")).getText().toString());
        assertEquals("6.0", ((TextView) view(buy, "iyh_tv_product_amount")).getText().toString());
        Intent page = payOnCashier();
        assertEquals(BuyWebViewActivity.class.getName(), page.getComponent().getClassName());
        java.util.Map<String, String> order = server.received("/pay/order").get(server.received("/pay/order").size() - 1).form;
        // The native cashier sends payType 1000, while the web cashier's startPay(2000) sends
        // 2000.
        assertEquals("1000", order.get("payType"));
        assertEquals("1", order.get("sandbox"));
        BuyWebViewActivity payPage = Robolectric.buildActivity(BuyWebViewActivity.class, page).setup().get();
        // The page's script bridge reports code 1, which finishes the page; the cashier then
        // reports 32 on its next resume.
        new BuyJSInterface(payPage).setBuyCode(1);
        assertTrue(payPage.isFinishing());
        // Pausing and resuming imitates the return from the pay page, and the callback follows the
        // resume.
        cashier.pause().resume();
        assertEquals(32, retCode(awaitMessage("payCallBack")));
    }

    @Test
    public void withoutAPageResultTheOrderStatusDecides() {
        openCashier();
        server.pay(orderOf(payOnCashier()));
        cashier.pause().resume();
        // With no page result, the outcome comes from the order's status on the server; idling two
        // seconds lets that check run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(32, retCode(awaitMessage("payCallBack")));

        // Second round: the order is never paid on the server, so the check answers 37.
        openCashier();
        payOnCashier();
        cashier.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(37, retCode(awaitMessage("payCallBack")));
    }

    @Test
    public void anInstalledPayAppGetsThePaymentFromTheSystem() {
        // Registering an app for the start URL makes the system resolve it, so OK hands the
        // payment to that app with an ACTION_VIEW intent and opens no pay page.
        ResolveInfo payApp = new ResolveInfo();
        payApp.activityInfo = new ActivityInfo();
        payApp.activityInfo.packageName = "com.example.payapp";
        payApp.activityInfo.name = "PayActivity";
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(JavaInterface.getStartUrl())), payApp);
        openCashier();
        Intent launch = payOnCashier();
        assertEquals(Intent.ACTION_VIEW, launch.getAction());
        assertTrue(launch.getDataString().startsWith(JavaInterface.getStartUrl()));
        server.pay(launch.getData().getQueryParameter("order"));
        cashier.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(32, retCode(awaitMessage("payCallBack")));
    }

    @Test
    public void closeAndBackCancelAndADeadServerKeepsTheCashierOpen() {
        BuyActivity buy = openCashier();
        // An unreachable address makes the order request fail: the game gets 33, but the cashier
        // stays open for another try.
        System.setProperty("yhsdk.server", "http://127.0.0.1:1");
        ((TextView) view(buy, "iyh_btn_ok")).performClick();
        assertEquals(33, retCode(awaitMessage("payCallBack")));
        assertTrue(!buy.isFinishing());
        ((TextView) view(buy, "iyh_btn_close")).performClick();
        assertEquals(34, retCode(awaitMessage("payCallBack")));
        assertTrue(buy.isFinishing());
        // Back on a fresh cashier cancels with 34, just as the close button does.
        openCashier().onBackPressed();
        assertEquals(34, retCode(awaitMessage("payCallBack")));
    }

    @Test
    @Config(qualifiers = "mcc002")
    public void theWebCashierPaysThroughItsScriptBridge() {
        initGame();
        loginGame("u-web");
        sdk.pay(ORDER);
        Intent cashierPage = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), cashierPage.getComponent().getClassName());
        // The web cashier URL carries the total and the product name, and the assertion checks the
        // raw, unencoded text.
        assertTrue(cashierPage.getStringExtra("PARAM_URL").endsWith("/pay/cashier?total_fee=600&product=60 gems"));
        ActivityController<WebViewActivity> web = Robolectric.buildActivity(WebViewActivity.class, cashierPage).setup();
        assertTrue(new JavaInterface(web.get()).getPayParams().contains("\"cp_order_id\":\"cp-9\""));
        // Places the order with payType 2000 and starts the pay page from the web cashier.
        new JavaInterface(web.get()).startPay(2000);
        await(() -> shadowOf(web.get()).peekNextStartedActivity() != null);
        assertEquals("2000", server.received("/pay/order").get(server.received("/pay/order").size() - 1).form.get("payType"));
        // Code 3 from the pay page is reported as 34 once the web cashier resumes, and the web
        // cashier finishes as well.
        new BuyJSInterface(Robolectric.buildActivity(BuyWebViewActivity.class, shadowOf(web.get()).getNextStartedActivity()).setup().get()).setBuyCode(3);
        web.pause().resume();
        assertEquals(34, retCode(awaitMessage("payCallBack")));
        assertTrue(web.get().isFinishing());
    }
}
