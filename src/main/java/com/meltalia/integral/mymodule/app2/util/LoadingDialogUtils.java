/*
 * Keeps at most one ProgressDialog in a static field, and each show first dismisses and forgets
 * the previous one; show and dismiss forward to the longer-named methods.
 */
package com.meltalia.integral.mymodule.app2.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One loading dialog at a time; a new one closes the one before.
 */
public class LoadingDialogUtils {

    private static ProgressDialog loadingDialog;

    public static void showLoadingDialog(Context context) {
        dismissLoadingDialog();
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage("请稍候...");
        // Only outside touches are blocked; the back key can still cancel the dialog.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    public static void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared even when the dialog was hidden or dismiss threw, so the next show starts from a
        // null reference.
        loadingDialog = null;
    }

    public static void show(Context context) {
        showLoadingDialog(context);
    }

    public static void dismiss() {
        dismissLoadingDialog();
    }
}
