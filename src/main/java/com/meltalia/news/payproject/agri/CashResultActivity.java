/*
 * Confirmation screen shown after a successful payment: it fills its views from the order, flag
 * and payment-type label in the launching intent and shows the stored support contact. The contact
 * line is rendered as HTML, and tapping it opens the dialer with the stored phone. Leaving by the
 * top-bar back or the hardware back key logs a statistics event and posts OrderPaidEvent before
 * closing.
 */
package com.meltalia.news.payproject.agri;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import events.bus.core.EventDispatcher;

import com.baidu.mobstat.StatService;
import com.commonui.ui.TopBar;
import com.meltalia.news.payproject.agri.event.OrderPaidEvent;
import com.meltalia.news.payproject.agri.model.PreOrderInfo;
import com.meltalia.news.payproject.agri.util.PrefsUtil;

public class CashResultActivity extends BaseActivity {
    PreOrderInfo order;
    private String flag="";
    private TopBar topBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_order_result);
        topBar= (TopBar) findViewById(R.id.topBar);
        topBar.setOnTopBarClickListener(this);
        populateViews();

    }

    private void populateViews() {
        // Requires the intent to carry a serialized "order"; without one, order is null and the
        // next lines throw.
        order = (PreOrderInfo) getIntent().getSerializableExtra("order");
        flag = getIntent().getStringExtra("flag");
        TextView moneyTV = (TextView)findViewById(R.id.moneyTV);
        moneyTV.setText(String.format("¥%s", order.getAmount()));
        TextView orderNameTV = (TextView)findViewById(R.id.orderName);
        // Order names joined with the "、" separator are shown one per line.
        orderNameTV.setText(order.getOrderName().replace("、","\n"));
        ((TextView)findViewById(R.id.orderNum)).setText(order.getOrderNo());
        // Any order type other than "trial", including null, is shown as a formal order.
        String orderType ="trial".equals(order.getOrderType())?"试用订单":"正式订单";
        ((TextView)findViewById(R.id.nameTV)).setText(orderType+":");
        ((TextView)findViewById(R.id.payType)).setText(getIntent().getStringExtra("payType"));

        String tips = "温馨提示:已购买的资讯信息将在几分钟内为您开通,如需开具发票资料,致电您的客服经理:";

        String phone = PrefsUtil.getString(CashResultActivity.this, "USER_PRIVATE_DATA","PREF_CONTACT_TEL_KEY","");
        String manager = PrefsUtil.getString(CashResultActivity.this, "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", "");
        // The phone and manager name are inserted into the HTML in blue, with the phone
        // underlined; empty stored values leave empty spans.
        tips+= "<font color='#0058d3'>"+"<u>"+phone+"</u>"+"</font>"+"<font color='#0058d3'>("+manager+")</font>";
        TextView managerTV = (TextView)findViewById(R.id.managerTV);
        managerTV.setText(Html.fromHtml(tips));
        findViewById(R.id.managerTV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the phone again on each tap and falls back to a default number, while the
                // displayed text falls back to empty.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + PrefsUtil.getString(CashResultActivity.this, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "400-123-4567")));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackClick() {
        StatService.onEvent(this,"Complete_payment","完成支付");
        EventDispatcher.getDefault().post(new OrderPaidEvent());
        finish();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode== KeyEvent.KEYCODE_BACK){
            StatService.onEvent(this,"Complete_payment","完成支付");
            EventDispatcher.getDefault().post(new OrderPaidEvent());
            finish();
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }
}
