package prj.iyinghun.platform.sdk.manager;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.HashMap;

import prj.iyinghun.platform.sdk.BuildConfig;
import prj.iyinghun.platform.sdk.YH_Application;

/**
 * The channel config (string resources of res/values/yh_channel.xml), the app key in force, the
 * last reported role and the device's details.
 */
public class ChannelManager {
    private static final ChannelManager instance = new ChannelManager();
    private String appKey = "";
    private String platform = "";
    private HashMap<String, Object> roleInfo;

    public static ChannelManager getInstance() {
        return instance;
    }

    /**
     * The string resource of that name, or "" when there is none.
     */
    public String getChannelXml(Context context, String key) {
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    private String config(String key) {
        return getChannelXml(YH_Application.context, key);
    }

    public String getGameID() {
        return config("YH_GAME_ID");
    }

    public String getChannelID() {
        return config("YH_CHANNEL_ID");
    }

    public String getAppID() {
        return config("YH_APP_ID");
    }

    public String getBnAppID() {
        return config("YH_BN_APP_ID");
    }

    public String getBnAppKey() {
        return config("YH_BN_APP_KEY");
    }

    public String getJHChannel() {
        return config("YH_JH_CHANNEL");
    }

    public String getJHChannelGdt() {
        return config("YH_JH_CHANNEL_GDT");
    }

    /** Pay through the platform's cashier instead of the channel. */
    public boolean isFxGame() {
        return "true".equals(config("IS_FX_GAME"));
    }

    /** The cashier is the native BuyActivity; otherwise the web cashier. */
    public boolean isBuyActivity() {
        return "true".equals(config("IS_BUY_ACTIVITY"));
    }

    /**
     * The key that MyCommon.getSign signs with.
     */
    public String getToBnAppKey() {
        return appKey;
    }

    public void setToBnAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public HashMap<String, Object> getRole_info() {
        return roleInfo;
    }

    public void setRole_info(HashMap<String, Object> roleInfo) {
        this.roleInfo = roleInfo;
    }

    /** The IMEI where the device gives one, else the Android id. */
    public String getDeviceId() {
        String imei = getIMEI();
        return TextUtils.isEmpty(imei) ? getAndroidID() : imei;
    }

    public String getDeviceName() {
        return String.valueOf(Build.MODEL);
    }

    public String getAndroidVersion() {
        return String.valueOf(Build.VERSION.RELEASE);
    }

    public String getMySDKVersion() {
        return BuildConfig.VERSION_NAME;
    }

    /** "" without the phone-state permission or a telephony device. */
    public String getIMEI() {
        try {
            TelephonyManager manager = (TelephonyManager) YH_Application.context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The advertising id comes from the store's services, which this SDK does not bundle, so it
     * is sent empty.
     */
    public String getADID() {
        return "";
    }

    public String getAndroidID() {
        String id = Settings.Secure.getString(YH_Application.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public String getGameVersion() {
        try {
            Context context = YH_Application.context;
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            return "";
        }
    }

    public String getApkPackageName() {
        return YH_Application.context.getPackageName();
    }
}
