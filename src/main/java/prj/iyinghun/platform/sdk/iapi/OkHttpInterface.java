package prj.iyinghun.platform.sdk.iapi;

import okhttp3.Call;
import okhttp3.Response;

public interface OkHttpInterface {

    /**
     * Answers of OkHttpClientInstance, on the main thread: onSuccess for a 2xx reply, onFailure
     * with the HTTP code, or -1 when no reply came.
     */
    interface CallBack {
        void onSuccess(int code, Call call, Response response, String body);

        void onFailure(int code, Call call, String error);
    }
}
