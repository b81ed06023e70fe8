/*
 * Asks the server for the status of the order in H5Buy.orderId and turns the reply into the final
 * callback on the H5Buy it holds. Every path, including parse and network failures, calls the
 * callback once and clears both waiting flags, which ends polling through checkBuyCallback.
 */
package prj.iyinghun.platform.sdk.buy.product;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.iapi.OkHttpInterface;
import prj.iyinghun.platform.sdk.manager.COMMON_URL;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.MyCommon;
import prj.iyinghun.platform.sdk.network.OkHttpClientInstance;
import prj.iyinghun.platform.sdk.statistics.CrashReporter;

final class OrderStatusTask implements Runnable {
    OrderStatusTask(H5Buy h5Buy) {
        this.h5Buy = h5Buy;
    }

    /**
     * Held for its callback, logTag and the two flags that this task clears.
     */
    final H5Buy h5Buy;

    @Override
    public final void run() {

        // The sign is computed over orderId, gameId, channelId and appId, in the map as it is at
        // that point.
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", H5Buy.orderId);
        params.put("gameId", ChannelManager.getInstance().getGameID());
        params.put("channelId", ChannelManager.getInstance().getChannelID());
        params.put("appId", ChannelManager.getInstance().getAppID());
        params.put("sign", MyCommon.getSign(params));
        OkHttpClientInstance.getInstance().post(COMMON_URL.URL.GET_ORDER_STATUS, params, new OkHttpInterface.CallBack() {
            @Override
            public final void onSuccess(int status, Call call, Response res, String data) {
                try {
                    JSONObject resultJson = new JSONObject(data);
                    // A reply without ret counts as 1 and takes the query-error branch.
                    int ret = resultJson.optInt("ret", 1);
                    if (ret == 0) {
                        JSONObject content = resultJson.optJSONObject("content");
                        // If content is missing, optInt on null throws, and the catch reports 37.
                        int orderStatus = content.optInt("status");
                        // Only a status above 1 counts as paid: 2 gives state 32, while 0 or 1
                        // gives 37 with a message saying the result depends on the game currency
                        // arriving.
                        if (orderStatus > 1) {
                            h5Buy.callback.onFinished(32, MyCommon.jsonMsg("支付成功"));
                        } else {
                            JSONObject failJson = MyCommon.jsonData("支付关闭,结果以游戏币到账为准", H5Buy.orderId, 37, h5Buy.logTag + ",checkingOrder()");
                            h5Buy.callback.onFinished(37, failJson);
                        }
                    } else {
                        JSONObject failJson = MyCommon.jsonData("查询订单异常,结果以游戏币到账为准", H5Buy.orderId, 37, h5Buy.logTag + ",checkingOrder()");
                        h5Buy.callback.onFinished(37, failJson);
                    }

                    // Cleared after the callback on this path; the catch and onFailure clear the
                    // flags before calling back.
                    h5Buy.waitingPayReturn = false;
                    h5Buy.callbackPending = false;

                } catch (Throwable e) {
                    e.printStackTrace();
                    h5Buy.waitingPayReturn = false;
                    h5Buy.callbackPending = false;
                    JSONObject failJson = MyCommon.jsonData("查询订单异常,结果以游戏币到账为准", H5Buy.orderId, 37, h5Buy.logTag + ",checkingOrder()");
                    h5Buy.callback.onFinished(37, failJson);
                    CrashReporter.getInstance().reportExceptionTyped("支付-支付查询接口数据解析失败", e, true);
                }
            }

            @Override
            public final void onFailure(int status, Call call, String ex) {
                // A network failure still ends the purchase, as unknown state 37, rather than
                // retrying.
                h5Buy.waitingPayReturn = false;
                h5Buy.callbackPending = false;
                JSONObject failJson = MyCommon.jsonData("查询订单失败,网络异常~", H5Buy.orderId, 37, h5Buy.logTag + ",checkingOrder()");
                h5Buy.callback.onFinished(37, failJson);
                CrashReporter.getInstance().sendErrorInfo("支付-支付查询接口请求失败", "网络异常 , " + ex, true);
            }
        });
    }
}
