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

/**
 * Singleton that keeps failed payment notifications in a local table and resends them through the
 * version-specific request.
 */
public class YSDK_Request implements Request {
    private static final YSDK_Request instance = new YSDK_Request();
    private List<Map<String, Object>> list = new ArrayList();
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
    public void init(Activity paramActivity) {
        this.mActivity = paramActivity;
        // Opens the database so it exists before PersonService uses it, then closes this connection.
        new DBOpenHelper(this.mActivity).getWritableDatabase().close();
        this.service = new PersonService(this.mActivity);
        // Resets the retry count of every stored order, so each app start gets a fresh retry
        // budget.
        this.service.update("number", "0", null, null);
        // Only "2" or "3" pick an implementation. Any other value leaves versionRequest null, and
        // every send becomes a no-op.
        if ("2".equals(YSDK_VersionConfig.getBnSdkVersion(this.mActivity))) {
            this.versionRequest = new YSDK_Request_2x();
            this.versionRequest.init(paramActivity);
        } else if ("3".equals(YSDK_VersionConfig.getBnSdkVersion(this.mActivity))) {
            this.versionRequest = new YSDK_Request_3x();
            this.versionRequest.init(paramActivity);
        }
    }

    public void onUpToken(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6) {
        Log.d("YSDK onUpToken Start");
        if (this.versionRequest != null) {
            this.versionRequest.onUpToken(paramString1, paramString2, paramString3, paramString4, paramString5, paramString6);
        }
    }

    /**
     * Scans stored orders from paramInt onward and sends the first row that belongs to this uid,
     * has a non-zero status and has number ≤ 5. Other rows are skipped by recursing with the next
     * index.
     */
    public void getOrderInfo(int paramInt) {
        try {
            this.list = this.service.checkInfo("order_info", null, null);
            if (this.list.size() > paramInt) {
                String str1 = this.list.get(paramInt).get("status").toString();
                String str2 = this.list.get(paramInt).get("user_id").toString();
                String str3 = this.list.get(paramInt).get("order_id").toString();
                String str4 = this.list.get(paramInt).get("notify_url").toString();
                String str5 = this.list.get(paramInt).get("number").toString();
                // number counts earlier attempts, so number 0 is logged as attempt 1. A row is
                // retried while number ≤ 5, which is at most 6 attempts.
                Log.d("当前订单重试的次数为 : 第 " + (1 + Integer.valueOf(str5).intValue()) + "次");
                if ((str2.equals(this.uid)) && (Integer.valueOf(str1).intValue() != 0) && (Integer.valueOf(str5).intValue() <= 5)) {
                    String str6 = YSDK_YingHunSDK.openID;
                    String str7 = YSDK_YingHunSDK.openKey_Pay;
                    String str8 = YSDK_YingHunSDK.pf;
                    String str9 = YSDK_YingHunSDK.pf_key;
                    String str10 = YSDK_YingHunSDK.loginPlatForm;
                    Log.d("onSendNotifyUrl Start Send");
                    onSendNotifyUrl(paramInt, str4, str6, str7, str8, str9, str10, str3);
                    return;
                }
                Log.d("onSendNotifyUrl Fail , The Order Does Not Match The UserID");
                Log.d("UserID : " + str2 + " , OrderID : " + str3 + " , Status : " + str1 + " , NotifyUrl : " + str4);
                getOrderInfo(paramInt + 1);
                return;
            }
            if (this.list.size() > 0) {
                upOrderInfo(Integer.valueOf(this.list.get(this.list.size() - 1).get("number").toString()));
                Log.d("onSendNotifyUrl End , Current OrderInfo Retry End");
                return;
            }
            Log.d("onSendNotifyUrl End , Current OrderInfo Size 0");
            return;
        } catch (Exception localException) {
            localException.printStackTrace();
            Log.d("onSendNotifyUrl Fail , Data Exception");
        }
    }

    public void onSendNotifyUrl(int paramInt, String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6, String paramString7) {
        if (this.versionRequest != null) {
            this.versionRequest.onSendNotifyUrl(paramInt, paramString1, paramString2, paramString3, paramString4, paramString5, paramString6, paramString7);
        }
    }

    public void onSendBuyResult(int paramInt, String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6, String paramString7) {
        // Stores the order before the first send. The -1 index makes retry() stop after this send
        // instead of walking the queue.
        save(-1, paramString7, paramString1);
        getInstance().onSendNotifyUrl(-1, paramString1, paramString2, paramString3, paramString4, paramString5, paramString6, paramString7);
    }

    /**
     * A negative index means a fresh purchase, not a queued row. A queued row moves the scan on to
     * the next row.
     */
    public void retry(int paramInt) {
        if (paramInt >= 0) {
            getOrderInfo(1 + paramInt);
            return;
        }
        Log.d("SendNotifyUrl　Request Retry End , Current IS Buy Succsee Order");
    }

    /**
     * Only a fresh purchase (index < 0) is stored. Retries already have a row, so saving again
     * would duplicate it.
     */
    public void save(int paramInt, String paramString1, String paramString2) {
        if (paramInt < 0) {
            Log.d("Order Send Fail , Sava DataBase");
            // Timestamp in seconds, e.g. 1700000000123 ms becomes 1700000000.
            long l = System.currentTimeMillis() / 1000L;
            this.service.save(1, this.uid, paramString1, paramString2, 0, l);
            return;
        }
        Log.d("Order Send Fail No Sava DataBase , Current IS Retry");
    }

    public void del(int paramInt, String orderId) {
        try {
            // The row is removed by order id. The index is not used.
            this.service.delete(orderId);
            Log.d("SendNotifyUrl　Request Success , Delete Success");
            return;
        } catch (Exception localException) {
            localException.printStackTrace();
            Log.d("SendNotifyUrl　Request Success , Delete Exception");
        }
    }

    /**
     * Raises the count of every row, because the update has no where clause. A full rescan then
     * starts from row 0.
     */
    public void upOrderInfo(int paramInt) {
        this.service.update("number", "" + (paramInt + 1), null, null);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                Log.d("SendNotifyUrl　Request : Two Minutes , Start Retry");
                YSDK_Request.this.getOrderInfo(0);
            }
        }, 120000L);
    }
}
