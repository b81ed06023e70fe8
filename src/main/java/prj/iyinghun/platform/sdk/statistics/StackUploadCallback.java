/*
 * Receives the result of the crash stack upload started by CrashReporter.uploadLocalErrors and
 * only logs its code and message.
 */
package prj.iyinghun.platform.sdk.statistics;

import com.ibingniao.nativecrashcatching.capi.CCallback;

import prj.iyinghun.platform.sdk.common.Log;

final class StackUploadCallback implements CCallback {
    StackUploadCallback(CrashReporter crashReporter) {
    }

    public final void onFinished(int code, String msg) {
        Log.d("UploadCrash", "doErrStackUpload code : " + code + " , msg : " + msg);
    }
}
