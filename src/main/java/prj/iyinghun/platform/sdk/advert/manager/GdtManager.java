/*
 * Keeps persisted flags and counters that decide whether ad-tracking events get reported, and
 * reads keys from a bundled JSON asset. One-time events are flagged in the "gdtSignUpInfo"
 * preferences. Purchases are counted in LastActiveTimeStore and, separately, in the "gdtBuyInfo"
 * preferences, and the limit checks read those same counters back. getConfig chains getJson and
 * getJsonDataValue, so a missing asset, bad JSON or an absent key all come back as an empty
 * string.
 */
package prj.iyinghun.platform.sdk.advert.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.Log;
import prj.iyinghun.platform.sdk.data.LastActiveTimeStore;

public class GdtManager {

    public static final String IS_UPLOAD_SIGN_UP = "isUploadSignUp";
    public static final String IS_UPLOAD_SECOND_DAY = "isUploadSecondDay";
    /**
     * The only reader of this field is getLimitBuyNum.
     */
    private final int limitBuyNum = 1;

    public class Type {
        public static final String IS_LIMIT_REG_UPLOAD_BUY = "IS_LIMIT_REG_UPLOAD_BUY" ;
        public static final String IS_LIMIT_GDT_BUY_NUM = "IS_LIMIT_GDT_BUY_NUM" ;
    }

    private static final GdtManager instance = new GdtManager();

    public static GdtManager getInstance() {
        return instance;
    }

    /**
     * Works as test-and-set on one flag per uploadType. The first call stores true and returns
     * false, and every later call returns true, so a caller acts only on false. If the preferences
     * throw, the call returns false.
     */
    public boolean getActivationInfo(Activity activity, String uploadType){
        boolean isUpLoad = false;
        try {
            SharedPreferences prefs = activity.getSharedPreferences("gdtSignUpInfo", Context.MODE_PRIVATE);
            isUpLoad = prefs.getBoolean(uploadType, false);
            Log.i("[GdtLogSDK] getActivationInfo" + " , " + uploadType + " : " + isUpLoad);
            if (isUpLoad) {
                return true;
            }
            // apply writes to disk asynchronously, but the in-memory preferences already hold
            // true, so an immediate second call sees it.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(uploadType,true);
            editor.apply();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 用于用户达到X次限制判断
     */
    public boolean isArrivalsBuyNum(int limitNumber){
        // The limit is inclusive. With limitNumber 1, a stored count of 1 already returns true, and
        // a limit of 0 or less always returns true. Exceptions return false.
        try {
            boolean isArrivalsBuyNum = false;
            int buyNum = LastActiveTimeStore.getInstance().getGdtBuyNum();
            if (buyNum >= limitNumber) {
                Log.i("[GdtLogSDK] buy No Request" + ", Limit Num > " + limitNumber + " , Current Buy Num : " + buyNum);
                isArrivalsBuyNum = true;
            }
            return isArrivalsBuyNum;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Increments by reading and then writing: a stored count of 2 is written back as 3 under
     * "gdtBuyNum". An exception leaves the count unchanged.
     */
    public void savaGdtBuyNum(){
        try {
            int buyNum = LastActiveTimeStore.getInstance().getGdtBuyNum();
            LastActiveTimeStore.getInstance().putValue("gdtBuyNum", buyNum + 1);
            Log.i("[GdtLogSDK] buy sava buyNum" + " : " + (buyNum + 1));
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Its counter is read back by isUploadBuyInfo and is independent of the LastActiveTimeStore
     * count.
     */
    public void savaGdtInfo(Context context){
        try {
            SharedPreferences prefs = context.getSharedPreferences("gdtBuyInfo", Context.MODE_PRIVATE);
            int buyNum = prefs.getInt("buyNum", 0);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("buyNum",buyNum + 1);
            editor.apply();
            Log.i("[GdtLogSDK] buy sava Num" + " : " + (buyNum + 1));
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 用于购买数据上报限制
     */
    public boolean isUploadBuyInfo(Context context){
        // If the preferences throw, buyNum stays 0 and the method falls through to return false.
        int buyNum = 0;
        try {
            SharedPreferences prefs = context.getSharedPreferences("gdtBuyInfo", Context.MODE_PRIVATE);
            buyNum = prefs.getInt("buyNum", 0);
            // Counts 0 and 1 allow an upload. After two savaGdtInfo calls the count is 2, and
            // every later check returns false.
            if (buyNum < 2) {
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.i("[GdtLogSDK] buy Fail" + ", Num > 2" + " , Num : " + buyNum);
        return false;
    }

    public String getConfig(Context context, String key) {
        String config = getJson(context,"yhsdk/config/gdt_sdk_config.json");
        return getJsonDataValue(config,key);
    }

    /**
     * The value comes back as a string: {"a":5} with key "a" gives "5". An absent key or
     * unparsable text gives "".
     */
    public String getJsonDataValue(String json, String key){
        String value = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has(key)){
                 value = jsonObject.optString(key, "");
            }
        }catch (Exception e){
        }
        return value;
    }

    public String getJson(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)))) {
            String line;
            while ((line = bf.readLine()) != null) {
                // readLine drops line terminators, so the file is joined into one line. That still
                // parses, because newlines in JSON are only whitespace.
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Discards partly read text, so a failed read yields "" and never a truncated
            // document.
            stringBuilder.delete(0, stringBuilder.length());
            return "";
        }
        return stringBuilder.toString().trim();
    }



    public int getLimitBuyNum() {
        return limitBuyNum;
    }
}
