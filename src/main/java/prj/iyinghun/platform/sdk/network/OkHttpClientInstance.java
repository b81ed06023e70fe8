/*
 * Sends form POSTs and query GETs through one shared OkHttp client, optionally redirecting them to
 * another server, then passes the result to the caller's callback on the main thread. Each public
 * call builds a Request, and send() applies the time-out and retry count of its OkHttpInfo. send()
 * reads the body off the main thread and hands off success, HTTP error or transport failure
 * through deliver().
 */
package prj.iyinghun.platform.sdk.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.OkHttpInterface;

/**
 * The platform's HTTP client. Answers arrive on the main thread. When the system property
 * yhsdk.server holds a base URL, every request goes to that server, path and query kept.
 */
public final class OkHttpClientInstance {
    private static final OkHttpClientInstance instance = new OkHttpClientInstance();
    /**
     * Every request derives from this one client, so they share its connection pool.
     */
    private final OkHttpClient client = new OkHttpClient();

    public static OkHttpClientInstance getInstance() {
        return instance;
    }

    public void post(String url, Map<String, Object> params, OkHttpInterface.CallBack callBack) {
        // The default options give a 10-second time-out and no retries.
        post(url, params, new OkHttpInfo(), callBack);
    }

    /**
     * A form POST of the non-null params.
     */
    public void post(String url, Map<String, Object> params, OkHttpInfo info, OkHttpInterface.CallBack callBack) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    form.add(entry.getKey(), entry.getValue().toString());
                }
            }
        }
        // A null params map gives an empty form body.
        send(new Request.Builder().url(target(url)).post(form.build()).build(), info, callBack);
    }

    public void get(String url, Map<String, Object> params, OkHttpInterface.CallBack callBack) {
        get(url, params, new OkHttpInfo(), callBack);
    }

    /**
     * A GET with the non-null params added to the query.
     */
    public void get(String url, Map<String, Object> params, OkHttpInfo info, OkHttpInterface.CallBack callBack) {
        HttpUrl.Builder builder = target(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    builder.addQueryParameter(entry.getKey(), entry.getValue().toString());
                }
            }
        }
        send(new Request.Builder().url(builder.build()).build(), info, callBack);
    }

    private static HttpUrl target(String url) {
        // HttpUrl.get throws IllegalArgumentException for text that is not a valid http or https
        // URL. The same happens below for a malformed yhsdk.server value.
        HttpUrl httpUrl = HttpUrl.get(url);
        String server = System.getProperty("yhsdk.server");
        if (TextUtils.isEmpty(server)) {
            return httpUrl;
        }
        HttpUrl base = HttpUrl.get(server);
        // Only the scheme, host and port come from the override. For example, a request to host A
        // at /pay?x=1 with yhsdk.server set to host B on port 8080 goes to host B, port 8080,
        // /pay?x=1.
        return httpUrl.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }

    private void send(final Request request, final OkHttpInfo info, final OkHttpInterface.CallBack callBack) {
        // callTimeout bounds the whole call, including connecting and reading the body, at
        // info.time seconds.
        OkHttpClient timed = client.newBuilder().callTimeout(info.time, TimeUnit.SECONDS).build();
        timed.newCall(request).enqueue(new Callback() {
            // The counter lives in this callback object, and each retry re-enqueues the same
            // object, so it counts across every attempt. With retryNum 2, the first and second
            // failures retry (0<2, 1<2) and the third is reported, so there are three attempts in
            // all.
            private int tries = 0;

            @Override
            public void onFailure(final Call call, final IOException e) {
                if (tries++ < info.retryNum) {
                    Log.d("Http retry " + tries + " : " + request.url());
                    // A Call can run only once, so each retry runs a clone of it.
                    call.clone().enqueue(this);
                    return;
                }
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        // A transport failure reports code -1 together with the exception message,
                        // which becomes "null" when there is none.
                        callBack.onFailure(-1, call, String.valueOf(e.getMessage()));
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                // The body is read here on OkHttp's worker thread, since it can be read only once.
                // The main thread then receives only the finished string.
                final String body = response.body() == null ? "" : response.body().string();
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        // A reply with a non-2xx status does not retry. It goes to onFailure with
                        // the server's status code and body.
                        if (response.isSuccessful()) {
                            callBack.onSuccess(response.code(), call, response, body);
                        } else {
                            callBack.onFailure(response.code(), call, body);
                        }
                    }
                });
            }
        });
    }

    private static void deliver(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
