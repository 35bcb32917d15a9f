/*
 * Builds a title bar entirely in code inside the three-argument constructor, which the other two
 * constructors chain into. It first reads the layout attributes into local values, falling back to
 * a default for each one that is missing or when no attributes are given. It then creates five
 * child views and places them with RelativeLayout rules: back image on the left, title centred,
 * and the right image, right text and progress bar chained leftward from the right edge. Every
 * click goes through the single listener field, read at click time, so a listener set after
 * construction still receives clicks.
 */
package com.commonui.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltalia.news.payproject.agri.AppResources;

/**
 * The pay screens' title bar: a back image on the left, a title in the middle, and on the right
 * an optional image or text and a small progress bar that the screens show while they wait for
 * the server. Set up from the TopBar attributes (commonTitle, leftImage, rightText, ...).
 */
public class TopBar extends RelativeLayout {

    /**
     * Clicks on the bar's parts. The back click is the one every listener handles; the others do
     * nothing unless overridden. A right click counts as a help click, a title click as an extra
     * click, unless onRightClick / onTitleClick are overridden.
     */
    public interface OnTopBarClickListener {
        /**
         * The only abstract method, so a lambda can implement the interface; the other four
         * default to no-ops or forward to another default.
         */
        void onBackClick();

        default void onHelpClick() {
        }

        default void onExtraClick() {
        }

        default void onRightClick() {
            onHelpClick();
        }

        default void onTitleClick() {
            onExtraClick();
        }
    }

    private final ImageView leftImageView;
    private final TextView titleTextView;
    private final ImageView rightImageView;
    private final TextView rightTextView;
    private final ProgressBar progressBar;
    /**
     * Null until setOnTopBarClickListener is called; each click handler checks for null, so clicks
     * made before then are dropped.
     */
    private OnTopBarClickListener listener;

    public TopBar(Context context) {
        this(context, null);
    }

    public TopBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * With null attrs, as from the one-argument constructor, the attribute block is skipped and
     * every default below is used.
     */
    public TopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;

        leftImageView = new ImageView(context);
        titleTextView = new TextView(context);
        rightImageView = new ImageView(context);
        rightTextView = new TextView(context);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);

        // Defaults apply when an attribute is absent: title 18 sp, right text 15 sp, both black,
        // image sizes WRAP_CONTENT, no drawables.
        String title = null;
        float titleSize = 18;
        int titleColor = Color.BLACK;
        Drawable leftImage = null;
        Drawable leftBackground = null;
        int leftWidth = LayoutParams.WRAP_CONTENT;
        int leftHeight = LayoutParams.WRAP_CONTENT;
        Drawable rightImage = null;
        Drawable rightBackground = null;
        int rightWidth = LayoutParams.WRAP_CONTENT;
        int rightHeight = LayoutParams.WRAP_CONTENT;
        String rightText = null;
        float rightTextSize = 15;
        int rightTextColor = Color.BLACK;
        Drawable background = null;

        if (attrs != null) {
            // The TypedArray must be recycled once read, which is done after the last read below.
            TypedArray a = context.obtainStyledAttributes(attrs, AppResources.styleable.TopBar, defStyleAttr, 0);
            title = a.getString(AppResources.styleable.TopBar_commonTitle);
            if (a.hasValue(AppResources.styleable.TopBar_commonTitleTextSize)) {
                // getDimension returns pixels, and setTextSize later takes sp, so dividing by
                // scaledDensity makes the rendered size equal the resolved dimension: 36 px at
                // scaledDensity 2.0 gives 18 sp, drawn as 36 px.
                titleSize = a.getDimension(AppResources.styleable.TopBar_commonTitleTextSize, 0) / getResources().getDisplayMetrics().scaledDensity;
            }
            titleColor = a.getColor(AppResources.styleable.TopBar_commonTitleTextColor, titleColor);
            leftImage = a.getDrawable(AppResources.styleable.TopBar_leftImage);
            leftBackground = a.getDrawable(AppResources.styleable.TopBar_leftBackground);
            // The WRAP_CONTENT default is kept when the attribute is absent, which the height
            // checks below rely on.
            leftWidth = a.getDimensionPixelSize(AppResources.styleable.TopBar_leftImageWidth, leftWidth);
            leftHeight = a.getDimensionPixelSize(AppResources.styleable.TopBar_leftImageHeight, leftHeight);
            rightImage = a.getDrawable(AppResources.styleable.TopBar_rightImage);
            rightBackground = a.getDrawable(AppResources.styleable.TopBar_rightBackground);
            rightWidth = a.getDimensionPixelSize(AppResources.styleable.TopBar_rightImageWidth, rightWidth);
            rightHeight = a.getDimensionPixelSize(AppResources.styleable.TopBar_rightImageHeight, rightHeight);
            rightText = a.getString(AppResources.styleable.TopBar_rightText);
            if (a.hasValue(AppResources.styleable.TopBar_rightTextSize)) {
                rightTextSize = a.getDimension(AppResources.styleable.TopBar_rightTextSize, 0) / getResources().getDisplayMetrics().scaledDensity;
            }
            rightTextColor = a.getColor(AppResources.styleable.TopBar_rightTextColor, rightTextColor);
            background = a.getDrawable(AppResources.styleable.TopBar_commonBackground);
            a.recycle();
        }

        // Only a given background replaces the one the view already has from its layout or theme.
        if (background != null) {
            setBackground(background);
        }
        // 10 dp rounded to the nearest pixel: density 1.5 gives 15 + 0.5 = 15.5, truncated to 15;
        // density 2.75 gives 27.5 + 0.5 = 28.
        int padding = (int) (10 * density + 0.5f);

        // left: back
        leftImageView.setImageDrawable(leftImage);
        if (leftBackground != null) {
            leftImageView.setBackground(leftBackground);
        }
        leftImageView.setPadding(padding, 0, padding, 0);
        leftImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // An unset height becomes MATCH_PARENT so the image spans the bar's full height; an
        // explicit height is used as given.
        LayoutParams leftParams = new LayoutParams(leftWidth, leftHeight == LayoutParams.WRAP_CONTENT ? LayoutParams.MATCH_PARENT : leftHeight);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(CENTER_VERTICAL);
        addView(leftImageView, leftParams);
        // Reads the listener field when clicked rather than capturing it now, so later calls to
        // setOnTopBarClickListener take effect.
        leftImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBackClick();
                }
            }
        });

        // middle: title
        titleTextView.setText(title);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
        titleTextView.setTextColor(titleColor);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setSingleLine(true);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        // Centred in the whole bar, not between the side views; single-line text with an end
        // ellipsis keeps a long title to one line.
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleTextView, titleParams);
        titleTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTitleClick();
                }
            }
        });

        // right: image or text, shown only when given
        OnClickListener rightClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightClick();
                }
            }
        };
        // Views made in code have no id, and the LEFT_OF rules below need one to anchor to.
        rightImageView.setId(View.generateViewId());
        rightImageView.setImageDrawable(rightImage);
        if (rightBackground != null) {
            rightImageView.setBackground(rightBackground);
        }
        rightImageView.setPadding(padding, 0, padding, 0);
        rightImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // GONE when no image is given, so it takes no space and the text beside it can move to the
        // edge.
        rightImageView.setVisibility(rightImage != null ? VISIBLE : GONE);
        rightImageView.setOnClickListener(rightClick);
        LayoutParams rightImageParams = new LayoutParams(rightWidth, rightHeight == LayoutParams.WRAP_CONTENT ? LayoutParams.MATCH_PARENT : rightHeight);
        rightImageParams.addRule(ALIGN_PARENT_RIGHT);
        rightImageParams.addRule(CENTER_VERTICAL);
        addView(rightImageView, rightImageParams);

        rightTextView.setId(View.generateViewId());
        rightTextView.setText(rightText);
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, rightTextSize);
        rightTextView.setTextColor(rightTextColor);
        rightTextView.setGravity(Gravity.CENTER);
        rightTextView.setPadding(padding, 0, padding, 0);
        // isEmpty treats null and "" alike, so the text view is hidden in both cases.
        rightTextView.setVisibility(TextUtils.isEmpty(rightText) ? GONE : VISIBLE);
        rightTextView.setOnClickListener(rightClick);
        LayoutParams rightTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightTextParams.addRule(LEFT_OF, rightImageView.getId());
        rightTextParams.addRule(CENTER_VERTICAL);
        // When the image is GONE, RelativeLayout uses the parent as the anchor instead, so the
        // text sits at the right edge.
        rightTextParams.alignWithParent = true;
        addView(rightTextView, rightTextParams);

        // progress, hidden until a screen shows it
        progressBar.setVisibility(GONE);
        // A 20 dp square, rounded the same way as the padding.
        int progressSize = (int) (20 * density + 0.5f);
        LayoutParams progressParams = new LayoutParams(progressSize, progressSize);
        progressParams.addRule(LEFT_OF, rightTextView.getId());
        progressParams.addRule(CENTER_VERTICAL);
        // The same fallback applies here: if the text is GONE, the parent's right edge is the
        // anchor, less the 10 dp margin.
        progressParams.alignWithParent = true;
        progressParams.rightMargin = padding;
        addView(progressBar, progressParams);
    }

    /**
     * Replaces any earlier listener; passing null stops all callbacks.
     */
    public void setOnTopBarClickListener(OnTopBarClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returned as a plain View; it starts GONE, and screens show or hide it themselves.
     */
    public View getProgressBar() {
        return progressBar;
    }
}
