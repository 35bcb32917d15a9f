/*
 * Gathers the app's server endpoint and page addresses, plus a few small integer type codes, as
 * constants that other classes read by name. An address comes in one of three forms: a complete
 * URL used as is, a prefix ending in ? after which a caller appends its own name=value pairs, or a
 * template whose %s slots are filled in order by String.format. The file holds no state and no
 * logic, and every member is a literal, so each one is a compile-time constant.
 */
package com.meltalia.news.huagong;

/**
 * Templates are filled by position. String.format replaces each %s with the next argument's string
 * form without URL-encoding it, so a value containing & or spaces must be encoded first. Too few
 * arguments throw MissingFormatArgumentException, and extra ones are ignored. Example:
 * APP_ENTRANCE_URL with 1, 2, 7, abc gives producttype=1&devicetype=2&userid=7&Access_Token=abc.
 * PRICE_DETAIL_PAGE_URL takes twelve arguments in the order its query names appear, DISCOVER_URL
 * takes six, INDEX_PRICE_URL five, FIND_PWD_URL one, and the remaining templates two each.
 */
public interface ApiUrls {
	/**
	 * The TYPE_ codes are 1, 2, 3, 6, 7, 8, 9, 10 and 20, with no constant for 4, 5 or 11 to 19,
	 * and each name spells its own value. As compile-time constants they can serve as switch case
	 * labels. Java copies their values into the classes that use them, so after one is changed
	 * every user must be recompiled, or it keeps the old number.
	 */
	public final static int TYPE_ONE = 1;
	public final static int TYPE_TWO = 2;
	public final static int TYPE_THREE = 3;
	public final static int TYPE_SIX = 6;
	public final static int TYPE_SEVEN = 7;
	public final static int TYPE_EIGHT = 8;
	public final static int TYPE_NINE = 9;
	public final static int TYPE_TEN = 10;
	/**
	 * The address strings that follow TYPE_TWENTY mostly share one host but mix http and https, so
	 * a host or scheme change has to be made on each line. Some names hold identical text:
	 * SET_INFO_ITEM_SUBSCRIBE_URL and SET_INFO_ITEM_SUBSCRIBE_ALT_URL, INFO_WITH_ITEM_URL and
	 * INFO_WITH_ITEM_ALT_URL, CART_ADD_PRODUCT_URL and CART_ADD_PRODUCT_ALT_URL, and
	 * CHECK_PARENT_ACCOUNT_URL and CART_CHECK_PARENT_ACCOUNT_URL. Editing one leaves its twin
	 * unchanged. AGREEMENT_URL already carries a query, so further pairs go after an & rather than
	 * a ?.
	 */
	public final static int TYPE_TWENTY = 20;

    /** 登录 */
    String LOGIN_URL = "https://mapi.newsapp.example/chem/4.3/login";
    /** 分享首页 */
    String SHARE_INDEX_URL = "http://mapi.newsapp.example/integral/clientshareindex?";
    /** 热词 */
    String HOT_WORD_URL = "http://mapi.newsapp.example/chem/4.3/hotword?";
    /** 搜索新闻 */
    String SEARCH_NEWS_URL = "https://mapi.newsapp.example/chem/4.3/search/searchnewinfo?";
    /** app入口 */
    String APP_ENTRANCE_URL = "https://mapi.newsapp.example/price/1/appentrance?producttype=%s&devicetype=%s&userid=%s&Access_Token=%s";
    /** 指数价格分类 */
    String INDEX_PRICE_URL = "https://mapi.newsapp.example/price/2/indexPrice.html?user_id=%s&class_id=%s&product_type=%s&access_token=%s&from=%s";
    /** 化工指数地址 */
    String CHEM_INDEX_URL = "https://mapi.newsapp.example/MTD_Common_Static/price_service/price_chem/chem_index.html?";
    /** 指数分类 */
    String EXPONENT_TYPE_URL = "http://mapi.newsapp.example/chem/4.3/getExponentType";
    /** 研究报告列表 */
    String REPORT_LIST_URL = "http://mapi.newsapp.example/chem/4.3/reportlist";
    /** 案例列表 */
    String CASE_LIST_URL = "http://mapi.newsapp.example/chem/4.3/caselist";
    /** 指数价差列表 */
    String PRICE_CHANGE_LIST_URL = "http://mapi.newsapp.example/chem/4.3/getPriceChangeList";
    /** 今日降价 */
    String TJJ_LIST_URL = "http://mapi.newsapp.example/chem/4.3/getTJJList";
    /** 指数分类 */
    String INDEX_INFO_LIST_URL = "http://mapi.newsapp.example/chem/4.3/getIndexInfoList";
    /** 反馈留邮箱 */
    String SEND_MAIL_URL = "http://mapi.newsapp.example/chem/4.3/sendmail";
    /** 获取分享列表 */
    String SHARE_LIST_URL = "https://mapi.newsapp.example/integral/share_agri/share_list.html?user_id=%s&user_name=%s";
    /** 用户签到修改 */
    String ADD_SCORE_URL = "http://mapi.newsapp.example/integral/addscore?";
    /** 验证用户是否签到 */
    String IS_SIGN_URL = "http://mapi.newsapp.example/integral/issign?";
    /** 广告轮播活动 */
    String HEAD_ADV_URL = "http://mapi.newsapp.example/chem/4.3/headadv?";
    /** 订单确认地址 */
    String CONFIRM_ORDER_URL = "http://mapi.newsapp.example/pay/GetConfirmOrder?";
    /** 订单确认页面地址 */
    String ORDER_CONFIRM_PAGE_URL = "http://mapi.newsapp.example/MTD_Common_Static/uncommon/order_confirm/index.html?";
    /** 浏览量排名 */
    String RANKING_PAGE_URL = "http://mapi.newsapp.example/MTD_Common_Static/chem_service/ranking.html";
    /** 分享 */
    String SHARE_INDEX_PAGE_URL = "https://mapi.newsapp.example/integral/share_agri/share_index.html";
    /** 软件使用说明页 */
    String INSTRUCTION_PAGE_URL = "http://mapi.newsapp.example/MTD_Common_Static/instruction_chem/index.html";
    /** 原油指标列表 */
    String YYZB_LIST_URL = "https://mapi.newsapp.example/chem/4.3/yyzblist?";
    /** 分享成功给服务器加积分 */
    String SHARE_SUCCESS_URL = "https://mapi.newsapp.example/integral/called_share_success_after";
    /** 调整到应用市场地址 */
	String APP_STORE_URL = "http://a.app.qq.com/o/simple.jsp?pkgname=com.meltalia.news.huagong";
    /** 分享海报 */
    String SHARE_POSTER_URL = "http://mapi.newsapp.example/chem/4.3/get_share_poster?";
    /** 化工助手地址 */
    String CHEM_TOOL_PAGE_URL = "http://mapi.newsapp.example/MTD_Common_Static/chem_service/chem_tool.html";
    /** 化工宝签到页 */
    String CHEM_SIGN_PAGE_URL = "http://mapi.newsapp.example/MTD_Common_Static/chem_service/chem_sign.html?total_days=%s&continuity_days=%s";

    /** 消息列表订阅设置 */
    String SET_INFO_ITEM_SUBSCRIBE_URL = "http://mapi.newsapp.example/chem/4.3/set_infoitem_subscribe?";

    /** 判断信息和分类绑定  */
    String INFO_WITH_ITEM_URL = "http://mapi.newsapp.example/chem/4.3/getinfowithitem?";

    /** 给刷卡功能使用的父账号校验接口 */
    String CHECK_PARENT_ACCOUNT_URL = "https://mapi.newsapp.example/chem/4.3/cart/check_parent_account?";

    /** 判断分类和信息是否绑定 包含是否免费 */
    String CLASS_WITH_ITEM_URL = "http://mapi.newsapp.example/chem/4.3/getclasswithitem?";

    /** 是否分类间绑定信息 */
    String INFO_WITH_ITEM_ALT_URL = "http://mapi.newsapp.example/chem/4.3/getinfowithitem?";

    /** 临时接口，第一次安装启动访问，便于统计安装量*/
    String FIRST_LAUNCH_URL = "http://mapi.newsapp.example/chem/4.3/firstlaunch?";

    /** 协议页面 用户注册协议页面地址 */
    String AGREEMENT_URL = "https://mapi.newsapp.example/register/1.0/static/agreement.html?register=0";

    /** 同意隐私政策和用户注册协议 */
    String AGREE_PRIVACY_URL = "http://mapi.newsapp.example/chem/4.3/agreeprivacypolicy";

    /** 更新推送开关服务器  */
    String UPDATE_PROMOTE_STATE_URL = "http://mapi.newsapp.example/chem/4.3/updatepromotestate?";

    /** 更新客户端Token接口  */
    String UPDATE_CLIENT_ID_URL = "http://mapi.newsapp.example/chem/4.3/updateclientid?";

    /** 版本不适用，提示升级页面  */
    String UPGRADE_APP_PAGE_URL = "http://mapi.newsapp.example/MTD_Common_Static_dev/uncommon/tips/upgrade_app.html";

    /** 校验用户token的有效性  */
    String CHECK_TOKEN_URL = "http://mapi.newsapp.example/integral/checktoken?";

    /**    消息盒子里的订阅截止信息列表     */
    String DEADLINES_URL = "http://mapi.newsapp.example/chem/4.3/msgbox/deadlines?";

    /**    消息盒子里的公告信息列表     */
    String ANNOUNCEMENTS_URL = "http://mapi.newsapp.example/chem/4.3/msgbox/announcements?";

    /**    消息盒子里的到款信息列表     */
    String NEW_PAYMENTS_URL = "http://mapi.newsapp.example/chem/4.3/msgbox/new_payments?";

    /**    截止信息具体内容     */
    String DEADLINE_CONTENT_URL = "http://mapi.newsapp.example/chem/4.3/msgbox/deadlines/content?";

    /**    消息盒子基本URL     */
    String MSG_BOX_URL = "http://mapi.newsapp.example/chem/4.3/msgbox?";

    /** 未登录状态的消息盒子接口 */
    String MSG_BOX_NO_LOGIN_URL = "http://mapi.newsapp.example/chem/4.3/msgbox_no_login?";

    /** 拉丝怼脸  */
    String ACTIVE_REMIND_URL = "http://mapi.newsapp.example/chem/4.3/activeremind?product_type=%s&device_type=%s";

    /** 忘记密码页面地址 */
    String FORGOT_PASSWORD_PAGE_URL = "http://mapi.newsapp.example/chem/4.3/forgotPassword.html";
    /** 找回密码 */
    String FIND_PWD_URL = "http://www.newsapp.example/findpwd/?username=%s";

    /** 用户反馈 */
    String FEEDBACK_URL = "http://mapi.newsapp.example/chem/4.3/user/feedback";

    /**    获取验证码 */
    String SEND_IDENTIFY_CODE_URL ="https://mapi.newsapp.example/chem/4.3/send_identify_code?";

    /**    发送验证码  */
    String SEND_CODE_URL = "https://mapi.newsapp.example/chem/4.3/sendcode?";

    /**    验证验证码  */
    String VERIFY_CODE_URL = "https://mapi.newsapp.example/chem/4.3/verifycode?";

    /**    更换联系方式  */
    String CHANGE_CONTACT_URL = "https://mapi.newsapp.example/chem/4.3/change_contact?";

    /** 可订阅产品列表 **/
    String CAN_SUBSCRIBE_PRO_LIST_URL = "http://mapi.newsapp.example/chem/4.3/can_subscribe_pro_list?";

    /** 搜索可订阅产品列表 **/
    String SEARCH_SUBSCRIBE_PRO_LIST_URL = "http://mapi.newsapp.example/chem/4.3/search_subscribe_pro_list?";

    /** 刷卡- 添加购物车产品接口   */
    String CART_ADD_PRODUCT_URL = "https://mapi.newsapp.example/chem/4.3/cart/add_product";
    /** 刷卡- 移除购物车产品接口*/
    String CART_REMOVE_PRODUCT_URL = "https://mapi.newsapp.example/chem/4.3/cart/rm_product";
    /** 刷卡- 可预下单时间接口*/
    String CART_AVAILABLE_ORDER_TIME_URL = "https://mapi.newsapp.example/chem/4.3/cart/avl_order_time?";
    /** 刷卡- 修改产品选择状态接口*/
    String CART_CHANGE_SELECT_URL = "https://mapi.newsapp.example/chem/4.3/cart/ch_product_select";
    /** 刷卡- 修改产品订阅状态接口*/
    String CART_CHANGE_STATE_URL = "https://mapi.newsapp.example/chem/4.3/cart/ch_product_state";
    /** 刷卡- 修改下单时间*/
    String CART_CHANGE_ORDER_TIME_URL = "https://mapi.newsapp.example/chem/4.3/cart/ch_order_time";
    /** 刷卡- 进入购物车*/
    String CART_URL = "https://mapi.newsapp.example/chem/4.3/cart?";
    /** 刷卡- 给刷卡购物车使用的父账号校验接口*/
    String CART_CHECK_PARENT_ACCOUNT_URL = "https://mapi.newsapp.example/chem/4.3/cart/check_parent_account?";
    /** 刷卡- 推出订单后进行预下单*/
    String PRE_ORDER_URL = "http://mapi.newsapp.example/chem/4.3/pre_order";

    /**    获取品牌的新闻列表  */
    String NEWS_LIST_URL = "https://mapi.newsapp.example/chem/4.3/newslist?";
    /**    广告详情信息  */
    String TAIL_ADV_CONTENT_URL = "http://mapi.newsapp.example/chem/4.3/tailadvcontent?adv_id=%s&adv_type=%s";
    /**    获取广告列表接口  */
    String TAIL_ADV_URL = "http://mapi.newsapp.example/chem/4.3/tailadv?";
    /**    获取公共栏目和专栏  */
    String COLUMN_LIST_URL = "http://mapi.newsapp.example/chem/4.3/getcolumnlist";
    /**    根据品牌分类获取专栏  */
    String EXPONENT_URL = "http://mapi.newsapp.example/chem/4.3/getExponent?product_type=%s&version=%s";
    /**    收藏、取消收藏  */
    String NEWS_COLLECT_URL = "http://mapi.newsapp.example/chem/4.3/news_collect";
    /**    批量取消收藏  */
    String BATCH_CANCEL_URL = "http://mapi.newsapp.example/chem/4.3/batch_cancel";
    /**    消息页获取分类列表  */
    String INFO_ITEM_LIST_URL = "http://mapi.newsapp.example/chem/4.3/get_infoitem_list?";
    /**    推送订阅  */
    String SET_INFO_ITEM_SUBSCRIBE_ALT_URL = "http://mapi.newsapp.example/chem/4.3/set_infoitem_subscribe?";
    /** 消息推送免打扰信息设置 */
    String PUSH_DISTURB_SET_URL = "http://mapi.newsapp.example/chem/4.3/pushdisturbset";
    /** 用户签到和查询接口 */
    String USER_SIGN_URL = "http://mapi.newsapp.example/chem/4.3/usersign";
    /** 新闻点赞接口 */
    String NEWS_PRAISE_URL = "http://mapi.newsapp.example/chem/4.3/newspraise";
    /** 获取收藏列表 */
    String COLLECT_LIST_URL = "http://mapi.newsapp.example/chem/4.3/get_collect_list?";
    /** 新闻内容详细接口 */
    String NEWS_CONTENT_URL = "http://mapi.newsapp.example/chem/4.3/newscontent?";

    /** 拉取新闻列表 */
    String PUSH_NEWS_LIST_URL = "http://mapi.newsapp.example/chem/4.3/pushnewslist?";
    /** 版本更新/更新推送开关、公告获取/获取用户权限 */
    String VERSION_URL = "http://mapi.newsapp.example/chem/4.3/getversion?";
    /** 退出账号 */
    String LOGOUT_URL = "http://mapi.newsapp.example/chem/4.3/logout";
    /** 获取扩展内容 */
    String EXTEND_CONTENT_URL = "http://mapi.newsapp.example/chem/4.3/extendcontent?";
    /** 获取用户权限  */
    String USER_POWER_URL = "http://mapi.newsapp.example/chem/4.3/userpower?";

    /** 化工财富链发现页 */
    String DISCOVER_URL = "http://mapi.newsapp.example/chem/4.3/godiscover?user_id=%s&device_type=%s&product_type=%s&access_token=%s&sign=%s&version=%s";

    /**  最新报价/走势图/目录等接口 */
    String PRICE_DETAIL_PAGE_URL = "http://mapi.newsapp.example/MTD_Common_Static/price_service/price_chem/price_detail.html?piid=%s&price_obj_name=%s&model=%s&area=%s&factory=%s&user_id=%s&product_type=%s&access_token=%s&o_class_id=%s&version=%s&device_type=%s&device_token=%s";

    /**  新版化深注册  */
    String GO_REGISTER_URL = "https://mapi.newsapp.example/register/1.0/chem/goRegister?";
    /**  获取产品价格 */
    String PRODUCT_PRICE_URL = "https://mapi.newsapp.example/chem/4.3/get_product_price?";
    /**  添加购物车 */
    String CART_ADD_PRODUCT_ALT_URL = "https://mapi.newsapp.example/chem/4.3/cart/add_product";
    /**  下单页面接口  */
    String PRE_ORDER_ALT_URL = "https://mapi.newsapp.example/chem/4.3/pre_order";
}
