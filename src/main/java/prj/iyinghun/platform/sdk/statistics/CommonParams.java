/*
 * Gathers the extra order fields into fresh maps. Device fields come from ChannelManager, the
 * network type and screen from the current activity, and the app and channel ids from the channel
 * config. The values are read again on every call, so they reflect the state at that moment.
 */
package prj.iyinghun.platform.sdk.statistics;

import java.util.HashMap;

import prj.iyinghun.platform.sdk.common.ScreenUtils;
import prj.iyinghun.platform.sdk.manager.ChannelManager;
import prj.iyinghun.platform.sdk.manager.YH_Common;
import prj.iyinghun.platform.sdk.network.IntenetUtil;

/**
 * The device and channel fields that go with an order.
 */
public final class CommonParams {

    public static HashMap<String, Object> getInfoParams() {
        ChannelManager manager = ChannelManager.getInstance();
        HashMap<String, Object> info = new HashMap<>();
        // This is the IMEI when the device gives one, otherwise the Android id.
        info.put("device_id", manager.getDeviceId());
        info.put("device_name", manager.getDeviceName());
        info.put("android_version", manager.getAndroidVersion());
        info.put("sdk_version", manager.getMySDKVersion());
        info.put("game_version", manager.getGameVersion());
        info.put("package_name", manager.getApkPackageName());
        // Before an activity has been set, the context is null and the network type comes out as
        // "NONE".
        info.put("network", IntenetUtil.getNetworkType(YH_Common.getContext()));
        info.put("screen", ScreenUtils.getScreen(YH_Common.getContext()));
        return info;
    }

    public static HashMap<String, Object> getChannelParams() {
        HashMap<String, Object> channel = new HashMap<>();
        channel.put("app_id", ChannelManager.getInstance().getAppID());
        channel.put("channel_id", ChannelManager.getInstance().getChannelID());
        return channel;
    }
}
