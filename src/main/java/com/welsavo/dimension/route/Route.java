/*
 * Builds the URLs of the app's API endpoints and guide pages as public static strings. Each URL is
 * joined from a base address that is read once when the class loads. Root_DIR and STORAGE_DIR read
 * the same system property, so setting it before the class is first used moves every route at
 * once. Setting it later has no effect. Because the fields are not final, reassigning Root_DIR
 * afterwards leaves the URLs already built from it unchanged.
 */
package com.welsavo.dimension.route;

public class Route {

    // LIVE SERVER ROUTE; the system property "dimension.server" (for instance
    // http://127.0.0.1:8080) points both at another host, such as the stand-in server of stubs/.
    public static String Root_DIR = System.getProperty("dimension.server", "https://www.app-server.example") + "/public";
    public static String STORAGE_DIR = System.getProperty("dimension.server", "https://www.app-server.example") + "/storage/app/public";

    public static String CHECK_AUTH = Root_DIR + "/api/user";
    public static String LOGIN = Root_DIR + "/api/login";
    public static String SIGNUP = Root_DIR + "/api/register";
    public static String CHECK_USER = Root_DIR + "/api/check-user";

    /* LOTTERIES */

    public static String LOTTERY_TYPES = Root_DIR + "/api/lottery-types";
    public static String LOTTERY_RECORD = Root_DIR + "/api/lotteries/records";
    public static String LOTTERY_CALENDAR = Root_DIR + "/api/lotteries/calendar";
    public static String LOTTERY_RECORD_3D = Root_DIR + "/api/lotteries/3d-records";


    /* PROFILE */

    public static String UPDATE_PROFILE = Root_DIR + "/api/user/update";
    // Voucher
    public static String VOUCHERS = Root_DIR + "/api/user/vouchers";
    public static String VOUCHERS_STORE = Root_DIR + "/api/vouchers/store";
    // Wallet Histories
    public static String WALLET_HISTORIES = Root_DIR + "/api/user/wallet-histories";
    public static String UNVERIFIED_TRANSACTIONS = Root_DIR + "/api/user/unverified-transactions";
    // Bankings
    public static String BANKINGS = Root_DIR + "/api/bankings";
    public static String PAYMENT_METHOD = Root_DIR + "/api/payment-method";

    /* ACTION */

    public static String TOP_UP = Root_DIR + "/api/top-up";
    public static String WITHDRAW = Root_DIR + "/api/withdraw";
    public static String AVATARS = Root_DIR + "/api/avatars";
    public static String PASSWORD_RESET = Root_DIR + "/api/password-reset";
    public static String UPDATE_PASSWORD_RECOVERY_HINT = Root_DIR + "/api/user/update-password-recovery-hint";
    public static String DELETE_ACCOUNT = Root_DIR + "/api/delete-account";

    /* GUIDE */
    public static String LIVE_THAI_2D = Root_DIR + "/api/remote/thai-2d";
    public static String LIVE_THAI_3D = Root_DIR + "/api/remote/thai-3d";
    /**
     * Unlike the other Root_DIR routes, the guide pages have no /api segment, as in
     * .../public/guide/top-up.
     */
    public static String GUIDE_TOP_UP = Root_DIR + "/guide/top-up";
    public static String GUIDE_WITHDRAW = Root_DIR + "/guide/withdraw";





    /* VARIOUS */
    public static String CONTACTS = Root_DIR + "/api/contacts";
    public static String NOTICE = Root_DIR + "/api/notices";
    public static String NUMBERS = Root_DIR + "/api/numbers";

    public static String LATEST_VERSION = Root_DIR + "/api/latest-version";
    public static String SHARE_APP = "";

}
