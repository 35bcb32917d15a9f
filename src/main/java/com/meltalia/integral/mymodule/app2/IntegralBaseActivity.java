package com.meltalia.integral.mymodule.app2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltalia.integral.mymodule.app2.view.LoadMoreFooter;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

/**
 * Base of the points mall's screens: the error view, the load-more footer and dialing.
 */
public class IntegralBaseActivity extends FragmentActivity {

    /**
     * The points mall screen created or resumed last, for helpers that need a Context.
     */
    public static Context current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        current = this;
    }

    /**
     * type: 0 server error, 1 page not found, 3 no network, 8 no points records, 9 no exchange
     * records. Other values leave the view as it is. A null listener keeps the view's click
     * listener.
     */
    public void showErrorByType(View view, View.OnClickListener listener, int type) {
        switch (type) {
            case 0:
                setErrorView(view, R.drawable.no_server_error, "服务器开小差了，请稍后再试", "点击屏幕刷新", listener);
                break;
            case 1:
                setErrorView(view, R.drawable.no_data_error, "页面不存在", "点击屏幕刷新", listener);
                break;
            case 3:
                setErrorView(view, R.drawable.no_network_error, "没有连接网络", "请连接之后，点击屏幕刷新", listener);
                break;
            case 8:
                setErrorView(view, R.drawable.no_collect_error, "您还没有积分记录", "点击查看积分规则", listener);
                break;
            case 9:
                setErrorView(view, R.drawable.no_collect_error, "您还没有兑换记录", "", listener);
                break;
            default:
                break;
        }
    }

    private void setErrorView(View view, int imageId, String detailText, String errorText, View.OnClickListener listener) {
        if (view == null) {
            return;
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.errorImageView);
        if (imageView != null) {
            imageView.setImageResource(imageId);
        }
        TextView detailView = (TextView) view.findViewById(R.id.detailTextView);
        if (detailView != null) {
            detailView.setText(detailText);
        }
        TextView errorView = (TextView) view.findViewById(R.id.errorTextView);
        if (errorView != null) {
            errorView.setText(errorText);
        }
        if (listener != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * The module's load-more footer, as the container's view and its UI handler.
     */
    public void setupLoadMore(LoadMoreListViewContainer container) {
        LoadMoreFooter footer = new LoadMoreFooter(this);
        footer.setVisibility(View.GONE);
        container.setLoadMoreView(footer);
        container.setLoadMoreUIHandler(footer);
    }

    /**
     * Opens the dialer with a "tel:" URI filled in.
     */
    public void dial(String telUri) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(telUri));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
