/*
 * Wraps social sharing. The first a overload stores a Context in the static c_3 and registers
 * WeChat, Sina Weibo and QQ credentials with PlatformConfig; every other method builds a
 * ShareAction from c_3. Because each share method casts c_3 to Activity, the init call must come
 * first and must pass an Activity, or the cast fails with ClassCastException. The panel methods
 * call open() with a display list, while the WeChat overloads call share() on one fixed platform.
 */
package com.umeng.a;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.b.c;
import com.umeng.socialize.media.l;

import java.io.File;

public class a_2 {

    /**
     * Five platforms, shown by the panel overloads of a that call open().
     */
    static final c[] a = new c[]{
            c.WEIXIN, c.WEIXIN_CIRCLE, c.SINA, c.QQ, c.QZONE
    };

    /**
     * Used only by b; it has three entries, the same count as the contents b passes.
     */
    static final c[] b = new c[]{
            c.QQ, c.WEIXIN, c.SMS
    };

    /**
     * Set only by the init overload; the toast listener and every share call read it.
     */
    private static Context c_3;

    /**
     * Shows a short toast on success, on failure with the throwable appended, or on cancel, using
     * c_3 as the context.
     */
    private static UMShareListener d = new UMShareListener() {
        @Override
        public void onResult(c platform) {
            Toast.makeText(c_3, " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(c platform, Throwable t) {
            Toast.makeText(c_3, " 分享失败啦" + t, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(c platform) {
            Toast.makeText(c_3, " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Must run before any share method; it sets c_3 and registers the three platform credentials
     * pair by pair.
     */
    public static void a(Context context, String weixinAppId, String weixinAppSecret, String sinaAppKey, String
            sinaAppSecret, String qqAppId, String qqAppKey) {
        c_3 = context;
        PlatformConfig.setWeixin(weixinAppId, weixinAppSecret);
        PlatformConfig.setSinaWeibo(sinaAppKey, sinaAppSecret);
        PlatformConfig.setQQZone(qqAppId, qqAppKey);
    }

    /**
     * Opens the five-platform panel with the resource resId as the image, built from c_3.
     */
    public static void a(String shareTitle, String shareText, String shareTargetUrl, int resId) {
        new ShareAction((Activity) c_3).setDisplayList(a)
                .withText(shareText)
                .withTitle(shareTitle)
                .withTargetUrl(shareTargetUrl)
                .withMedia(new l(c_3, resId))
                .open();
    }

    /**
     * Same as the previous overload, but results go to the given listener.
     */
    public static void a(String shareTitle, String shareText, String
            shareTargetUrl, int resId, UMShareListener listener) {
        new ShareAction((Activity) c_3).setDisplayList(a)
                .withText(shareText)
                .withTitle(shareTitle)
                .withTargetUrl(shareTargetUrl)
                .setCallback(listener)
                .withMedia(new l(c_3, resId))
                .open();
    }

    /**
     * Each of the first two contents gets its own media object, built from the same resId.
     */
    public static void b(String mTitle, String mText, String mTargetUrl, int
            resId) {
        ShareContent weiXinContent = new ShareContent();
        weiXinContent.mText = mText;
        weiXinContent.mTitle = mTitle;
        weiXinContent.mTargetUrl = mTargetUrl;
        weiXinContent.mMedia = new l(c_3, resId);

        ShareContent mQZoneShareContent = new ShareContent();
        mQZoneShareContent.mText = mText;
        mQZoneShareContent.mTitle = mTitle;
        mQZoneShareContent.mTargetUrl = mTargetUrl;
        mQZoneShareContent.mMedia = new l(c_3, resId);

        // text-only content without link or media
        ShareContent mCustomShareContent = new ShareContent();
        mCustomShareContent.mText = mText;
        mCustomShareContent.mTitle = mTitle;

        new ShareAction((Activity) c_3).
                setDisplayList(b).
                setContentList(weiXinContent, mQZoneShareContent, mCustomShareContent).
                open();
    }

    /**
     * Same panel as the resource-id overload, but the image comes from a picture URL string.
     */
    public static void a(String shareTitle, String shareText, String
            shareTargetUrl, String shareTargetPicUrl) {
        new ShareAction((Activity) c_3).setDisplayList(a)
                .withText(shareText)
                .withTitle(shareTitle)
                .withTargetUrl(shareTargetUrl)
                .withMedia(new l(c_3, shareTargetPicUrl))
                .open();
    }

    /**
     * Integer data fills title, text, link and a resource image. Bitmap or File data sets only the
     * image, so the three strings are dropped. Any other type, or null, leaves the content empty.
     * The int picks the target: 0 sends to WEIXIN, and any other value, such as 1 or 2, sends to
     * WEIXIN_CIRCLE.
     */
    public static void a(int weixinSession0orWechatTimeline1, String shareTitle,
                         String shareText, String shareTargetUrl, Object targetData, UMShareListener
                                 listener) {
        ShareContent shareContent = new ShareContent();
        if (targetData instanceof Integer) {
            shareContent.mTitle = shareTitle;
            shareContent.mText = shareText;
            shareContent.mTargetUrl = shareTargetUrl;
            shareContent.mMedia = new l(c_3, ((Integer) targetData).intValue());
        } else if (targetData instanceof Bitmap) {
            shareContent.mMedia = new l(c_3, (Bitmap) targetData);
        } else if (targetData instanceof File) {
            shareContent.mMedia = new l(c_3, (File) targetData);
        }
        if (weixinSession0orWechatTimeline1 == 0) {
            new ShareAction((Activity) c_3).setPlatform(c.WEIXIN)
                    .setShareContent(shareContent).setCallback(listener).share();
        } else {
            new ShareAction((Activity) c_3).setPlatform(c.WEIXIN_CIRCLE)
                    .setShareContent(shareContent).setCallback(listener).share();
        }
    }

    /**
     * Shares a file with a link but no title or text, using the same 0-versus-other platform
     * choice.
     */
    public static void a(int weixinSession0orWechatTimeline1, String shareTargetUrl,
                         File targetFile, UMShareListener listener) {
        ShareContent shareContent = new ShareContent();
        shareContent.mTargetUrl = shareTargetUrl;
        shareContent.mMedia = new l(c_3, targetFile);

        if (weixinSession0orWechatTimeline1 == 0) {
            new ShareAction((Activity) c_3).setPlatform(c.WEIXIN)
                    .setShareContent(shareContent).setCallback(listener).share();
        } else {
            new ShareAction((Activity) c_3).setPlatform(c.WEIXIN_CIRCLE)
                    .setShareContent(shareContent).setCallback(listener).share();
        }
    }
}
