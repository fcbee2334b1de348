/*
 * Holds the API host, the endpoint paths and the string key names used across the app. The
 * endpoint fields start as bare paths and become full URLs once, in the static initializer, when
 * the class is first loaded.
 */
package com.calvevo.coin.common;

public class Constants {

    /**
     * Every endpoint path below is prefixed with this host, so changing it retargets all of them.
     */
    public static final String HOST = "https://api.runapp.example/rre";
    public static final String TAG = "MyApplication";
    public static final String COUPON_ENTITY = "COUPON_ENTITY";
    public static final String COUPON_ENTITY_DETAIL = "COUPON_ENTITY_DETAIL";

    /**
     * These fields are non-final because the static block reassigns each one. Any later
     * reassignment would not get HOST prepended again.
     */
    public static String REGISTER_URL = "/user/register";
    public static String LOGIN_URL = "/user/login";
    public static String FORGET_PWD_URL = "/user/forgetpwd";
    public static String UPDATED_PWD_URL = "/user/updatepwd";
    public static String CHECK_VERSION_URL = "/setting/checkversion";
    public static String GET_USER_URL = "/user/getuser";
    public static String CHECK_MISSION_URL = "/user/checkmission";
    public static String SAVE_MISSION_URL = "/user/savemission";
    public static String GET_COUPON_URL = "/user/getcoupon";
    public static String REDEEM_COUPON_URL = "/user/redeemcoupon";
    public static String REDEEM_HIS_URL = "/user/redeemhis";
    public static String CHECK_WEEKLY_MISSION_URL = "/user/checkweeklymission";
    public static String SAVE_WEEKLY_MISSION_URL = "/user/saveweeklymission";
    public static String CHECK_ADS_URL = "/setting/checkads";
    public static String POINTS_HIS_URL = "/user/pointshis";

    /**
     * String keys, each distinct, that name stored user and progress values.
     */
    public static String USER_ID = "UNIQUEID";
    public static String USER_NO = "USERNO";
    public static String USER_TOKEN = "USERTOKEN";
    public static String USER_NAME = "USERNAME";
    public static String USER_EMAIL = "USEREMAIL";
    public static String USER_TEL = "USERTEL";
    public static String USER_RECEIVER = "USERRECEIVER";
    public static String USER_RECEIVER_ADDR = "USERRECEIVERADDR";
    public static String USER_LEVEL = "USERLEVEL";
    public static String USER_STATUS = "USERSTATUS";
    public static String WRRS_DATA = "WRRSDATA";
    public static String TOTAL_STEPS = "TOTALSTEPS";
    public static String TOTAL_POINTS = "TOTALPOINTS";
    public static String USED_POINTS = "USEDPOINTS";
    public static String USER_UPDATEDLINK = "USERUPDATEDLINK";

    static {
        // This block runs after the field initializers above, in textual order, so each path is
        // already set. For example, LOGIN_URL becomes HOST followed by "/user/login". A new
        // endpoint needs both a field and a line here.
        REGISTER_URL = HOST + REGISTER_URL;
        LOGIN_URL = HOST + LOGIN_URL;
        FORGET_PWD_URL = HOST + FORGET_PWD_URL;
        UPDATED_PWD_URL = HOST + UPDATED_PWD_URL;
        CHECK_VERSION_URL = HOST + CHECK_VERSION_URL;
        GET_USER_URL = HOST + GET_USER_URL;
        CHECK_MISSION_URL = HOST + CHECK_MISSION_URL;
        SAVE_MISSION_URL = HOST + SAVE_MISSION_URL;
        GET_COUPON_URL = HOST + GET_COUPON_URL;
        REDEEM_COUPON_URL = HOST + REDEEM_COUPON_URL;
        REDEEM_HIS_URL = HOST + REDEEM_HIS_URL;
        CHECK_WEEKLY_MISSION_URL = HOST + CHECK_WEEKLY_MISSION_URL;
        SAVE_WEEKLY_MISSION_URL = HOST + SAVE_WEEKLY_MISSION_URL;
        CHECK_ADS_URL = HOST + CHECK_ADS_URL;
        POINTS_HIS_URL = HOST + POINTS_HIS_URL;
    }
}
