/*
 * Builds the app's two-button dialogs from a custom layout. Only one dialog is tracked, in a
 * static field, and each new one first dismisses the previous one. showSimpleDialog and showDialog
 * pass no left listener to showDialogWithCallbacks. That left button always shows and closes the
 * dialog, and the right button and its divider are hidden when no right listener is given.
 */
package com.meltalia.integral.mymodule.app2.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.meltalia.integral.mymodule.app2.AppResources;

public class DialogUtils {
    /**
     * Holds the most recently created dialog. The default left-button listener and dismissDialog
     * act on whatever this field holds at that moment.
     */
    private static AlertDialog dialog;

    public static void showSimpleDialog(Context context, String title, String leftBtnText,
                                        String rightBtnText, View.OnClickListener rightBtnClick, DialogInterface.OnDismissListener onDismissListener, boolean canceledOnTouchOutside) {
        // Same as showDialog but with no message, so the message view is hidden.
        showDialogWithCallbacks(context, title, null, leftBtnText, rightBtnText, null, rightBtnClick, onDismissListener, canceledOnTouchOutside);
    }

    public static void showDialog(Context context, String title, String message, String leftButtonText,
                                  String rightButtonText, View.OnClickListener rightBtnClick, DialogInterface.OnDismissListener onDismissListener, boolean canceledOnTouchOutside) {
        showDialogWithCallbacks(context, title, message, leftButtonText, rightButtonText, null, rightBtnClick, onDismissListener, canceledOnTouchOutside);
    }

    public static void showDialogWithCallbacks(Context context, String title,
                                               String message, String leftButtonText, String rightButtonText,
                                               View.OnClickListener leftButtonClickListener, View.OnClickListener rightButtonClickListener, DialogInterface.OnDismissListener onDismissListener, boolean canceledOnTouchOutside) {
        dismissDialog();
        View view = LayoutInflater.from(context).inflate(AppResources.layout.dialog_style, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        // An empty or null title leaves the layout's own title text in place.
        if (title != null && title.length() != 0) {
            ((TextView) view.findViewById(AppResources.id.titleTextView)).setText(title);
        }
        if (message != null && message.length() != 0) {
            ((TextView) view.findViewById(AppResources.id.messageTextView)).setText(message);
            view.findViewById(AppResources.id.messageTextView).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(AppResources.id.messageTextView).setVisibility(View.GONE);
        }
        // With no listener, the left button closes the dialog stored in the static field. A
        // caller's listener replaces that, so closing the dialog is then up to the caller.
        if (leftButtonClickListener == null) {
            ((TextView) view.findViewById(AppResources.id.leftTextView)).setText(leftButtonText);
            view.findViewById(AppResources.id.leftTextView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            ((TextView) view.findViewById(AppResources.id.leftTextView)).setText(leftButtonText);
            view.findViewById(AppResources.id.leftTextView).setOnClickListener(leftButtonClickListener);
        }
        // A null right listener hides the right button and the divider, leaving a single-button
        // dialog whose rightButtonText is ignored.
        if (rightButtonClickListener == null) {
            view.findViewById(AppResources.id.rightTextView).setVisibility(View.GONE);
            view.findViewById(AppResources.id.lineView).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(AppResources.id.rightTextView)).setText(rightButtonText);
            view.findViewById(AppResources.id.rightTextView).setOnClickListener(rightButtonClickListener);
        }
        dialog = builder.create();
        if (onDismissListener != null) {
            dialog.setOnDismissListener(onDismissListener);
        }
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // When outside touches may not cancel, the back key is consumed too, so only the buttons
        // or dismissDialog close the dialog.
        if (!canceledOnTouchOutside) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK: {
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
        dialog.show();
    }

    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
