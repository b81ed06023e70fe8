/*
 * Builds the platform's addresses from domains fixed in the build configuration, each a domain
 * followed by a fixed path.
 */
package prj.iyinghun.platform.sdk.manager;

import prj.iyinghun.platform.sdk.BuildConfig;

/**
 * The platform's domains and the addresses under them.
 */
public class COMMON_URL {
    /**
     * The domains come from BuildConfig, so each build variant may point to different servers.
     */
    public static final String SDK_TJ_DOMAIN_NAME = BuildConfig.SDK_TJ_DOMAIN_NAME;
    public static final String SDK_BN_TJ_DOMAIN_NAME = BuildConfig.SDK_BN_TJ_DOMAIN_NAME;
    public static final String SDK_OAUTH_DOMAIN_NAME = BuildConfig.SDK_OAUTH_DOMAIN_NAME;
    public static final String SDK_HEART_DOMAIN_NAME = BuildConfig.SDK_HEART_DOMAIN_NAME;
    public static final String SDK_PAY_DOMAIN_NAME = BuildConfig.SDK_PAY_DOMAIN_NAME;

    public static class URL {
        /** The cashier page (web mode). */
        public static final String BUY_URL = SDK_PAY_DOMAIN_NAME + "/pay/cashier";
        /**
         * YH_Platform.buy posts the platform order here before the channel's payment.
         */
        public static final String YH_GET_ORDER_URL = SDK_PAY_DOMAIN_NAME + "/pay/order";
        public static final String GET_ORDER_STATUS = SDK_PAY_DOMAIN_NAME + "/pay/status";
        /**
         * Heartbeat address of the kick timer.
         */
        public static final String KICK_URL = SDK_HEART_DOMAIN_NAME + "/heartbeat";
        /**
         * Two statistics addresses, each on its own domain.
         */
        public static final String P_UPDATE_DATA = SDK_TJ_DOMAIN_NAME + "/stat";
        public static final String P_BN_UPDATE_DATA = SDK_BN_TJ_DOMAIN_NAME + "/sdk";
        /**
         * Both pages are opened by YH_Platform.showPage with app_id and uid appended.
         */
        public static final String GAME_SPIRIT_URL = SDK_OAUTH_DOMAIN_NAME + "/page/spirit";
        public static final String SVIP_URL = SDK_OAUTH_DOMAIN_NAME + "/page/svip";
    }
}
