/*
 * Copies some of the module's generated R values into static final ints, in nested classes named
 * after R's resource types. Callers can write AppResources.id.backIV where they would otherwise
 * write R.id.backIV, and each field holds exactly R's value. Each field is initialised from the
 * matching R field, so removing or renaming a resource breaks the build here rather than at
 * runtime. Only the resources listed are mirrored; anything else must still be read from R
 * directly.
 */
package com.meltalia.integral.mymodule.app2;

/**
 * The points mall's resource holder: each name reads the same resource as the module's R.
 */
public final class AppResources {

    /**
     * Animation resources; to add one, copy R.anim's field under the same name.
     */
    public static final class anim {
        public static final int out_to_right = R.anim.out_to_right;
        public static final int stay_screen = R.anim.stay_screen;
    }

    /**
     * Colours; status_bar_color is the same resource the screens pass to
     * ActivityUtils.setStatusBarColor through R.
     */
    public static final class color {
        public static final int score_title_text = R.color.score_title_text;
        public static final int status_bar_color = R.color.status_bar_color;
    }

    /**
     * Drawables, passed by id; each name must exist in R.drawable.
     */
    public static final class drawable {
        public static final int drop_down_icon = R.drawable.drop_down_icon;
        public static final int exchange_invalid_btn_bg = R.drawable.exchange_invalid_btn_bg;
        public static final int in_system_top_bg = R.drawable.in_system_top_bg;
        public static final int shuaxin = R.drawable.shuaxin;
    }

    /**
     * View ids. Ids are case-sensitive, so pairs such as scoreTV and scoreTv, or backIV and
     * backImage, are separate resources and each needs its own field.
     */
    public static final class id {
        public static final int addressTv = R.id.addressTv;
        public static final int backIV = R.id.backIV;
        public static final int backImage = R.id.backImage;
        public static final int billCodeTv = R.id.billCodeTv;
        public static final int contentLinear = R.id.contentLinear;
        public static final int copyCodeTv = R.id.copyCodeTv;
        /**
         * The cube_views_load_more_default_footer text id, the layout and the three strings share
         * one prefix; keep them in step when that footer's resources change.
         */
        public static final int cube_views_load_more_default_footer_text_view = R.id.cube_views_load_more_default_footer_text_view;
        public static final int errorContainer = R.id.errorContainer;
        public static final int errorTextView = R.id.errorTextView;
        public static final int exchangCntTV = R.id.exchangCntTV;
        public static final int exchangCodeTv = R.id.exchangCodeTv;
        public static final int exchangeBtn = R.id.exchangeBtn;
        public static final int exchangeRecordLL = R.id.exchangeRecordLL;
        public static final int finishBtn = R.id.finishBtn;
        public static final int headSlideImagePager = R.id.headSlideImagePager;
        public static final int iconImage = R.id.iconImage;
        public static final int integralExpandableListView = R.id.integralExpandableListView;
        public static final int iv_windmill = R.id.iv_windmill;
        public static final int kddhTv = R.id.kddhTv;
        public static final int labelTv = R.id.labelTv;
        public static final int leftGoodIV = R.id.leftGoodIV;
        public static final int leftLL = R.id.leftLL;
        public static final int leftScoreTV = R.id.leftScoreTV;
        public static final int leftTextView = R.id.leftTextView;
        public static final int leftTitleTV = R.id.leftTitleTV;
        public static final int lineV = R.id.lineV;
        public static final int lineView = R.id.lineView;
        public static final int linearLayout3 = R.id.linearLayout3;
        public static final int linearLayout4 = R.id.linearLayout4;
        public static final int linearLayout5 = R.id.linearLayout5;
        public static final int linearLayout6 = R.id.linearLayout6;
        public static final int loadMoreListViewContainer = R.id.loadMoreListViewContainer;
        public static final int mainLL = R.id.mainLL;
        public static final int mainRL = R.id.mainRL;
        public static final int messageTextView = R.id.messageTextView;
        public static final int newsListView = R.id.newsListView;
        public static final int paraViewPager = R.id.paraViewPager;
        public static final int phoneTv = R.id.phoneTv;
        public static final int pullRefreshContainer = R.id.pullRefreshContainer;
        public static final int pull_to_refresh_listview = R.id.pull_to_refresh_listview;
        public static final int receiptTv = R.id.receiptTv;
        public static final int rightGoodIV = R.id.rightGoodIV;
        public static final int rightLL = R.id.rightLL;
        public static final int rightScoreTV = R.id.rightScoreTV;
        public static final int rightTextView = R.id.rightTextView;
        public static final int rightTitleTV = R.id.rightTitleTV;
        /**
         * scoreTV is the id IntegralMainActivity reads the points into; scoreTv is a different id
         * that only differs in case.
         */
        public static final int scoreTV = R.id.scoreTV;
        public static final int scoreTv = R.id.scoreTv;
        public static final int serviceLabel = R.id.serviceLabel;
        public static final int servicePhoneTv = R.id.servicePhoneTv;
        public static final int shippingMethodTv = R.id.shippingMethodTv;
        public static final int slideImagePagerRL = R.id.slideImagePagerRL;
        public static final int statusTv = R.id.statusTv;
        public static final int tabLayout = R.id.tabLayout;
        public static final int textView = R.id.textView;
        public static final int textView1 = R.id.textView1;
        public static final int textView2 = R.id.textView2;
        public static final int titleTextView = R.id.titleTextView;
        public static final int titleTv = R.id.titleTv;
        public static final int tv_head_time = R.id.tv_head_time;
        public static final int tv_head_title = R.id.tv_head_title;
        public static final int typeNameTv = R.id.typeNameTv;
        public static final int useScoreTv = R.id.useScoreTv;
    }

    /**
     * Layouts; names such as activity_exchange_crash_sucess are spelled as in R and must stay that
     * way to compile.
     */
    public static final class layout {
        public static final int activity_exchange_crash = R.layout.activity_exchange_crash;
        public static final int activity_exchange_crash_sucess = R.layout.activity_exchange_crash_sucess;
        public static final int activity_exchange_info = R.layout.activity_exchange_info;
        public static final int activity_exchange_info_sucess = R.layout.activity_exchange_info_sucess;
        public static final int activity_exchange_object_sucess = R.layout.activity_exchange_object_sucess;
        public static final int activity_exchange_record = R.layout.activity_exchange_record;
        public static final int activity_integral_detail = R.layout.activity_integral_detail;
        public static final int activity_inter_para = R.layout.activity_inter_para;
        public static final int child_integral_detail = R.layout.child_integral_detail;
        public static final int cube_views_load_more_default_footer = R.layout.cube_views_load_more_default_footer;
        public static final int dialog_layut = R.layout.dialog_layut;
        public static final int dialog_style = R.layout.dialog_style;
        public static final int exchange_record_item = R.layout.exchange_record_item;
        public static final int fragment_inter_good = R.layout.fragment_inter_good;
        public static final int group_integral_detail = R.layout.group_integral_detail;
        public static final int headview_integral = R.layout.headview_integral;
        public static final int item_good_gridview = R.layout.item_good_gridview;
        public static final int toast_layout = R.layout.toast_layout;
        public static final int windmill_header = R.layout.windmill_header;
    }

    /**
     * Text resources of the load-more footer: click to load, empty result and nothing more to
     * load.
     */
    public static final class string {
        public static final int cube_views_load_more_click_to_load_more = R.string.cube_views_load_more_click_to_load_more;
        public static final int cube_views_load_more_loaded_empty = R.string.cube_views_load_more_loaded_empty;
        public static final int cube_views_load_more_loaded_no_more = R.string.cube_views_load_more_loaded_no_more;
    }

    /**
     * The one style mirrored; other styles still come from R.style.
     */
    public static final class style {
        public static final int Custom_Dialog_Dim = R.style.Custom_Dialog_Dim;
    }
}
