/*
 * A title bar that inflates custom_title_bar_view and reads a title, icons and visibility flags
 * from the CustomTitleBar styleable attributes. It applies these to a left image, a title text and
 * four ImageLabelView buttons, then adds the inflated root so that it fills this layout. Setting a
 * click listener on any button or on the left image also makes it visible, whatever its XML flag
 * says. setTitleTextView ignores null.
 */
package com.meltalia.news.huagong.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.res.ImageLabelStyleable;

public class CustomTitleBar extends LinearLayout {

    /**
     * Assigned twice in the constructor; the leftImageView lookup comes last, so the left icon,
     * its visibility and its listener all apply to leftImageView.
     */
    private ImageView returnImageView;
    private TextView titleTextView;
    ImageLabelView firstButton;
    ImageLabelView secondButton;
    ImageLabelView thirdButton;
    ImageLabelView forthButton;

    private String title;
    private boolean showFirstButton;
    private boolean showSecondButton;
    private boolean showThirdButton;
    private boolean showForthButton;
    private boolean showLeftImage;

    private int firstIcon;
    private int secondIcon;
    private int thirdIcon;
    private int forthIcon;
    private int leftIcon;


    /**
     * This is the only constructor and it needs attrs, so the bar is meant to be inflated from
     * XML.
     */
    public CustomTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The layout is inflated with a null parent, so its root's own layout params are dropped;
        // addView at the end attaches it with MATCH_PARENT in both directions.
        View root = LayoutInflater.from(context).inflate(
                R.layout.custom_title_bar_view, null);
        this.returnImageView = (ImageView) root.findViewById(R.id.returnImageView);
        this.titleTextView = (TextView) root.findViewById(R.id.titleTextView);
        this.firstButton = (ImageLabelView) root.findViewById(R.id.firstBtn);
        this.secondButton = (ImageLabelView) root.findViewById(R.id.secondBtn);
        this.thirdButton = (ImageLabelView) root.findViewById(R.id.thirdBtn);
        this.forthButton = (ImageLabelView) root.findViewById(R.id.forthBtn);
        this.returnImageView = (ImageView) root.findViewById(R.id.leftImageView);



        // Indices refer to positions in ImageLabelStyleable.CustomTitleBar: 0 is the title, 1 to 4
        // are the button icons, 5 is the left icon, 6 to 9 are the button flags and 10 is the left
        // image flag.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ImageLabelStyleable.CustomTitleBar);

        title = typedArray.getString(0);
        // Defaults: the first three buttons are shown, while the fourth button and the left image
        // are hidden.
        showFirstButton = typedArray.getBoolean(6,true);
        showSecondButton = typedArray.getBoolean(7,true);
        showThirdButton = typedArray.getBoolean(8,true);
        showForthButton = typedArray.getBoolean(9,false);
        showLeftImage = typedArray.getBoolean(10,false);
        // A missing button icon falls back to ic_nav_praise_normal, and a missing left icon to
        // ic_nav_back.
        firstIcon = typedArray.getResourceId(1, R.drawable.ic_nav_praise_normal);
        secondIcon = typedArray.getResourceId(2,R.drawable.ic_nav_praise_normal);
        thirdIcon = typedArray.getResourceId(3,R.drawable.ic_nav_praise_normal);
        forthIcon = typedArray.getResourceId(4,R.drawable.ic_nav_praise_normal);
        leftIcon = typedArray.getResourceId(5,R.drawable.ic_nav_back);

        // title is null when the attribute is absent, and setText(null) then shows empty text.
        titleTextView.setText(title);
        firstButton.setImageIcon(firstIcon);
        secondButton.setImageIcon(secondIcon);
        thirdButton.setImageIcon(thirdIcon);
        forthButton.setImageIcon(forthIcon);
        returnImageView.setImageResource(leftIcon);
        // Recycled only after every attribute has been read; the TypedArray must not be used
        // afterwards.
        typedArray.recycle();

        // Each flag maps to VISIBLE or GONE, so a hidden button takes up no space in the bar.
        if(showFirstButton){
            firstButton.setVisibility(VISIBLE);
        }else {
            firstButton.setVisibility(GONE);
        }
        if(showSecondButton){
            secondButton.setVisibility(VISIBLE);
        }else {
            secondButton.setVisibility(GONE);
        }
        if(showThirdButton){
            thirdButton.setVisibility(VISIBLE);
        }else {
            thirdButton.setVisibility(GONE);
        }
        if(showForthButton){
            forthButton.setVisibility(VISIBLE);
        }else {
            forthButton.setVisibility(GONE);
        }
        if(showLeftImage){
            returnImageView.setVisibility(VISIBLE);
        }else {
            returnImageView.setVisibility(GONE);
        }

        addView(root, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * This forces the button visible even if showFirstButton was false in XML; the same holds for
     * the setters below.
     */
    public void setFirstBtnOnClickListener(View.OnClickListener onClickListener){
        firstButton.setVisibility(View.VISIBLE);
        firstButton.setOnClickListener(onClickListener);
    }

    public void setSecondBtnOnClickListener(View.OnClickListener onClickListener){
        secondButton.setVisibility(View.VISIBLE);
        secondButton.setOnClickListener(onClickListener);
    }

    public void setThirdBtnOnClickListener(View.OnClickListener onClickListener){
        thirdButton.setVisibility(View.VISIBLE);
        thirdButton.setOnClickListener(onClickListener);
    }
    public void setForthBtnOnClickListener(View.OnClickListener onClickListener){
        forthButton.setVisibility(View.VISIBLE);
        forthButton.setOnClickListener(onClickListener);
    }
    public void setLeftImageOnClickListener(View.OnClickListener onClickListener){
        returnImageView.setVisibility(View.VISIBLE);
        returnImageView.setOnClickListener(onClickListener);
    }
    public void setTitleTextView(String text){
        // A null text keeps the current title, while an empty string clears it.
        if(null!=text){
            titleTextView.setText(text);
        }

    }
}
