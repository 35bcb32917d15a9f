/*
 * Shows two pages, the followed items (PushSetFragment) and their latest messages
 * (LatestNewsFragment), in a pager kept in step with a two-button radio group. The title bar's
 * right button starts hidden and only showRightButton reveals it; a tap routes by the stored user
 * name to login or to PushSettingNewActivity. The onEvent handlers turn a LoginEvent into a
 * PushSetRefreshEvent and an ErrorLayoutClickEvent into a CloseEvent, and a CloseEvent finishes
 * the page. Registration with c.a() in onCreate is undone in onDestroy.
 */
package com.meltalia.news.huagong.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import b.a.a.c;

import com.meltalia.integral.mymodule.app2.event.CloseEvent;
import com.meltalia.integral.mymodule.app2.event.ErrorLayoutClickEvent;
import com.meltalia.news.huagong.MainActivity;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.event.LoginEvent;
import com.meltalia.news.huagong.event.PushSetRefreshEvent;
import com.meltalia.news.huagong.fragments.account.LatestNewsFragment;
import com.meltalia.news.huagong.fragments.account.PushSetFragment;
import com.meltalia.news.huagong.util.SharedPrefsUtils;


/**
 * 我的关注：关注的信息项（PushSetFragment，可取消关注、看历史）与其最新消息（LatestNewsFragment）两页。
 */
public class AllConcernsActivity extends BaseNewsActivity {

    /** 页序：关注的信息项在 0，最新消息在 1 */
    public static final int PAGE_PUSH_SET = 0;
    public static final int PAGE_LATEST_NEWS = 1;

    private ViewPager viewPager = null;
    private MainActivity.TabPagerAdapter pagerAdapter = null;
    private PushSetFragment pushSetFragment = null;
    private LatestNewsFragment latestNewsFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_concerns);
        // Matched by c.a().d(this) in onDestroy.
        c.a().a(this);
        initViews();
    }

    @Override
    protected Context getCurrentContext() {
        return this;
    }

    @Override
    protected String getChildTitle() {
        return "账户-推送通知";
    }

    private void initViews() {
        ((TextView) findViewById(R.id.titleTextView)).setText("推送通知");
        findViewById(R.id.leftImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Uses the same slide-out-to-right animation as the other account pages' back
                // buttons.
                overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
            }
        });

        // Shown by LatestNewsFragment once the latest list has items; opens the push settings as
        // PushNewsListActivity's right button does.
        TextView rightView = (TextView) findViewById(R.id.rightTextView);
        rightView.setText("推送设置");
        // Starts hidden; only showRightButton makes it visible.
        rightView.setVisibility(View.GONE);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no stored name the default "" is returned, which sends the tap to
                // LoginActivity instead of the settings page.
                String userName = SharedPrefsUtils.getString2(AllConcernsActivity.this, "USER_PRIVATE_DATA", "USER_NAME_KEY", "");
                if (userName.equals("")) {
                    startActivity(new Intent(AllConcernsActivity.this, LoginActivity.class));
                } else {
                    startActivity(new Intent(AllConcernsActivity.this, PushSettingNewActivity.class));
                }
                // Both branches use the same slide-in transition.
                overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
            }
        });

        pushSetFragment = new PushSetFragment();
        latestNewsFragment = new LatestNewsFragment();
        pagerAdapter = new MainActivity.TabPagerAdapter(getSupportFragmentManager());
        // Adding order fixes the pages: PAGE_PUSH_SET, then PAGE_LATEST_NEWS.
        pagerAdapter.addFragment(pushSetFragment);
        pagerAdapter.addFragment(latestNewsFragment);

        viewPager = (ViewPager) findViewById(R.id.currentViewPager);
        // With two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // rebuild either list.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);

        final RadioButton pushSetButton = (RadioButton) findViewById(R.id.pushSetRadioBtn);
        final RadioButton latestNewsButton = (RadioButton) findViewById(R.id.latestNewsRadioBtn);
        pushSetButton.setText("我的关注");
        latestNewsButton.setText("最新消息");
        ((RadioGroup) findViewById(R.id.currentRadioGroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.pushSetRadioBtn) {
                    viewPager.setCurrentItem(PAGE_PUSH_SET);
                } else if (checkedId == R.id.latestNewsRadioBtn) {
                    viewPager.setCurrentItem(PAGE_LATEST_NEWS);
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == PAGE_PUSH_SET) {
                    pushSetButton.setChecked(true);
                } else if (position == PAGE_LATEST_NEWS) {
                    latestNewsButton.setChecked(true);
                }
            }
        });
        // Set after both listeners exist, so the pager also lands on PAGE_PUSH_SET.
        pushSetButton.setChecked(true);
    }

    /** 最新消息有内容时显示标题栏右侧按钮 */
    public void showRightButton() {
        findViewById(R.id.rightTextView).setVisibility(View.VISIBLE);
    }

    /** 当前页的 Fragment（PushSetAdapter 在关注项取消完时取它来显示空页） */
    public Fragment getCurrentFragment() {
        // Returns whatever the adapter holds at the current index, without a cast, so callers must
        // check the type themselves.
        return pagerAdapter.getItem(viewPager.getCurrentItem());
    }

    /** 重新登录后刷新关注列表 */
    public void onEvent(LoginEvent event) {
        // Nothing is reloaded here; a PushSetRefreshEvent is handed to c.a().e instead.
        c.a().e(new PushSetRefreshEvent());
    }

    /** 关注列表为空时错误页按钮：与最新消息空页相同，回到资讯页 */
    public void onEvent(ErrorLayoutClickEvent event) {
        // Does not finish directly. The CloseEvent handler below is the method that calls finish.
        c.a().e(new CloseEvent());
    }

    public void onEvent(CloseEvent closeEvent) {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        c.a().d(this);
    }
}
