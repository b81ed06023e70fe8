/*
 * Reads string settings from the JSON asset yhsdk/config/yh_version.json, reading the file again
 * on every lookup.
 */
package prj.iyinghun.platform.sdk.ysdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class YSDK_VersionConfig {
    public static String getBnSdkVersion(Context context) {
        return getSDKConfig(context, "BN_SDK_VERSION");
    }

    public static String getSDKConfig(Context context, String key) {
        String json = getJson(context);
        // Only an unreadable or blank file gives "2". A readable file without the key gives ""
        // from getJsonDataValue.
        if (TextUtils.isEmpty(json)) {
            return "2";
        }
        return getJsonDataValue(json, key);
    }

    private static String getJson(Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        // Lines are joined without separators, which JSON parsing allows because newlines between
        // tokens are only whitespace.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(assetManager.open("yhsdk/config/yh_version.json")))) {
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Partial content is dropped, so a failed read gives an empty string rather than a
            // truncated document.
            stringBuilder.delete(0, stringBuilder.length());
            return "";
        }
        return stringBuilder.toString().trim();
    }

    public static String getJsonDataValue(String json, String key) {
        String value = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has(key)) {
                // optString turns a non-string value into its text; for example, 2 becomes "2".
                value = jsonObject.optString(key, "");
                return value;
            }
        } catch (Exception e) {
            return value;
        }
        return value;
    }
}
