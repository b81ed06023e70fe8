package prj.iyinghun.platform.sdk.ysdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class YSDK_VersionConfig {
    /**
     * Reads BN_SDK_VERSION from the bundled version config.
     */
    public static String getBnSdkVersion(Context paramContext) {
        return getSDKConfig(paramContext, "BN_SDK_VERSION");
    }

    public static String getSDKConfig(Context paramContext, String paramString) {
        String str = getJson(paramContext);
        if (TextUtils.isEmpty(str)) {
            return "2";
        }
        return getJsonDataValue(str, paramString);
    }

    /**
     * Joins the lines of the asset without line breaks and trims the result. Returns "" if the
     * file is missing or cannot be read.
     */
    private static String getJson(Context paramContext) {
        StringBuilder localStringBuilder = new StringBuilder();
        AssetManager localAssetManager = paramContext.getAssets();
        try (BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(localAssetManager.open("yhsdk/config/yh_version.json")))) {
            while (true) {
                String str = localBufferedReader.readLine();
                if (str == null) {
                    break;
                }
                localStringBuilder.append(str);
            }
        } catch (IOException localIOException) {
            localIOException.printStackTrace();
            localStringBuilder.delete(0, localStringBuilder.length());
            return "";
        }
        return localStringBuilder.toString().trim();
    }

    /**
     * Returns "" if the text is not valid JSON, if the key is absent, or if the value is null.
     */
    public static String getJsonDataValue(String paramString1, String paramString2) {
        String str = "";
        try {
            JSONObject localJSONObject = new JSONObject(paramString1);
            if (localJSONObject.has(paramString2)) {
                str = localJSONObject.optString(paramString2, "");
                return str;
            }
        } catch (Exception localThrowable) {
            return str;
        }
        return str;
    }
}
