/*
 * Reusable confirm dialog whose title, message, button texts, icon and one- or two-button mode are
 * set through chainable setters and applied to the views by refreshViews. refreshViews runs in
 * onCreate and again after every show(), so values changed between shows appear on the next show.
 * Button clicks only forward to the OnDialogButtonListener; the dialog never dismisses itself, so
 * the listener has to.
 */
package com.meltalia.news.huagong.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltalia.news.huagong.R;

/**
 * 通用对话框
 *
 */
public class CommonDialog extends Dialog {

    private Button negativeButton;
    private Button positiveButton;
    private TextView messageView;
    private TextView titleView;
    private ImageView iconView;
    private View dividerView;
    private View labelView;

    public CommonDialog(Context context) {
        super(context, R.style.CommonDialog);
    }

    public CommonDialog(Context context, boolean labelVisible) {
        super(context, R.style.CommonDialog);
        // labelVisible is read only in findViews during onCreate, so it must be chosen at
        // construction.
        this.labelVisible = labelVisible;
    }

    private String messageText;
    private String titleText;
    private String positiveText;
    private String negativeText;
    private boolean labelVisible = true;
    /**
     * -1 means no icon; any other value is used as an image resource and makes the icon visible.
     */
    private int iconResId = -1;
    private boolean singleButton = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_dialog_layout);
        // Touching outside the dialog does not close it.
        setCanceledOnTouchOutside(false);
        // findViews must run first because refreshViews and bindListeners dereference the view
        // fields it sets.
        findViews();
        refreshViews();
        bindListeners();
    }

    private void bindListeners() {
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, both buttons do nothing, not even dismiss the dialog.
                if (listener != null) {
                    listener.onPositiveClick();
                }
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNegativeClick();
                }
            }
        });
    }

    private void refreshViews() {
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // An empty message leaves the view's current text in place, so clearing the message later
        // does not blank it.
        if (!TextUtils.isEmpty(messageText)) {
            messageView.setText(messageText);
        }

        // Empty texts fall back to fixed labels: the positive button to 取消 and the negative button
        // to 确定.
        if (!TextUtils.isEmpty(positiveText)) {
            positiveButton.setText(positiveText);
        }else {
            positiveButton.setText("取消");
        }

        if (!TextUtils.isEmpty(negativeText)) {
            negativeButton.setText(negativeText);
        }else {
            negativeButton.setText("确定");
        }

        if (iconResId != -1) {
            iconView.setImageResource(iconResId);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }

        // Single-button mode hides the negative button and the divider, leaving only the positive
        // button.
        if (singleButton) {
            dividerView.setVisibility(View.GONE);
            negativeButton.setVisibility(View.GONE);
        }else{
            negativeButton.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void show() {
        // The first show() creates the dialog, which already refreshes once; refreshing again here
        // applies setter calls made after creation.
        super.show();
        refreshViews();
    }

    private void findViews() {
        negativeButton = (Button) findViewById(R.id.negtive);
        positiveButton = (Button) findViewById(R.id.positive);
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        iconView = (ImageView) findViewById(R.id.image);
        dividerView = findViewById(R.id.column_line);
        labelView = findViewById(R.id.labelTv);
        if (!labelVisible) {
            labelView.setVisibility(View.GONE);
        }
    }

    /**
     * Public, so it can be set directly or through setListener; it is read at click time, so it
     * can be swapped after show().
     */
    public OnDialogButtonListener listener;

    public CommonDialog setListener(OnDialogButtonListener listener) {
        this.listener = listener;
        return this;
    }

    public String getMessage() {
        return messageText;
    }

    public CommonDialog setMessage(String messageText) {
        this.messageText = messageText;
        return this;
    }

    public String getTitleText() {
        return titleText;
    }

    public CommonDialog setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    public String getPositiveText() {
        return positiveText;
    }

    public CommonDialog setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public String getNegativeText() {
        return negativeText;
    }

    public CommonDialog setNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public int getIconResId() {
        return iconResId;
    }

    public boolean isSingleButton() {
        return singleButton;
    }

    public CommonDialog setSingleButton(boolean singleButton) {
        this.singleButton = singleButton;
        return this;
    }

    public CommonDialog setIconResId(int iconResId) {
        this.iconResId = iconResId;
        return this;
    }

    public interface OnDialogButtonListener {
        /**
         * positive按钮点击回调
         */
        void onPositiveClick();

        /**
         * negative按钮点击回调
         */
        void onNegativeClick();
    }

}
