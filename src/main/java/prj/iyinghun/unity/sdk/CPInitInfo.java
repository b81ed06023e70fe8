package prj.iyinghun.unity.sdk;

import prj.iyinghun.unity.sdk.iapi.BnUnityCallBack;

/**
 * What the game gives YH_Platform.init: the bridge that receives the init and exit results, and
 * the game's settings.
 */
public class CPInitInfo {
    public final BnUnityCallBack unityCallBack;
    public final int screenOrientation;
    public final boolean isDebug;
    public final String packageName;

    public CPInitInfo(BnUnityCallBack unityCallBack, int screenOrientation, boolean isDebug, String packageName) {
        this.unityCallBack = unityCallBack;
        this.screenOrientation = screenOrientation;
        this.isDebug = isDebug;
        this.packageName = packageName;
    }
}
