// Stand-in for the Umeng share SDK (not served by any registry), shrunk name com.umeng.socialize.b.c:
// SHARE_MEDIA, the share platforms the app names.
package com.umeng.socialize.b;

public enum c {
    WEIXIN, WEIXIN_CIRCLE, SINA, QQ, QZONE, SMS
}
