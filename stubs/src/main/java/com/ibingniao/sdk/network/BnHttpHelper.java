// Stand-in for the maker's network library (a game brings the real one). It posts the form for real
// through okhttp3, to the server of the system property yhsdk.server when that is set (path and
// query kept), tries again on a network failure, and answers on the main thread: a JSON reply as
// onSuccess(data, code, msg), anything else as onError.
package com.ibingniao.sdk.network;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class BnHttpHelper {
    private static final OkHttpClient client = new OkHttpClient();
    private final int retries;

    private BnHttpHelper(int retries) {
        this.retries = retries;
    }

    public static class Builder {
        private int retries = 0;

        /** How often a request is tried again when no reply comes, if retry is on. */
        public Builder setRequestTime(int times, boolean retry) {
            this.retries = retry ? times : 0;
            return this;
        }

        public BnHttpHelper build() {
            return new BnHttpHelper(retries);
        }
    }

    private static HttpUrl target(String url) {
        HttpUrl httpUrl = HttpUrl.get(url);
        String server = System.getProperty("yhsdk.server");
        if (server == null || server.isEmpty()) {
            return httpUrl;
        }
        HttpUrl base = HttpUrl.get(server);
        return httpUrl.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }

    public void doPost(String url, Map<String, Object> params, HttpCallBack<Object> callBack) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                form.add(entry.getKey(), entry.getValue().toString());
            }
        }
        Request request = new Request.Builder().url(target(url)).post(form.build()).build();
        client.newCall(request).enqueue(new Callback() {
            private int tries = 0;

            @Override
            public void onFailure(Call call, IOException e) {
                if (tries++ < retries) {
                    call.clone().enqueue(this);
                } else {
                    answer(callBack, null, -1, String.valueOf(e.getMessage()), false);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() == null ? "" : response.body().string();
                try {
                    JSONObject json = new JSONObject(body);
                    answer(callBack, json.opt("data"), json.optInt("code"), json.optString("msg"), response.isSuccessful());
                } catch (Exception e) {
                    answer(callBack, body, response.code(), "not JSON", false);
                }
            }
        });
    }

    private static void answer(HttpCallBack<Object> callBack, Object data, int code, String msg, boolean success) {
        if (callBack == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (success) {
                callBack.onSuccess(data, code, msg);
            } else {
                callBack.onError(data, code, msg);
            }
        });
    }
}
