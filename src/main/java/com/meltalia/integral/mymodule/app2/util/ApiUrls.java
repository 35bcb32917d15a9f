package com.meltalia.integral.mymodule.app2.util;

/**
 * The points mall's server addresses. The base URLs end in "?" and take the signed parameters
 * from SignUtils; the format URLs take their values in the order their callers pass them.
 */
public class ApiUrls {

    private static final String HOST = "http://mapi.newsapp.example";

    /** The user's points: info.score. */
    public static final String SCORE_URL = HOST + "/integral/score?";
    /** How many exchanges the user made: info.cnt. */
    public static final String EXCHANGE_COUNT_URL = HOST + "/integral/exchange_count?";
    /** Points history, grouped by date; paged by the last record's id. */
    public static final String DETAIL_URL = HOST + "/integral/score_detail?";
    /** Gifts of one type ("all" also gives tj_list); paged by the last gift's id. */
    public static final String GIFT_LIST_URL = HOST + "/integral/gift_list?";

    /** user_id, user_name, access_token, product_type, gift_id, sign. */
    public static final String GIFT_DETAIL_URL = HOST + "/integral/gift_detail?user_id=%s&user_name=%s&access_token=%s&product_type=%s&gift_id=%s&sign=%s";
    public static final String giftDetail = GIFT_DETAIL_URL;

    /** POST: product_type, user_id, user_name, access_token, gift_id, gift_type (+ address fields), sign. */
    public static final String EXCHANGE_URL = HOST + "/integral/exchange";
    public static final String exchangeGift = EXCHANGE_URL;

    /** One exchange: user_id, user_name, access_token, product_type, exchange_id, type, sign. */
    public static final String EXCHANGE_DETAIL_URL = HOST + "/integral/exchange_detail?user_id=%s&user_name=%s&access_token=%s&product_type=%s&exchange_id=%s&type=%s&sign=%s";
    public static final String EXCHANGE_INFO_URL = EXCHANGE_DETAIL_URL;
    public static final String exchangeCrashResult = EXCHANGE_DETAIL_URL;

    /** The user's exchanges: user_id, user_name, product_type, access_token, sign (+ &exchange_id= when paging). */
    public static final String EXCHANGE_RECORD_LIST_URL = HOST + "/integral/exchange_record_list?user_id=%s&user_name=%s&product_type=%s&access_token=%s&sign=%s";

    /** The page that explains how points are earned (ScoreRuleActivity). */
    public static final String SCORE_RULE_URL = "https://mapi.newsapp.example/integral/share_agri/score_rule.html";

    /** Web pages of the privilege screen. */
    public static final String MY_PRIVILEGE_URL = "https://mapi.newsapp.example/integral/share_agri/share_index.html";
    /** user_id, user_name. */
    public static final String ACTIVITY_HOME_URL = "https://mapi.newsapp.example/integral/share_agri/share_list.html?user_id=%s&user_name=%s";
}
