/*
 * Footer that shows each loading state by switching its own visibility and the text and colour of
 * one inflated TextView. The text colours are captured once after inflation, so each state can
 * restore them after the grey colour.
 */
package com.meltalia.integral.mymodule.app2.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltalia.integral.mymodule.app2.AppResources;

import in.srain.cube.views.loadmore.a_2;
import in.srain.cube.views.loadmore.f;

public class LoadMoreFooter extends RelativeLayout implements f {

    private TextView footerText;
    private ColorStateList defaultTextColors;

    public LoadMoreFooter(Context context) {
        this(context, null);
    }

    public LoadMoreFooter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(AppResources.layout.cube_views_load_more_default_footer, this);
        footerText = (TextView) findViewById(AppResources.id.cube_views_load_more_default_footer_text_view);
        defaultTextColors = footerText.getTextColors();
    }
    
    @Override
    public void a(a_2 container) {
        // Made visible with the default colour and a loading message.
        setVisibility(VISIBLE);
        footerText.setTextColor(defaultTextColors);
        footerText.setText("正在加载更多数据...");
    }

    @Override
    public void a(a_2 container, boolean isEmpty, boolean hasMore) {
        if (!hasMore) {
            setVisibility(VISIBLE);
            if (isEmpty) {
                footerText.setTextColor(defaultTextColors);
                // Nothing was loaded, so the empty-result text is shown in the default colour.
                footerText.setText(AppResources.string.cube_views_load_more_loaded_empty);
            } else {
            	// The grey colour is set only here; other states restore the default colour.
            	footerText.setTextColor(Color.parseColor("#A7A7A7"));
                footerText.setText(AppResources.string.cube_views_load_more_loaded_no_more);
            }
        } else {
            // INVISIBLE rather than GONE keeps the footer's space in the layout while more items
            // can still load.
            setVisibility(INVISIBLE);
        }
    }
    
    @Override
    public void b(a_2 container) {
        // GONE removes the footer from the layout. The click-to-load text is set anyway, so it is
        // ready when the footer is shown again.
        setVisibility(GONE);
        footerText.setTextColor(defaultTextColors);
        footerText.setText(AppResources.string.cube_views_load_more_click_to_load_more);
    }
    
}
