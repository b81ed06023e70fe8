/*
 * Tracks each user's play time as a count of finished 60-second timer runs and uploads an event
 * each time the count reaches the next value in periods. initPeriod loads the saved count for the
 * current user, finds the next checkpoint and posts startPeriod to the main thread. PeriodTimer
 * then counts down and calls tickPeriod, which bumps the count and uploads at a checkpoint.
 * tickPeriod also saves the count to external storage and restarts the timer while the app is in
 * the foreground. currentTime, periodPosition and remainingSeconds are shared with PeriodTimer,
 * and startPeriod does nothing until initPeriod has found a checkpoint.
 */
package prj.iyinghun.platform.sdk.statistics;

import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.common.Cryptography;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.data.LocalDataStore;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.manager.YH_Common;

public final class PeriodUploader {
    private static final PeriodUploader instance;
    /**
     * The running countdown; initPeriod and startPeriod cancel it before going on, so a restart
     * never leaves an older countdown running.
     */
    CountDownTimer timer;
    // Play-time checkpoints (one unit per finished timer run) at which a period event is uploaded
    int[] periods = new int[]{3, 5, 15, 30, 45, 60, 75, 90, 105, 120, 150, 180, 210, 240, 270, 300, 330, 360};
    /**
     * Set true by initPeriod once a checkpoint is still ahead; startPeriod refuses to run while
     * false.
     */
    private boolean initialized = false;
    /**
     * Count of finished timer runs for the current user, loaded from storage and saved after each
     * run.
     */
    int currentTime = 0;
    /**
     * Index into periods of the next checkpoint to upload; -1 means all checkpoints are already
     * past, and periods.length means the last one was sent.
     */
    int periodPosition = 0;
    /**
     * Length in seconds of a fresh timer run.
     */
    private long defaultPeriod = 60;
    /**
     * Seconds left in the current run, kept current by PeriodTimer ticks so a stopped timer
     * resumes where it left off.
     */
    long remainingSeconds = 0;

    static {
        instance = new PeriodUploader();
    }

    public static PeriodUploader getInstance() {
        return instance;
    }

    public final void initPeriod() {
        try {
            this.currentTime = 0;
            this.periodPosition = 0;
            String uid = UserInfo.getInstance().getUid();
            String stringTime = LocalDataStore.getInstance().getPeriodTime(uid);
            try {
                // A missing or non-numeric stored value throws here and is caught below, leaving
                // currentTime at 0 and the position at the first checkpoint (3).
                this.currentTime = Integer.parseInt(stringTime);
                try {
                    // Picks the first checkpoint above currentTime: a stored 20 matches 15 <= 20 <
                    // 30 at i = 3, so the position becomes 4 and the next upload is at 30. A value
                    // below 3 or a negative one matches nothing and keeps position 0, and 360 or
                    // more gives -1. The i + 1 lookup is never evaluated at the last index,
                    // because currentTime < 360 already fails the condition there.
                    for (int i = 0; i < this.periods.length; i++) {
                        if (this.currentTime >= this.periods[this.periods.length - 1]) {
                            this.periodPosition = -1;
                            break;
                        } else if (this.currentTime >= 0 && this.currentTime >= this.periods[i] && this.currentTime < this.periods[i + 1]) {
                            this.periodPosition = i + 1;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            // Each init starts a full run rather than resuming a partial one.
            this.remainingSeconds = this.defaultPeriod;
            if (this.timer != null) {
                this.timer.cancel();
            }
            if (this.periodPosition < 0) {
                Log.d("uploadData period fail , localTime" + this.currentTime);
                return;
            }
            this.initialized = true;
            // Posted to the main looper so the CountDownTimer is created on a thread that has a
            // Looper, whichever thread calls initPeriod.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public final void run() {
                    PeriodUploader.this.startPeriod();
                }
            });
            Log.d("uploadData initPeriod Start , periodPositionTime : " + this.periods[this.periodPosition] + " , currentTime : " + this.currentTime);
        } catch (Throwable e3) {
            e3.printStackTrace();
            CrashReporter.getInstance().reportException("period打点-初始化失败", e3);
        }
    }

    public final void stopTimer() {
        try {
            if (this.timer != null) {
                this.timer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void startPeriod() {
        if (this.timer != null) {
            this.timer.cancel();
        }
        if (this.initialized) {
            // A finished run (0 left) restarts at the full 60 seconds; a timer stopped with 42
            // seconds left restarts for 42000 ms.
            if (this.remainingSeconds <= 0) {
                this.remainingSeconds = this.defaultPeriod;
            }
            this.timer = new PeriodTimer(this, this.remainingSeconds * 1000, 1000).start();
            return;
        }
        Log.d("uploadData startPeriod Fial , No Init");
    }

    void tickPeriod() {
        try {
            int periodTime = this.periods[this.periodPosition];
            // One finished run adds one to the count; at checkpoint 30 with a count of 29 this
            // makes 30, so the event for 30 is uploaded and the position moves on to 45.
            this.currentTime++;
            Log.d("uploadData startPeriod , periodPositionTime : " + this.periods[this.periodPosition] + " , currentTime : " + this.currentTime);
            if (this.currentTime == periodTime) {
                HashMap<String, Object> roleInfo = ChannelManager.getInstance().getRole_info();
                // Missing role info or keys are sent as empty strings.
                String sid = (roleInfo == null || !roleInfo.containsKey("sid")) ? "" : roleInfo.get("sid").toString();
                String rid = (roleInfo == null || !roleInfo.containsKey("rid")) ? "" : roleInfo.get("rid").toString();
                DataUploader.getInstance().uploadPeriod(this.periods[this.periodPosition], sid, rid);
                this.periodPosition++;
            }
            String uid = UserInfo.getInstance().getUid();
            try {
                Log.d("[SD Card] : start Sava periodTime Data");
                // The file holds one JSON object keyed by app ID whose values are JSON strings
                // mapping user ID to count, so counts of other apps and users are kept when this
                // one is rewritten.
                if (Environment.getExternalStorageState().equals("mounted")) {
                    JSONObject jobject = LocalDataStore.loadPeriodData();
                    if (jobject == null) {
                        jobject = new JSONObject();
                    }
                    JSONObject sdkDic = new JSONObject();
                    if (jobject.has(ChannelManager.getInstance().getAppID())) {
                        sdkDic = new JSONObject(jobject.optString(ChannelManager.getInstance().getAppID()));
                    }
                    sdkDic.put(uid, this.currentTime);
                    jobject.put(ChannelManager.getInstance().getAppID(), sdkDic.toString());
                    File file = new File(Environment.getExternalStorageDirectory() + "/ibingniao/data");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    try (FileWriter writer = new FileWriter(file + "/" + Cryptography.md5("periodTime"))) {
                        writer.flush();
                        writer.write(jobject.toString());
                    }
                    Log.d("[SD Card] : periodTime Data Sava SD Card Success");
                } else {
                    Log.d("[SD Card] : No Permission Read SD Card , periodTime Sava Data Fail");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("[SD Card] : Sava SD Card Fail , periodTime Data Exception");
            }
            // In the background the timer is not restarted; counting resumes only when startPeriod
            // is called again, and the remainingSeconds of 0 then gives a full run.
            if (this.periodPosition < this.periods.length) {
                if (MyCommon.isAppOnForeground(YH_Common.getContext())) {
                    startPeriod();
                    return;
                } else {
                    return;
                }
            }
            Log.d("uploadData startPeriod End , periodPosition : " + this.periodPosition);
            // Reached after the last checkpoint (360) is uploaded, so no further runs are counted.
            this.timer.cancel();
        } catch (Throwable e2) {
            e2.printStackTrace();
            CrashReporter.getInstance().reportException("period打点-保存打点时间失败", e2);
        }
    }

    private void updatePeriodPosition() {
        // Same search as in initPeriod, applied to the count held in memory.
        try {
            for (int i = 0; i < this.periods.length; i++) {
                if (this.currentTime >= this.periods[this.periods.length - 1]) {
                    this.periodPosition = -1;
                    return;
                } else if (this.currentTime >= 0 && this.currentTime >= this.periods[i] && this.currentTime < this.periods[i + 1]) {
                    this.periodPosition = i + 1;
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
