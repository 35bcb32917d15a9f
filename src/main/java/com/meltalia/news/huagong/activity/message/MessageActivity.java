/*
 * Hosts three list pages in a pager, driven by a radio group of matching tabs; the int constants
 * double as page indices because the fragments are added in that order. Tab clicks go to onClick,
 * which for the first two tabs checks a stored user id and either checks the button or falls back
 * to the third tab and opens LoginActivity, remembering the wanted tab in currentTab. Checking a
 * button fires the group listener, which recolours labels, moves the pager, updates indicator
 * views, hides that tab's badge and refreshes its fragment. The onEvent methods re-run onClick for
 * a tab, and the first tab is picked once, on first window focus.
 */
package com.meltalia.news.huagong.activity.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ak;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.event.DeadlinesTabEvent;
import com.meltalia.news.huagong.event.PaymentsTabEvent;
import com.meltalia.news.huagong.event.ReopenTabEvent;
import com.meltalia.news.huagong.fragments.message.DeadlinesMessageFragment;
import com.meltalia.news.huagong.fragments.message.MessageListFragment;
import com.meltalia.news.huagong.fragments.message.PaymentsMessageFragment;
import com.meltalia.news.huagong.util.SharedPrefsUtils;
import com.meltalia.news.huagong.view.CustomTitleBar;
import com.meltalia.news.huagong.view.StatisticsViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:消息盒子
 */
public class MessageActivity extends BaseNewsActivity implements View.OnClickListener {

    /**
     * Values match the order in which fragments are added to the adapter, so each is also the
     * index passed to viewPager.a and to updateTabIndicators.
     */
    public static final int TYPE_PAYMENTS = 0;// 账款通知
    public static final int TYPE_DEADLINES = 1;// 到期提醒
    public static final int TYPE_ANNOUNCEMENTS = 2;// 公告
    private RadioButton paymentsRadioButton = null;
    private RadioButton deadlinesRadioButton = null;
    private RadioButton announcementsRadioButton = null;
    private StatisticsViewPager viewPager = null;
    private TabPagerAdapter pagerAdapter = null;
    /**
     * Count badges, one per tab; the set*Count methods show or hide them.
     */
    private TextView paymentsPoint = null;
    private TextView deadlinesPoint = null;
    private TextView announcementsPoint = null;
    private MessageListFragment announcementsFragment = null;
    private DeadlinesMessageFragment deadlinesFragment = null;
    private PaymentsMessageFragment paymentsFragment = null;

    /**
     * Makes the tab choice from the launching intent apply only on the first window focus, not on
     * every later return to the foreground.
     */
    private boolean firstSelection = true;

    /**
     * The tab last requested through onClick; set to the gated tab when the login screen opens
     * instead, so a ReopenTabEvent can ask for it again. Starts at announcements, for which the
     * reopen handler does nothing.
     */
    private int currentTab = TYPE_ANNOUNCEMENTS;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initViews();
        try {
            // Passes this activity to b.a.a.c.a().a, ignoring any exception; onDestroy passes it
            // to .d, so the two calls are paired over the activity's life.
            b.a.a.c.a().a(this);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        b.a.a.c.a().d(this);
    }

    private void initViews() {

        paymentsRadioButton = (RadioButton) findViewById(R.id.payMentsRadioButton);
        deadlinesRadioButton = (RadioButton) findViewById(R.id.deadlinesRadioButton);
        announcementsRadioButton = (RadioButton) findViewById(R.id.announceMentsRadioButton);
        paymentsPoint = (TextView) findViewById(R.id.payMentsPonit);
        deadlinesPoint = (TextView) findViewById(R.id.deadlinesPonit);
        announcementsPoint = (TextView) findViewById(R.id.announceMentsPoint);
        viewPager = (StatisticsViewPager) findViewById(R.id.currentViewPager);
        // With three pages, a limit of 2 keeps both other pages alive from whichever page is
        // shown.
        viewPager.setOffscreenPageLimit(2);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        // Order matters: payments, deadlines and announcements become pages 0, 1 and 2.
        paymentsFragment = new PaymentsMessageFragment();
        pagerAdapter.addFragment(paymentsFragment);

        deadlinesFragment = new DeadlinesMessageFragment();
        pagerAdapter.addFragment(deadlinesFragment);

        announcementsFragment = new MessageListFragment();
        pagerAdapter.addFragment(announcementsFragment);

        viewPager.setAdapter(pagerAdapter);
        paymentsRadioButton.setOnClickListener(this);
        deadlinesRadioButton.setOnClickListener(this);
        announcementsRadioButton.setOnClickListener(this);

        CustomTitleBar titleBar = (CustomTitleBar) findViewById(R.id.titleBar);

        titleBar.setLeftImageOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        RadioGroup navRadioGroup = (RadioGroup) findViewById(R.id.navRadioGroup);
        // All real tab switching happens here, reached whenever a button becomes checked, by touch
        // or by setChecked in onClick. Each case highlights one label, passes its index to
        // viewPager.a with false, updates the indicators, clears that tab's badge by passing null
        // and refreshes its fragment.
        navRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.payMentsRadioButton:
                        paymentsRadioButton.setTextColor(getResources().getColor(
                                R.color.collect_radiobtn_check_text));
                        deadlinesRadioButton.setTextColor(getResources()
                                .getColor(R.color.white));
                        announcementsRadioButton.setTextColor(getResources()
                                .getColor(R.color.white));

                        viewPager.a(0, false);
                        updateTabIndicators(0);

                        setPaymentsCount(null);
                        paymentsFragment.refreshOrders();

                        break;
                    case R.id.deadlinesRadioButton:
                        paymentsRadioButton.setTextColor(getResources().getColor(R.color.white));
                        deadlinesRadioButton
                                .setTextColor(getResources().getColor(R.color.collect_radiobtn_check_text));
                        announcementsRadioButton.setTextColor(getResources().getColor(
                                R.color.white));
                        viewPager.a(1, false);
                        updateTabIndicators(1);

                        setDeadlinesCount(null);
                        deadlinesFragment.refresh();
                        break;
                    case R.id.announceMentsRadioButton:
                        paymentsRadioButton.setTextColor(getResources().getColor(R.color.white));
                        deadlinesRadioButton.setTextColor(getResources().getColor(R.color.white));
                        announcementsRadioButton
                                .setTextColor(getResources().getColor(R.color.collect_radiobtn_check_text));
                        viewPager.a(2, false);
                        updateTabIndicators(2);

                        setAnnouncementsCount(null);

                        announcementsFragment.refresh();
                        break;

                    default:
                        break;
                }

            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs only the first time the window gains focus, after the views exist; the intent's
        // type extra, defaulting to TYPE_PAYMENTS, picks which button's onClick runs.
        if (hasFocus && firstSelection) {
            if (getIntent() != null) {
                switch (getIntent().getIntExtra("type", TYPE_PAYMENTS)) {
                    case TYPE_DEADLINES:
                        onClick(deadlinesRadioButton);

                        break;
                    case TYPE_ANNOUNCEMENTS:
                        onClick(paymentsRadioButton);

                        break;
                    case TYPE_PAYMENTS:
                    default:
                        onClick(announcementsRadioButton);

                        break;
                }
            } else {
                onClick(announcementsRadioButton);

            }
            // Cleared after the first run so later focus changes never override the user's own tab
            // choice.
            firstSelection = false;
        }
    }

    @Override
    protected Context getCurrentContext() {
        return MessageActivity.this;
    }

    @Override
    protected String getChildTitle() {
        return "账户-消息盒子";
    }

    public void setPaymentsCount(String count) {
        // A null or "0" count hides the badge, which is how the checked-change listener clears it;
        // any other string, e.g. "12", is shown as given.
        if (count == null || "0".equalsIgnoreCase(count)) {
            paymentsPoint.setVisibility(View.GONE);

        } else {
            paymentsPoint.setVisibility(View.VISIBLE);
            paymentsPoint.setText(count);

        }
    }

    public void setDeadlinesCount(String count) {
        // Same rule as setPaymentsCount, applied to the deadlines badge.
        if (count == null || "0".equalsIgnoreCase(count)) {
            deadlinesPoint.setVisibility(View.GONE);

        } else {
            deadlinesPoint.setVisibility(View.VISIBLE);
            deadlinesPoint.setText(count);

        }
    }

    public void setAnnouncementsCount(String count) {
        // Same rule as setPaymentsCount, applied to the announcements badge.
        if (count == null || "0".equalsIgnoreCase(count)) {
            announcementsPoint.setVisibility(View.GONE);

        } else {
            announcementsPoint.setVisibility(View.VISIBLE);
            announcementsPoint.setText(count);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.payMentsRadioButton:
                // When the USER_ID_KEY value under USER_PRIVATE_DATA is missing or empty, this tab
                // is not checked: the announcements tab is chosen, LoginActivity opens, and
                // currentTab records payments so ReopenTabEvent can request it later.
                if ("".equals(SharedPrefsUtils.getSharedString(MessageActivity.this, "USER_PRIVATE_DATA",
                        "USER_ID_KEY", ""))) {

                    onClick(announcementsRadioButton);
                    startActivity(new Intent(MessageActivity.this, LoginActivity.class));
                    overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
                    currentTab = TYPE_PAYMENTS;

                } else {

                    // setChecked fires the group listener, which performs the actual switch and
                    // refresh.
                    paymentsRadioButton.setChecked(true);
                }

                break;
            case R.id.deadlinesRadioButton:
                if ("".equals(SharedPrefsUtils.getSharedString(MessageActivity.this, "USER_PRIVATE_DATA",
                        "USER_ID_KEY", ""))) {
                    // Same gate as payments, recording TYPE_DEADLINES for a later reopen.
                    onClick(announcementsRadioButton);
                    startActivity(new Intent(MessageActivity.this, LoginActivity.class));
                    overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
                    currentTab = TYPE_DEADLINES;
                } else {

                    deadlinesRadioButton.setChecked(true);

                }

                break;

            case R.id.announceMentsRadioButton:
                // Announcements needs no user id, so it is checked directly.
                announcementsRadioButton.setChecked(true);
                currentTab = TYPE_ANNOUNCEMENTS;
                break;

            default:
                break;
        }

    }

    /**
     * Going through onClick keeps the user-id gate in force for event-driven tab changes.
     */
    public void onEvent(DeadlinesTabEvent event) {
        onClick(deadlinesRadioButton);
    }

    public void onEvent(PaymentsTabEvent event) {
        onClick(paymentsRadioButton);

    }

    // Re-selects the tab that was chosen before the login screen was opened.
    public void onEvent(ReopenTabEvent event) {
        // Posts a fresh tab event through b.a.a.c.a().e for a gated tab; announcements or any
        // other value posts nothing.
        switch (currentTab) {
            case TYPE_PAYMENTS:
                b.a.a.c.a().e(new PaymentsTabEvent());
                break;
            case TYPE_DEADLINES:
                b.a.a.c.a().e(new DeadlinesTabEvent());
                break;

            default:
                break;
        }
    }

    /**
     * 更新页签
     *
     * @param position
     */
    private void updateTabIndicators(int position) {
        // radioBtn1 is visible only for announcements and radioBtn2 only for payments; deadlines
        // hides both, and positions outside 0 to 2 change nothing.
        switch (position) {
            case TYPE_PAYMENTS:
                findViewById(R.id.radioBtn1).setVisibility(View.GONE);
                findViewById(R.id.radioBtn2).setVisibility(View.VISIBLE);
                break;
            case TYPE_DEADLINES:
                findViewById(R.id.radioBtn1).setVisibility(View.GONE);
                findViewById(R.id.radioBtn2).setVisibility(View.GONE);
                break;

            case TYPE_ANNOUNCEMENTS:
                findViewById(R.id.radioBtn1).setVisibility(View.VISIBLE);
                findViewById(R.id.radioBtn2).setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Intentionally does not save any state.
    }

    /*
     * =========================================================================
     * == PagerAdapter
     * =========================================================================
     */
    public class TabPagerAdapter extends ak {

        /**
         * Public and mutable; addFragment appends, so the order of calls sets each fragment's page
         * position.
         */
        public final List<Fragment> fragments = new ArrayList<Fragment>();

        public TabPagerAdapter(FragmentManager fm) {

            super(fm);
        }

        public void addFragment(Fragment fragment) {

            fragments.add(fragment);
        }

        public void clearFragments() {

            fragments.clear();
        }

        /**
         * Returns the fragment at the page position; a position at or past the list size throws
         * IndexOutOfBoundsException.
         */
        @Override
        public Fragment a(int position) {

            return fragments.get(position);
        }

        /**
         * Reports the list size as the page count, three once initViews has run.
         */
        @Override
        public int b() {

            return fragments.size();
        }

        /**
         * Delegates unchanged to the superclass.
         */
        @Override
        public int a(Object object) {
            return super.a(object);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10001 is the request code used by openLoginForResult; a result of 0,
        // Activity.RESULT_CANCELED, closes this screen too.
        if (requestCode == 10001 && resultCode == 0) {

            this.finish();
            this.overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
        }
    }
    public void openLoginForResult() {
        // Pairs with onActivityResult through request code 10001.
        startActivityForResult(new Intent(this, LoginActivity.class), 10001);
        this.overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);

    }
}
