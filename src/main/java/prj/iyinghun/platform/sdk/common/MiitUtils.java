package prj.iyinghun.platform.sdk.common;

/**
 * The device's OAID. It is handed out by the phone maker's identifier service, which this SDK does
 * not bundle, so the OAID is sent empty.
 */
public final class MiitUtils {
    private static final MiitUtils instance = new MiitUtils();

    public static MiitUtils getInstance() {
        return instance;
    }

    public String getOaid() {
        return "";
    }
}
