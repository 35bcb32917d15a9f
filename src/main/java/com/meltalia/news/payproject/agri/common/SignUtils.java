package com.meltalia.news.payproject.agri.common;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.meltalia.news.huagong.InitApp;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs the pay module's request fields and queues its Volley requests.
 */
public class SignUtils {

    private static RequestQueue requestQueue;

    /**
     * The fields sorted by key, joined as k=v&k=v, then MD5 in lower-case hex. Null values count
     * as empty strings.
     */
    public static String sign(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                int value = b & 0xFF;
                if (value < 0x10) {
                    hex.append('0');
                }
                hex.append(Integer.toHexString(value));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void sendRequest(Request<String> request, Context context) {
        addRequest(request, context);
    }

    /**
     * One queue for the module, made on first use. Its URLs pass through InitApp.backendUrl.
     */
    public static void addRequest(Request<?> request, Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext(),
                    (BaseHttpStack) new HurlStack(InitApp::backendUrl));
        }
        requestQueue.add(request);
    }
}
