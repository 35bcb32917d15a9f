// Stand-in for the WeChat pay library (not served by any registry): the Activity CashPayActivity starts
// with the server's prepay fields (appId, partnerId, prepayId, nonceStr, timeStamp, packageValue, sign,
// flag). There is no WeChat here, so it answers "not paid" the way CashPayActivity listens: the local
// broadcast "com.meltalia.pay.finish" with errCode -2 (cancelled), then closes.
package com.mobile.pay.weichat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public class WeChatPayThroughServerActivity extends Activity {

    public static final String PAY_FINISH_ACTION = "com.meltalia.pay.finish";

    /** WeChat's "user cancelled" code: anything but 0 means not paid. */
    public static final int ERR_USER_CANCEL = -2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("WeChatPayLib", "prepayId: " + getIntent().getStringExtra("prepayId"));
        Intent result = new Intent(PAY_FINISH_ACTION);
        result.putExtra("errCode", ERR_USER_CANCEL);
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
        finish();
    }
}
