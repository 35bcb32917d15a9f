/*
 * Keeps a single static loading dialog for the whole app, together with the Context it was built
 * from and an optional callback to run when it goes away. Each show method first calls dismiss,
 * which closes the current dialog and fires any pending callback, then builds a new dialog only if
 * its context is still alive. showAutoDismiss also starts a thread that sleeps delayMillis and
 * then sends a message to dismissHandler, which calls dismiss. The WithCallback variants store the
 * callback after showing, so it is tied to the new dialog.
 */
package com.meltalia.news.huagong.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * loading 动画
 */

public class LoadingDialogUtil {

    private static HudDialog hudDialog;

    private static Context context;
    public static final int DURATION_SHORT = 1500;
    public static final int DURATION_MEDIUM = 4000;
    public static final int DURATION_LONG = 6000;
    private static DismissCallback callback;
    /**
     * Public and shared by every auto-dismiss timer; each timer thread reads it when it starts
     * sleeping.
     */
    public static int delayMillis = 1500;
    /**
     * 正常显示dialog
     *
     * @param resId   : -1==不显示动画
     */
    public static void showWithCancelableCallback(Context act, String message, int resId, boolean cancelable, DismissCallback callback) {
        showCancelable(act, message, resId, cancelable);
        // Set after showing, because the dismiss inside showCancelable would otherwise fire and
        // clear this callback at once.
        LoadingDialogUtil.callback = callback;
    }

    public static void showCancelable(Context act, String message, int resId, boolean cancelable) {
        dismiss();
        // Dialogs from this path always have the icon animation on.
        createDialogWithAnimation(act, message, resId, cancelable, true);
        if (hudDialog != null) hudDialog.show();
    }

    /**
     * 自动消失的dialog
     *
     * @param resId:-1==不显示动画
     */
    public static void showWithCallback(Context act, String message, int resId, DismissCallback callback) {
        showAutoDismiss(act, message, resId);
        LoadingDialogUtil.callback = callback;
    }
    /**
     * 自动消失Loading
     */
    public static void showAutoDismiss(Context act, String message, int resId) {
        dismiss();
        createDialog(act, message, resId, true);
        if (hudDialog != null) {
            hudDialog.show();
            scheduleAutoDismiss();

        }

    }
    /**
     * @param resId      :-1==不显示动画
     * @param cancelable :是否可取消
     */
    private static void createDialog(Context act, String message, int resId, boolean cancelable) {
        // Stored before the check because isContextAlive reads this static field.
        context = act;
        if (isContextAlive()) {
            hudDialog = HudDialog.create(act);
            hudDialog.setMessage(message);
            // A resId of -1 leaves the layout's default icon in place.
            if (resId != -1) hudDialog.setIconRes(act, resId);
            hudDialog.setCanceledOnTouchOutside(false);
            hudDialog.setCancelable(cancelable);


        }

    }
    /**
     * Same steps as createDialog, except that animated is set before setIconRes, which is when the
     * spin animation is started.
     */
    private static void createDialogWithAnimation(Context act, String message, int resId, boolean cancelable, boolean animation) {
        context = act;
        if (isContextAlive()) {
            hudDialog = HudDialog.create(act);
            hudDialog.setAnimated(animation);
            hudDialog.setMessage(message);
            if (resId != -1) hudDialog.setIconRes(act, resId);
            hudDialog.setCanceledOnTouchOutside(false);
            hudDialog.setCancelable(cancelable);


        }

    }

    /**
     * The dialog is closed only while its context is alive, but the references are cleared either
     * way. The callback is cleared before it runs, so a callback that shows a new dialog, and so
     * calls dismiss again, does not run twice.
     */
    public static void dismiss() {
        if (isContextAlive()) {//判断该Context 所属的Activity是否存在
            if (hudDialog != null && hudDialog.isShowing()) {
                hudDialog.dismiss();
            }
        }
        hudDialog = null;
        context = null;
        if (callback != null) {
            DismissCallback pending = callback;
            callback = null;
            pending.onDismiss();
        }
    }

    private static Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                dismiss();
                if (callback != null) {
                    callback.onDismiss();
                    callback = null;
                }
            }
        }
    };

    private static void scheduleAutoDismiss() {
       // A new thread for each auto-dismiss; if it is interrupted while sleeping, no dismiss
       // message is sent.
       Thread timeThread=new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delayMillis);
                    dismissHandler.sendEmptyMessage(0);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        });
        timeThread.start();

    }


    /**
     * A null context counts as dead, so dismiss after a reset only clears state; any non-Activity
     * context counts as alive.
     */
    private static boolean isContextAlive() {
        if(context == null) {
            return false;
        } else {
            if(context instanceof Activity) {
                return !((Activity)context).isFinishing();
            }
        }
        return true;

    }

    public interface DismissCallback {
        void onDismiss();
    }

}
