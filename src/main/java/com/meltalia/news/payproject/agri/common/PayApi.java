/*
 * Builds signed POST requests for the payment backend. Each method puts its arguments into a v
 * under fixed keys and copies the same pairs into a HashMap. It passes that map to SignUtils.sign
 * and adds the result under the key "signature". Then it hands the path, the v and the caller's m
 * handler to PayRequests.sendPost. The signature is computed before it is added, so the signed map
 * never contains it.
 */
package com.meltalia.news.payproject.agri.common;

import android.util.Log;

import com.e.a.a.m;
import com.e.a.a.v;

import java.util.HashMap;
import java.util.Map;

public class PayApi {

    /**
     * These constants are full URLs, unlike the relative paths below, which PayRequests joins to
     * its own base.
     */
    public static final String CHECK_BOUGHT_URL = "https://mapi.news-pay.example/pay/CheckBought";
    public static final String AGRI_DEL_ORDER_URL = "https://mapi.news-pay.example/agri/2/del_order";
    public static final String CHEM_DEL_ORDER_URL = "https://mapi.news-pay.example/chem/4.3/del_order";
    public static final String NM_DEL_ORDER_URL = "https://mapi.news-pay.example/nm/2/del_order";

    private static final String LOG_TAG = "SciPayApi";
    /**
     * Paths are relative: PayRequests.sendPost prefixes its base, so PAY_LIST_PATH is sent to the
     * base followed by "/GetPayList".
     */
    private static final String PAY_LIST_PATH = "/GetPayList";
    private static final String NEW_PREPAY_LIST_PATH = "/GetNewPrePayList";
    private static final String PREPAY_BY_ID_PATH = "/GetPrePayByID";
    private static final String NEW_PREPAY_BY_ID_PATH = "/GetNewPrePayByID";
    private static final String ALIPAY_PREPAY_PATH = "/get_alipay_prepayid";
    private static final String WECHAT_PREPAY_PATH = "/get_wechat_prepayid";
    private static final String PRODUCT_LIST_PATH = "/GetProductListByPID";

    /**
     * All eight order fields are signed together. isAlipay only chooses the endpoint, so the same
     * signed fields go to either the Alipay or the WeChat prepay path.
     */
    public static void submitPayOrder(String user_id, String pros, String username, String body, String out_trade_no,
                                      String paytype, String subject, String total_fee,
                                      final boolean isAlipay, m handler) {
        final v params = new v();
        params.a("username", username);
        params.a("body", body);
        params.a("out_trade_no", out_trade_no);
        params.a("paytype", paytype);
        params.a("subject", subject);
        params.a("total_fee", total_fee);
        params.a("user_id", user_id);
        params.a("pros", pros);

        // SignUtils.sign sees only this map, so a field added to the v but not here is left out of
        // the signature input. Keys and values must match those sent above.
        Map<String, String> params2 = new HashMap<String, String>();
        params2.put("username", username);
        params2.put("body", body);
        params2.put("out_trade_no", out_trade_no);
        params2.put("paytype", paytype);
        params2.put("subject", subject);
        params2.put("total_fee", total_fee);
        params2.put("user_id", user_id);
        params2.put("pros", pros);
        String signature = SignUtils.sign(params2);
        params.a("signature", signature);

        if (isAlipay) {
            PayRequests.sendPost(ALIPAY_PREPAY_PATH, params, handler);

        } else {
            PayRequests.sendPost(WECHAT_PREPAY_PATH, params, handler);
        }
    }

    /**
     * Signs only the username; getPayList below does the same with a different path.
     */
    public static void getNewPrePayList(String username, m handler) {
        final v params = new v();
        params.a("username", username);

        Map<String, String> params2 = new HashMap<String, String>();
        params2.put("username", username);
        String signature = SignUtils.sign(params2);
        params.a("signature", signature);

        PayRequests.sendPost(NEW_PREPAY_LIST_PATH, params, handler);
    }

    public static void getPayList(String username, m handler) {
        final v params = new v();
        params.a("username", username);

        Map<String, String> params2 = new HashMap<String, String>();
        params2.put("username", username);
        String signature = SignUtils.sign(params2);
        params.a("signature", signature);

        PayRequests.sendPost(PAY_LIST_PATH, params, handler);
    }

    /**
     * PayID is the only signed field; this method and the next two differ only in the path they
     * post to.
     */
    public static void getPrePayById(String PayID, m handler) {
        final v params = new v();
        params.a("PayID", PayID);

        Map<String, String> params2 = new HashMap<String, String>();
        params2.put("PayID", PayID);
        String signature = SignUtils.sign(params2);
        params.a("signature", signature);

        PayRequests.sendPost(PREPAY_BY_ID_PATH, params, handler);
    }


    public static void getNewPrePayById(String PayID, m handler) {
        final v params = new v();
        params.a("PayID", PayID);

        Map<String, String> params2 = new HashMap<String, String>();
        params2.put("PayID", PayID);
        String signature = SignUtils.sign(params2);
        params.a("signature", signature);

        PayRequests.sendPost(NEW_PREPAY_BY_ID_PATH, params, handler);
    }

    /**
     * Sends the argument under the key PayID, as the prepay lookups do, but to the product list
     * path.
     */
    public static void getProductListByPid(String PayID, m handler) {
        final v params = new v();
        params.a("PayID", PayID);

        Map<String, String> params2 = new HashMap<String, String>();
        params2.put("PayID", PayID);
        String signature = SignUtils.sign(params2);
        params.a("signature", signature);

        PayRequests.sendPost(PRODUCT_LIST_PATH, params, handler);
    }
}
