/*
 * Hosts two CollectFragment pages in a pager kept in step with a radio-button tab bar, and runs
 * one shared edit mode from the title bar. The edit button's text doubles as the mode flag: "编辑"
 * while browsing, "删除(n)" while editing, with n supplied through setSelectedCount. Entering edit
 * mode locks paging and hides the tabs, and only then is the visible fragment told. As a result,
 * selecting, confirming and deleting all act on getCurrentFragment and one page.
 */
package com.meltalia.news.huagong.activity.account;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import b.a.a.c;

import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.MainActivity;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.event.LoginEvent;
import com.meltalia.news.huagong.event.RefreshCollectEvent;
import com.meltalia.news.huagong.fragments.account.CollectFragment;
import com.meltalia.news.huagong.view.CollectViewPager;


/**
 * 云收藏：资讯收藏（页 0）与价格库收藏（页 1），可编辑、多选并批量取消收藏。
 */
public class AccountCollectActivity extends BaseNewsActivity implements View.OnClickListener {

    /** CollectFragment 的类型（不是页序）：资讯 0，价格库 2 */
    public static final int TYPE_INFO = 0;
    public static final int TYPE_PRICE = 2;

    private CollectViewPager viewPager = null;
    private MainActivity.TabPagerAdapter pagerAdapter = null;
    private TextView editButton = null;
    private TextView titleView = null;
    /**
     * Counts the items picked in edit mode. It is reset to 0 on entering edit mode and on cancel,
     * and a nonzero value is what lets the delete button open the confirm dialog.
     */
    private int selectedCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_collect);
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
        return "账户-云收藏";
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.titleTextView);
        titleView.setText("云收藏");
        editButton = (TextView) findViewById(R.id.editTextView);
        editButton.setText("编辑");
        editButton.setOnClickListener(this);
        TextView cancelButton = (TextView) findViewById(R.id.cancelTextView);
        cancelButton.setText("取消");
        cancelButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(this);
        findViewById(R.id.leftImageView).setOnClickListener(this);

        pagerAdapter = new MainActivity.TabPagerAdapter(getSupportFragmentManager());
        // Adding order fixes the pages: news at 0, price at 1 (getCurrentIndex).
        pagerAdapter.addFragment(CollectFragment.newInstance(this, false, TYPE_INFO));
        pagerAdapter.addFragment(CollectFragment.newInstance(this, true, TYPE_PRICE));

        viewPager = (CollectViewPager) findViewById(R.id.currentViewPager);
        // With two pages, a limit of 2 keeps both fragments alive, so neither page's view is
        // destroyed while the other is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);

        final RadioButton infoButton = (RadioButton) findViewById(R.id.infoRadioBtn);
        final RadioButton priceButton = (RadioButton) findViewById(R.id.priceRadioBtn);
        // The same names as CollectFragment.getTitle(), which can only answer once its view exists.
        infoButton.setText("资讯");
        priceButton.setText("价格库");
        ((RadioGroup) findViewById(R.id.currentRadioGroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.infoRadioBtn) {
                    viewPager.setCurrentItem(0);
                } else if (checkedId == R.id.priceRadioBtn) {
                    viewPager.setCurrentItem(1);
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    infoButton.setChecked(true);
                } else if (position == 1) {
                    priceButton.setChecked(true);
                }
            }
        });
        // Checked after both listeners are attached, so it also moves the pager to page 0.
        infoButton.setChecked(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.leftImageView:
                finish();
                overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
                break;
            case R.id.editTextView:
                // Editing starts only when the visible page has items. "编辑" means browsing; the
                // "删除(n)" label means edit mode.
                if (getCurrentFragment().hasItems()) {
                    // The trimmed label decides the mode, and any other text counts as edit mode.
                    // There, a tap with selectedCount 0 does nothing, while for example "删除(3)"
                    // opens a confirm dialog.
                    if (editButton.getText().toString().trim().equals("编辑")) {
                        setEditMode(true);
                    } else if (selectedCount != 0) {
                        InitApp.showConfirmDialog(this, "确定删除选中的信息", "确定", "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The fragment is looked up when 确定 is tapped, not when the dialog
                                // opened. Paging is locked in edit mode, so it is still the same
                                // page.
                                getCurrentFragment().deleteSelected();
                            }
                        });
                    }
                }
                break;
            case R.id.cancelTextView:
                // Cleared before leaving edit mode so a stale count cannot reach the delete path
                // later; setEditMode(true) zeroes it as well.
                selectedCount = 0;
                setEditMode(false);
                break;
            default:
                break;
        }
    }

    private CollectFragment getCurrentFragment() {
        // The cast holds because initViews adds only CollectFragment pages. The index is the page
        // order, not a TYPE_ constant.
        return (CollectFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
    }

    /** 当前页：0 资讯，1 价格库 */
    public int getCurrentIndex() {
        return viewPager.getCurrentItem();
    }

    /** 选中条数，显示在删除按钮上，如 "删除(3)" */
    public void setSelectedCount(int count) {
        selectedCount = count;
        // Only the label and the field change; nothing checks that edit mode is on.
        editButton.setText("删除(" + selectedCount + ")");
    }

    public void setEditMode(boolean edit) {
        if (edit) {
            selectedCount = 0;
            editButton.setText("删除(0)");
            // Built from the visible page, so it reads 编辑 followed by that page's title.
            titleView.setText("编辑" + getCurrentFragment().getTitle());
            findViewById(R.id.cancelTextView).setVisibility(View.VISIBLE);
            // Paging is locked and the tabs hidden while editing, so the count stays with one page.
            viewPager.setScrollble(false);
            findViewById(R.id.currentRadioGroup).setVisibility(View.GONE);
        } else {
            editButton.setText("编辑");
            titleView.setText("云收藏");
            findViewById(R.id.cancelTextView).setVisibility(View.GONE);
            viewPager.setScrollble(true);
            findViewById(R.id.currentRadioGroup).setVisibility(View.VISIBLE);
        }
        // Runs after the bar is updated in both branches. Only the visible fragment is switched;
        // the other page keeps its own mode.
        getCurrentFragment().setEditMode(edit);
    }

    public void goToLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
    }

    /** 登录后两页收藏重新加载 */
    public void onEvent(LoginEvent event) {
        // Builds a RefreshCollectEvent and hands it to c.a().e; this class reloads neither
        // fragment itself.
        c.a().e(new RefreshCollectEvent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        c.a().d(this);
    }
}
