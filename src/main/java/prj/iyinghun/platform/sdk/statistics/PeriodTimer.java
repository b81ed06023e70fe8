/*
 * Counts one period down in one-second ticks for PeriodUploader and writes the seconds left into
 * its remainingSeconds so a restart can resume; when the period ends it calls tickPeriod.
 */
package prj.iyinghun.platform.sdk.statistics;

import android.os.CountDownTimer;

final class PeriodTimer extends CountDownTimer {
    private PeriodUploader owner;

    PeriodTimer(PeriodUploader periodUploader, long millisInFuture, long countDownInterval) {
        super(millisInFuture, 1000);
        this.owner = periodUploader;
    }

    public final void onTick(long millisUntilFinished) {
        this.owner.remainingSeconds = millisUntilFinished / 1000;
    }

    public final void onFinish() {
        this.owner.remainingSeconds = 0;
        this.owner.tickPeriod();
    }
}
