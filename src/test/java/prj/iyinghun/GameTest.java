/*
 * Gives the SDK tests a common base. Before each test it resets the PlatformServer recordings, the
 * YSDKApi login and pay answers, and the GDTAction list, and it tees System.out into a buffer so
 * Unity messages can be read back. Subclasses call initGame, usually loginGame, then drive
 * BnUnitySDK and block on awaitMessage, which pumps the main looper and consumes the buffer. The
 * server is static, so one instance and its URL serve every test in the run.
 */
package prj.iyinghun;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.qq.gdt.action.GDTAction;
import com.tencent.ysdk.api.YSDKApi;

import prj.iyinghun.platform.sdk.ysdk.YSDK_YingHunSDK;
import prj.iyinghun.unity.sdk.BnUnityGameActivity;
import prj.iyinghun.unity.sdk.BnUnitySDK;
import stubs.server.PlatformServer;

/**
 * Plays the game's part: starts the game's activity and calls BnUnitySDK as Unity does, against the
 * platform server stand-in, and reads what UnitySendMessage prints.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    /**
     * Created by the first test that runs and reused after that; each test only clears it and
     * resets its refusal switches.
     */
    protected static PlatformServer server;
    /**
     * Holds every line printed since the last consumed message, because awaitMessage resets it
     * after each match.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream console;
    protected ActivityController<BnUnityGameActivity> game;
    protected BnUnityGameActivity activity;
    protected final BnUnitySDK sdk = BnUnitySDK.getInstance();

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new PlatformServer();
        }
        // Set again before every test because several tests point yhsdk.server at an unreachable
        // address and never restore it.
        System.setProperty("yhsdk.server", server.url());
        server.clear();
        server.refuseOrders(false);
        server.refuseNotifies(false);
        // Returns login and store answers to logged out, login flag 0 and pay answer (0, 1, 0),
        // which ChannelPayTest shows the SDK reports as code 34.
        YSDKApi.logout();
        YSDK_YingHunSDK.isLogin = false;
        YSDKApi.setLoginFlag(0);
        YSDKApi.setPayAnswer(0, 1, 0);
        YSDKApi.calls.clear();
        GDTAction.actions.clear();
        console = System.out;
        // The stream autoflushes and writes UTF-8, matching the decoding in messages, and each
        // println also reaches the real console so the test log still shows the messages.
        System.setOut(new PrintStream(out, true, "UTF-8") {
            @Override
            public void println(String line) {
                super.println(line);
                console.println(line);
            }
        });
    }

    @After
    public void restoreConsole() {
        // Restores the real stream so the next test's tee wraps it and not this test's tee.
        System.setOut(console);
    }

    /** Creates the game's activity and inits the SDK, answering the permission request. */
    protected void initGame() {
        game = Robolectric.buildActivity(BnUnityGameActivity.class).setup();
        activity = game.get();
        sdk.init(1, false, activity.getPackageName(), "Game");
        // Robolectric records a permission request but never answers it; replying with a zeroed
        // result array, PERMISSION_GRANTED for each entry, lets init go on.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        }
        // Drops any activity that init started, so later getNextStartedActivity calls see only
        // what the test itself triggers, such as the cashier.
        shadowOf(activity).clearNextStartedActivities();
        awaitMessage("initCallBack");
    }

    /** Logs in with QQ, then with the game server's token for this uid. */
    protected void loginGame(String uid) {
        sdk.login();
        // Button1 is the QQ choice in the login dialog.
        clickLoginButton(android.R.id.button1);
        awaitMessage("loginCallBack");
        sdk.loginRsp("{\"uid\":\"" + uid + "\"}");
        awaitMessage("loginRspCallBack");
    }

    protected void clickLoginButton(int id) {
        // Idles first so that the dialog posted by the SDK exists, and again afterwards so that
        // the work posted by the click runs.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected static void await(BooleanSupplier condition) {
        // 500 rounds with a 20 ms sleep give the 10 s limit; the sleep lets background work, such
        // as requests to the server, progress between looper drains.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Checked once more so that a condition met on the last round still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The messages Unity received for this method since the last call, oldest first. */
    protected List<String> messages(String method) {
        List<String> found = new ArrayList<>();
        // Printed lines have the form GameObject.method(text), and initGame names the object Game.
        String prefix = "Game." + method + "(";
        for (String line : new String(out.toByteArray(), java.nio.charset.StandardCharsets.UTF_8).split("\n")) {
            if (line.startsWith(prefix)) {
                // Strips the prefix and the closing parenthesis, so
                // Game.payCallBack({"retCode":32}) yields {"retCode":32}.
                found.add(line.substring(prefix.length(), line.length() - 1));
            }
        }
        return found;
    }

    /** Waits for a new message to this method, and forgets everything received before it. */
    protected JSONObject awaitMessage(String method) {
        await(() -> !messages(method).isEmpty());
        // Takes the oldest match, then clears the whole buffer, so later lines already printed are
        // lost too; callers therefore wait for one message at a time.
        String message = messages(method).get(0);
        out.reset();
        try {
            // Payloads that are not JSON are wrapped as {"text": ...}, so every caller gets a
            // JSONObject back.
            return message.startsWith("{") ? new JSONObject(message) : new JSONObject().put("text", message);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected static int retCode(JSONObject message) {
        // -99 marks a message without retCode, so an assertion on a real code fails visibly
        // instead of matching 0.
        return message.optInt("retCode", -99);
    }

    protected static Activity nextStartedActivity(Activity from) {
        idle();
        // Builds the activity from the recorded start intent and consumes that intent;
        // activityClass peeks first so the intent is still there to take.
        return Robolectric.buildActivity(activityClass(from), shadowOf(from).getNextStartedActivity()).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Activity from) {
        try {
            return (Class<? extends Activity>) Class.forName(shadowOf(from).peekNextStartedActivity().getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
