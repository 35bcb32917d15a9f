/*
 * Shows the user's account center: a greeting with the stored user name, a grid driven by class
 * names parsed from stored permission JSON, a service phone row, and a button that logs in or out
 * depending on whether a user ID is stored. onCreate builds the views first, then loads
 * permissions, the phone number and the login state, and finally registers a local broadcast
 * receiver that onDestroy unregisters. The servicePhone field is shared state: it starts at the
 * default number and is overwritten by loadServicePhone, refreshLoginState and onActivityResult.
 * Returning from a started activity rereads the stored values so the screen follows any login or
 * logout.
 */
package com.meltalia.news.commonlib;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.tools.network.NetworkUtil;
import com.meltalia.news.common.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCenterActivity extends BaseActivity
{
    ProgressDialog progressDialog;
    private GridView gridView;
    /**
     * Filled only by parseClassNames; the grid adapter is built with this activity itself rather
     * than with the list.
     */
    List classNames;
    private CenterGridAdapter gridAdapter;
    private Button logoutButton;
    /**
     * Number used by the service row; reset to this default when logged out, when offline, or when
     * request 100 is canceled.
     */
    String servicePhone = "4000000000";
    String userId;
    LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver nameRefreshReceiver;
    
    {
        // Created at construction, before onCreate registers it and onDestroy unregisters it.
        nameRefreshReceiver = new NameRefreshReceiver(this);
    }
    
    /**
     * Expects a JSON object whose "info" array holds objects with a "classname" string, e.g.
     * {"info":[{"classname":"A"},{"classname":"B"}]} leaves classNames as [A, B]. Needs initViews
     * to have run first, since it uses classNames and gridAdapter.
     */
    private void parseClassNames(String s)
    {
        try
        {
            JSONArray jsonarray = (new JSONObject(s)).getJSONArray("info");
            // Cleared before adding so a repeated load replaces the list instead of appending to
            // it.
            classNames.clear();
            for(int i = 0; i < jsonarray.length(); i++)
            {
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                classNames.add(jsonobject.getString("classname"));
            }
            
            gridAdapter.notifyDataSetChanged();
        }
        catch(Exception exception)
        {
            // Any parse failure, including the empty string returned when no permissions are
            // stored, leaves the list empty rather than half filled.
            classNames.clear();
            gridAdapter.notifyDataSetChanged();
            exception.printStackTrace();
        }
    }
    
    private void registerNameReceiver()
    {
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("com.meltalia.news.REFRESH_MY_NAME");
        localBroadcastManager.registerReceiver(nameRefreshReceiver, intentfilter);
    }
    
    /**
     * An empty stored user ID means logged out: the button becomes a login action and servicePhone
     * returns to the default. Otherwise it becomes a logout action. Must run after initViews,
     * which assigns logoutButton, and it replaces the listener set there.
     */
    private void refreshLoginState()
    {
        userId = PrefsHelper.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", "");
        if("".equalsIgnoreCase(userId))
        {
            logoutButton.setText("\u7ACB\u5373\u767B\u5F55");
            logoutButton.setOnClickListener(new LoginClickListener(this));
            servicePhone = "4000000000";
            return;
        } else
        {
            logoutButton.setText("\u9000\u51FA\u8D26\u53F7");
            logoutButton.setOnClickListener(new LogoutClickListener(this));
            return;
        }
    }
    
    private void initViews()
    {
        ((TextView)findViewById(IdRes.name_label)).setText((new StringBuilder("\u60A8\u597D\uFF0C")).append(PrefsHelper.getString(this, "USER_PRIVATE_DATA", "USER_NAME_KEY", "\u8BF7\u7ACB\u5373\u767B\u5F55")).toString());
        gridView = (GridView)findViewById(IdRes.gridView);
        classNames = new ArrayList();
        gridAdapter = new CenterGridAdapter(this, this);
        gridView.setAdapter(gridAdapter);
        // A color of 0 is fully transparent, so tapped grid cells show no highlight.
        gridView.setSelector(new ColorDrawable(0));
        findViewById(IdRes.service_number_container).setOnClickListener(new ServiceNumberClickListener(this));
        logoutButton = (Button)findViewById(IdRes.logout_btn);
        logoutButton.setOnClickListener(new LogoutButtonListener(this));
    }
    
    /**
     * Offline, it shows a toast and sends nothing. Online, it shows a progress dialog that touch
     * and back cannot dismiss, then queues the logout request with its success and error
     * listeners.
     */
    final void logout()
    {
        if(!NetworkUtil.isNetworkAvailable(this))
        {
            ((AppApplication)getApplication()).showToast("\u65E0\u7F51\u7EDC\u8FDE\u63A5\uFF0C\u8BF7\u68C0\u67E5\u7F51\u7EDC\u8BBE\u7F6E");
        } else
        {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("\u6B63\u5728\u6CE8\u9500,\u8BF7\u7A0D\u5019...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.show();
            LogoutRequest logoutrequest = new LogoutRequest(this, 1, "http://mapi.newsapp.example/mobile/2/logout", new LogoutSuccessListener(this), new LogoutErrorListener(this));
            ((AppApplication)getApplication()).addToRequestQueue(logoutrequest);
            return;
        }
    }
    
    final void loadPermission()
    {
        parseClassNames(PrefsHelper.getString(this, "USER_PRIVATE_DATA", "USER_PERMISSION_KEY", ""));
    }
    
    private void loadServicePhone()
    {
        String s = PrefsHelper.getString(this, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "");
        String s1 = PrefsHelper.getString(this, "USER_PRIVATE_DATA", "PREF_CONTACT_NAME_KEY", "");
        // A stored contact number wins, and the label shows it with the contact name in
        // parentheses: "123" and "Desk" give "123(Desk)", and an empty name gives "123()".
        if(!s.equalsIgnoreCase(""))
        {
            servicePhone = s;
            ((TextView)findViewById(IdRes.service_number)).setText((new StringBuilder()).append(s).append("(").append(s1).append(")").toString());
            return;
        }
        // Offline: fall back to the default service number
        if(!NetworkUtil.isNetworkAvailable(this))
        {
            servicePhone = "4000000000";
            ((TextView)findViewById(IdRes.service_number)).setText("4000000000");
            return;
        }
        // Logged in: fetch the assigned contact from the server
        if(!"".equalsIgnoreCase(PrefsHelper.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", "")))
        {
            // When online but logged out, no branch runs, so the label and servicePhone keep their
            // current values.
            ServicePhoneRequest servicephonerequest = new ServicePhoneRequest(this, 1, "http://mapi.newsapp.example/mobile/2/crm", new ServicePhoneSuccessListener(this), new ServicePhoneErrorListener(this));
            ((AppApplication)getApplication()).addToRequestQueue(servicephonerequest);
            return;
        }
    }
    
    @Override
    protected void onActivityResult(int i, int j, Intent intent)
    {
        super.onActivityResult(i, j, intent);
        // Result code 0 is RESULT_CANCELED and -1 is RESULT_OK. For request 100, a cancel resets
        // the number to the default and a success reloads it.
        if(i == 100 && j == 0)
        {
            servicePhone = "4000000000";
            ((TextView)findViewById(IdRes.service_number)).setText("4000000000");
        } else
        if(i == 100 && j == -1)
            loadServicePhone();
        // These run for every result, whatever the request code, so the grid, greeting and login
        // button follow changes made in the other screen.
        loadPermission();
        ((TextView)findViewById(IdRes.name_label)).setText((new StringBuilder("\u60A8\u597D\uFF0C")).append(PrefsHelper.getString(this, "USER_PRIVATE_DATA", "USER_NAME_KEY", "\u8BF7\u7ACB\u5373\u767B\u5F55")).toString());
        refreshLoginState();
    }
    
    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(LayoutRes.activity_mycenter);
        ((TextView)findViewById(IdRes.title_bar_txt)).setText(getIntent().getExtras().getString("title"));
        findViewById(IdRes.title_bar_return).setOnClickListener(new CenterBackListener(this));
        initViews();
        loadPermission();
        loadServicePhone();
        refreshLoginState();
        // Must be set before registerNameReceiver, which uses it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        registerNameReceiver();
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(nameRefreshReceiver);
    }
}
