/*
 * Fragment base that forwards error-layout requests to the host activity when that host is a
 * BaseNewsActivity. Any other host, or no host at all, leaves the call without effect.
 */
package com.meltalia.news.huagong.fragments;

import android.support.v4.app.Fragment;
import android.view.View;

import com.meltalia.news.huagong.activity.BaseNewsActivity;

/**
 * Fragment 基类：错误页交给宿主 BaseNewsActivity.showErrorLayout（类型 0-11）
 */
public class BaseFragment extends Fragment {

    /**
     * Same as showErrorLayout with identical arguments.
     */
    public void showErrorView(View view, View.OnClickListener onClickListener, int errorType) {
        showErrorLayout(view, onClickListener, errorType);
    }

    public void showErrorLayout(View view, View.OnClickListener onClickListener, int errorType) {
        if (getActivity() instanceof BaseNewsActivity) {
            ((BaseNewsActivity) getActivity()).showErrorLayout(view, onClickListener, errorType);
        }
    }
}
