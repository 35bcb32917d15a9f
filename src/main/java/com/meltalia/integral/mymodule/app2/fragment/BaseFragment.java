package com.meltalia.integral.mymodule.app2.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import com.meltalia.integral.mymodule.app2.IntegralBaseActivity;

/**
 * Base of the points mall's fragments: the error view is drawn by the hosting screen.
 */
public class BaseFragment extends Fragment {

    public void showErrorByType(View view, View.OnClickListener listener, int type) {
        if (getActivity() instanceof IntegralBaseActivity) {
            ((IntegralBaseActivity) getActivity()).showErrorByType(view, listener, type);
        }
    }
}
