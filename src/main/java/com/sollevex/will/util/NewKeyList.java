/*
 * Holds shared string constants: preference keys, broadcast action names and service settings. The
 * fields are public static but not final, so any code can reassign them at run time.
 */
package com.sollevex.will.util;

public class NewKeyList {

    public static String SERVER_URL = "http://app.recorder.example/v2";

    public static String PREFERENCE_IS_VIP = "PREFERENCE_IS_VIP";

    public static String PREFERENCE_IS_VIP_DAY = "PREFERENCE_IS_VIP_DAY";

    /**
     * Set to true in the "cfg" preferences when the splash checklist ends; SplashActivity reads it
     * with a default of false.
     */
    public static String PREFERENCE_SWITCH_FIRST_LAUNCH = "first_launch";

    /**
     * SplashActivity reads it with a default of true, and while it stays true, start-up goes to
     * ProtocolActivity.
     */
    public static String PREFERENCE_SWITCH_PROTOCOL_OK = "protocol_ok";

    public static String PREFERENCE_OPEN_ID = "open_id";//用户openid

    public static String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

    public static String WEI_XIN_LOGIN_SUCCESS = "com.sollevex.main.WEI_XIN_LOGIN_SUCCESS";

    public static String WEI_XIN_LOGIN_CANCEL = "com.sollevex.main.WEI_XIN_LOGIN_CANCEL";

    public static String WEI_XIN_LOGIN_FAILED = "com.sollevex.main.WEI_XIN_LOGIN_FAILED";

    public static String WEI_XIN_PAY_SUCCESS = "com.yitai.phonerecord.WEI_XIN_PAY_SUCCESS";

    public static String WEI_XIN_PAY_CANCEL = "com.yitai.phonerecord.WEI_XIN_PAY_CANCEL";

    public static String WEI_XIN_PAY_FAILED = "com.yitai.phonerecord.WEI_XIN_PAY_FAILED";
}
