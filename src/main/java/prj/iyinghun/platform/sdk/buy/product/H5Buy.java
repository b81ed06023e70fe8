/*
 * Places an order with the backend and then starts payment in one of three ways, picked from the
 * returned order fields: a content-provider query when three launch arguments are present, an
 * ACTION_VIEW intent when the URL starts with the pay scheme or the start URL, or otherwise the
 * order page in BuyWebViewActivity. The order id is kept in a static field so OrderStatusTask can
 * read it. When a payment is launched, waitingPayReturn or callbackPending is set.
 * checkBuyCallback acts only while one of these flags is set. It delivers the code that
 * BuyJSInterface left in buyCode, or, if there is none, schedules OrderStatusTask to ask the
 * server two seconds later. Each outcome reaches the caller's ICallback as a state (32 with the
 * success log, 33 fail, 34 cancel, 36 timeout, 37 unknown) plus a JSON built by MyCommon.jsonData.
 */
package prj.iyinghun.platform.sdk.buy.product;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.UserInfo;
import prj.iyinghun.platform.sdk.buy.BuyManager;
import prj.iyinghun.platform.sdk.common.HttpParam;
import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.iapi.OkHttpInterface;
import prj.iyinghun.platform.sdk.manager.COMMON_URL;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.network.OkHttpClientInstance;
import prj.iyinghun.platform.sdk.statistics.CommonParams;
import prj.iyinghun.platform.sdk.statistics.CrashReporter;
import prj.iyinghun.platform.sdk.ui.webview.BuyJSInterface;
import prj.iyinghun.platform.sdk.ui.webview.BuyWebViewActivity;
import prj.iyinghun.platform.sdk.ui.webview.JavaInterface;

public class H5Buy extends BaseBuyHandler {
    /**
     * Static, so each new order overwrites the URL of the previous one.
     */
    private static String orderUrl;   //订单Url
    /**
     * Static so OrderStatusTask can read it without a reference to the order response; it stays ""
     * until an order reply arrives.
     */
    static String orderId = "";
    private WebView webView;
    /**
     * Set only after an external app was started successfully by an ACTION_VIEW intent; cleared
     * when a result is delivered.
     */
    boolean waitingPayReturn = false;
    /**
     * Set when the payment continues outside this object (the content-provider query or the web
     * activity), so that checkBuyCallback will later resolve it.
     */
    boolean callbackPending = false;

    private Activity activity;
    String logTag = "CommonH5Buy";

    @Override
    public final void requestOrder(Activity activity, HashMap<String, Object> params, ICallback callback) {
        super.requestOrder(activity, params, callback);

        this.callback = callback;
        this.activity = activity;
        // Reset so that a failure before the server answers reports an empty order id rather than
        // the previous order's id.
        orderId = "";

        PayChannelManager manager = PayChannelManager.getInstance();
        // Read once per order and sent as payType.
        int type = JavaInterface.getType();
        // Internal states come only from the post callbacks below: 38 carries the "content"
        // object, 39 means a rejected or unparsable reply, and 241 means a network failure.
        ICallback orderCallback = new ICallback() {
            @Override
            public void onFinished(int state, JSONObject data) {
                Log.i(H5Buy.class.getSimpleName() + ", requestOrder, retCode: " + state + ", data: " + data);

                switch (state) {
                    case 38: {
                        orderUrl = data.optString("url");
                        orderId = data.optString("bnOrderId");
                        // 获取小程序相关参数
                        secondLaunchArg = data.optString(new String(Base64.decode("bWluaV9wcm9ncmFtX2lk",Base64.DEFAULT)));
                        resultPathArg = data.optString(new String(Base64.decode("dG9rZW5faWQ=",Base64.DEFAULT)));
                        firstLaunchArg = data.optString(new String(Base64.decode("d3hfYXBwX2lk",Base64.DEFAULT)));

                        // 检查小程序参数是否完整
                        if (!TextUtils.isEmpty(secondLaunchArg) && !TextUtils.isEmpty(resultPathArg) && 
                            !TextUtils.isEmpty(firstLaunchArg)) {
                            // 启动小程序支付
                            callbackPending = true;
                            // The return skips the URL checks, so an order that has both the
                            // launch arguments and a URL never opens the URL.
                            openMiniProgram();
                            return;
                        }

                        // An empty URL without launch arguments ends the order as failure 33 and
                        // sets no flag.
                        if (TextUtils.isEmpty(orderUrl)) {
                            data = MyCommon.jsonData("Url为空", orderId, 33, logTag + ",requestOrder()");
                            H5Buy.this.callback.onFinished(33, data);
                            return;
                        }

                        // 判断是否已经直接有微信协议链接
                        if (orderUrl.startsWith(BuyManager.payScheme)) {
                            // openWeChat sets waitingPayReturn only if the intent could be
                            // started.
                            openWeChat(orderUrl);
                            return;
                        }

                        // URLs that start with JavaInterface's start URL also leave the app
                        // through an ACTION_VIEW intent instead of the web page.
                        if(orderUrl.startsWith(JavaInterface.getStartUrl())) {
                            openWeChat(orderUrl);
                            return;
                        }

                        // Any other URL is loaded in BuyWebViewActivity, which receives it through
                        // the PARAM_URL extra.
                        callbackPending = true;
                        Intent intent = new Intent(activity, BuyWebViewActivity.class);
                        intent.putExtra("PARAM_URL", orderUrl);
                        activity.startActivity(intent);
                        break;
                    }
                    case 39:
                        // The JSON carries 39, while the caller receives state 33, the same state
                        // as the other order failures.
                        data = MyCommon.jsonData("创建订单失败", orderId, 39, logTag + ",requestOrder()");
                        H5Buy.this.callback.onFinished(33, data);
                        break;
                    case 241:
                        // The network failure (internal 241) reaches the caller as 36 with a
                        // timeout message.
                        data = MyCommon.jsonData("下单请求超时", orderId, 36, logTag + ",requestOrder()");
                        H5Buy.this.callback.onFinished(36, data);
                        break;
                    default:
                        data = MyCommon.jsonData("下单失败", orderId, 39, logTag + ",requestOrder()");
                        H5Buy.this.callback.onFinished(33, data);
                        break;
                }
            }
        };

        Log.i("IPay, requestOrder, params from web: " + params);
        // The info and channel parameters are sent as URL-encoded JSON strings rather than as
        // nested maps.
        String info = HttpParam.map2JsonURLEncodeString(CommonParams.getInfoParams());
        HashMap<String, Object> orderParams = new HashMap<>();
        orderParams.put("gameId", ChannelManager.getInstance().getGameID());
        orderParams.put("channelId", ChannelManager.getInstance().getChannelID());
        orderParams.put("appId", ChannelManager.getInstance().getAppID());
        // Values are copied from the caller's snake_case keys; a key that is missing puts null
        // into the request.
        orderParams.put("roleUid", params.get("role_id"));
        orderParams.put("roleName", params.get("role_name"));
        orderParams.put("serverId", params.get("server_id"));
        orderParams.put("payType", type);
        orderParams.put("productId", params.get("product_id"));
        orderParams.put("productName", params.get("product_name"));
        orderParams.put("productCount", params.get("product_count"));
        orderParams.put("amount", params.get("amount"));
        orderParams.put("notifyUrl", params.get("notify_url"));
        orderParams.put("cpOrderId", params.get("cp_order_id"));
        orderParams.put("userId", UserInfo.getInstance().getUid());
        HashMap<String, Object> channelParams = CommonParams.getChannelParams();
        channelParams.put("jh_channel", ChannelManager.getInstance().getJHChannelGdt());
        orderParams.put("channel", HttpParam.map2JsonURLEncodeString(channelParams));
        orderParams.put("info", info);
        // The flag is added only when enabled, so otherwise the field is absent from both the
        // request and the sign.
        if (PayChannelManager.isAliAppPayEnabled(activity)) {
            orderParams.put("aliAppPay", "Y");
        }
        // The sign covers every field above. sandbox, added below, is sent outside the sign, as in
        // the pay notify.
        orderParams.put("sign", MyCommon.getSign(orderParams));
        // An empty or missing YH_IS_SANDBOX channel value sends the integer 2.
        String sandbox = ChannelManager.getInstance().getChannelXml(activity, "YH_IS_SANDBOX");
        if (!TextUtils.isEmpty(sandbox)) {
            orderParams.put("sandbox", sandbox);
        } else {
            orderParams.put("sandbox", 2);
        }
        OkHttpClientInstance.getInstance().post(COMMON_URL.URL.YH_GET_ORDER_URL, orderParams, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int status, Call call, Response response, String result) {
                try {
                    JSONObject resultJson = new JSONObject(result);
                    JSONObject content = resultJson.optJSONObject("content");
                    // ret defaults to 1, so a reply with no ret counts as failure; content must
                    // also be a JSON object.
                    if (resultJson.optInt("ret", 1) == 0 && content != null) {
                        orderCallback.onFinished(38, content);
                    } else {
                        orderCallback.onFinished(39, resultJson);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    orderCallback.onFinished(39, null);
                }
            }

            @Override
            public void onFailure(int status, Call call, String error) {
                orderCallback.onFinished(241, null);
            }
        });
    }

    @Override
    public final void checkBuyCallback() {
        // Returns at once when no payment is outstanding, so calls after a result has been
        // delivered, which clears both flags, do nothing.
        if(!callbackPending && !waitingPayReturn) return;

        Log.d("IS Client Buy CallBack , BuyCode : " + BuyJSInterface.buyCode);
        // -1 means no result has been set; the value is copied and reset to -1 before dispatch so
        // one result is delivered only once.
        if (BuyJSInterface.buyCode != -1) {
            int buyCode = BuyJSInterface.buyCode;
            waitingPayReturn = false;
            this.callbackPending = false;
            BuyJSInterface.buyCode = -1;
            switch (buyCode) {
                case 1:            //购买成功
                    Log.d("Client Buy CallBack , Buy Success");
                    callback.onFinished(32, null);
                    break;
                case 2: {            //购买失败
                    Log.d("Client Buy CallBack , Buy Fail");
                    JSONObject data = MyCommon.jsonData("支付失败", orderId, 33, logTag + ",buyCallBack()");
                    callback.onFinished(33, data);
                }
                break;
                case 3: {          //购买取消
                    Log.d("Client Buy CallBack , Buy Cancel");
                    JSONObject data = MyCommon.jsonData("支付取消", orderId, 34, logTag + ",buyCallBack()");
                    callback.onFinished(34, data);
                }
                break;
                default: {            //未知
                    Log.d("Client Buy CallBack , Buy Unknown");
                    JSONObject data = MyCommon.jsonData("支付结果未知", orderId, 37, logTag + ",buyCallBack()");
                    callback.onFinished(37, data);
                }
                break;
            }
        } else {
            // No script result yet: after 2000 ms on the main thread, OrderStatusTask asks the
            // server. The flags stay set until that task's reply clears them.
            new Handler(Looper.getMainLooper()).postDelayed(new OrderStatusTask(this), 2000);
        }
    }

    /**
     * Builds {"msg": msg, "yh_order_id": orderId}; a put that throws is ignored, so the object may
     * be returned partly filled.
     */
    private static JSONObject buildMsgJson(String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msg", msg);
            jsonObject.put("yh_order_id", orderId);
        } catch (Exception ex) {
        }
        return jsonObject;
    }

    /**
     * Same mapping as the dispatch in checkBuyCallback, but it takes the code as an argument; it
     * clears both flags and buyCode before calling back.
     */
    private void handleBuyCode(int buyCode) {
        waitingPayReturn = false;
        this.callbackPending = false;
        BuyJSInterface.buyCode = -1;
        switch (buyCode) {
            case 1:            //购买成功
                Log.d("Client Buy CallBack , Buy Success");
                callback.onFinished(32, null);
                break;
            case 2: {            //购买失败
                Log.d("Client Buy CallBack , Buy Fail");
                JSONObject data = MyCommon.jsonData("支付失败", orderId, 33, logTag + ",buyCallBack()");
                callback.onFinished(33, data);
            }
            break;
            case 3: {          //购买取消
                Log.d("Client Buy CallBack , Buy Cancel");
                JSONObject data = MyCommon.jsonData("支付取消", orderId, 34, logTag + ",buyCallBack()");
                callback.onFinished(34, data);
            }
            break;
            default: {            //未知
                Log.d("Client Buy CallBack , Buy Unknown");
                JSONObject data = MyCommon.jsonData("支付结果未知", orderId, 37, logTag + ",buyCallBack()");
                callback.onFinished(37, data);
            }
            break;
        }
    }

    /**
     * Same delayed status query as the fallback branch of checkBuyCallback.
     */
    private void scheduleOrderCheck() {
        new Handler(Looper.getMainLooper()).postDelayed(new OrderStatusTask(this), 2000);
    }

    /**
     * If startActivity throws, for example when no app handles the URI, the flag stays false, the
     * caller gets 33 and the exception is reported.
     */
    private void openWeChat(String weChatUrl) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(weChatUrl));
            activity.startActivity(intent);
            waitingPayReturn = true;
        } catch (Throwable e) {
            e.printStackTrace();
            JSONObject data = MyCommon.jsonData("打开微信App失败", orderId, 33, logTag + ",startPay()");
            callback.onFinished(33, data);
            CrashReporter.getInstance().reportExceptionTyped("支付-打开微信App失败", e, true);
        }
    }

    private String secondLaunchArg = "";

    private String resultPathArg = "";

    private String firstLaunchArg = "";

    /**
     * Queries a content provider. The selection args are the first argument, the second argument,
     * a path made of a decoded prefix plus resultPathArg plus "&isBack=1", and "0". No rows are
     * read; the cursor is only closed. A failure is reported to CrashReporter but not to the
     * caller, while callbackPending remains set.
     */
    private void openMiniProgram() {
        try {
            ContentResolver contentResolver = activity.getContentResolver();
            Uri uri = Uri.parse(new String(Base64.decode("Y29udGVudDovL2NvbS50ZW5jZW50Lm1tLnNkay5jb21tLnByb3ZpZGVyL2xhdW5jaFdYTWluaXByb2dyYW0=",Base64.DEFAULT)));
            String extraPath = new String(Base64.decode("cGFnZXMvcGF5bWVudC9yZXN1bHQ/dG9rZW5pZD0=",Base64.DEFAULT))+resultPathArg+"&isBack=1";
            Cursor cursor = contentResolver.query(uri, null, null, new String[] {
                    firstLaunchArg, secondLaunchArg, extraPath, "0"
            }, null);
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            CrashReporter.getInstance().reportExceptionTyped("支付-打开微信小程序失败", t, true);
        }
    }


    @Override
    public final void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * Watches page loads: a page whose URL starts with the pay scheme or the start URL is handed
     * to an external app.
     */
    final class PayWebViewClient extends WebViewClient {
        private PayWebViewClient() {
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Starts the external app and destroys the WebView; waitingPayReturn is set only if
            // startActivity returned.
            if (url.startsWith(BuyManager.payScheme)) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    activity.startActivity(intent);
                    waitingPayReturn = true;
                    webView.destroy();
                } catch (Throwable e) {
                    e.printStackTrace();
                    JSONObject data = MyCommon.jsonData("打开微信App失败", orderId, 33, logTag + ",onPageStarted()");
                    callback.onFinished(33, data);
                    CrashReporter.getInstance().reportExceptionTyped("支付-打开微信App失败", e, true);
                }
            }else if(url.startsWith(JavaInterface.getStartUrl())) {
                openWeChat(url);
                // Runs even when openWeChat failed and already reported failure 33.
                webView.destroy();
            }
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any load error ends the payment as failure 33 and sends the code, description and
            // URL to CrashReporter.
            JSONObject data = MyCommon.jsonData("加载失败", orderId, 33, logTag + ",onReceivedError()");
            callback.onFinished(33, data);
            CrashReporter.getInstance().sendErrorInfo("支付-发行H5支付页面打开失败", "发行H5页面打开失败, code : " + errorCode + ", desc : " + description + ", url : " + failingUrl, true);
        }

        @Override
        public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // An SSL error cancels the load; the failure is not passed to the caller here.
            handler.cancel();
        }
    }

}
