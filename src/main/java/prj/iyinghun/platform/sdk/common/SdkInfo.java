package prj.iyinghun.platform.sdk.common;

import android.content.Context;

import prj.iyinghun.platform.sdk.advert.manager.GdtManager;

/**
 * The SDK's config files under assets/yhsdk/config.
 */
public final class SdkInfo {
    private static final SdkInfo instance = new SdkInfo();

    public static SdkInfo getInstance() {
        return instance;
    }

    /**
     * The game's runtime permissions, a JSON array of names ("" when the file is missing).
     */
    public String getGamePermissionConfig(Context context) {
        return GdtManager.getInstance().getJson(context, "yhsdk/config/yh_game_permission.json");
    }

    /**
     * The version config, whose BN_SDK_VERSION picks the flow ("" when the file is missing).
     */
    public String getBn3xConfig(Context context) {
        return GdtManager.getInstance().getJson(context, "yhsdk/config/yh_version.json");
    }
}
