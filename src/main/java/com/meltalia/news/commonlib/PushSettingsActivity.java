/*
 * Shows push settings in a list with pull gestures turned off, plus a do-not-disturb check box.
 * loadPushSettings records on the adapter whether the network is up, shows the spinner and queues
 * the settings request. It runs on create and after request 1031 returns RESULT_OK. onResume reads
 * the stored do-not-disturb flag into the check box, and enables the box and the adapter's network
 * flag only when online. requestNotDisturb sends the chosen value, passing it to both the request
 * and its success listener.
 */
package com.meltalia.news.commonlib;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tools.network.NetworkUtil;
import com.meltalia.news.common.adapter.PushListAdapter;
import com.meltalia.news.common.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class PushSettingsActivity extends BaseActivity
{
    PullToRefreshListView listView;
    PushListAdapter pushAdapter;
    List pushList;
    ProgressBar loadingBar;
    TextView emptyView;
    CheckBox notDisturbCheck;
    private RelativeLayout emptyContainer;
    
    private void requestNotDisturb(int i)
    {
        SetDndRequest setdndrequest = new SetDndRequest(this, 1, "http://mapi.newsapp.example/mobile/2/setDnd", new SetDndSuccessListener(this, i), new SetDndErrorListener(this), i);
        ((AppApplication)getApplication()).addToRequestQueue(setdndrequest);
    }
    
    private void initViews()
    {
        // The listener reacts to clicks, so setChecked in onResume does not trigger it.
        notDisturbCheck = (CheckBox)findViewById(IdRes.night_not_disturb);
        notDisturbCheck.setOnClickListener(new NotDisturbClickListener(this));
        pushList = new ArrayList();
        listView = (PullToRefreshListView)findViewById(IdRes.push_list_view);
        listView.setShowIndicator(false);
        // DISABLED turns off pull gestures, so the list reloads only through loadPushSettings.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        pushAdapter = new PushListAdapter(this, pushList);
        listView.setAdapter(pushAdapter);
        // Empty view holding the loading spinner and the tap-to-retry text
        RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(-2, -2);
        layoutparams.addRule(13);
        emptyContainer = new RelativeLayout(this);
        loadingBar = new ProgressBar(this);
        loadingBar.setLayoutParams(layoutparams);
        loadingBar.setIndeterminate(true);
        emptyContainer.addView(loadingBar, layoutparams);
        emptyView = new TextView(this);
        emptyView.setText("\u65E0\u7F51\u7EDC\u8FDE\u63A5\u6216\u6682\u65E0\u6570\u636E, \u70B9\u6B64\u5237\u65B0");
        emptyView.setTextSize(18F);
        emptyView.setPadding(0, 20, 0, 20);
        emptyView.setVisibility(8);
        emptyContainer.addView(emptyView, layoutparams);
        // -1 is MATCH_PARENT and gravity 17 is CENTER, so these params let the container fill its
        // parent with its content centered.
        LinearLayout.LayoutParams layoutparams1 = new LinearLayout.LayoutParams(-1, -1);
        layoutparams1.gravity = 17;
        emptyContainer.setLayoutParams(layoutparams1);
        ((ViewGroup)listView.getParent()).addView(emptyContainer);
        listView.setEmptyView(emptyContainer);
        emptyView.setOnClickListener(new PushEmptyClickListener(this));
    }
    
    final void loadPushSettings()
    {
        // The flag is set before the request goes out, so rows drawn from the reply already see
        // the current network state.
        if(NetworkUtil.isNetworkAvailable(this))
        {
            pushAdapter.networkAvailable = true;
        } else
        {
            pushAdapter.networkAvailable = false;
        }
        emptyView.setVisibility(8);
        loadingBar.setVisibility(0);
        PushSettingsRequest pushsettingsrequest = new PushSettingsRequest(this, 1, "http://mapi.newsapp.example/mobile/2/getPush", new PushSettingsSuccessListener(this), new PushSettingsErrorListener(this));
        ((AppApplication)getApplication()).addToRequestQueue(pushsettingsrequest);
    }
    
    @Override
    protected void onActivityResult(int i, int j, Intent intent)
    {
        super.onActivityResult(i, j, intent);
        // Only request code 1031 with RESULT_OK (-1) reloads; any other result leaves the list as
        // it is.
        if(i == 1031 && j == -1)
            loadPushSettings();
    }
    
    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(LayoutRes.activity_push_settings);
        ((TextView)findViewById(IdRes.title_bar_txt)).setText(getIntent().getExtras().getString("title"));
        findViewById(IdRes.title_bar_return).setOnClickListener(new PushBackListener(this));
        initViews();
        loadPushSettings();
    }
    
    @Override
    protected void onResume()
    {
        // The stored int is 1 for on; a missing value defaults to 0, so the box starts unchecked.
        notDisturbCheck.setChecked(PrefsHelper.getInt(this, "USER_PRIVATE_DATA", "PREF_ENABLE_NOT_DISTURB_KEY", 0) == 1);
        if(NetworkUtil.isNetworkAvailable(this))
        {
            notDisturbCheck.setEnabled(true);
            pushAdapter.networkAvailable = true;
        } else
        {
            // When offline, the box is disabled and the user cannot toggle it.
            notDisturbCheck.setEnabled(false);
            pushAdapter.networkAvailable = false;
        }
        // Redraws the rows so they reflect the network flag just set.
        pushAdapter.notifyDataSetChanged();
        super.onResume();
    }
}
