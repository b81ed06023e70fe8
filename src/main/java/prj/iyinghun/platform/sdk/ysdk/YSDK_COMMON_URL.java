/*
 * Endpoint constants for token upload: UP_TOKEN is built from the shared OAuth domain, and
 * UP_TOKEN_3X is fixed.
 */
package prj.iyinghun.platform.sdk.ysdk;

import prj.iyinghun.platform.sdk.manager.COMMON_URL;

public class YSDK_COMMON_URL {

    public static final String UP_TOKEN_3X = "https://m.gamesdk.example/ysdk/uptoken";
    public static final String UP_TOKEN = COMMON_URL.SDK_OAUTH_DOMAIN_NAME + "/account/uptoken";
}
