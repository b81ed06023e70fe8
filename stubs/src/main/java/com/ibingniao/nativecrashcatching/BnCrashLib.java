// Stand-in for the maker's crash library (a game brings the real one), without its native part: it
// keeps no native crash stacks, and posts error events for real to the report's domain (path /err)
// through BnHttpHelper.
package com.ibingniao.nativecrashcatching;

import android.content.Context;

import com.ibingniao.nativecrashcatching.capi.CCallback;
import com.ibingniao.nativecrashcatching.entity.CrashInitData;
import com.ibingniao.sdk.network.BnHttpHelper;
import com.ibingniao.sdk.network.HttpCallBack;

import java.util.HashMap;

public class BnCrashLib {
    private static final BnCrashLib instance = new BnCrashLib();

    public static BnCrashLib getInstance() {
        return instance;
    }

    public void init(Context context, CrashInitData data, CCallback callback) {
        callback.onFinished(1, "init success");
    }

    public void doErrStackUpload(String appId, CCallback callback) {
        callback.onFinished(0, "no saved crash stacks");
    }

    public void doErrUploadEvent(Context context, CrashInitData data, boolean isSync, CCallback callback) {
        new BnHttpHelper.Builder().build().doPost(data.doMain + "/err", new HashMap<>(data.fields), new HttpCallBack<Object>() {
            @Override
            public void onSuccess(Object body, int code, String message) {
                callback.onFinished(code, message);
            }

            @Override
            public void onError(Object body, int code, String message) {
                callback.onFinished(0, message);
            }
        });
    }
}
