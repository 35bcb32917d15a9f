/*
 * Order list screen with two swipeable pages in a ViewPager: page 0 holds payed orders and page 1
 * holds unpaid orders, with tab labels above and an underline cursor image. onCreate reads the
 * "flag" extra and forwards it to both fragments and to the help screen. initCursor runs first and
 * measures the cursor, and the page-change listener built in initViews uses those values.
 * Selecting a page recolors the tabs, slides the cursor from the previous page and refreshes that
 * page's fragment. A RESULT_OK result returns to page 0 and refreshes both lists. Visible time is
 * reported to a statistics service between onResume and onPause.
 */
package com.meltalia.news.payproject.agri;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.aj;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.meltalia.news.payproject.agri.order.OrderListFragment;
import com.meltalia.news.payproject.agri.order.OrderListFragment2;
import com.meltalia.news.payproject.agri.common.JsonResponseHandler;

import java.util.ArrayList;
import java.util.List;

public class NewOrdersActivity extends BaseActivity implements JsonResponseHandler.ActivityCallback {
    private TextView unpaidTab;
    private TextView payedTab;
    private ImageView cursorImage;
    /**
     * Order matters: index 0 is payedFragment and index 1 is unpaidFragment. The tab click
     * handlers and onPageSelected rely on these positions.
     */
    public List<Fragment> fragments;
    private JsonResponseHandler.ActivityCallback callback;
    private ViewPager viewPager;

    private OrderListFragment payedFragment;
    private OrderListFragment2 unpaidFragment;
    private String flag="";
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pay_new_orders);
        // The same flag goes to both fragments and to the help screen.
        flag=getIntent().getExtras().getString("flag");
        // Must come before initViews, because the page listener reads cursorOffset and cursorWidth
        // once, when it is created.
        this.initCursor();
        this.initViews();

    }


    private void initViews() {
        findViewById(R.id.backImage).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plain finish without the slide-out override, unlike the hardware back key
                // inherited from BaseActivity.
                finish();
            }
        });
        findViewById(R.id.helpText).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHelp();
            }
        });
        // 寻找控件
        payedTab = ((TextView)findViewById(R.id.payedTV));
        // The first tab label selects page 0 and the second selects page 1, which in turn fires
        // onPageSelected.
        payedTab.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        unpaidTab = ((TextView)findViewById(R.id.nopayTV));
        unpaidTab.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View v) {
                viewPager.setCurrentItem(1);

            }
        });
        //cursor
        cursorImage = (ImageView)findViewById(R.id.cursorIV);
        fragments = new ArrayList<Fragment>();
        payedFragment = OrderListFragment.newInstance(flag);
        fragments.add(payedFragment);
        unpaidFragment = OrderListFragment2.newInstance(flag);
        fragments.add(unpaidFragment);


        viewPager = (ViewPager)findViewById(R.id.viewPager);
        // The adapter's a returns the fragment at a position, b returns the page count (two), and
        // c gives no page title.
        viewPager.setAdapter(new aj(getSupportFragmentManager()) {



            public CharSequence c(int position) {
                return null;
            }

            public Fragment a(int position) {
                return fragments.get(position);
            }

            public int b() {
                return fragments.size();
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Distance between the two cursor positions. On a 1080 px screen with a 200 px cursor,
            // the offset is (540 - 200) / 2 = 170 and the step is 340 + 200 = 540, which is half
            // the screen width.
            int step = cursorOffset * 2 + cursorWidth;
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            // Each selection refreshes the fragment that just became visible, so a page's list is
            // reloaded every time it is shown.
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        payedTab.setTextColor(Color.parseColor("#64ac88"));
                        unpaidTab.setTextColor(Color.parseColor("#232323"));
                        animateCursor(step, position);
                        payedFragment.refresh();
                        break;
                    case 1:
                        payedTab.setTextColor(Color.parseColor("#232323"));
                        unpaidTab.setTextColor(Color.parseColor("#64ac88"));
                        animateCursor(step, position);
                        unpaidFragment.refresh();
                        break;
                    default:
                        break;
                }
            }

            public void onPageScrollStateChanged(int state) {
            }
        });
        try {

            // Opens on the unpaid page. Moving away from the default page 0 runs onPageSelected,
            // which colors the tabs, moves the cursor and refreshes the unpaid list.
            viewPager.setCurrentItem(1);
        } catch (Exception e) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if(resultCode==RESULT_OK){

            try {
                // Returns to page 0, then reloads both lists so each reflects the completed
                // action.
                viewPager.setCurrentItem(0);
                payedFragment.refresh();
                unpaidFragment.refresh();
            }catch (Exception e){
            }

        }
    }

    private void openHelp() {
        Intent intent = new Intent(NewOrdersActivity.this, HelpActivity.class);
        // Unlike the top-bar help action in BaseActivity, this passes the flag and opens without
        // the slide transition.
        intent.putExtra("flag", flag);
        startActivity(intent);
    }

    private int cursorOffset;
    private int cursorWidth;
    /**
     * Page the cursor currently sits under; animateCursor starts its translation from here.
     */
    private int currentIndex = 0;

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same page name is passed to onPageEnd, so the start and end calls pair up.
        StatService.onPageStart(this, "账户-我的订单");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "账户-我的订单");
    }

    private void initCursor() {
        cursorImage = (ImageView)findViewById(R.id.cursorIV);
        this.cursorWidth = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_cursor_line).getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Centers the cursor under the left half of the screen. For example, with a 1080 px width
        // and a 200 px cursor, it is shifted 170 px from the left edge.
        cursorOffset = (dm.widthPixels / 2 - cursorWidth) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset, 0);
        this.cursorImage.setImageMatrix(matrix);
    }

    private void animateCursor(int offset, int index) {
        // Slides from currentIndex * offset to index * offset. Going from page 0 to page 1 with a
        // 540 px step moves the cursor from 0 to 540 px over 300 ms. fillAfter keeps the cursor at
        // the end position, because the animation does not move the view itself.
        TranslateAnimation animation = new TranslateAnimation(currentIndex * offset, offset * index, 0, 0);
        currentIndex = index;
        animation.setFillAfter(true);
        animation.setDuration(300);
        cursorImage.startAnimation(animation);
    }


}
