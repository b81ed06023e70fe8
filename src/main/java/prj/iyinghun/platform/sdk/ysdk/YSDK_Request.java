/*
 * Singleton that forwards YSDK calls to a 2.x or 3.x request object chosen from the asset config.
 * It keeps failed purchase notifications in the order_info table through PersonService so they can
 * be resent. init must run first, because it creates the service and picks the implementation.
 * Resending works as a chain: getOrderInfo sends one matching row, and the implementation's
 * response handler calls retry(index), which scans on from index + 1. After the last row,
 * upOrderInfo raises the counter and restarts the scan from row 0 two minutes later.
 */
package prj.iyinghun.platform.sdk.ysdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.ysdk.database.DBOpenHelper;
import prj.iyinghun.platform.sdk.ysdk.database.PersonService;
import prj.iyinghun.platform.sdk.ysdk.version2.YSDK_Request_2x;
import prj.iyinghun.platform.sdk.ysdk.version3.YSDK_Request_3x;

public class YSDK_Request implements Request {
    private static final YSDK_Request instance = new YSDK_Request();
    private List<Map<String, Object>> list = new ArrayList<>();
    /**
     * Saved rows store this value as user_id, and getOrderInfo resends only rows whose user_id
     * equals it.
     */
    private String uid = "";
    private Activity mActivity;
    private PersonService service;
    private Request versionRequest;
    public static final int SUCCESS = 1 ;
    public static final int RETRY = 2 ;

    /**
     * 获取唯一实例
     */
    public static YSDK_Request getInstance() {
        return instance;
    }

    /**
     * 初始化各个请求类
     */
    public void init(Activity activity) {
        this.mActivity = activity;
        // Opens the database so it exists before PersonService uses it, then closes this connection.
        new DBOpenHelper(this.mActivity).getWritableDatabase().close();
        this.service = new PersonService(this.mActivity);
        // Writes 0 into the number column, the retry counter that getOrderInfo checks, so counting
        // starts again on each init.
        this.service.update("number", "0", null, null);
        // Only "2" or "3" selects an implementation. Any other value leaves versionRequest null,
        // so onUpToken and onSendNotifyUrl do nothing. A missing or blank config file reads as
        // "2".
        if ("2".equals(YSDK_VersionConfig.getBnSdkVersion(this.mActivity))) {
            this.versionRequest = new YSDK_Request_2x();
            this.versionRequest.init(activity);
        } else if ("3".equals(YSDK_VersionConfig.getBnSdkVersion(this.mActivity))) {
            this.versionRequest = new YSDK_Request_3x();
            this.versionRequest.init(activity);
        }
    }

    public void onUpToken(String payResult, String openId, String openKey, String pf, String pfKey, String platForm) {
        Log.d("YSDK onUpToken Start");
        if (this.versionRequest != null) {
            this.versionRequest.onUpToken(payResult, openId, openKey, pf, pfKey, platForm);
        }
    }

    /**
     * Scans stored orders from index onward and sends the first row that belongs to this uid,
     * has a non-zero status and has number ≤ 5. Other rows are skipped by recursing with the next
     * index.
     */
    public void getOrderInfo(int index) {
        try {
            this.list = this.service.checkInfo("order_info", null, null);
            // An index past the end means this pass is done. For example, with 3 rows, retry(2)
            // calls getOrderInfo(3) and falls through to the end-of-table branch below.
            if (this.list.size() > index) {
                String status = this.list.get(index).get("status").toString();
                String userId = this.list.get(index).get("user_id").toString();
                String orderId = this.list.get(index).get("order_id").toString();
                String notifyUrl = this.list.get(index).get("notify_url").toString();
                String number = this.list.get(index).get("number").toString();
                Log.d("当前订单重试的次数为 : 第 " + (1 + Integer.parseInt(number)) + "次");
                // Rows with status 0, or with a counter above 5, are skipped. The counter starts
                // at 0 and is raised once per pass, so the values 0 to 5 still qualify.
                if ((userId.equals(this.uid)) && (Integer.parseInt(status) != 0) && (Integer.parseInt(number) <= 5)) {
                    Log.d("onSendNotifyUrl Start Send");
                    onSendNotifyUrl(index, notifyUrl, YSDK_YingHunSDK.openID, YSDK_YingHunSDK.openKey_Pay, YSDK_YingHunSDK.pf, YSDK_YingHunSDK.pf_key, YSDK_YingHunSDK.loginPlatForm, orderId);
                    return;
                }
                Log.d("onSendNotifyUrl Fail , The Order Does Not Match The UserID");
                Log.d("UserID : " + userId + " , OrderID : " + orderId + " , Status : " + status + " , NotifyUrl : " + notifyUrl);
                getOrderInfo(index + 1);
                return;
            }
            if (this.list.size() > 0) {
                // The last row's counter is the base. For example, if it holds 2, upOrderInfo
                // writes 3 through the update and schedules the next pass.
                upOrderInfo(Integer.parseInt(this.list.get(this.list.size() - 1).get("number").toString()));
                Log.d("onSendNotifyUrl End , Current OrderInfo Retry End");
                return;
            }
            Log.d("onSendNotifyUrl End , Current OrderInfo Size 0");
            return;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("onSendNotifyUrl Fail , Data Exception");
        }
    }

    public void onSendNotifyUrl(int index, String notifyUrl, String openId, String openKey, String pf, String pfKey, String platForm, String orderId) {
        if (this.versionRequest != null) {
            this.versionRequest.onSendNotifyUrl(index, notifyUrl, openId, openKey, pf, pfKey, platForm, orderId);
        }
    }

    /**
     * Stores the order first and then sends it with index -1. A failed send therefore stays in the
     * table, and retry(-1) does not start a scan.
     */
    public void onSendBuyResult(int index, String notifyUrl, String openId, String openKey, String pf, String pfKey, String platForm, String orderId) {
        save(-1, orderId, notifyUrl);
        getInstance().onSendNotifyUrl(-1, notifyUrl, openId, openKey, pf, pfKey, platForm, orderId);
    }

    public void retry(int index) {
        if (index >= 0) {
            getOrderInfo(1 + index);
            return;
        }
        Log.d("SendNotifyUrl　Request Retry End , Current IS Buy Succsee Order");
    }

    /**
     * Only an index below 0, meaning a new purchase, inserts a row, with status 1, counter 0 and
     * the current Unix time in seconds. Rows being retried are not saved again.
     */
    public void save(int index, String orderId, String notifyUrl) {
        if (index < 0) {
            Log.d("Order Send Fail , Sava DataBase");
            this.service.save(1, this.uid, orderId, notifyUrl, 0, System.currentTimeMillis() / 1000L);
            return;
        }
        Log.d("Order Send Fail No Sava DataBase , Current IS Retry");
    }

    /**
     * Called after the server accepts the order. A delete failure is only logged, so the row can
     * be sent again in a later pass.
     */
    public void del(int index, String orderId) {
        try {
            this.service.delete(orderId);
            Log.d("SendNotifyUrl　Request Success , Delete Success");
            return;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("SendNotifyUrl　Request Success , Delete Exception");
        }
    }

    public void upOrderInfo(int number) {
        this.service.update("number", "" + (number + 1), null, null);
        // 120000 ms is two minutes. Posting to the main looper lets this run from a thread without
        // a looper.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                Log.d("SendNotifyUrl　Request : Two Minutes , Start Retry");
                YSDK_Request.this.getOrderInfo(0);
            }
        }, 120000L);
    }
}
