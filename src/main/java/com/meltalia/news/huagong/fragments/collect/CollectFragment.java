/*
 * Shows a two-page collection screen, with an info list and a price list (each a
 * CollectListFragment), inside a CollectViewPager, and keeps a radio group in step with the pager
 * in both directions. Login state, read from MainActivity.isLoggedIn(), decides whether the pager
 * or the logged-out panel is visible. onEvent handlers for LoginEvent and LogoutEvent switch
 * between the two. An edit mode, entered through the edit button and left through cancel, locks
 * paging and hides the tabs, while the current list's selection count drives a delete label and a
 * confirm dialog that calls batchCancel(). initViews() must cache the views before the handlers
 * use them.
 */
package com.meltalia.news.huagong.fragments.collect;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ak;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.MainActivity;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.event.CollectRefreshEvent;
import com.meltalia.news.huagong.event.LoginEvent;
import com.meltalia.news.huagong.event.LogoutEvent;
import com.meltalia.news.huagong.view.CollectViewPager;

import java.util.ArrayList;
import java.util.List;

public class CollectFragment extends Fragment implements View.OnClickListener {

    public static final int TAB_INFO = 0;
    public static final int TAB_PRICE = 2;
    public CollectViewPager viewPager = null;
    private View rootView = null;
    private TextView editButton = null;
    private boolean editMode = false;
    private int tabIndex = TAB_INFO;
    private CollectPagerAdapter pagerAdapter = null;
    private CollectListFragment infoFragment = null;
    private CollectListFragment priceFragment = null;
    private TextView titleView = null;
    /**
     * Number of items picked in the current list while editing, set by updateDeleteCount(); zero
     * blocks the delete dialog, and cancel and logout reset it to zero.
     */
    private int selectedCount = 0;

    public CollectFragment() {
    }

    public static CollectFragment newInstance(String param1, String param2) {
        CollectFragment fragment = new CollectFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept so initViews() and later handlers can find child views; it stays null until this
        // method runs.
        rootView = inflater.inflate(R.layout.fragment_collect, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews() runs first because it assigns viewPager. The adapter then gets the info list
        // at position 0 and the price list at position 1, the positions that onPageSelected and
        // the radio listener use.
        initViews();

        infoFragment = CollectListFragment.newInstance(this, false, TAB_INFO);
        priceFragment = CollectListFragment.newInstance(this, true, TAB_PRICE);

        pagerAdapter = new CollectPagerAdapter(getChildFragmentManager());
        pagerAdapter.addFragment(infoFragment);
        pagerAdapter.addFragment(priceFragment);
        viewPager.setAdapter(pagerAdapter);
        // Requires the host activity to be a MainActivity; any other host throws
        // ClassCastException here and in the click handlers.
        if (((MainActivity) getActivity()).isLoggedIn()) {
            showLoggedIn();
        } else {
            showUnLogin();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Any exception thrown by this call is ignored, so fragment creation still completes;
            // onDestroy() later passes the same fragment to b.a.a.c.a().d.
            b.a.a.c.a().a(this);
        } catch (Exception e) {
        }
    }

    private void initViews() {
        viewPager = (CollectViewPager) rootView.findViewById(R.id.currentViewPager);
        editButton = (TextView) rootView.findViewById(R.id.editTextView);
        titleView = (TextView) rootView.findViewById(R.id.titleTextView);
        editButton.setOnClickListener(this);

        rootView.findViewById(R.id.cancelTextView).setOnClickListener(this);
        rootView.findViewById(R.id.loginTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });
        // With two pages, a limit of two keeps both list fragments alive while the other is shown,
        // so switching tabs does not recreate them.
        viewPager.setOffscreenPageLimit(2);
        RadioGroup radioGroup = (RadioGroup) rootView.findViewById(R.id.currentRadioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                // Recolours both tab labels and moves the pager only when logged in, since the
                // pager is hidden otherwise; the statistics event is recorded either way.
                switch (checkId) {
                    case R.id.infoRadioBtn:
                        ((RadioButton) rootView.findViewById(R.id.infoRadioBtn)).setTextColor(getResources().getColor(R.color.collect_radiobtn_check_text));
                        ((RadioButton) rootView.findViewById(R.id.priceRadioBtn)).setTextColor(getResources().getColor(R.color.white));
                        if (((MainActivity) getActivity()).isLoggedIn()) {
                            viewPager.setCurrentItem(0);
                        }
                        StatService.onEvent(getActivity(), "collection_info", "我的收藏-点击资讯收藏");

                        break;
                    case R.id.priceRadioBtn:
                        ((RadioButton) rootView.findViewById(R.id.infoRadioBtn)).setTextColor(getResources().getColor(R.color.white));
                        ((RadioButton) rootView.findViewById(R.id.priceRadioBtn)).setTextColor(getResources().getColor(R.color.collect_radiobtn_check_text));
                        if (((MainActivity) getActivity()).isLoggedIn()) {

                            viewPager.setCurrentItem(1);
                        }
                        StatService.onEvent(getActivity(), "collection_price", "我的收藏-点击价格库收藏");
                        break;
                    default:
                        break;
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the radio group in step with swipes. Checking a button re-enters the
                // checked-change listener, which sets the same page again and records that tab's
                // statistics event.
                switch (i) {
                    case 0:
                        ((RadioButton) rootView.findViewById(R.id.infoRadioBtn)).setChecked(true);
                        break;
                    case 1:
                        ((RadioButton) rootView.findViewById(R.id.priceRadioBtn)).setChecked(true);
                        break;
                    default:
                        break;
                }

            }
        });
        ((RadioButton) rootView.findViewById(R.id.infoRadioBtn)).setChecked(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.editTextView:
                // The tap is ignored when logged out or when the current page, looked up in the
                // adapter's list by pager position, has no items. The label tells the two kinds of
                // tap apart: the plain edit label enters edit mode, while a label set by
                // setEditMode(true) or updateDeleteCount() makes this tap a delete request.
                if (((MainActivity) getActivity()).isLoggedIn() && ((CollectListFragment) pagerAdapter.a(viewPager.getCurrentItem())).hasItems()) {
                    String editTitle = editButton.getText().toString().trim();
                    if (editTitle.equals("编辑")) {
                        setEditMode(true);
                    } else {
                        // Example: after updateDeleteCount(3) the label reads 删除(3), and a tap
                        // opens the confirm dialog whose positive button calls batchCancel() on
                        // the page shown; with a count of zero the tap does nothing.
                        if (selectedCount != 0) {
                            InitApp.showConfirmDialog(getActivity(), "确定删除选中的信息", "确定", "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ((CollectListFragment) pagerAdapter.a(viewPager.getCurrentItem())).batchCancel();
                                }
                            });
                        }
                    }
                }

                break;
            case R.id.cancelTextView:
                // The count is reset before leaving edit mode because setEditMode(true) does not
                // clear it, so a stale count would otherwise open the delete dialog on the next
                // edit.
                selectedCount = 0;
                setEditMode(false);
                break;
            default:
                break;
        }
    }

    /**
     * Called with the current selection size, which the label then shows; a count of 2 gives
     * 删除(2).
     */
    public void updateDeleteCount(int count) {
        selectedCount = count;
        editButton.setText("删除(" + selectedCount + ")");
    }

    /**
     * Entering edit mode sets the label to 删除(0), shows a title built from the current list's
     * getTitle(), shows cancel, passes false to setScrollble and hides the tabs so the page cannot
     * change during selection. Leaving reverses these, except that the title keeps its visibility
     * and only its text is reset. The list on the current page is told last.
     */
    public void setEditMode(boolean edit) {
        if (edit) {
            editButton.setText("删除(0)");
            rootView.findViewById(R.id.titleTextView).setVisibility(View.VISIBLE);
            titleView.setText("编辑" + ((CollectListFragment) pagerAdapter.a(viewPager.getCurrentItem())).getTitle());
            rootView.findViewById(R.id.cancelTextView).setVisibility(View.VISIBLE);
            viewPager.setScrollble(false);
            ((RadioGroup) rootView.findViewById(R.id.currentRadioGroup)).setVisibility(View.GONE);
        } else {
            editButton.setText("编辑");
            titleView.setText("云收藏");
            rootView.findViewById(R.id.cancelTextView).setVisibility(View.GONE);
            viewPager.setScrollble(true);
            ((RadioGroup) rootView.findViewById(R.id.currentRadioGroup)).setVisibility(View.VISIBLE);
        }
        if (pagerAdapter.a(viewPager.getCurrentItem()) instanceof CollectListFragment) {
            ((CollectListFragment) pagerAdapter.a(viewPager.getCurrentItem())).setEditMode(edit);
        }
    }

    /**
     * Shows the logged-out panel and makes both tabs unclickable. The pager is set to INVISIBLE,
     * which keeps its place in the layout.
     */
    public void showUnLogin() {
        rootView.findViewById(R.id.includeUnLogin).setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.INVISIBLE);
        ((RadioButton) rootView.findViewById(R.id.infoRadioBtn)).setClickable(false);
        ((RadioButton) rootView.findViewById(R.id.priceRadioBtn)).setClickable(false);
    }

    public void showLoggedIn() {
        rootView.findViewById(R.id.includeUnLogin).setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        ((RadioButton) rootView.findViewById(R.id.infoRadioBtn)).setClickable(true);
        ((RadioButton) rootView.findViewById(R.id.priceRadioBtn)).setClickable(true);
        // Hands a new CollectRefreshEvent to b.a.a.c.a().e each time the logged-in view is shown,
        // both at start-up and after each LoginEvent.
        b.a.a.c.a().e(new CollectRefreshEvent());
    }

    public void onEvent(LoginEvent event) {
        showLoggedIn();
    }

    public void onEvent(LogoutEvent event) {
        // Clears the selection and edit state before hiding the pager, so a later login starts
        // outside edit mode with a count of zero.
        selectedCount = 0;
        setEditMode(false);
        showUnLogin();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        b.a.a.c.a().d(this);
    }

    public class CollectPagerAdapter extends ak {

        /**
         * Holds pages in the order they were added. Pager positions are indexes into this list, so
         * a(int) throws for a position beyond the fragments added.
         */
        public final List<Fragment> fragments = new ArrayList<Fragment>();

        public CollectPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment) {
            fragments.add(fragment);
        }

        public void clearFragments() {
            fragments.clear();
        }

        @Override
        public Fragment a(int position) {
            return fragments.get(position);
        }

        @Override
        public int b() {
            return fragments.size();
        }

        // -2 makes the pager recreate its pages whenever the data set changes
        @Override
        public int a(Object object) {
            return -2;
        }
    }
}
