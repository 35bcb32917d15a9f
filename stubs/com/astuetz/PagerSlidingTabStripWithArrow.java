// Stand-in for the tab strip com.astuetz.PagerSlidingTabStripWithArrow (a modified astuetz
// PagerSlidingTabStrip; this variant is not served by any registry), written from its callers
// (NewsActivity, OrderNewsActivity, ProductNewsFragment). A working view: a HorizontalScrollView whose
// child 0 is a RadioGroup holding one RadioButton tab per page of the ViewPager, titled with the
// adapter's page titles. Tapping a tab tells the click listener first, then turns the pager to it; a
// page change checks its tab, scrolls it into view and is passed on to the page-change listener;
// scrolling is passed on to the scroll listener; a(tab, drawable) puts an arrow after a tab's title.
package com.astuetz;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class PagerSlidingTabStripWithArrow extends HorizontalScrollView {

    /** Scroll callback: a(l, t, oldl, oldt) as the strip scrolls. */
    public interface b_2 {
        void a(int l, int t, int oldl, int oldt);
    }

    /** Tab click callback: a(tab view, position), called before the pager turns to the tab. */
    public interface c {
        void a(View view, int position);
    }

    private final RadioGroup tabsContainer;
    private final PageListener pageListener = new PageListener();

    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private b_2 scrollListener;
    private c delegateClickListener;

    private ColorStateList tabTextColor;
    private int tabBackgroundResId;
    private int tabTextSize;
    private final int tabPadding;

    public PagerSlidingTabStripWithArrow(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStripWithArrow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStripWithArrow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics());
        tabsContainer = new RadioGroup(context);
        tabsContainer.setOrientation(RadioGroup.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the pager's adapter. */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title);
        }
        checkTab(pager.getCurrentItem());
    }

    private void addTab(final int position, CharSequence title) {
        RadioButton tab = new RadioButton(getContext());
        tab.setId(View.generateViewId());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
        if (tabTextColor != null) {
            tab.setTextColor(tabTextColor);
        }
        if (tabBackgroundResId != 0) {
            tab.setBackgroundResource(tabBackgroundResId);
        }
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegateClickListener != null) {
                    delegateClickListener.a(v, position);
                }
                if (pager != null) {
                    pager.setCurrentItem(position);
                }
            }
        });
        tabsContainer.addView(tab, new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void checkTab(int position) {
        if (position >= 0 && position < tabsContainer.getChildCount()) {
            tabsContainer.check(tabsContainer.getChildAt(position).getId());
        }
    }

    private void scrollToTab(final int position) {
        if (position < 0 || position >= tabsContainer.getChildCount()) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                View tab = tabsContainer.getChildAt(position);
                if (tab != null) {
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            }
        });
    }

    /** Puts the drawable (with its bounds already set) after the title of the given tab. */
    public void a(int position, Drawable drawable) {
        if (position >= 0 && position < tabsContainer.getChildCount()) {
            ((RadioButton) tabsContainer.getChildAt(position)).setCompoundDrawables(null, null, drawable, null);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    public void setScrollListener(b_2 listener) {
        this.scrollListener = listener;
    }

    public void setDelegateClickListener(c listener) {
        this.delegateClickListener = listener;
    }

    public void setTabTextColorStateList(ColorStateList colors) {
        this.tabTextColor = colors;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((RadioButton) tabsContainer.getChildAt(i)).setTextColor(colors);
        }
    }

    public void setTabBackground(int resId) {
        this.tabBackgroundResId = resId;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setBackgroundResource(resId);
        }
    }

    /** Text size of the tab titles, in pixels. */
    public void setTextSize(int textSizePx) {
        this.tabTextSize = textSizePx;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((RadioButton) tabsContainer.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.a(l, t, oldl, oldt);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            checkTab(position);
            scrollToTab(position);
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
