package prj.iyinghun.platform.sdk.data;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.Cryptography;
import prj.iyinghun.platform.sdk.manager.ChannelManager;

/**
 * Reads back the play-time counts that PeriodUploader saves on external storage: one file, app id
 * mapped to a JSON string of uid mapped to count.
 */
public final class LocalDataStore {
    private static final LocalDataStore instance = new LocalDataStore();

    public static LocalDataStore getInstance() {
        return instance;
    }

    /**
     * The saved count of this uid under the current app id, or "" when none is saved.
     */
    public String getPeriodTime(String uid) {
        try {
            JSONObject data = loadPeriodData();
            String appId = ChannelManager.getInstance().getAppID();
            if (data == null || !data.has(appId)) {
                return "";
            }
            return new JSONObject(data.optString(appId)).optString(uid, "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The whole file, or null when it is missing or unreadable.
     */
    public static JSONObject loadPeriodData() {
        try {
            File file = new File(Environment.getExternalStorageDirectory() + "/ibingniao/data/" + Cryptography.md5("periodTime"));
            if (!file.exists()) {
                return null;
            }
            StringBuilder text = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    text.append(line);
                }
            }
            return new JSONObject(text.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
