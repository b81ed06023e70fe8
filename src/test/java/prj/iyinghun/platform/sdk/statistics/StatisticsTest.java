/*
 * Checks the statistics and ad reports the SDK makes while the game runs. These cover protobuf
 * bodies posted to /stat paths at init, login and role events; GDTAction calls for sign-up, level,
 * start and purchase; the online-time report saved when sending fails; the heartbeat that ends a
 * kicked login; the minute checkpoint under /sdk/period; and error reports. Each test reads what
 * the server received and decodes the latest body with the matching StatisticsProto or SdkProto
 * parser.
 */
package prj.iyinghun.platform.sdk.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.qq.gdt.action.GDTAction;
import com.tencent.ysdk.api.YSDKApi;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import prj.iyinghun.GameTest;
import prj.iyinghun.platform.sdk.advert.GdtLogSDK;
import prj.iyinghun.platform.sdk.common.TimeUtil;
import prj.iyinghun.platform.sdk.data.LastActiveTimeStore;
import prj.iyinghun.platform.sdk.data.LocalDataStore;

public class StatisticsTest extends GameTest {
    /**
     * The game sends every role value as a string, while the reports carry level 12 and coin 50 as
     * numbers.
     */
    private static final String ROLE = "{\"uid\":\"u-7\",\"rid\":\"r-7\",\"rn\":\"Hero\",\"rl\":\"12\",\"vl\":\"3\",\"sid\":\"s-1\",\"sn\":\"Server 1\",\"rcoin\":\"50\",\"party\":\"Guild\",\"rctime\":\"1700000000\"}";

    /**
     * Waits for at least one request on the path and returns the newest body, so a caller that
     * needs a fresh one must first wait for the count to grow.
     */
    private byte[] lastPayload(String path) {
        await(() -> !server.received(path).isEmpty());
        return server.received(path).get(server.received(path).size() - 1).payload();
    }

    @Test
    public void initSendsStartAndLoginRspSendsEnterAndTellsTheAdSdk() throws Exception {
        // Counted first so that the wait below needs a start sent by this init.
        int starts = server.received("/stat/start").size();
        initGame();
        await(() -> server.received("/stat/start").size() > starts);
        StatisticsProto.Start start = StatisticsProto.Start.parseFrom(lastPayload("/stat/start"));
        assertEquals("1001", start.getGameId());
        assertEquals("ysdk", start.getGameChannel().getChannel());
        assertEquals(1, start.getDeviceInfo().getPlatform());
        assertEquals("prj.iyinghun.platform.sdk", start.getAppInfoMap().get("package_name"));

        loginGame("u-7");
        assertEquals("u-7", StatisticsProto.Enter.parseFrom(lastPayload("/stat/enter")).getUid());
        // The first login of the install gives the ad SDK the uid, a login and a sign-up.
        assertTrue(GDTAction.actions.containsAll(java.util.Arrays.asList("uid u-7", "LOGIN default true", "REGISTER")));
        // sign-up is reported once per install
        GDTAction.actions.clear();
        loginGame("u-7");
        assertFalse(GDTAction.actions.contains("REGISTER"));
    }

    @Test
    public void roleTaskAndBuyItemReportsCarryTheGamesValues() throws Exception {
        initGame();
        loginGame("u-7");
        sdk.onUploadCreateRole(ROLE);
        StatisticsProto.RoleData role = StatisticsProto.Role.parseFrom(lastPayload("/stat/role")).getRoleData();
        assertEquals("r-7", role.getRoleId());
        assertEquals(12, role.getRoleLevel());
        assertEquals(50, role.getRoleCoin());
        // The role also goes to YSDK with its id and level.
        assertTrue(YSDKApi.calls.contains("reportGameRoleInfo r-7 12"));
        assertTrue(GDTAction.actions.contains("CREATE_ROLE Hero"));
        sdk.onLoginRoleInfo(ROLE);
        assertEquals("Hero", StatisticsProto.Game.parseFrom(lastPayload("/stat/game")).getRoleData().getRoleName());
        // Replacing "12" changes only the level, since no other field holds that quoted value.
        sdk.onUpdateRoleInfo(ROLE.replace("\"12\"", "\"13\""));
        assertEquals(13, StatisticsProto.RoleUpdate.parseFrom(lastPayload("/stat/roleup")).getRoleData().getRoleLevel());
        assertTrue(GDTAction.actions.contains("UPDATE_LEVEL 13"));

        sdk.onReportTaskEvent(ROLE, "first-battle");
        StatisticsProto.TaskInfo task = StatisticsProto.TaskInfo.parseFrom(lastPayload("/stat/task"));
        assertEquals("first-battle", task.getTaskName());
        assertEquals("s-1", task.getServerId());
        // Flags and counts arrive as strings and come out as typed fields: coin 30, count 2, not
        // paid, gained.
        sdk.onBuyItem(ROLE, "{\"isPay\":\"false\",\"isGain\":\"true\",\"coin\":\"30\",\"icount\":\"2\",\"bind\":\"false\",\"iname\":\"Potion\",\"aname\":\"shop\"}");
        StatisticsProto.Consume consume = StatisticsProto.Consume.parseFrom(lastPayload("/stat/gold"));
        assertEquals(30, consume.getCoin());
        assertEquals(2, consume.getItemCount());
        assertFalse(consume.getIsPay());
        assertTrue(consume.getIsGain());
        assertEquals("u-7", consume.getUid());
    }

    @Test
    public void aFailedOnlineTimeReportIsResentAtTheNextInit() throws Exception {
        initGame();
        loginGame("u-8");
        // With the server unreachable, pausing the game makes the online-time report fail, and the
        // report stays under the data key of the onlineTimeInfo preferences.
        System.setProperty("yhsdk.server", "http://127.0.0.1:1");
        game.pause();
        await(() -> activity.getSharedPreferences("onlineTimeInfo", 0).contains("data"));
        idle();
        System.setProperty("yhsdk.server", server.url());
        int sent = server.received("/stat/dur").size();
        // The next init, with the server back, resends the saved report and then removes the key.
        initGame();
        await(() -> server.received("/stat/dur").size() > sent);
        assertEquals("u-8", StatisticsProto.DurationInfo.parseFrom(lastPayload("/stat/dur")).getUid());
        await(() -> !activity.getSharedPreferences("onlineTimeInfo", 0).contains("data"));
    }

    @Test
    public void aHeartbeatAnswered403LogsTheUserOut() {
        initGame();
        sdk.login();
        clickLoginButton(android.R.id.button1);
        awaitMessage("loginCallBack");
        sdk.loginRsp("{\"uid\":\"u-kicked\"}");
        awaitMessage("loginRspCallBack");
        server.kick("u-kicked");
        // Five minutes gives room for a heartbeat, and the answer for the kicked uid ends in
        // logout code 21.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(21, retCode(awaitMessage("logoutCallBack")));
        int beats = server.received("/heartbeat").size();
        // No heartbeat follows the logout, even over eleven more minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        assertEquals(beats, server.received("/heartbeat").size());
    }

    @Test
    public void aPeriodCheckpointUploadsAndItsCountComesBackAfterARestart() throws Exception {
        // Marks external storage as mounted before init; the period count is later read back from
        // LocalDataStore.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        initGame();
        loginGame("u-period");
        // Three steps of 61 s pass three full minutes, so the uploaded period is 3.
        for (int minute = 0; minute < 3; minute++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        }
        SdkProto.Period period = SdkProto.Period.parseFrom(lastPayload("/sdk/period"));
        assertEquals(3, period.getPeriod());
        assertEquals("u-period", period.getUid());
        assertEquals("3", LocalDataStore.getInstance().getPeriodTime("u-period"));
        // Reinitialising restores the stored count as currentTime 3 with periodPosition 1, as
        // after a restart.
        PeriodUploader.getInstance().initPeriod();
        assertEquals(3, PeriodUploader.getInstance().currentTime);
        assertEquals(1, PeriodUploader.getInstance().periodPosition);
    }

    @Test
    public void startAppIsTheNextDayOneAfterADayAway() {
        initGame();
        // Backdating the last active time by 24 hours makes the next resume a return on a later
        // day, reported as START_APP {}; a resume right after that reports plain START_APP.
        LastActiveTimeStore.getInstance().putValue("lastActiveTime", TimeUtil.unixTime() - 24 * 3600);
        game.pause().resume();
        assertEquals("START_APP {}", GDTAction.actions.get(GDTAction.actions.size() - 1));
        game.pause().resume();
        assertEquals("START_APP", GDTAction.actions.get(GDTAction.actions.size() - 1));
    }

    /**
     * Under mcc004 the ad reports are limited: a second purchase of 600 is dropped and a same-day
     * resume reports no START_APP, while a return on a later day still does.
     */
    @Test
    @Config(qualifiers = "mcc004")
    public void withTheLimitsOnOnlyTheFirstPurchaseAndTheSecondDayAreReported() {
        initGame();
        GdtLogSDK.getInstance().buy(true, 600);
        GdtLogSDK.getInstance().buy(true, 600);
        assertEquals(1, Collections.frequency(GDTAction.actions, "PURCHASE {\"value\":600,\"name\":\"robolectric\"}"));
        GDTAction.actions.clear();
        game.pause().resume();
        assertFalse(GDTAction.actions.contains("START_APP"));
        LastActiveTimeStore.getInstance().putValue("lastActiveTime", TimeUtil.unixTime() - 24 * 3600);
        game.pause().resume();
        assertEquals(Collections.singletonList("START_APP {}"), GDTAction.actions);
    }

    @Test
    public void anErrorReportReachesTheStatisticsDomain() {
        initGame();
        int reports = server.received("/err").size();
        CrashReporter.getInstance().reportError("Test-error", "something failed");
        await(() -> server.received("/err").size() > reports);
        // Indexed by the earlier count to get the first error request sent by this test.
        java.util.Map<String, String> form = server.received("/err").get(reports).form;
        assertEquals("err", form.get("event"));
        assertEquals("Test-error", form.get("cls"));
        assertEquals("100101", form.get("app_id"));
    }
}
