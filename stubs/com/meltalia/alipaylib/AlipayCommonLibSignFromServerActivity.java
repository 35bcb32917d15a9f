// Stand-in for the Alipay pay library (not served by any registry): the Activity CashPayActivity starts
// for result 1 with the signed order in extra "payInfo". There is no Alipay here, so it answers
// "not paid": RESULT_CANCELED, and closes.
package com.meltalia.alipaylib;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class AlipayCommonLibSignFromServerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("AlipayLib", "payInfo: " + getIntent().getStringExtra("payInfo"));
        setResult(RESULT_CANCELED);
        finish();
    }
}
