// Stand-in for the Umeng share SDK (not served by any registry): ShareAction, with the builder calls
// the app's wrapper com/umeng/a/a_2 makes. share() answers the listener the way a finished share does:
// onResult(platform), posted to the main thread, so the app's after-share code runs. open() (the
// platform panel) shows nothing here.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.b.c;
import com.umeng.socialize.media.l;

public class ShareAction {

    private final Activity activity;
    private c[] displayList;
    private ShareContent[] contentList;
    private final ShareContent content = new ShareContent();
    private c platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(c... list) {
        this.displayList = list;
        return this;
    }

    public ShareAction setContentList(ShareContent... list) {
        this.contentList = list;
        return this;
    }

    public ShareAction withText(String text) {
        content.mText = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        content.mTitle = title;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        content.mTargetUrl = url;
        return this;
    }

    public ShareAction withMedia(l media) {
        content.mMedia = media;
        return this;
    }

    public ShareAction setShareContent(ShareContent shareContent) {
        content.mText = shareContent.mText;
        content.mTitle = shareContent.mTitle;
        content.mTargetUrl = shareContent.mTargetUrl;
        content.mMedia = shareContent.mMedia;
        return this;
    }

    public ShareAction setPlatform(c platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.callback = listener;
        return this;
    }

    /** The platform panel: no platform apps here, so nothing is shown. */
    public void open() {
        Log.d("ShareAction", "open: " + content.mTitle + " " + content.mTargetUrl);
    }

    /** Shares to the set platform; the listener, if any, gets onResult(platform). */
    public void share() {
        Log.d("ShareAction", "share to " + platform + ": " + content.mTitle + " " + content.mTargetUrl);
        final UMShareListener listener = callback;
        final c target = platform;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(target);
            }
        });
    }
}
