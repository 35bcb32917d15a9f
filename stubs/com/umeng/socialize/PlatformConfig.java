// Stand-in for the Umeng share SDK (not served by any registry): PlatformConfig, which takes the
// platforms' keys (the app passes empty ones). The keys are only kept.
package com.umeng.socialize;

public class PlatformConfig {

    private static String weixinId, weixinSecret, sinaKey, sinaSecret, qqId, qqKey;

    public static void setWeixin(String id, String secret) {
        weixinId = id;
        weixinSecret = secret;
    }

    public static void setSinaWeibo(String key, String secret) {
        sinaKey = key;
        sinaSecret = secret;
    }

    public static void setQQZone(String id, String key) {
        qqId = id;
        qqKey = key;
    }
}
