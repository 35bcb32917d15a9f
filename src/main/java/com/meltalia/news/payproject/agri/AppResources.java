/*
 * Groups Android resource ids by resource type in nested classes, so callers pass for example
 * AppResources.layout.x to inflation, AppResources.id.y to findViewById or AppResources.string.z
 * to getString. Nothing here is computed: every int is a literal. The only structure linking the
 * classes is in styleable, where each int array repeats attr ids and each index constant gives a
 * position in one array, used to read a TypedArray from obtainStyledAttributes. A name may repeat
 * in several nested classes with different values, so the class in the reference picks the
 * resource.
 */
package com.meltalia.news.payproject.agri;

/**
 * A holder of resource id constants grouped by resource type. Every int field here is a static
 * final with a constant initializer, so Java copies the value into each class that reads it at
 * compile time. Changing a value therefore takes effect only in classes compiled again afterward.
 * The styleable int[] fields are not constant expressions and are read at runtime instead.
 */
public final class AppResources {

    /**
     * These are attribute ids used by the styleable arrays. The ids 2130772462 to 2130772476 make
     * up TopBar, and the slider_banner, scrollheaderframe, dot, column, com_facebook and
     * more_action groups each fill one styleable array. Those arrays repeat these values as
     * literals, so both places must change together.
     */
    public static final class attr {
        /**
         * This id appears in styleable.TopBar at index 11, not index 0. The attrs in this class
         * are not listed in value order.
         */
        public static final int commonBackground = 2130772473;
        /**
         * Each TopBar index is the attr value minus 2130772462: commonTitle 0, commonTitleTextSize
         * 1 and commonTitleTextColor 2. The three title attrs therefore take the first three
         * TopBar slots.
         */
        public static final int commonTitle = 2130772462;
        public static final int commonTitleTextColor = 2130772464;
        public static final int commonTitleTextSize = 2130772463;
        /**
         * 2130772465 - 2130772462 = 3, so leftBackground is TopBar index 3 and leftImage, one
         * above it, is index 4.
         */
        public static final int leftBackground = 2130772465;
        public static final int leftImage = 2130772466;
        public static final int leftImageHeight = 2130772468;
        public static final int leftImageWidth = 2130772467;
        /**
         * The right-side ids repeat the left-side layout four ids higher: 2130772469 - 2130772462
         * = 7 for rightBackground, then rightImage at 8.
         */
        public static final int rightBackground = 2130772469;
        public static final int rightImage = 2130772470;
        public static final int rightImageHeight = 2130772472;
        public static final int rightImageWidth = 2130772471;
        /**
         * 2130772474 - 2130772462 = 12. rightText is the first of the three highest TopBar attrs,
         * and the array ends at 2130772476, index 14.
         */
        public static final int rightText = 2130772474;
        public static final int rightTextColor = 2130772476;
        public static final int rightTextSize = 2130772475;
        /**
         * These three ids are the whole of styleable.SliderBanner, in this order.
         */
        public static final int slider_banner_indicator = 2130772384;
        /**
         * 2130772385 - 2130772384 = 1, the position of slider_banner_pager in
         * styleable.SliderBanner; time_interval, 2130772386, gives 2.
         */
        public static final int slider_banner_pager = 2130772385;
        public static final int slider_banner_time_interval = 2130772386;
        /**
         * These four ids are the whole of styleable.ScrollHeaderFrame, with header lowest.
         */
        public static final int scrollheaderframe_header = 2130772363;
        /**
         * 2130772364 - 2130772363 = 1, its position in styleable.ScrollHeaderFrame.
         */
        public static final int scrollheaderframe_conent_container = 2130772364;
        public static final int scrollheaderframe_footer = 2130772365;
        /**
         * The highest of the four ids, so the last element of ScrollHeaderFrame, at index 3.
         */
        public static final int scrollheaderframe_disable = 2130772366;
        /**
         * These four ids are the whole of styleable.DotView. Their values increase from radius to
         * selected_color.
         */
        public static final int dot_radius = 2130772210;
        /**
         * 2130772211 is one above dot_radius, so DotView index 1. The two colour attrs follow at 2
         * and 3.
         */
        public static final int dot_span = 2130772211;
        public static final int dot_unselected_color = 2130772212;
        public static final int dot_selected_color = 2130772213;
        /**
         * This is the only entry of styleable.board_column.
         */
        public static final int column = 2130772482;
        /**
         * This id and the five below it form styleable.com_facebook_like_view. The four after
         * those form com_facebook_login_view, and the last two form
         * com_facebook_profile_picture_view.
         */
        public static final int com_facebook_foreground_color = 2130772483;
        /**
         * These ids continue one apart from 2130772483. Each like-view index is the value minus
         * 2130772483, e.g. object_type 2130772485 gives 2.
         */
        public static final int com_facebook_object_id = 2130772484;
        public static final int com_facebook_object_type = 2130772485;
        public static final int com_facebook_style = 2130772486;
        public static final int com_facebook_auxiliary_view_position = 2130772487;
        public static final int com_facebook_horizontal_alignment = 2130772488;
        /**
         * confirm_logout, 2130772489, opens the login-view array at index 0. Each styleable array
         * counts from its own first element, not from the like-view's start.
         */
        public static final int com_facebook_confirm_logout = 2130772489;
        public static final int com_facebook_login_text = 2130772490;
        public static final int com_facebook_logout_text = 2130772491;
        public static final int com_facebook_tooltip_mode = 2130772492;
        /**
         * preset_size, 2130772493, is index 0 of the profile-picture array, and is_cropped,
         * 2130772494, is index 1.
         */
        public static final int com_facebook_preset_size = 2130772493;
        public static final int com_facebook_is_cropped = 2130772494;
        /**
         * These three ids form styleable.MoreActionView and stay separate from the DotView attrs.
         */
        public static final int more_action_dot_radius = 2130772274;
        /**
         * Index within MoreActionView is the value minus 2130772274, so span is 1 and colour is 2.
         * Reading a DotView index against a MoreActionView TypedArray, or the reverse, returns an
         * unrelated attr's value.
         */
        public static final int more_action_dot_span = 2130772275;
        public static final int more_action_dot_color = 2130772276;
    }

    /**
     * These are color resource ids. They are listed by group, not by value, and a lookup depends
     * only on the value, so moving a line changes nothing. A duplicate value would make two names
     * resolve to the same resource.
     */
    public static final class color {
        /**
         * Colour ids are resolved at runtime, for example through Resources.getColor; the int is
         * the resource id, not an ARGB value. No two fields of this class share a value.
         */
        public static final int accent_1 = 2131623941;
        public static final int b_grey = 2131623956;
        public static final int bg_home = 2131623964;
        public static final int block_column_1 = 2131623966;
        public static final int block_column_2 = 2131623967;
        public static final int block_column_3 = 2131623968;
        /**
         * blue and blue_light (2131623972) are unrelated ids; a shared prefix links no two entries
         * here, and the same holds for the _light, _dark and _bright variants.
         */
        public static final int blue = 2131623969;
        public static final int blue_light = 2131623972;
        public static final int body_text_1 = 2131623973;
        public static final int body_text_1_inverse = 2131623974;
        public static final int body_text_2 = 2131623975;
        public static final int body_text_2_inverse = 2131623976;
        public static final int body_text_disabled = 2131623977;
        /**
         * The cube_holo_* ids run one apart from 2131624006 to 2131624015 in the listed order.
         */
        public static final int cube_holo_blue_bright = 2131624006;
        public static final int cube_holo_blue_dark = 2131624007;
        public static final int cube_holo_blue_light = 2131624008;
        public static final int cube_holo_green_dark = 2131624009;
        public static final int cube_holo_green_light = 2131624010;
        public static final int cube_holo_orange_dark = 2131624011;
        public static final int cube_holo_orange_light = 2131624012;
        public static final int cube_holo_purple = 2131624013;
        public static final int cube_holo_red_dark = 2131624014;
        public static final int cube_holo_red_light = 2131624015;
        /**
         * Four consecutive ids, 2131624048 to 2131624051. array.gplus_colors is a separate array
         * resource, not one of these.
         */
        public static final int gplus_color_1 = 2131624048;
        public static final int gplus_color_2 = 2131624049;
        public static final int gplus_color_3 = 2131624050;
        public static final int gplus_color_4 = 2131624051;
        /**
         * gray, grey (2131624056), gery (2131624047) and b_grey (2131623956) are four distinct
         * ids, so switching between them changes which colour resource is read.
         */
        public static final int gray = 2131624052;
        public static final int green_light = 2131624055;
        public static final int grey = 2131624056;
        public static final int orange_light = 2131624097;
        public static final int red_light = 2131624116;
        public static final int title_text_color = 2131624144;
        public static final int background_1 = 2131623958;
        /**
         * Distinct from order_choice_color, whose id is 2131624098.
         */
        public static final int agri_order_choice_color = 2131623953;

        /**
         * account_login_text through actionbar_title run one apart, from 2131623944 to 2131623951,
         * in the listed order.
         */
        public static final int account_login_text = 2131623944;
        public static final int account_text = 2131623945;
        public static final int actionbar_background_end = 2131623946;
        public static final int actionbar_background_item_pressed_end = 2131623947;
        public static final int actionbar_background_item_pressed_start = 2131623948;
        public static final int actionbar_background_start = 2131623949;
        public static final int actionbar_separator = 2131623950;
        public static final int actionbar_title = 2131623951;

        public static final int background = 2131623957;
        public static final int bottom_text_color = 2131623978;
        public static final int bottom_text_color_selected = 2131623979;

        /**
         * The com_facebook_* colour ids are consecutive, from 2131623992 to 2131624004.
         */
        public static final int com_facebook_blue = 2131623992;
        public static final int com_facebook_button_background_color = 2131623993;
        public static final int com_facebook_button_background_color_disabled = 2131623994;
        public static final int com_facebook_button_background_color_pressed = 2131623995;
        public static final int com_facebook_button_like_background_color_selected = 2131623996;
        public static final int com_facebook_button_login_silver_background_color = 2131623997;
        public static final int com_facebook_button_login_silver_background_color_pressed = 2131623998;
        public static final int com_facebook_button_send_background_color = 2131623999;
        public static final int com_facebook_button_send_background_color_pressed = 2131624000;
        public static final int com_facebook_likeboxcountview_border_color = 2131624001;
        public static final int com_facebook_likeboxcountview_text_color = 2131624002;
        public static final int com_facebook_likeview_text_color = 2131624003;
        public static final int com_facebook_share_button_text_color = 2131624004;

        /**
         * 2131624171 is the highest value here apart from the two *_text_selector entries.
         */
        public static final int white = 2131624171;

        /**
         * The cube_mints_* colours run from 2131624016 to 2131624026, directly after the
         * cube_holo_* range that ends at 2131624015.
         */
        public static final int cube_mints_333333 = 2131624016;
        public static final int cube_mints_4d90fe = 2131624017;
        public static final int cube_mints_666666 = 2131624018;
        public static final int cube_mints_999999 = 2131624019;
        public static final int cube_mints_app_base_background = 2131624020;
        public static final int cube_mints_base_font_color = 2131624021;
        public static final int cube_mints_black = 2131624022;
        public static final int cube_mints_cccccc = 2131624023;
        public static final int cube_mints_f1f1f1 = 2131624024;
        public static final int cube_mints_main_color = 2131624025;
        public static final int cube_mints_white = 2131624026;

        /**
         * The umeng_socialize_* colour ids are consecutive, from 2131624151 to 2131624163, in
         * alphabetical name order.
         */
        public static final int umeng_socialize_color_group = 2131624151;
        public static final int umeng_socialize_comments_bg = 2131624152;
        public static final int umeng_socialize_divider = 2131624153;
        public static final int umeng_socialize_edit_bg = 2131624154;
        public static final int umeng_socialize_grid_divider_line = 2131624155;
        public static final int umeng_socialize_list_item_bgcolor = 2131624156;
        public static final int umeng_socialize_list_item_textcolor = 2131624157;
        public static final int umeng_socialize_text_friends_list = 2131624158;
        public static final int umeng_socialize_text_share_content = 2131624159;
        public static final int umeng_socialize_text_time = 2131624160;
        public static final int umeng_socialize_text_title = 2131624161;
        public static final int umeng_socialize_text_ucenter = 2131624162;
        public static final int umeng_socialize_ucenter_bg = 2131624163;

        public static final int detail_text_color = 2131624038;
        public static final int gery = 2131624047;
        public static final int home_icon_text_color = 2131624059;
        public static final int hyperlink = 2131624061;
        public static final int light_blue = 2131624066;
        public static final int list_divider = 2131624067;
        public static final int list_time_text_color = 2131624068;
        public static final int list_title_text_color = 2131624069;
        public static final int logout_regist_normal = 2131624070;
        public static final int logout_regist_pressed = 2131624071;
        public static final int new_bg_color = 2131624089;
        public static final int new_button_color = 2131624090;
        public static final int new_text_color = 2131624091;
        /**
         * news_tab_text_color and its _selected variant are consecutive ids, 2131624093 and
         * 2131624094. bottom_text_color and bottom_text_color_selected form a similar pair at
         * 2131623978 and 2131623979.
         */
        public static final int news_tab_text_color = 2131624093;
        public static final int news_tab_text_color_selected = 2131624094;
        public static final int order_choice_color = 2131624098;
        public static final int pay_radiobtn_check_text = 2131624101;
        public static final int pay_radiobtn_normal = 2131624102;
        /**
         * Here a selector-named entry sits in the color class, and the value is what callers pass
         * wherever a color id is expected.
         */
        public static final int pay_tab_text_selector = 2131624198;
        public static final int pay_title_bg_color = 2131624103;
        /**
         * One above pay_tab_text_selector. These two are the highest colour ids in the class.
         */
        public static final int radio_pay_tab_text_selector = 2131624199;
        public static final int recent_word_color = 2131624113;
        public static final int top_color = 2131624146;
        public static final int top_layout_pressed_bg = 2131624147;
        /**
         * Distinct, consecutive ids; transparent_background is 2131624150.
         */
        public static final int transparent = 2131624149;
        public static final int transparent_background = 2131624150;
        public static final int whats_on_separator = 2131624170;
        /**
         * Listed last, but its value falls near the start of the range, between
         * agri_order_choice_color (2131623953) and b_grey (2131623956).
         */
        public static final int all_track_color = 2131623955;

    }

    /**
     * These are dimension resource ids. Callers pass them to resource lookups to get a size, and
     * the int here is the id, not the size itself.
     */
    public static final class dimen {
        /**
         * Dimension ids go to Resources lookups such as getDimensionPixelSize, which convert the
         * stored size to pixels for the current display.
         */
        public static final int actionbar_item_height = 2131361888;
        public static final int actionbar_item_width = 2131361889;
        public static final int alphabet_size = 2131361892;
        public static final int body_padding_large = 2131361893;
        public static final int body_padding_medium = 2131361894;
        /**
         * The com_facebook_* dimens run one apart from 2131361895 to 2131361913 in the listed
         * order.
         */
        public static final int com_facebook_likeboxcountview_border_radius = 2131361895;
        public static final int com_facebook_likeboxcountview_border_width = 2131361896;
        public static final int com_facebook_likeboxcountview_caret_height = 2131361897;
        public static final int com_facebook_likeboxcountview_caret_width = 2131361898;
        public static final int com_facebook_likeboxcountview_text_padding = 2131361899;
        public static final int com_facebook_likeboxcountview_text_size = 2131361900;
        public static final int com_facebook_likeview_edge_padding = 2131361901;
        public static final int com_facebook_likeview_internal_padding = 2131361902;
        public static final int com_facebook_likeview_text_size = 2131361903;
        public static final int com_facebook_profilepictureview_preset_size_large = 2131361904;
        public static final int com_facebook_profilepictureview_preset_size_normal = 2131361905;
        public static final int com_facebook_profilepictureview_preset_size_small = 2131361906;
        public static final int com_facebook_share_button_compound_drawable_padding = 2131361907;
        public static final int com_facebook_share_button_padding_bottom = 2131361908;
        public static final int com_facebook_share_button_padding_left = 2131361909;
        public static final int com_facebook_share_button_padding_right = 2131361910;
        public static final int com_facebook_share_button_padding_top = 2131361911;
        public static final int com_facebook_share_button_text_size = 2131361912;
        public static final int com_facebook_tooltip_horizontal_padding = 2131361913;
        /**
         * 2131361887 is the lowest value in this class even though it is listed after the
         * com_facebook_* group. actionbar_item_height and actionbar_item_width follow at
         * 2131361888 and 2131361889.
         */
        public static final int actionbar_height = 2131361887;
        /**
         * large, medium, small and xlarge take 2131361987 to 2131361990 in the alphabetical order
         * of their suffixes, so the ids say nothing about which size is bigger.
         */
        public static final int text_size_large = 2131361987;
        public static final int text_size_medium = 2131361988;
        public static final int text_size_small = 2131361989;
        public static final int text_size_xlarge = 2131361990;
        public static final int umeng_socialize_pad_window_height = 2131361991;
        public static final int umeng_socialize_pad_window_width = 2131361992;
        public static final int vendor_image_size = 2131361995;
        /**
         * speaker_image_size and speaker_image_padding (2131361985) sit just below the text_size_*
         * ids; vendor_image_size, 2131361995, is a separate id.
         */
        public static final int speaker_image_size = 2131361986;
        public static final int speaker_image_padding = 2131361985;

        /**
         * 2131361915 and 2131361916 fall between the com_facebook_* dimens and the text sizes.
         */
        public static final int cube_mints_content_view_padding = 2131361915;
        public static final int cube_mints_header_height = 2131361916;
    }

    /**
     * These are drawable resource ids. Some names, such as test, also appear in other type classes
     * with a different value, so the nested class chosen decides which resource a caller gets.
     */
    public static final class drawable {
        /**
         * Drawable ids go to setImageResource, setBackgroundResource or getDrawable. The
         * actionbar_* entries are consecutive, from 2130837587 to 2130837595.
         */
        public static final int actionbar_back_indicator = 2130837587;
        public static final int actionbar_background = 2130837588;
        public static final int actionbar_btn = 2130837589;
        public static final int actionbar_btn_normal = 2130837590;
        public static final int actionbar_btn_pressed = 2130837591;
        public static final int actionbar_compat_background = 2130837592;
        public static final int actionbar_compat_button = 2130837593;
        public static final int actionbar_compat_logo = 2130837594;
        public static final int actionbar_compat_separator = 2130837595;
        /**
         * The com_facebook_* drawables are consecutive, from 2130837659 to 2130837676, in the
         * listed order.
         */
        public static final int com_facebook_button_background = 2130837659;
        public static final int com_facebook_button_icon = 2130837660;
        public static final int com_facebook_button_like_background = 2130837661;
        public static final int com_facebook_button_like_icon_selected = 2130837662;
        public static final int com_facebook_button_login_silver_background = 2130837663;
        public static final int com_facebook_button_send_background = 2130837664;
        public static final int com_facebook_button_send_icon = 2130837665;
        public static final int com_facebook_close = 2130837666;
        public static final int com_facebook_profile_picture_blank_portrait = 2130837667;
        public static final int com_facebook_profile_picture_blank_square = 2130837668;
        public static final int com_facebook_tooltip_black_background = 2130837669;
        public static final int com_facebook_tooltip_black_bottomnub = 2130837670;
        public static final int com_facebook_tooltip_black_topnub = 2130837671;
        public static final int com_facebook_tooltip_black_xout = 2130837672;
        public static final int com_facebook_tooltip_blue_background = 2130837673;
        public static final int com_facebook_tooltip_blue_bottomnub = 2130837674;
        public static final int com_facebook_tooltip_blue_topnub = 2130837675;
        public static final int com_facebook_tooltip_blue_xout = 2130837676;
        public static final int ic_bangzhu = 2130837714;
        public static final int ic_chem_fanhui = 2130837729;
        /**
         * Adjacent to ic_legal_checked (2130837767) but listed apart from it; swapping the two
         * constants swaps which image a caller shows.
         */
        public static final int ic_legal_uncheck = 2130837768;
        public static final int ic_nav_help = 2130837781;

        public static final int divider = 2130837693;
        public static final int help = 2130837705;
        public static final int ic_alipay = 2130837713;
        public static final int ic_cursor_line = 2130837739;
        public static final int ic_dian_bg = 2130837743;
        public static final int ic_money_dian = 2130837773;
        public static final int ic_no_dian = 2130837797;
        public static final int ic_pay_back = 2130837802;
        public static final int ic_pay_weixuanzhong = 2130837803;
        /**
         * ic_pay_weixuanzhong and ic_pay_xuanzhong are adjacent ids, 2130837803 and 2130837804.
         */
        public static final int ic_pay_xuanzhong = 2130837804;
        public static final int ic_wechatpay = 2130837842;

        /**
         * A drawable id; mipmap.ic_launcher is a different resource with its own id.
         */
        public static final int icon = 2130837851;

        public static final int ic_shuoming = 2130837825;

        public static final int bg_dialog_style_n = 2130837610;
        public static final int bg_button_un_shape = 2130837606;
        public static final int bg_button_shape = 2130837605;
        /**
         * These follow list order only in part. no_collect_error, 2130837924, is lowest, then
         * no_data_error, no_network_error and no_network_instability_error, with no_server_error
         * at 2130837930.
         */
        public static final int no_network_error = 2130837926;
        public static final int no_data_error = 2130837925;
        public static final int no_server_error = 2130837930;
        public static final int no_collect_error = 2130837924;
        public static final int no_network_instability_error = 2130837927;

        public static final int bg_button_confirm = 2130837604;
        public static final int bg_dash_line = 2130837608;
        public static final int bg_group = 2130837613;
        public static final int bg_order_item_name_shape = 2130837620;
        public static final int bg_order_item_shape = 2130837621;
        /**
         * bg_start1 to bg_start3 are consecutive ids, from 2130837629 to 2130837631.
         */
        public static final int bg_start1 = 2130837629;
        public static final int bg_start2 = 2130837630;
        public static final int bg_start3 = 2130837631;
        public static final int bg_tishi = 2130837632;
        public static final int btn_bg_pressed = 2130837639;
        public static final int btn_bg_selected = 2130837640;
        public static final int checked = 2130837654;
        public static final int cube_mints_icon_top_back = 2130837677;
        public static final int cube_mints_update_progressbar = 2130837678;
        public static final int device = 2130837690;
        public static final int ic_delete = 2130837741;
        public static final int ic_help_pay = 2130837753;
        public static final int ic_legal_checked = 2130837767;
        public static final int ic_nav_chem_help = 2130837778;
        public static final int ic_shanchu_t_r = 2130837818;
        public static final int ic_shield = 2130837820;
        public static final int ic_title_home_default = 2130837836;
        public static final int ic_title_refresh_default = 2130837837;
        public static final int ic_title_share_default = 2130837838;
        public static final int ic_unshield = 2130837841;
        public static final int ic_weixin = 2130837843;
        public static final int ic_zhifubao = 2130837849;
        public static final int meiyu = 2130837899;
        /**
         * The messenger_* drawables run one apart from 2130837900 to 2130837908 in the listed
         * order.
         */
        public static final int messenger_bubble_large_blue = 2130837900;
        public static final int messenger_bubble_large_white = 2130837901;
        public static final int messenger_bubble_small_blue = 2130837902;
        public static final int messenger_bubble_small_white = 2130837903;
        public static final int messenger_button_blue_bg_round = 2130837904;
        public static final int messenger_button_blue_bg_selector = 2130837905;
        public static final int messenger_button_send_round_shadow = 2130837906;
        public static final int messenger_button_white_bg_round = 2130837907;
        public static final int messenger_button_white_bg_selector = 2130837908;
        public static final int msp_demo_title = 2130837909;
        public static final int msp_demo_title_bg = 2130837910;
        public static final int msp_icon = 2130837911;
        /**
         * This name also exists as layout.order_list_no_data with a different value. The drawable
         * id and the layout id cannot be used in place of each other.
         */
        public static final int order_list_no_data = 2130837945;
        public static final int pay_radio_selector = 2130837947;
        public static final int pay_selected_checked = 2130837948;
        /**
         * Each side has three ids one apart, in the order normal, press, selector: left from
         * 2130837965 to 2130837967 and right from 2130837977 to 2130837979.
         */
        public static final int radiobtn_left_pay_normal = 2130837965;
        public static final int radiobtn_left_pay_press = 2130837966;
        public static final int radiobtn_left_pay_selector = 2130837967;
        public static final int radiobtn_right_pay_normal = 2130837977;
        public static final int radiobtn_right_pay_press = 2130837978;
        public static final int radiobtn_right_pay_selector = 2130837979;
        public static final int seekbar_style = 2130837991;
        /**
         * The shake_umeng_socialize_* drawables are consecutive, from 2130837992 to 2130837999.
         */
        public static final int shake_umeng_socialize_close = 2130837992;
        public static final int shake_umeng_socialize_close_button_style = 2130837993;
        public static final int shake_umeng_socialize_close_pressed = 2130837994;
        public static final int shake_umeng_socialize_edittext_corner = 2130837995;
        public static final int shake_umeng_socialize_imgview_border = 2130837996;
        public static final int shake_umeng_socialize_preview_edit_corners_style = 2130837997;
        public static final int shake_umeng_socialize_shake_layout_corner = 2130837998;
        public static final int shake_umeng_socialize_share_btn_style = 2130837999;
        public static final int slide_menu_bg = 2130838005;
        public static final int social_introduce = 2130838006;
        public static final int socialize_banner_module = 2130838007;
        /**
         * This name also exists as raw.test with a different value.
         */
        public static final int test = 2130838015;
        public static final int umeng_default_avatar = 2130838016;
        public static final int umeng_example_shape_gradient_grey_7 = 2130838017;
        public static final int umeng_example_shape_hollow_grey = 2130838018;
        public static final int umeng_example_socialize_action_icon = 2130838019;
        public static final int umeng_example_socialize_personal = 2130838020;
        public static final int umeng_example_socialize_wel = 2130838021;
        /**
         * From here to umeng_socialize_ynote_gray, each id is one above the line before,
         * 2130838022 through 2130838163, so the listed order equals the value order for these 142
         * entries.
         */
        public static final int umeng_socialize_action_back = 2130838022;
        public static final int umeng_socialize_action_back_normal = 2130838023;
        public static final int umeng_socialize_action_back_selected = 2130838024;
        public static final int umeng_socialize_action_like = 2130838025;
        public static final int umeng_socialize_action_personal_icon = 2130838026;
        public static final int umeng_socialize_action_personal_normal = 2130838027;
        public static final int umeng_socialize_action_personal_selected = 2130838028;
        public static final int umeng_socialize_action_share_icon = 2130838029;
        public static final int umeng_socialize_action_share_normal = 2130838030;
        public static final int umeng_socialize_action_share_selected = 2130838031;
        public static final int umeng_socialize_action_unlike = 2130838032;
        public static final int umeng_socialize_actionbar_bg = 2130838033;
        public static final int umeng_socialize_alipay = 2130838034;
        public static final int umeng_socialize_at_button = 2130838035;
        public static final int umeng_socialize_at_normal = 2130838036;
        public static final int umeng_socialize_at_selected = 2130838037;
        public static final int umeng_socialize_bind_bg = 2130838038;
        public static final int umeng_socialize_button_blue = 2130838039;
        public static final int umeng_socialize_button_grey = 2130838040;
        public static final int umeng_socialize_button_grey_blue = 2130838041;
        public static final int umeng_socialize_button_login = 2130838042;
        public static final int umeng_socialize_button_login_normal = 2130838043;
        public static final int umeng_socialize_button_login_pressed = 2130838044;
        public static final int umeng_socialize_button_red = 2130838045;
        public static final int umeng_socialize_button_red_blue = 2130838046;
        public static final int umeng_socialize_button_white = 2130838047;
        public static final int umeng_socialize_button_white_blue = 2130838048;
        public static final int umeng_socialize_checked = 2130838049;
        public static final int umeng_socialize_comment_bg = 2130838050;
        public static final int umeng_socialize_comment_icon = 2130838051;
        public static final int umeng_socialize_comment_item_bg_shape = 2130838052;
        public static final int umeng_socialize_comment_normal = 2130838053;
        public static final int umeng_socialize_comment_selected = 2130838054;
        public static final int umeng_socialize_commnet_header_bg = 2130838055;
        public static final int umeng_socialize_default_avatar = 2130838056;
        public static final int umeng_socialize_divider_line = 2130838057;
        public static final int umeng_socialize_douban_off = 2130838058;
        public static final int umeng_socialize_douban_on = 2130838059;
        public static final int umeng_socialize_evernote = 2130838060;
        public static final int umeng_socialize_evernote_gray = 2130838061;
        public static final int umeng_socialize_example_setting = 2130838062;
        public static final int umeng_socialize_facebook = 2130838063;
        public static final int umeng_socialize_facebook_close = 2130838064;
        public static final int umeng_socialize_facebook_off = 2130838065;
        public static final int umeng_socialize_fetch_image = 2130838066;
        public static final int umeng_socialize_fetch_location_disabled = 2130838067;
        public static final int umeng_socialize_flickr = 2130838068;
        public static final int umeng_socialize_flickr_gray = 2130838069;
        public static final int umeng_socialize_follow_check = 2130838070;
        public static final int umeng_socialize_follow_off = 2130838071;
        public static final int umeng_socialize_follow_on = 2130838072;
        public static final int umeng_socialize_foursquare = 2130838073;
        public static final int umeng_socialize_foursquare_gray = 2130838074;
        public static final int umeng_socialize_gmail_off = 2130838075;
        public static final int umeng_socialize_gmail_on = 2130838076;
        public static final int umeng_socialize_google = 2130838077;
        public static final int umeng_socialize_instagram_off = 2130838078;
        public static final int umeng_socialize_instagram_on = 2130838079;
        public static final int umeng_socialize_kakao = 2130838080;
        public static final int umeng_socialize_kakao_gray = 2130838081;
        public static final int umeng_socialize_laiwang = 2130838082;
        public static final int umeng_socialize_laiwang_dynamic = 2130838083;
        public static final int umeng_socialize_laiwang_dynamic_gray = 2130838084;
        public static final int umeng_socialize_laiwang_gray = 2130838085;
        public static final int umeng_socialize_light_bar_bg = 2130838086;
        public static final int umeng_socialize_light_bar_bg_pad = 2130838087;
        public static final int umeng_socialize_line = 2130838088;
        public static final int umeng_socialize_line_gray = 2130838089;
        public static final int umeng_socialize_linkedin = 2130838090;
        public static final int umeng_socialize_linkedin_gray = 2130838091;
        public static final int umeng_socialize_location_grey = 2130838092;
        public static final int umeng_socialize_location_ic = 2130838093;
        public static final int umeng_socialize_location_mark = 2130838094;
        public static final int umeng_socialize_location_off = 2130838095;
        public static final int umeng_socialize_location_on = 2130838096;
        public static final int umeng_socialize_nav_bar_bg = 2130838097;
        public static final int umeng_socialize_nav_bar_bg_pad = 2130838098;
        public static final int umeng_socialize_oauth_check = 2130838099;
        public static final int umeng_socialize_oauth_check_off = 2130838100;
        public static final int umeng_socialize_oauth_check_on = 2130838101;
        public static final int umeng_socialize_pinterest = 2130838102;
        public static final int umeng_socialize_pinterest_gray = 2130838103;
        public static final int umeng_socialize_pocket = 2130838104;
        public static final int umeng_socialize_pocket_gray = 2130838105;
        public static final int umeng_socialize_pulltorefresh_arrow = 2130838106;
        public static final int umeng_socialize_pv = 2130838107;
        public static final int umeng_socialize_qq_off = 2130838108;
        public static final int umeng_socialize_qq_on = 2130838109;
        public static final int umeng_socialize_qzone_off = 2130838110;
        public static final int umeng_socialize_qzone_on = 2130838111;
        public static final int umeng_socialize_refersh = 2130838112;
        public static final int umeng_socialize_renren_off = 2130838113;
        public static final int umeng_socialize_renren_on = 2130838114;
        public static final int umeng_socialize_search_icon = 2130838115;
        public static final int umeng_socialize_shape_solid_black = 2130838116;
        public static final int umeng_socialize_shape_solid_grey = 2130838117;
        public static final int umeng_socialize_share_music = 2130838118;
        public static final int umeng_socialize_share_pic = 2130838119;
        public static final int umeng_socialize_share_to_button = 2130838120;
        public static final int umeng_socialize_share_transparent_corner = 2130838121;
        public static final int umeng_socialize_share_video = 2130838122;
        public static final int umeng_socialize_shareboard_item_background = 2130838123;
        public static final int umeng_socialize_sidebar_normal = 2130838124;
        public static final int umeng_socialize_sidebar_selected = 2130838125;
        public static final int umeng_socialize_sidebar_selector = 2130838126;
        public static final int umeng_socialize_sina_off = 2130838127;
        public static final int umeng_socialize_sina_on = 2130838128;
        public static final int umeng_socialize_sms_off = 2130838129;
        public static final int umeng_socialize_sms_on = 2130838130;
        public static final int umeng_socialize_switchimage_choose = 2130838131;
        public static final int umeng_socialize_switchimage_unchoose = 2130838132;
        public static final int umeng_socialize_title_back_bt = 2130838133;
        public static final int umeng_socialize_title_back_bt_normal = 2130838134;
        public static final int umeng_socialize_title_back_bt_selected = 2130838135;
        public static final int umeng_socialize_title_right_bt = 2130838136;
        public static final int umeng_socialize_title_right_bt_normal = 2130838137;
        public static final int umeng_socialize_title_right_bt_selected = 2130838138;
        public static final int umeng_socialize_title_tab_button_left = 2130838139;
        public static final int umeng_socialize_title_tab_button_right = 2130838140;
        public static final int umeng_socialize_title_tab_left_normal = 2130838141;
        public static final int umeng_socialize_title_tab_left_pressed = 2130838142;
        public static final int umeng_socialize_title_tab_right_normal = 2130838143;
        public static final int umeng_socialize_title_tab_right_pressed = 2130838144;
        public static final int umeng_socialize_tumblr = 2130838145;
        public static final int umeng_socialize_tumblr_gray = 2130838146;
        public static final int umeng_socialize_twitter = 2130838147;
        public static final int umeng_socialize_tx_off = 2130838148;
        public static final int umeng_socialize_tx_on = 2130838149;
        public static final int umeng_socialize_wechat = 2130838150;
        public static final int umeng_socialize_wechat_gray = 2130838151;
        public static final int umeng_socialize_whatsapp = 2130838152;
        public static final int umeng_socialize_whatsapp_gray = 2130838153;
        public static final int umeng_socialize_window_shadow_pad = 2130838154;
        public static final int umeng_socialize_wxcircle = 2130838155;
        public static final int umeng_socialize_wxcircle_gray = 2130838156;
        public static final int umeng_socialize_x_button = 2130838157;
        public static final int umeng_socialize_yixin = 2130838158;
        public static final int umeng_socialize_yixin_circle = 2130838159;
        public static final int umeng_socialize_yixin_circle_gray = 2130838160;
        public static final int umeng_socialize_yixin_gray = 2130838161;
        public static final int umeng_socialize_ynote = 2130838162;
        public static final int umeng_socialize_ynote_gray = 2130838163;
        public static final int umeng_strock_bg_1 = 2130838164;
        public static final int umeng_strock_bg_high_light = 2130838165;
        /**
         * unchecked (2130838166) and checked (2130837654) have matching names, but their ids are
         * far apart, and nothing here connects them.
         */
        public static final int unchecked = 2130838166;
        public static final int weixin_icon = 2130838174;
        /**
         * 2130838175 is the highest drawable id in this class.
         */
        public static final int wxcircel = 2130838175;
    }

    /**
     * These are view ids for finding views inside layouts. Names shared with other classes, such
     * as action_settings and title, still refer to separate ids here.
     */
    public static final class id {
        /**
         * The string class also has an action_settings with a different value. A view id passed
         * where a string id is expected would look up an unrelated entry.
         */
        public static final int action_settings = 2131755971;
        /**
         * View ids go to findViewById on an inflated layout. An id the layout does not contain
         * gives null, so each id has to match the layout it is used with.
         */
        public static final int backImage = 2131755221;
        public static final int rightTextView = 2131755177;
        public static final int titleTextView = 2131755175;
        public static final int automatic = 2131755114;
        /**
         * The names bottom, center, left, right and top are view ids in this class. Nothing shown
         * here links them to layout gravity constants.
         */
        public static final int bottom = 2131755055;
        /**
         * center, 2131755056, comes right after bottom; left, right and top are 2131755061,
         * 2131755062 and 2131755064.
         */
        public static final int center = 2131755056;
        public static final int detailTextView = 2131755241;
        public static final int display_always = 2131755115;
        public static final int errorContainer = 2131755239;
        public static final int errorImageView = 2131755240;
        public static final int errorTextView = 2131755242;
        public static final int inline = 2131755113;
        public static final int large = 2131755117;
        public static final int left = 2131755061;
        public static final int never_display = 2131755116;
        /**
         * normal, small (2131755118) and large (2131755117) are view ids only. Their values are
         * not shared with any dimen or style id in this class.
         */
        public static final int normal = 2131755033;
        public static final int open_graph = 2131755107;
        public static final int page = 2131755108;
        public static final int progressbar = 2131755215;
        public static final int right = 2131755062;
        public static final int small = 2131755118;
        public static final int standard = 2131755112;
        /**
         * title, titleTextView (2131755175), titleText (2131755776) and tv_title_bar_title
         * (2131755494) are four separate ids, and a view found by one is not found by another.
         */
        public static final int title = 2131755128;
        public static final int top = 2131755064;
        public static final int unknown = 2131755109;
        public static final int webView = 2131755179;

        public static final int box_count = 2131755110;
        public static final int button = 2131755111;
        /**
         * The cube_mints_* and title-bar view ids all fall between 2131755487 and 2131755496.
         */
        public static final int cube_mints_base_block_menu_item_title = 2131755487;
        public static final int cube_mints_base_list_menu_item_title = 2131755496;
        public static final int cube_mints_content_frame_content = 2131755489;
        public static final int cube_mints_content_frame_title_header = 2131755488;
        public static final int fragment_block_menu_block_list = 2131755490;
        public static final int iv_title_bar_left = 2131755492;
        public static final int ly_title_bar_left = 2131755491;
        public static final int ly_title_bar_center = 2131755493;
        public static final int ly_title_bar_right = 2131755495;
        public static final int tv_title_bar_title = 2131755494;

        /**
         * The com_facebook_* view ids fill 2131755473 to 2131755479, though not in the listed
         * order.
         */
        public static final int com_facebook_body_frame = 2131755475;
        public static final int com_facebook_fragment_container = 2131755473;
        public static final int com_facebook_login_activity_progress_bar = 2131755474;
        public static final int com_facebook_button_xout = 2131755477;
        public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131755479;
        public static final int com_facebook_tooltip_bubble_view_text_body = 2131755478;
        public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131755476;

        /**
         * A different id from messageTV, which is 2131755547.
         */
        public static final int messageTextView = 2131755329;
        public static final int leftTextView = 2131755330;
        public static final int lineView = 2131755331;

        /**
         * The order ids cluster together. orderNum through allMoney span 2131755754 to 2131755758,
         * with orderListView at 2131755759 and sumNum at 2131755760.
         */
        public static final int useMoney = 2131755837;
        public static final int orderNum = 2131755754;
        public static final int payMoney = 2131755756;
        public static final int sumNum = 2131755760;
        public static final int orderListView = 2131755759;
        public static final int payBtn = 2131755757;
        public static final int allMoney = 2131755758;

        public static final int agreeLegalTV = 2131755768;

        /**
         * The payment-choice ids are consecutive: the three wechat ids take 2131755761 to
         * 2131755763, the three alipay ids 2131755764 to 2131755766, and legalIV, agreeLegalTV and
         * legalTV continue to 2131755769.
         */
        public static final int alipayRadioBtnContainer = 2131755764;
        public static final int alipayRadioBtn = 2131755765;
        public static final int alipayRadioImage = 2131755766;
        public static final int wechatRadioContainer = 2131755761;
        public static final int wechatRadioBtn = 2131755762;
        public static final int wechatRadioImage = 2131755763;
        public static final int legalIV = 2131755767;
        public static final int legalTV = 2131755769;
        public static final int moneyTV = 2131755770;
        public static final int orderName = 2131755771;
        public static final int payType = 2131755772;
        public static final int managerTV = 2131755773;
        public static final int sureBtn = 2131755774;
        public static final int topLayout = 2131755775;
        public static final int titleText = 2131755776;
        public static final int helpText = 2131755777;
        public static final int helpWeb = 2131755747;
        public static final int cursorIV = 2131755780;
        public static final int viewPager = 2131755781;
        public static final int pay = 2131755786;
        /**
         * nopayTV and payedTV (2131755778) are adjacent ids, listed in reverse of their value
         * order.
         */
        public static final int nopayTV = 2131755779;
        public static final int payedTV = 2131755778;
        public static final int lineV = 2131755370;

        public static final int orderItemsListView = 2131755755;
        public static final int closeTV = 2131755548;

        public static final int check = 2131755787;
        public static final int deleteTV = 2131755740;

        public static final int currentLayout = 2131755850;

        public static final int contentTV = 2131755851;
        /**
         * The order-detail ids run from 2131755838 to 2131755851. For the date, time-length and
         * status fields, each label id is one below its value id, e.g. startDateLabel 2131755841
         * and startDate 2131755842.
         */
        public static final int payHeaderLayout = 2131755838;
        public static final int orderNumLabel = 2131755839;
        public static final int orderDetail = 2131755840;
        public static final int useStatus = 2131755849;
        public static final int orderStatusLabel = 2131755847;
        public static final int orderStatus = 2131755848;
        public static final int orderTimeLengthLabel = 2131755845;
        public static final int orderTimeLength = 2131755846;
        public static final int startDateLabel = 2131755841;
        public static final int startDate = 2131755842;
        public static final int endDateLabel = 2131755843;
        public static final int endDate = 2131755844;
        public static final int productName = 2131755862;

        public static final int productType = 2131755863;
        public static final int payCount = 2131755864;
        public static final int header = 2131755908;
        public static final int nameTV = 2131755728;
        public static final int telephoneTV = 2131755808;
        public static final int messenger_send_button = 2131755805;
        public static final int messageTV = 2131755547;

        /**
         * PayMethod, 2131755836, and createTime, 2131755835, sit just below useMoney (2131755837)
         * and payHeaderLayout (2131755838).
         */
        public static final int PayMethod = 2131755836;
        public static final int createTime = 2131755835;
        public static final int cube_views_load_more_default_footer_text_view = 2131755506;
        public static final int linearLayout1 = 2131755266;
        public static final int listView = 2131755894;
        public static final int loadMoreListViewContainer = 2131755207;
        public static final int product_price = 2131755785;
        public static final int product_subject = 2131755784;
        public static final int progress_bar_parent = 2131755918;
        public static final int pullRefreshContainer = 2131755206;
        public static final int search_text = 2131755893;
        public static final int section = 2131755891;
        public static final int slideBar = 2131755895;
        public static final int topBar = 2131755746;
        /**
         * The umeng_socialize_* view ids span 2131755877 to 2131755943 and are listed
         * alphabetically rather than by value.
         */
        public static final int umeng_socialize_alert_body = 2131755898;
        public static final int umeng_socialize_alert_button = 2131755900;
        public static final int umeng_socialize_alert_footer = 2131755899;
        public static final int umeng_socialize_avatar_imv = 2131755882;
        public static final int umeng_socialize_bind_cancel = 2131755907;
        public static final int umeng_socialize_bind_douban = 2131755905;
        public static final int umeng_socialize_bind_no_tip = 2131755906;
        public static final int umeng_socialize_bind_qzone = 2131755901;
        public static final int umeng_socialize_bind_renren = 2131755904;
        public static final int umeng_socialize_bind_sina = 2131755903;
        public static final int umeng_socialize_bind_tel = 2131755902;
        public static final int umeng_socialize_first_area = 2131755911;
        public static final int umeng_socialize_first_area_title = 2131755910;
        public static final int umeng_socialize_follow = 2131755916;
        public static final int umeng_socialize_follow_check = 2131755917;
        public static final int umeng_socialize_follow_layout = 2131755922;
        public static final int umeng_socialize_full_alert_dialog_divider = 2131755914;
        public static final int umeng_socialize_full_alert_dialog_item_icon = 2131755884;
        public static final int umeng_socialize_full_alert_dialog_item_status = 2131755886;
        public static final int umeng_socialize_full_alert_dialog_item_text = 2131755885;
        public static final int umeng_socialize_line_serach = 2131755892;
        public static final int umeng_socialize_list_fds = 2131755879;
        public static final int umeng_socialize_list_fds_root = 2131755881;
        public static final int umeng_socialize_list_progress = 2131755880;
        public static final int umeng_socialize_list_recently_fds_root = 2131755878;
        public static final int umeng_socialize_location_ic = 2131755924;
        public static final int umeng_socialize_location_progressbar = 2131755925;
        public static final int umeng_socialize_platforms_lv = 2131755889;
        public static final int umeng_socialize_platforms_lv_second = 2131755890;
        public static final int umeng_socialize_progress = 2131755896;
        public static final int umeng_socialize_second_area = 2131755913;
        public static final int umeng_socialize_second_area_title = 2131755912;
        public static final int umeng_socialize_share_at = 2131755926;
        public static final int umeng_socialize_share_bottom_area = 2131755921;
        public static final int umeng_socialize_share_edittext = 2131755931;
        public static final int umeng_socialize_share_image = 2131755927;
        public static final int umeng_socialize_share_info = 2131755888;
        public static final int umeng_socialize_share_location = 2131755923;
        public static final int umeng_socialize_share_previewImg = 2131755928;
        public static final int umeng_socialize_share_previewImg_progressbar = 2131755930;
        public static final int umeng_socialize_share_previewImg_remove = 2131755929;
        public static final int umeng_socialize_share_root = 2131755919;
        public static final int umeng_socialize_share_titlebar = 2131755920;
        public static final int umeng_socialize_share_word_num = 2131755932;
        public static final int umeng_socialize_shareboard_image = 2131755933;
        public static final int umeng_socialize_shareboard_pltform_name = 2131755934;
        public static final int umeng_socialize_spinner_img = 2131755935;
        public static final int umeng_socialize_spinner_txt = 2131755936;
        public static final int umeng_socialize_switcher = 2131755877;
        public static final int umeng_socialize_text_view = 2131755883;
        public static final int umeng_socialize_tipinfo = 2131755897;
        public static final int umeng_socialize_title = 2131755887;
        public static final int umeng_socialize_title_bar_leftBt = 2131755937;
        public static final int umeng_socialize_title_bar_middleTv = 2131755938;
        public static final int umeng_socialize_title_bar_middle_tab = 2131755939;
        public static final int umeng_socialize_title_bar_rightBt = 2131755942;
        public static final int umeng_socialize_title_bar_rightBt_progress = 2131755943;
        public static final int umeng_socialize_title_middle_left = 2131755940;
        public static final int umeng_socialize_title_middle_right = 2131755941;
        public static final int umeng_socialize_titlebar = 2131755915;
        public static final int umeng_xp_ScrollView = 2131755909;
        /**
         * update_notification_layout, 2131755497, is the lowest of the four; icon, text and
         * progress follow at 2131755498, 2131755499 and 2131755500.
         */
        public static final int update_notification_icon = 2131755498;
        public static final int update_notification_layout = 2131755497;
        public static final int update_notification_progress = 2131755500;
        public static final int update_notification_text = 2131755499;
    }

    /**
     * These are layout resource ids for inflating screens and list items.
     */
    public static final class layout {
        /**
         * Layout ids go to setContentView or LayoutInflater.inflate. View ids looked up afterward
         * must exist in the layout that was inflated.
         */
        public static final int activity_errors = 2130968613;
        public static final int com_facebook_activity_layout = 2130968660;
        public static final int com_facebook_login_fragment = 2130968661;
        public static final int com_facebook_tooltip_bubble = 2130968662;
        /**
         * The layout_* screens mostly share one range, from layout_help 2130968761 to
         * layout_pay_orders 2130968771, with this one at 2130968773; the listed order does not
         * follow their values.
         */
        public static final int layout_sci99_alipay = 2130968773;
        public static final int layout_help = 2130968761;
        public static final int layout_order_list = 2130968767;
        public static final int order_list_item = 2130968819;
        /**
         * The messenger_button_send_* layouts are consecutive, from 2130968788 to 2130968793, in
         * the listed order.
         */
        public static final int messenger_button_send_blue_large = 2130968788;
        public static final int messenger_button_send_blue_round = 2130968789;
        public static final int messenger_button_send_blue_small = 2130968790;
        public static final int messenger_button_send_white_large = 2130968791;
        public static final int messenger_button_send_white_round = 2130968792;
        public static final int messenger_button_send_white_small = 2130968793;
        public static final int layout_order_detail = 2130968766;
        public static final int layout_order_pay = 2130968768;
        public static final int order_detail_header = 2130968817;

        /**
         * Follows order_detail_header (2130968817) and sits two above order_already_list_item
         * (2130968816).
         */
        public static final int order_detail_header2 = 2130968818;
        public static final int layout_legal = 2130968764;
        /**
         * The name main is also used in menu with a different value. Inflating a layout needs this
         * one, and inflating a menu needs menu.main.
         */
        public static final int main = 2130968785;
        public static final int layout_pay_orders = 2130968771;
        public static final int product_list_item = 2130968825;
        public static final int layout_order_cofirm = 2130968765;
        public static final int layout_pay_new_orders = 2130968770;

        /**
         * The cube_mints_* layouts run one apart from 2130968665 to 2130968670.
         */
        public static final int cube_mints_base_block_menu_item = 2130968665;
        public static final int cube_mints_base_content_frame_with_title_header = 2130968666;
        public static final int cube_mints_base_fragment_block_menu = 2130968667;
        public static final int cube_mints_base_header_bar_title = 2130968668;
        public static final int cube_mints_base_list_menu_item = 2130968669;
        public static final int cube_mints_update_notify = 2130968670;

        /**
         * The umeng_* layouts run one apart from 2130968837 to 2130968857 in the listed order.
         */
        public static final int umeng_bak_at_list = 2130968837;
        public static final int umeng_bak_at_list_item = 2130968838;
        public static final int umeng_bak_platform_item_simple = 2130968839;
        public static final int umeng_bak_platform_selector_dialog = 2130968840;
        public static final int umeng_socialize_at_item = 2130968841;
        public static final int umeng_socialize_at_overlay = 2130968842;
        public static final int umeng_socialize_at_view = 2130968843;
        public static final int umeng_socialize_base_alert_dialog = 2130968844;
        public static final int umeng_socialize_base_alert_dialog_button = 2130968845;
        public static final int umeng_socialize_bind_select_dialog = 2130968846;
        public static final int umeng_socialize_composer_header = 2130968847;
        public static final int umeng_socialize_facebook_login_activity_layout = 2130968848;
        public static final int umeng_socialize_failed_load_page = 2130968849;
        public static final int umeng_socialize_full_alert_dialog = 2130968850;
        public static final int umeng_socialize_full_alert_dialog_item = 2130968851;
        public static final int umeng_socialize_full_curtain = 2130968852;
        public static final int umeng_socialize_oauth_dialog = 2130968853;
        public static final int umeng_socialize_post_share = 2130968854;
        public static final int umeng_socialize_shareboard_item = 2130968855;
        public static final int umeng_socialize_simple_spinner_item = 2130968856;
        public static final int umeng_socialize_titile_bar = 2130968857;

        public static final int cube_views_load_more_default_footer = 2130968673;
        /**
         * dialog_shoppingcat_warn and dialog_style_n (2130968697) are two ids apart.
         */
        public static final int dialog_shoppingcat_warn = 2130968695;
        public static final int dialog_style_n = 2130968697;
        public static final int layout_order_result = 2130968769;
        public static final int layout_wechat_pay_lib = 2130968783;
        public static final int order_already_list_item = 2130968816;
        /**
         * This layout shares its name with drawable.order_list_no_data, but the values differ.
         */
        public static final int order_list_no_data = 2130968820;
    }

    /**
     * Menu resource ids. The single entry shares its name with layout.main.
     */
    public static final class menu {
        public static final int main = 2131820544;
    }

    /**
     * Mipmap resource ids. The launcher icon lives here rather than in drawable.
     */
    public static final class mipmap {
        /**
         * Loaded like a drawable, for example through getDrawable or as an image resource id.
         */
        public static final int ic_launcher = 2130903040;
    }

    /**
     * Raw resource ids, read as undecoded streams.
     */
    public static final class raw {
        /**
         * shake_sound and test are consecutive ids, 2131230723 and 2131230724. A raw id is opened
         * with Resources.openRawResource or passed to APIs that take a resource id.
         */
        public static final int shake_sound = 2131230723;

        /**
         * This shares its name with drawable.test, and the values differ.
         */
        public static final int test = 2131230724;
    }

    /**
     * These are string resource ids. Each int names a string entry, and the text itself is never
     * held in this class.
     */
    public static final class string {
        /**
         * This has the same name as id.action_settings but is a separate string id.
         */
        public static final int action_settings = 2131296357;

        /**
         * String ids go to getString or setText(int). getString(id, args) fills in format
         * arguments when the stored text has placeholders.
         */
        public static final int actionbar_activity_not_found = 2131296322;
        public static final int app_name = 2131296361;

        public static final int back = 2131296364;
        public static final int check_pay = 2131296371;

        /**
         * The com_facebook_* strings are consecutive, from 2131296372 to 2131296391.
         */
        public static final int com_facebook_dialogloginactivity_ok_button = 2131296372;
        public static final int com_facebook_image_download_unknown_error = 2131296373;
        public static final int com_facebook_internet_permission_error_message = 2131296374;
        public static final int com_facebook_internet_permission_error_title = 2131296375;
        public static final int com_facebook_like_button_liked = 2131296376;
        public static final int com_facebook_like_button_not_liked = 2131296377;
        public static final int com_facebook_loading = 2131296378;
        public static final int com_facebook_loginview_cancel_action = 2131296379;
        public static final int com_facebook_loginview_log_in_button = 2131296380;
        public static final int com_facebook_loginview_log_in_button_long = 2131296381;
        public static final int com_facebook_loginview_log_out_action = 2131296382;
        public static final int com_facebook_loginview_log_out_button = 2131296383;
        public static final int com_facebook_loginview_logged_in_as = 2131296384;
        public static final int com_facebook_loginview_logged_in_using_facebook = 2131296385;
        public static final int com_facebook_requesterror_password_changed = 2131296386;
        public static final int com_facebook_requesterror_permissions = 2131296387;
        public static final int com_facebook_requesterror_reconnect = 2131296388;
        public static final int com_facebook_send_button_text = 2131296389;
        public static final int com_facebook_share_button_text = 2131296390;
        public static final int com_facebook_tooltip_default = 2131296391;

        /**
         * Within each such group the values follow alphabetical name order (content, no_client,
         * no_content, share, showword) even though share is listed first. flickr runs from
         * 2131296406 to 2131296410.
         */
        public static final int flickr_share = 2131296409;
        public static final int flickr_no_client = 2131296407;
        public static final int flickr_no_content = 2131296408;
        public static final int flickr_content = 2131296406;
        public static final int flickr_showword = 2131296410;

        /**
         * foursquare and linkedin have only four entries each and no _no_content id.
         */
        public static final int foursquare_share = 2131296413;
        public static final int foursquare_no_client = 2131296412;
        public static final int foursquare_content = 2131296411;
        public static final int foursquare_showword = 2131296414;

        public static final int game = 2131296415;

        /**
         * The access-token and prepayid strings run from 2131296416 to 2131296421.
         */
        public static final int get_access_token_fail = 2131296416;
        public static final int get_access_token_succ = 2131296417;
        public static final int get_prepayid_fail = 2131296418;
        public static final int get_prepayid_succ = 2131296419;
        public static final int getting_access_token = 2131296420;
        public static final int getting_prepayid = 2131296421;

        public static final int goto_common = 2131296424;
        public static final int goto_facebook = 2131296425;
        public static final int goto_game = 2131296426;
        public static final int goto_video = 2131296427;

        public static final int kakao_share = 2131296451;
        public static final int kakao_no_client = 2131296449;
        public static final int kakao_no_content = 2131296450;
        public static final int kakao_content = 2131296448;
        public static final int kakao_showword = 2131296452;

        public static final int laiwang_share = 2131296453;

        public static final int line_share = 2131296475;
        public static final int line_no_client = 2131296473;
        public static final int line_no_content = 2131296474;
        public static final int line_content = 2131296472;
        public static final int line_showword = 2131296476;

        public static final int linkedin_share = 2131296480;
        public static final int linkedin_no_client = 2131296479;
        public static final int linkedin_content = 2131296478;
        public static final int linkedin_showword = 2131296481;

        /**
         * Consecutive ids from 2131296482 to 2131296487, with all three login_* ids before the
         * logout_* ones.
         */
        public static final int login_qq = 2131296482;
        public static final int login_qzone = 2131296483;
        public static final int login_sina = 2131296484;
        public static final int logout_qq = 2131296485;
        public static final int logout_qzone = 2131296486;
        public static final int logout_sina = 2131296487;

        public static final int messenger_send_button_text = 2131296488;
        public static final int ok = 2131296490;

        public static final int pause = 2131296496;
        public static final int pinterest_share = 2131296504;

        public static final int play = 2131296505;

        public static final int pocket_share = 2131296508;
        public static final int pocket_no_client = 2131296507;
        public static final int pocket_content = 2131296506;
        public static final int pocket_showword = 2131296509;

        public static final int quit = 2131296517;

        public static final int shake_share = 2131296520;
        public static final int shake_scrshot = 2131296519;
        public static final int shake_openshare = 2131296518;

        public static final int status_update = 2131296524;
        public static final int stop = 2131296525;

        public static final int take_scrshot = 2131296528;

        public static final int tumblr_share = 2131296532;
        public static final int tumblr_no_client = 2131296530;
        public static final int tumblr_no_content = 2131296531;
        public static final int tumblr_content = 2131296529;
        public static final int tumblr_showword = 2131296533;

        /**
         * 2131296342 lies well below the umeng_socialize_* range, next to share_by_qq (2131296340)
         * and share_by_weixin (2131296341).
         */
        public static final int umeng_example_home_btn_plus = 2131296342;

        /**
         * The umeng_socialize_* strings run one apart from 2131296534 to 2131296612 in the listed
         * order.
         */
        public static final int umeng_socialize_back = 2131296534;
        public static final int umeng_socialize_cancel_btn_str = 2131296535;
        public static final int umeng_socialize_comment = 2131296536;
        public static final int umeng_socialize_comment_detail = 2131296537;
        public static final int umeng_socialize_content_hint = 2131296538;
        public static final int umeng_socialize_friends = 2131296539;
        public static final int umeng_socialize_img_des = 2131296540;
        public static final int umeng_socialize_laiwang_default_content = 2131296541;
        public static final int umeng_socialize_login = 2131296542;
        public static final int umeng_socialize_login_qq = 2131296543;
        public static final int umeng_socialize_mail = 2131296544;
        public static final int umeng_socialize_msg_hor = 2131296545;
        public static final int umeng_socialize_msg_min = 2131296546;
        public static final int umeng_socialize_msg_sec = 2131296547;
        public static final int umeng_socialize_near_At = 2131296548;
        public static final int umeng_socialize_network_break_alert = 2131296549;
        public static final int umeng_socialize_send = 2131296550;
        public static final int umeng_socialize_send_btn_str = 2131296551;
        public static final int umeng_socialize_share = 2131296552;
        public static final int umeng_socialize_share_content = 2131296553;
        public static final int umeng_socialize_sina = 2131296554;
        public static final int umeng_socialize_sms = 2131296555;
        public static final int umeng_socialize_text_add_custom_platform = 2131296556;
        public static final int umeng_socialize_text_alipay_key = 2131296557;
        public static final int umeng_socialize_text_authorize = 2131296558;
        public static final int umeng_socialize_text_choose_account = 2131296559;
        public static final int umeng_socialize_text_comment_hint = 2131296560;
        public static final int umeng_socialize_text_douban_key = 2131296561;
        public static final int umeng_socialize_text_evernote_key = 2131296562;
        public static final int umeng_socialize_text_facebook_key = 2131296563;
        public static final int umeng_socialize_text_flickr_key = 2131296564;
        public static final int umeng_socialize_text_foursquare_key = 2131296565;
        public static final int umeng_socialize_text_friend_list = 2131296566;
        public static final int umeng_socialize_text_googleplus_key = 2131296567;
        public static final int umeng_socialize_text_instagram_key = 2131296568;
        public static final int umeng_socialize_text_kakao_key = 2131296569;
        public static final int umeng_socialize_text_laiwang_dynamic_key = 2131296570;
        public static final int umeng_socialize_text_laiwang_key = 2131296571;
        public static final int umeng_socialize_text_laiwangdynamic_key = 2131296572;
        public static final int umeng_socialize_text_line_key = 2131296573;
        public static final int umeng_socialize_text_linkedin_key = 2131296574;
        public static final int umeng_socialize_text_loading_message = 2131296575;
        public static final int umeng_socialize_text_login_fail = 2131296576;
        public static final int umeng_socialize_text_pinterest_key = 2131296577;
        public static final int umeng_socialize_text_pocket_key = 2131296578;
        public static final int umeng_socialize_text_qq_key = 2131296579;
        public static final int umeng_socialize_text_qq_zone_key = 2131296580;
        public static final int umeng_socialize_text_renren_key = 2131296581;
        public static final int umeng_socialize_text_sina_key = 2131296582;
        public static final int umeng_socialize_text_tencent_key = 2131296583;
        public static final int umeng_socialize_text_tencent_no_connection = 2131296584;
        public static final int umeng_socialize_text_tencent_no_install = 2131296585;
        public static final int umeng_socialize_text_tencent_oauth_login_fail = 2131296586;
        public static final int umeng_socialize_text_tencent_version_no_match = 2131296587;
        public static final int umeng_socialize_text_tumblr_key = 2131296588;
        public static final int umeng_socialize_text_twitter_key = 2131296589;
        public static final int umeng_socialize_text_ucenter = 2131296590;
        public static final int umeng_socialize_text_unauthorize = 2131296591;
        public static final int umeng_socialize_text_visitor = 2131296592;
        public static final int umeng_socialize_text_waitting = 2131296593;
        public static final int umeng_socialize_text_waitting_message = 2131296594;
        public static final int umeng_socialize_text_waitting_qq = 2131296595;
        public static final int umeng_socialize_text_waitting_qzone = 2131296596;
        public static final int umeng_socialize_text_waitting_redirect = 2131296597;
        public static final int umeng_socialize_text_waitting_share = 2131296598;
        public static final int umeng_socialize_text_waitting_weixin = 2131296599;
        public static final int umeng_socialize_text_waitting_weixin_circle = 2131296600;
        public static final int umeng_socialize_text_waitting_yixin = 2131296601;
        public static final int umeng_socialize_text_waitting_yixin_circle = 2131296602;
        public static final int umeng_socialize_text_weixin_circle_key = 2131296603;
        public static final int umeng_socialize_text_weixin_key = 2131296604;
        public static final int umeng_socialize_text_whatsapp_key = 2131296605;
        public static final int umeng_socialize_text_ydnote_key = 2131296606;
        public static final int umeng_socialize_text_yixin_key = 2131296607;
        public static final int umeng_socialize_text_yixincircle_key = 2131296608;
        public static final int umeng_socialize_tip_blacklist = 2131296609;
        public static final int umeng_socialize_tip_loginfailed = 2131296610;
        public static final int umeng_socialize_ucenter_login_title_guide = 2131296611;
        public static final int umeng_socialize_ucenter_login_title_platform = 2131296612;

        public static final int video = 2131296613;
        public static final int video_start_time = 2131296614;

        public static final int custom_platform_share = 2131296393;
        public static final int evernote_share = 2131296400;
        public static final int fb_share = 2131296405;
        public static final int instagram_share = 2131296447;
        public static final int photo_post = 2131296503;
        public static final int input_package_value = 2131296444;
        public static final int input_reqkey = 2131296445;
        public static final int input_sign = 2131296446;
        /**
         * pay_by_wxap and pay_by_wx (2131296497) are listed in reverse of their value order.
         */
        public static final int pay_by_wxap = 2131296498;
        public static final int pay_by_wx = 2131296497;
        public static final int app_tip = 2131296362;
        public static final int error = 2131296399;
        public static final int success = 2131296526;
        public static final int paying = 2131296501;
        public static final int cancelled = 2131296366;
        public static final int pay_result_tip = 2131296500;
        public static final int pay_result_callback_msg = 2131296499;
        public static final int successfully_posted_post = 2131296527;
        public static final int permission_not_granted = 2131296502;
        public static final int common = 2131296392;
        public static final int share_by_qq = 2131296340;
        public static final int share_by_weixin = 2131296341;
        public static final int share_by_yixin = 2131296521;
        /**
         * pull_label, refreshing_label and release_label are consecutive, from 2131296337 to
         * 2131296339, but tap_label is 2131296514.
         */
        public static final int pull_to_refresh_pull_label = 2131296337;
        public static final int pull_to_refresh_release_label = 2131296339;
        public static final int pull_to_refresh_refreshing_label = 2131296338;
        public static final int pull_to_refresh_tap_label = 2131296514;
        public static final int cube_mints_exit_tip = 2131296323;

        /**
         * The cube_views_load_more_* strings take 2131296333 to 2131296336, directly below
         * pull_to_refresh_pull_label.
         */
        public static final int cube_views_load_more_click_to_load_more = 2131296333;

        public static final int cube_views_load_more_loaded_empty = 2131296334;
        public static final int cube_views_load_more_loaded_no_more = 2131296335;
        public static final int cube_views_load_more_loading = 2131296336;

        /**
         * This name and fb_app_id below are two separate string ids with different values. Code
         * reading one does not see the other.
         */
        public static final int facebook_app_id = 2131296401;
        public static final int fb_login = 2131296403;
        public static final int fb_logout = 2131296404;

        public static final int fb_app_id = 2131296402;

        /**
         * whatsapp_* is listed in value order, from 2131296615 to 2131296619, and ynote_* follows
         * at 2131296620 to 2131296624.
         */
        public static final int whatsapp_content = 2131296615;
        public static final int whatsapp_no_client = 2131296616;
        public static final int whatsapp_no_content = 2131296617;
        public static final int whatsapp_share = 2131296618;
        public static final int whatsapp_showword = 2131296619;

        public static final int ynote_share = 2131296623;
        public static final int ynote_no_client = 2131296621;
        public static final int ynote_no_content = 2131296622;
        public static final int ynote_content = 2131296620;
        public static final int ynote_showword = 2131296624;

    }

    /**
     * These are style and theme resource ids. Names with underscores, such as
     * MessengerButton_Blue_Large, are separate entries with their own values.
     */
    public static final class style {
        /**
         * Style ids go to setTheme or to a Dialog constructor's theme argument. A dot in a style's
         * resource name appears as an underscore in these field names.
         */
        public static final int AppBaseTheme = 2131427369;

        public static final int ActionBar = 2131427496;
        public static final int ActionBarHomeItem = 2131427497;
        public static final int ActionBarHomeLogo = 2131427498;
        public static final int ActionBarItem = 2131427499;
        public static final int ActionBarProgressBar = 2131427500;

        public static final int AppTheme = 2131427370;

        /**
         * AppBaseTheme, AppTheme and CommonDialog (2131427369, 2131427370 and 2131427372) sit
         * together at the low end of the style range.
         */
        public static final int CommonDialog = 2131427372;

        public static final int CubeTheme_NoBackground = 2131427554;

        public static final int CubeTheme_NoTitleFullScreen = 2131427555;

        public static final int CubeTheme_NoWindowAniAndNoTitle = 2131427556;

        public static final int lan_DialogWindowAnim = 2131427758;
        public static final int notitleDialog = 2131427759;

        public static final int com_facebook_button = 2131427750;
        public static final int com_facebook_button_like = 2131427751;
        public static final int com_facebook_button_send = 2131427752;
        public static final int com_facebook_button_share = 2131427753;
        public static final int com_facebook_loginview_default_style = 2131427754;
        public static final int com_facebook_loginview_silver_style = 2131427755;
        public static final int tooltip_bubble_text = 2131427764;
        public static final int Dialog_Fullscreen = 2131427560;
        public static final int Notitle_Fullscreen = 2131427576;

        public static final int DashboardButton = 2131427559;

        /**
         * The MessengerButton* styles run one apart from 2131427561 to 2131427574 in the listed
         * order.
         */
        public static final int MessengerButton = 2131427561;
        public static final int MessengerButton_Blue = 2131427562;
        public static final int MessengerButton_Blue_Large = 2131427563;
        public static final int MessengerButton_Blue_Small = 2131427564;
        public static final int MessengerButton_White = 2131427565;
        public static final int MessengerButton_White_Large = 2131427566;
        public static final int MessengerButton_White_Small = 2131427567;
        public static final int MessengerButtonText = 2131427568;
        public static final int MessengerButtonText_Blue = 2131427569;
        public static final int MessengerButtonText_Blue_Large = 2131427570;
        public static final int MessengerButtonText_Blue_Small = 2131427571;
        public static final int MessengerButtonText_White = 2131427572;
        public static final int MessengerButtonText_White_Large = 2131427573;
        public static final int MessengerButtonText_White_Small = 2131427574;
        public static final int MyActionBar = 2131427374;

        public static final int scrshot_dlg_style = 2131427762;

        public static final int snapshotDialogWindowAnim = 2131427763;

        /**
         * The umeng_socialize_* styles run from 2131427765 to 2131427775.
         */
        public static final int umeng_socialize_action_bar_item_im = 2131427765;
        public static final int umeng_socialize_action_bar_item_tv = 2131427766;
        public static final int umeng_socialize_action_bar_itemlayout = 2131427767;

        public static final int umeng_socialize_dialog_anim_fade = 2131427768;
        public static final int umeng_socialize_dialog_animations = 2131427769;

        public static final int umeng_socialize_divider = 2131427770;
        public static final int umeng_socialize_edit_padding = 2131427771;
        public static final int umeng_socialize_list_item = 2131427772;

        public static final int umeng_socialize_popup_dialog = 2131427773;
        public static final int umeng_socialize_popup_dialog_anim = 2131427774;
        public static final int umeng_socialize_shareboard_animation = 2131427775;

        /**
         * Consecutive ids, 2131427659 and 2131427660.
         */
        public static final int Theme_UMDefault = 2131427659;
        public static final int Theme_UMDialog = 2131427660;
    }

    /**
     * Array resource ids. Gplus_colors is a resource lookup id, not a Java array.
     */
    public static final class array {
        /**
         * The id of the whole array resource, read through Resources array lookups such as
         * getIntArray or obtainTypedArray, depending on how the array is declared.
         */
        public static final int gplus_colors = 2131689472;
    }

    /**
     * Animation resource ids, for loading view or window animations.
     */
    public static final class anim {
        /**
         * Animation ids go to AnimationUtils.loadAnimation or overridePendingTransition.
         */
        public static final int btn_click_alpha_anim = 2131034122;
        public static final int btn_click_scale_anim = 2131034123;
        public static final int custom_item_anim = 2131034124;

        /**
         * in_from_right and out_to_right (2131034137) are separate ids, and pop_window_enter and
         * pop_window_exit are consecutive.
         */
        public static final int in_from_right = 2131034133;
        public static final int layout_animation = 2131034134;
        public static final int out_to_right = 2131034137;
        public static final int pop_window_enter = 2131034138;
        public static final int pop_window_exit = 2131034139;
        /**
         * The shake_umeng_socialize_* animations run one apart from 2131034147 to 2131034152.
         */
        public static final int shake_umeng_socialize_cycle_5 = 2131034147;
        public static final int shake_umeng_socialize_dlg_alpha = 2131034148;
        public static final int shake_umeng_socialize_dlg_scale = 2131034149;
        public static final int shake_umeng_socialize_edit_anim = 2131034150;
        public static final int shake_umeng_socialize_imageview_rotate = 2131034151;
        public static final int shake_umeng_socialize_scrshot_dlg = 2131034152;
        public static final int stay_screen = 2131034157;
        /**
         * The umeng_socialize_* animations run one apart from 2131034162 to 2131034167.
         */
        public static final int umeng_socialize_fade_in = 2131034162;
        public static final int umeng_socialize_fade_out = 2131034163;
        public static final int umeng_socialize_shareboard_animation_in = 2131034164;
        public static final int umeng_socialize_shareboard_animation_out = 2131034165;
        public static final int umeng_socialize_slide_in_from_bottom = 2131034166;
        public static final int umeng_socialize_slide_out_from_bottom = 2131034167;
    }

    /**
     * Arrays of attr ids, plus the positions within those arrays, for reading custom view
     * attributes. Because the arrays are final, only the reference is fixed, and their elements
     * can still be written at runtime. Any write would change every later lookup that uses the
     * same array, so callers only read them.
     */
    public static final class styleable {
        /**
         * Each styleable array lists attr ids by value, not by name. An edit to an attr constant
         * has to be copied here by hand, or the array and the attr class stop matching. The TopBar
         * values run in ascending order, 2130772462 through 2130772476, and the TopBar_* index
         * constants below give positions in this order, not alphabetical order.
         */
        public static final int[] TopBar = new int[]{
            2130772462, 2130772463, 2130772464, 2130772465,
            2130772466, 2130772467, 2130772468, 2130772469,
            2130772470, 2130772471, 2130772472, 2130772473,
            2130772474, 2130772475, 2130772476
        };
        /**
         * This is position 11 in TopBar, which holds 2130772473, the same value as
         * attr.commonBackground. Reading index 11 of a TypedArray built from TopBar therefore
         * gives commonBackground even though it is declared first here. Reordering the array means
         * renumbering every TopBar_* index with it.
         */
        public static final int TopBar_commonBackground = 11;
        /**
         * Position 0 holds 2130772462, the lowest TopBar id and the same value as
         * attr.commonTitle. Each index equals the attr value minus 2130772462, because the fifteen
         * ids are contiguous. For example, commonTitleTextSize is 2130772463 - 2130772462 = 1.
         */
        public static final int TopBar_commonTitle = 0;
        /**
         * 2130772464 - 2130772462 = 2.
         */
        public static final int TopBar_commonTitleTextColor = 2;
        /**
         * Position 1 holds 2130772463, which is attr.commonTitleTextSize. Position 2 holds
         * commonTitleTextColor, so size comes before color here.
         */
        public static final int TopBar_commonTitleTextSize = 1;
        /**
         * 2130772465 - 2130772462 = 3, and leftImage, 2130772466, gives 4.
         */
        public static final int TopBar_leftBackground = 3;
        public static final int TopBar_leftImage = 4;
        /**
         * LeftImageWidth is 2130772467 and leftImageHeight is 2130772468, so width sits at 5 and
         * height at 6. RightImageWidth and rightImageHeight follow the same pattern at 9 and 10.
         */
        public static final int TopBar_leftImageHeight = 6;
        public static final int TopBar_leftImageWidth = 5;
        /**
         * rightBackground, 2130772469, gives 7 and rightImage gives 8, four slots after their
         * left-side counterparts at 3 and 4.
         */
        public static final int TopBar_rightBackground = 7;
        public static final int TopBar_rightImage = 8;
        public static final int TopBar_rightImageHeight = 10;
        public static final int TopBar_rightImageWidth = 9;
        /**
         * Position 12 holds 2130772474, which is attr.rightText. RightTextSize, at 2130772475, and
         * rightTextColor, at 2130772476, follow at 13 and 14. That is why their index order
         * differs from their name order.
         */
        public static final int TopBar_rightText = 12;
        public static final int TopBar_rightTextColor = 14;
        public static final int TopBar_rightTextSize = 13;

        /**
         * The values 2130772384, 2130772385 and 2130772386 are the three slider_banner_* attrs in
         * ascending order. Their indices are 0, 1 and 2.
         */
        public static final int[] SliderBanner = new int[]{
            2130772384, 2130772385, 2130772386
        };
        /**
         * A TypedArray from obtainStyledAttributes(attrs, SliderBanner) holds the value for
         * SliderBanner[n] at index n. It should be recycled after these reads.
         */
        public static final int SliderBanner_slider_banner_indicator = 0;
        public static final int SliderBanner_slider_banner_pager = 1;
        public static final int SliderBanner_slider_banner_time_interval = 2;

        /**
         * The four scrollheaderframe_* attrs appear in ascending value order, 2130772363 to
         * 2130772366, so index n is the attr value minus 2130772363.
         */
        public static final int[] ScrollHeaderFrame = new int[]{
            2130772363, 2130772364, 2130772365, 2130772366
        };
        /**
         * Index 0 of a TypedArray built from ScrollHeaderFrame reads the value given for attr
         * scrollheaderframe_header.
         */
        public static final int ScrollHeaderFrame_scrollheaderframe_header = 0;
        public static final int ScrollHeaderFrame_scrollheaderframe_conent_container = 1;
        public static final int ScrollHeaderFrame_scrollheaderframe_footer = 2;
        public static final int ScrollHeaderFrame_scrollheaderframe_disable = 3;

        /**
         * The dot_* attrs run from 2130772210 to 2130772213, with radius at 0 and selected_color
         * at 3. Any new DotView attr has to keep this array sorted and move every index after its
         * slot.
         */
        public static final int[] DotView = new int[]{
            2130772210, 2130772211, 2130772212, 2130772213
        };
        /**
         * 2130772210 - 2130772210 = 0 for radius; span, unselected_color and selected_color follow
         * at 1 to 3.
         */
        public static final int DotView_dot_radius = 0;
        public static final int DotView_dot_span = 1;
        public static final int DotView_dot_unselected_color = 2;
        public static final int DotView_dot_selected_color = 3;

        /**
         * A single-entry array that holds attr.column, 2130772482. Its only index is 0.
         */
        public static final int[] board_column = new int[]{
            2130772482
        };
        /**
         * The array has a single element, so 0 is its only valid index.
         */
        public static final int board_column_column = 0;

        /**
         * The values 2130772483 to 2130772488 match the com_facebook_* attrs from foreground_color
         * to horizontal_alignment. The index constants below are listed alphabetically, so their
         * numbers, 4, 0, 5, 1, 2, 3, do not follow the declaration order.
         */
        public static final int[] com_facebook_like_view = new int[]{
            2130772483, 2130772484, 2130772485, 2130772486, 2130772487, 2130772488
        };
        /**
         * AuxiliaryViewPosition, at 2130772487, is fifth in the array, so its index is 4.
         */
        public static final int com_facebook_like_view_com_facebook_auxiliary_view_position = 4;
        /**
         * foreground_color, 2130772483, is the first element, so index 0. horizontal_alignment is
         * 2130772488 - 2130772483 = 5.
         */
        public static final int com_facebook_like_view_com_facebook_foreground_color = 0;
        public static final int com_facebook_like_view_com_facebook_horizontal_alignment = 5;
        public static final int com_facebook_like_view_com_facebook_object_id = 1;
        public static final int com_facebook_like_view_com_facebook_object_type = 2;
        public static final int com_facebook_like_view_com_facebook_style = 3;

        /**
         * The values 2130772489 to 2130772492 match confirm_logout, login_text, logout_text and
         * tooltip_mode in that order. The indices 0 to 3 follow directly from that.
         */
        public static final int[] com_facebook_login_view = new int[]{
            2130772489, 2130772490, 2130772491, 2130772492
        };
        /**
         * Each index is the attr value minus 2130772489, e.g. tooltip_mode, 2130772492, gives 3.
         */
        public static final int com_facebook_login_view_com_facebook_confirm_logout = 0;
        public static final int com_facebook_login_view_com_facebook_login_text = 1;
        public static final int com_facebook_login_view_com_facebook_logout_text = 2;
        public static final int com_facebook_login_view_com_facebook_tooltip_mode = 3;
        /**
         * The two values, 2130772493 and 2130772494, are preset_size and is_cropped. They are kept
         * in ascending order, which gives indices 0 and 1.
         */
        public static final int[] com_facebook_profile_picture_view = new int[]{
            2130772493, 2130772494
        };
        public static final int com_facebook_profile_picture_view_com_facebook_preset_size = 0;
        public static final int com_facebook_profile_picture_view_com_facebook_is_cropped = 1;

        /**
         * The more_action_dot_* attrs run from 2130772274 to 2130772276 and map to indices 0, 1
         * and 2. These are different ids from the DotView attrs, even though the names look
         * similar.
         */
        public static final int[] MoreActionView = new int[]{
            2130772274, 2130772275, 2130772276
        };
        /**
         * Index n reads the attr with id 2130772274 + n, e.g. more_action_dot_color at index 2 is
         * 2130772276.
         */
        public static final int MoreActionView_more_action_dot_radius = 0;
        public static final int MoreActionView_more_action_dot_span = 1;
        public static final int MoreActionView_more_action_dot_color = 2;
    }
}
