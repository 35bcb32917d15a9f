/*
 * Base activity that the payment screens extend. It handles top-bar clicks, plays slide
 * transitions when screens open and close, fills a shared error layout for a numeric state code,
 * and shows one app-wide modal dialog. The dialog lives in a static field, so at most one is
 * tracked at a time. showDialog dismisses the previous dialog before building a new one. onDestroy
 * dismisses and clears the dialog only when this activity created it. It can tell because the
 * dialog's context wraps the context that was passed to showDialog, so the base context identifies
 * the owning activity.
 */
package com.meltalia.news.payproject.agri;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.commonui.ui.TopBar;

public class BaseActivity extends FragmentActivity implements TopBar.OnTopBarClickListener{
    /**
     * Static and shared by every screen: showDialog overwrites it, and dismissDialog hides it
     * without clearing it.
     */
    private static Dialog dialog;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        // A dialog opened from a different activity stays untouched here. Only the owner's
        // destruction releases the static reference.
        if (dialog != null && dialog.getContext() instanceof ContextWrapper
                && ((ContextWrapper) dialog.getContext()).getBaseContext() == this) {
            dismissDialog();
            dialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackClick() {
        // The top-bar back action uses the same slide-out transition as the hardware back key.
        finishWithAnimation();
    }

    @Override
    public void onHelpClick() {
        startActivityWithAnimation(new Intent(this,HelpActivity.class));
    }

    /**
     * Does nothing by default; subclasses that show an extra top-bar button override it.
     */
    @Override
    public void onExtraClick() {

    }

    /**
     * The state code chooses the image, the main text and the hint. For example, state 3 shows the
     * no-network image with a connect-then-tap hint. Codes outside 0 to 5 leave the view exactly
     * as it was.
     */
    public void showErrorView(View view, android.view.View.OnClickListener reloadListener, int state) {
        switch (state) {
            case 0:
                this.setErrorView(view,R.drawable.no_server_error, "服务器开小差了，请稍后再试","点击屏幕刷新", reloadListener);
                break;
            case 1:
                this.setErrorView(view, R.drawable.no_data_error, "抱歉，没有相关搜索结果", "", reloadListener);
                break;
            case 2:
                this.setErrorView(view, R.drawable.no_network_instability_error, "网络不给力，请稍后重试","点击屏幕刷新", reloadListener);
                break;
            case 3:
                this.setErrorView(view, R.drawable.no_network_error, "没有连接网络","请连接之后，点击屏幕刷新", reloadListener);
                break;

            case 4:
                //无相关内容时显示的错误视图
                this.setErrorView(view, R.drawable.no_collect_error, "无相关内容展示", "", reloadListener);
                break;
            case 5:
                //无收藏时显示的错误视图
                this.setErrorView(view, R.drawable.no_collect_error, "您尚未收藏内容", "", reloadListener);
                break;
            default:
                break;
        }
    }

    /**
     * The view must contain errorImageView, detailTextView and errorTextView, because each one is
     * cast without a null check.
     */
    private void setErrorView(View view, int imageId, String detailText, String errorText, android.view.View.OnClickListener listener) {
        ((ImageView) view.findViewById(R.id.errorImageView)).setImageDrawable(getResources().getDrawable(imageId));
        ((TextView) view.findViewById(R.id.detailTextView)).setText(detailText);
        ((TextView) view.findViewById(R.id.errorTextView)).setText(errorText);
        // Only the no-results case hides the hint; every other case shows it again.
        if (imageId == R.drawable.no_data_error) {
            ((TextView) view.findViewById(R.id.errorTextView)).setVisibility(View.INVISIBLE);
        } else {
            ((TextView) view.findViewById(R.id.errorTextView)).setVisibility(View.VISIBLE);
        }
        // A null listener keeps any click listener set earlier, so a view can stay tappable across
        // repeated calls.
        if (listener != null) {
            view.setOnClickListener(listener);
        }
    }

    public void startActivityWithAnimation(Intent intent){
        startActivity(intent);
        // The override must follow startActivity directly, because it applies to the transition
        // that was just requested: the new screen slides in from the right while this one stays
        // put.
        overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);

    }

    public void startActivityForResultWithAnimation(Intent intent,int requestCode){
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
    }

    public void finishWithAnimation(){
        finish();
        // This screen slides out to the right while the screen underneath stays still.
        overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
    }

    @Override
    /**
     * 重写onKeyDown方法，按下返回键时退出Activity时的动画
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            //退出时的动画效果
            overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
            // Returning true consumes the key, so the default handler does not finish the activity
            // a second time.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public static void showDialog(Context context, String title, String message, String leftText , String rightText,
                                  android.view.View.OnClickListener leftListener, android.view.View.OnClickListener rightListener,
                                  DialogInterface.OnDismissListener listener, boolean cancelable) {
        // Clears any dialog that is still showing before the static field is overwritten. Without
        // this, the older dialog could no longer be reached through dismissDialog.
        dismissDialog();
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_style_n, null);
        // An empty or null title keeps whatever title text the layout already has.
        if (title != null && title.length() != 0) {
            ((TextView) dialogView.findViewById(R.id.titleTextView)).setText(title);
        }
        if (message != null && message.length() != 0) {
            ((TextView) dialogView.findViewById(R.id.messageTextView)).setText(message);
            dialogView.findViewById(R.id.messageTextView).setVisibility(View.VISIBLE);
        } else {
            dialogView.findViewById(R.id.messageTextView).setVisibility(View.GONE);
        }

        // Without a left listener, the left button simply closes the dialog. Either way it shows
        // leftText.
        if (leftListener == null) {
            ((TextView) dialogView.findViewById(R.id.leftTextView)).setText(leftText);
            dialogView.findViewById(R.id.leftTextView).setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                }
            });

        } else {
            ((TextView) dialogView.findViewById(R.id.leftTextView)).setText(leftText);
            dialogView.findViewById(R.id.leftTextView).setOnClickListener(leftListener);
        }

        // Without a right listener, the right button and its divider are hidden, which gives a
        // one-button dialog; rightText is ignored.
        if (rightListener == null) {
            dialogView.findViewById(R.id.rightTextView).setVisibility(View.GONE);
            dialogView.findViewById(R.id.lineView).setVisibility(View.GONE);
        } else {
            ((TextView) dialogView.findViewById(R.id.rightTextView)).setText(rightText);
            dialogView.findViewById(R.id.rightTextView).setOnClickListener(rightListener);
        }

        dialog = new Dialog(context, R.style.CommonDialog);
        dialog.setContentView(dialogView);

        if (listener != null) {
            dialog.setOnDismissListener(listener);
        }

        // When cancelable is false, both outside touches and the back key are ignored. The dialog
        // then closes only through a button or dismissDialog.
        dialog.setCanceledOnTouchOutside(cancelable);
        if (cancelable == false) {
            dialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    //拦截返回键，使对话框不能被关闭
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
        }

        dialog.show();

    }


    /**
     * Does nothing when no dialog exists or it is already hidden. It does not null the field.
     */
    public static void dismissDialog() {
        if (dialog != null && (dialog.isShowing())) {
            dialog.dismiss();
        }
    }

}
