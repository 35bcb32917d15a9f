package com.meltalia.integral.mymodule.app2.util;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs the points mall's request parameters and builds signed GET URLs. The sign is the MD5, in
 * lower-case hex, of the parameters sorted by key and joined as k=v&k=v (null values as empty).
 */
public class SignUtils {

    private static MessageDigest digest;

    /**
     * Prepares the digest the signs are made with. sign makes it itself when init was not called.
     */
    public static void init() {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized String sign(Map<String, String> params) {
        if (digest == null) {
            init();
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        try {
            byte[] bytes = digest.digest(text.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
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

    public static String createSign(Map<String, String> params) {
        return sign(params);
    }

    /**
     * base followed by the URL-encoded parameters; with withSign the sign of the parameters is
     * added as "sign".
     */
    public static String buildSignedUrl(String base, Map<String, String> params, boolean withSign) {
        StringBuilder url = new StringBuilder(base);
        if (base.indexOf('?') < 0) {
            url.append('?');
        } else if (!base.endsWith("?") && !base.endsWith("&")) {
            url.append('&');
        }
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!first) {
                url.append('&');
            }
            url.append(entry.getKey()).append('=').append(encode(entry.getValue()));
            first = false;
        }
        if (withSign) {
            if (!first) {
                url.append('&');
            }
            url.append("sign=").append(encode(sign(params)));
        }
        return url.toString();
    }

    public static String sign(String base, HashMap<String, String> params, boolean withSign) {
        return buildSignedUrl(base, params, withSign);
    }

    /** A query value URL-encoded as UTF-8; null stays null, so a format prints it as before. */
    public static String encodeParam(String value) {
        return value == null ? null : encode(value);
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }
}
