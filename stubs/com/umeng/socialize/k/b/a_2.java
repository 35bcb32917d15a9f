// Stand-in for the Umeng share SDK (not served by any registry), shrunk name
// com.umeng.socialize.k.b.a_2: WXCallbackActivity, the Activity that wxapi/WXEntryActivity extends to
// take WeChat's answers. No WeChat app answers on this host: it closes at once.
package com.umeng.socialize.k.b;

import android.app.Activity;
import android.os.Bundle;

public class a_2 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
