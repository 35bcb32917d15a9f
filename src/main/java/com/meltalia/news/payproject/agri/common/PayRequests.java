/*
 * Sends requests to the payment backend through one shared static client, set up once in the
 * static block with 20000. Each call joins BASE_URL and the sub-path, passes the result through
 * InitApp.backendUrl, and forwards params and the handler.
 */
package com.meltalia.news.payproject.agri.common;

import com.e.a.a.v;

public class PayRequests {
    private static final String BASE_URL = "https://mapi.news-pay.example/pay";
    private static com.e.a.a.b_2 client = new com.e.a.a.b_2();

    static {
        client.b(20000);
    }

    public static void sendPost(String subUrl, v params, com.e.a.a.d responseHandler) {
        client.b(
                buildUrl(subUrl),
                params,
                responseHandler
        );
    }

    public static void sendGet(String subUrl, v params, com.e.a.a.d responseHandler) {
        client.c(
                buildUrl(subUrl),
                params,
                responseHandler
        );
    }

    private static String buildUrl(String mSubMethod) {
        return com.meltalia.news.huagong.InitApp.backendUrl(BASE_URL + mSubMethod);
    }
}
