package com.meltalia.news.payproject.agri.order;

import android.support.v4.app.Fragment;
import android.view.View;

import com.meltalia.news.payproject.agri.BaseActivity;

/**
 * Base of the order lists: the error view is drawn by the hosting BaseActivity.
 */
public class BaseFragment extends Fragment {

    public void showError(View view, View.OnClickListener reloadListener, int state) {
        showErrorView(view, reloadListener, state);
    }

    public void showErrorView(View view, View.OnClickListener reloadListener, int state) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showErrorView(view, reloadListener, state);
        }
    }
}
