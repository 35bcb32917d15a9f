// Stand-in for the Umeng share SDK (not served by any registry): ShareContent, the fields the app's
// wrapper com/umeng/a/a_2 fills in.
package com.umeng.socialize;

import com.umeng.socialize.media.l;

public class ShareContent {
    public String mText;
    public String mTitle;
    public String mTargetUrl;
    public l mMedia;
}
