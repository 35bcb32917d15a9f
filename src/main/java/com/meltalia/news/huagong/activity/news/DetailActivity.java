/*
 * Shows one news article in a web view and lets the reader follow, collect, share and resize it.
 * The article key and type come from the launching intent, from onNewIntent or from a related-news
 * popup pick. Each of these routes sets the shared fields and calls loadDetailContent. That method
 * may first send the user to login, then requests the article, fills title, time, body and the
 * collect and push states from the response, builds an HTML page with buildHtmlContent and loads
 * it. Title-bar buttons then call setCollected and setPushSubscription, which change the icon and
 * state first and put them back when the server reports failure. Links tapped inside the page are
 * intercepted rather than followed.
 */
package com.meltalia.news.huagong.activity.news;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import b.a.a.c;

import com.a.a.a.t;
import com.a.a.i;
import com.a.a.u;
import com.baidu.mobstat.StatService;
import com.meltalia.integral.mymodule.app2.util.DensityUtils;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.event.CollectChangedEvent;
import com.meltalia.news.huagong.event.HistoryRefreshEvent;
import com.meltalia.news.huagong.event.NewsLoginEventData;
import com.meltalia.news.huagong.util.NewsDbHelper;
import com.meltalia.news.huagong.util.Logger;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.util.PopupToast;
import com.meltalia.news.huagong.util.ScreenUtils;
import com.meltalia.news.huagong.util.SharedPrefsUtils;
import com.meltalia.news.huagong.util.ToastUtil;
import com.meltalia.news.huagong.view.CommonDialog;
import com.meltalia.news.huagong.view.LoadingDialogUtil;
import com.meltalia.news.huagong.view.PermissionActivityDialog;
import com.meltalia.news.huagong.view.RelatedNewsPopup;
import com.meltalia.news.huagong.view.ScrollListenerWebView;
import com.meltalia.news.huagong.view.ScrollVisibilityListener;
import com.umeng.socialize.UMShareAPI;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Implements the popup's selection listener, so picking a related item in historyPopup reloads
 * this same screen through getContent instead of opening a new one.
 */
public class DetailActivity extends BaseNewsActivity implements RelatedNewsPopup.OnContentSelectListener {

	/**
	 * Request code for the login that loadDetailContent starts for restricted article types;
	 * onActivityResult reloads on RESULT_OK and closes the screen on any other result.
	 */
	public static final int REQ_DETAIL_GO_LOGIN = 1018;
	/**
	 * Article category from the "type" extra: types 2, 3, 6 and 7 need a logged-in user, only type
	 * 1 sends its sccid, and the value also picks which title-bar buttons show.
	 */
	private int infoType;
	private String newsKey;
	private ScrollListenerWebView webView;
	private String title;
	private String content = "";
	/**
	 * Whole page produced by buildHtmlContent from title, pubTime and content; rebuilt and
	 * reloaded whenever the font size is changed.
	 */
	private String htmlContent = "";
	private String pubTime;
	/**
	 * Stays null until a successful load with a non-zero infoItemId creates it, and the history
	 * button does nothing while it is null.
	 */
	private PopupWindow historyPopup;
	/**
	 * Null until the guide is first shown in this activity; once set, showPushSetGuide will not
	 * build another one.
	 */
	PopupWindow pushGuidePopup;
	/**
	 * When true, the content request asks for the "old" content type instead of "new".
	 */
	private boolean oldStyleSet = false;
	private View titleBarLayout;
	private ImageView favIcon;

	/**
	 * Server-backed states kept as "0" or "1" strings, filled from the content response and
	 * updated by the toggle requests.
	 */
	private String collectState = "0";
	private String praiseState = "0";
	private String pushState = "0";
	private String sccid;
	private String baiduFlag = "";
	/**
	 * Sent to the server as click_source; in the URL query an empty value is replaced by "1".
	 */
	protected String clickSource = "1";
	private com.g.a.b.c imageOptions;
	private ImageView praiseIcon;
	private View progressBar;
	/**
	 * Host for showErrorLayout; made visible when offline or when the request fails, and hidden
	 * again before each new request.
	 */
	private RelativeLayout errorContainer;
	// push set
	private ImageView pushIcon;
	private ImageView shareIcon;
	/**
	 * classId and infoItemId both come from the content response; an infoItemId of 0 disables
	 * push-follow and the history popup, and the pair identifies the item in the subscription
	 * request and the related-news popup.
	 */
	private int classId;
	private int infoItemId;
	/**
	 * From the "flag" extra; 20 hides the whole title-bar button row and stops the push guide from
	 * appearing.
	 */
	private int flag=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		// 是否设置过展示方式,默认是WebView
		oldStyleSet = SharedPrefsUtils.getBoolean2(this, "APP_STATIC_PREF", "PREF_HAS_SET_OLD_STYLE_KEY", false);
		// Views must be found before loadDetailContent runs, because it uses progressBar, favIcon
		// and errorContainer right away.
		initViews();

		Bundle bundle = getIntent().getExtras();
		Intent intent = getIntent();
		if (bundle != null) {
     	try{
     		 baiduFlag = bundle.getString("baiduFlag");
     	    }catch(Exception e){
     		
     	}
     	
     	
		     // The "type" key must be present and numeric: a missing key makes toString throw and
		     // a non-numeric value makes parseInt throw, and neither is caught here.
		     infoType = Integer.parseInt(bundle.get("type").toString());
		     newsKey = bundle.getString("newsKey");
		     title = bundle.getString("title");
		     pubTime = bundle.getString("pubTime");
		     sccid = bundle.getString("sccid");
		     clickSource = bundle.getString("clickSource");
		     // getInt gives 0 when "flag" is absent, so the full title bar is the default.
		     flag=bundle.getInt("flag");
		     loadDetailContent();


		} else {
			// Without extras the parameters come from setHuaweiParams, and loading happens only if
			// it returns a map; each value is joined with "", so a missing key becomes the text
			// "null".
			Map map = setHuaweiParams(intent);
			if (map != null) {
				infoType = Integer.parseInt(map.get("infoType") + "");
				newsKey = map.get("newsKey") + "";
				title = map.get("title") + "";
				clickSource = map.get("clickSource") + "";
				loadDetailContent();
			}

		}
		// Display options handed to the image loader when an image link in the page is opened in
		// the photo viewer.
		imageOptions = new com.g.a.b.c.a().b(false).c(true).e(true)
				.a(Bitmap.Config.RGB_565).a(true)
				.d();

		// Paired with c.a().d(this) in onDestroy; the two calls must stay balanced over the
		// activity's life.
		c.a().a(this);
	}

	/**
	 * Wires the title-bar buttons, the web view and the photo viewer; called once from onCreate
	 * before any content is requested.
	 */
	protected void initViews() {
		errorContainer = (RelativeLayout) findViewById(R.id.errorContainer);
		titleBarLayout = findViewById(R.id.titleBarLayout);
		favIcon = (ImageView) findViewById(R.id.title_bar_fav);
		pushIcon = (ImageView) findViewById(R.id.title_bar_pushset);
		shareIcon=(ImageView)findViewById(R.id.title_bar_share);
		shareIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
				// Sharing needs a stored user id; without one the login screen opens and nothing
				// is shared.
				if("".equalsIgnoreCase(SharedPrefsUtils.getString2(DetailActivity.this,"USER_PRIVATE_DATA","USER_ID_KEY",""))){
					startActivity(new Intent(DetailActivity.this,LoginActivity.class));
					return;
				}
				dismissPushSetGuide();

				HashMap<String,String> map=new HashMap<>();
				map.put("user_id",SharedPrefsUtils.getString2(DetailActivity.this,"USER_PRIVATE_DATA","USER_ID_KEY",""));
				map.put("newskey",newsKey);
				map.put("product_type","7");
				// The share link carries the user id, article key and product type 7 as parameters
				// built by buildShareUrl.
				String shareUrl=InitApp.buildShareUrl("http://mapi.newsapp.example/integral/clientshareindex?",map,true);
				Logger.error("shareUrl",shareUrl);

				// Type 1 articles are counted under a separate analytics event from every other
				// type.
				if (infoType == 1) {
					StatService.onEvent(DetailActivity.this, "news_share_jingxuan", "精选资讯-分享");
				} else {
					StatService.onEvent(DetailActivity.this, "news_share_normal", "资讯-分享");
				}

				// initSharePop runs before openSharePop on each click so the share popup exists
				// before it is opened.
				initSharePop();
				// The same shareUrl fills two arguments, and the title is passed both with a
				// suffix and on its own.
				openSharePop(findViewById(R.id.mainRL), title + "[示例新闻]", title, shareUrl, shareUrl, "3", newsKey);
			}catch (Exception e){}
			}
		});
		findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The guide is dismissed before finishing so it is also marked as seen.
				dismissPushSetGuide();
				finish();
				overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
			}
		});
		progressBar = findViewById(R.id.webProgressbar);

		webView = (ScrollListenerWebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setBackgroundColor(0);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Activity progress runs from 0 to 10000, so the 0 to 100 page progress is scaled
				// by 100; at 100 the custom progress view is hidden.
				DetailActivity.this.setProgress(progress * 100);
				if (progress == 100) {
					progressBar.setVisibility(View.GONE);
				}
			}
		});
		webView.setScrollVisibilityListener(webView,new ScrollVisibilityListener() {
			@Override
			public void onScrollAway() {
			}

			@Override
			public void onAtTop() {
			}
		});

		// Full-screen image viewer; a tap on the container or the photo hides it, and so does the
		// back key in onKeyDown.
		final View imageContainer = findViewById(R.id.viewImageContainer);
		imageContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imageContainer.setVisibility(View.GONE);
			}
		});
		final PhotoView photoView = (PhotoView) findViewById(R.id.iv_photo);
		photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

			@Override
			public void onViewTap(View arg0, float arg1, float arg2) {
				imageContainer.setVisibility(View.GONE);

			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 表格点击事件
				int index = url.indexOf("mtd://newsextend?id=");
				if (index != -1) {
					int length = "mtd://newsextend?id=".length();
					String titleNum = url.substring(index + length);
					if (!"".equalsIgnoreCase(titleNum)) {
						Intent table = new Intent(DetailActivity.this, DetailTableActivity.class);
						table.putExtra("title", title);
						table.putExtra("id", titleNum);
						startActivity(table);

					}
				} else {// 链接点击事件
					String lowerUrl = url.toLowerCase();
					// A URL counts as an image if its lower-cased text contains a common image
					// extension anywhere, so "PIC.JPG" matches and so does an extension inside a
					// query string.
					if (lowerUrl.indexOf(".jpg") != -1 || lowerUrl.indexOf(".jpeg") != -1 || lowerUrl.indexOf(".png") != -1
							|| lowerUrl.indexOf(".gif") != -1) {
						if (!com.g.a.b.d.a().b()) {
							com.g.a.b.e config = new com.g.a.b.e.a(getApplicationContext()).c();
							com.g.a.b.d.a().a(config);
						}

						// Loads the image into the photo view; the first callback shows the loader
						// spinner and each of the other three hides it again.
						com.g.a.b.d.a().a(url, photoView, imageOptions,
								new com.g.a.b.f.a() {
									@Override
									public void a(String uri, View view) {
										findViewById(R.id.imageLoaderProgressBar).setVisibility(View.VISIBLE);
									}

									@Override
									public void a(String uri, View view,
												  com.g.a.b.a.b failReason) {
										findViewById(R.id.imageLoaderProgressBar).setVisibility(View.GONE);
									}
									@Override
									public void a(String uri, View view,
												  Bitmap loadedImage) {
										findViewById(R.id.imageLoaderProgressBar).setVisibility(View.GONE);
									}

									@Override
									public void b(String uri, View view) {
										findViewById(R.id.imageLoaderProgressBar).setVisibility(View.GONE);
									}
								});
						// The viewer is made visible at once, before the image has finished
						// loading.
						imageContainer.setVisibility(View.VISIBLE);
					} else {
						// Any other link goes to whatever app handles ACTION_VIEW; if no app can,
						// the exception is caught and the tap does nothing.
						Uri webPage = Uri.parse(url);
						Intent webIntent = new Intent(Intent.ACTION_VIEW, webPage);
						try {
							startActivity(webIntent);
						} catch (ActivityNotFoundException e) {
							// 没有应用能处理该链接
						}
					}
				}
				// Returning true for every URL means the web view itself never navigates away from
				// the built page.
				return true;
			}
		});
	}

	/**
	 * 隐藏收藏按钮
	 */
	private void updateTitleBarVisibility() {
		// Flag 20 hides the whole button row; otherwise every listed type hides the collect button
		// and shows share and push, and other types keep the layout defaults.
		if (flag==20){
			findViewById(R.id.title_bar_linearLayout).setVisibility(View.GONE);
		} else {
			switch (infoType) {
				case 1:
					findViewById(R.id.title_bar_fav).setVisibility(View.GONE);
					findViewById(R.id.title_bar_share).setVisibility(View.VISIBLE);
					findViewById(R.id.title_bar_pushset).setVisibility(View.VISIBLE);
					break;
				case 2:
				case 3:
					findViewById(R.id.title_bar_fav).setVisibility(View.GONE);
					findViewById(R.id.title_bar_share).setVisibility(View.VISIBLE);
					findViewById(R.id.title_bar_pushset).setVisibility(View.VISIBLE);
					break;
				case 6:
					findViewById(R.id.title_bar_fav).setVisibility(View.GONE);
					findViewById(R.id.title_bar_share).setVisibility(View.VISIBLE);
					findViewById(R.id.title_bar_pushset).setVisibility(View.VISIBLE);
					break;
				case 7:
					findViewById(R.id.title_bar_fav).setVisibility(View.GONE);
					findViewById(R.id.title_bar_share).setVisibility(View.VISIBLE);
					findViewById(R.id.title_bar_pushset).setVisibility(View.VISIBLE);
					break;
				case 8:
				case 9:
					findViewById(R.id.title_bar_fav).setVisibility(View.GONE);
					findViewById(R.id.title_bar_share).setVisibility(View.VISIBLE);
					findViewById(R.id.title_bar_pushset).setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share library gets every result first, before the login result is checked.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Only the login started by loadDetailContent is handled here; cancelling it closes the
        // article, since a restricted article cannot be shown without it.
        if (requestCode == REQ_DETAIL_GO_LOGIN) {
            if (resultCode == RESULT_OK) {
                loadDetailContent();
            } else {
                finish();
                overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
            }
        }
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle bundle = intent.getExtras();
		// A new intent is used only if it carries a newsKey; unlike onCreate, sccid, clickSource
		// and flag keep their earlier values.
		if (bundle != null && bundle.getString("newsKey") != null) {
			// "type" must come with newsKey here, otherwise parsing throws.
			infoType = Integer.parseInt(bundle.get("type").toString());
		newsKey = bundle.getString("newsKey");
			title = bundle.getString("title");
			pubTime = bundle.getString("pubTime");

			if (newsKey != null) {
				loadDetailContent();
			}
		} else {
			Map map = setHuaweiParams(intent);
			if (map != null) {
				infoType = Integer.parseInt(map.get("infoType") + "");
				newsKey = map.get("newsKey") + "";
				title = map.get("title") + "";
				pubTime = map.get("pubTime") + "";
				clickSource = map.get("clickSource") + "";
				loadDetailContent();
			}
		}
	}

	public void handleClick(View v) {

		if (v.getId() == R.id.title_bar_fav) {
			// Collect toggles optimistically: toast and icon change first, then setCollected sends
			// the new value and restores the old icon and state if the server refuses or the call
			// fails.
			if (collectState.equals("1")) {
				ToastUtil.showCachedToast("取消收藏", this);
				favIcon.setImageResource(R.drawable.ic_nav_collection_normal);
				setCollected("0");

			} else {
				ToastUtil.showCachedToast("收藏成功", this);
				favIcon.setImageResource(R.drawable.ic_nav_collection_selected);
				setCollected("1");
			}
		} else if (v.getId() == R.id.adjust_font) {
			// 取消push set引导
			dismissPushSetGuide();
			// FONT_SIZE holds 0, 4 or 8 (default 4) and buildHtmlContent adds 15 to it, giving 15,
			// 19 or 23 px. The stored value selects the checked item: 8 checks large (0), 4 medium
			// (1), 0 small (2), and any other value leaves medium checked.
			int current = SharedPrefsUtils.getInt2(this, "USER_PRIVATE_DATA", "FONT_SIZE", 4);
			int index = 1;
			if (current == 0) {
				index = 2;
			} else if (current == 8) {
				index = 0;
			} else if (current == 4) {
				index = 1;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("设置正文字体大小");
			builder.setSingleChoiceItems(new String[]{"大号字体", "中号字体", "小号字体"}, index, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case 0: // 大号字体
							SharedPrefsUtils.putInt2(DetailActivity.this, "USER_PRIVATE_DATA", "FONT_SIZE", 8);
							break;
						case 1: // 中号字体
							SharedPrefsUtils.putInt2(DetailActivity.this, "USER_PRIVATE_DATA", "FONT_SIZE", 4);
							break;
						case 2: // 小号字体
							SharedPrefsUtils.putInt2(DetailActivity.this, "USER_PRIVATE_DATA", "FONT_SIZE", 0);
							break;
						default:
							break;
					}
					// The page is rebuilt from the cached title and content and reloaded, with no
					// new network request.
					buildHtmlContent();
					webView.loadDataWithBaseURL("", htmlContent, "text/html", "UTF-8", "");
					dialog.dismiss();
				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();

		} else if (v.getId() == R.id.title_bar_pushset) {
			StatService.onEvent(this, "news_follow", "资讯-关注");
			// 取消push set引导
			dismissPushSetGuide();
			// infoItemId stays 0 until a content response supplies one, so push-follow is blocked
			// before loading and for items without one.
			if (infoItemId == 0) {
				PopupToast.showPopup(this, "因后台调整", "该条信息本功能不可使用", 3500).scheduleDismiss();
				return;
			}
			if (TextUtils.isEmpty(SharedPrefsUtils.getString2(this, "USER_PRIVATE_DATA", "USER_ID_KEY", ""))) {
				startActivity(new Intent(this, LoginActivity.class));
				return;
			}
			// Already following: the dialog's negative button unfollows with set type "3", while
			// its positive button only closes the dialog.
			if (pushState.equals("1")) {
				// 已开启
				final CommonDialog dialog = new CommonDialog(this, false);
				dialog.setMessage("您取消关注后将会停止本条信息推送提醒").setSingleButton(false)
						.setListener(new CommonDialog.OnDialogButtonListener() {
							@Override
							public void onPositiveClick() {
								dialog.dismiss();
							}

							@Override
							public void onNegativeClick() {
								pushIcon.setImageResource(R.drawable.detail_push_selector);
								setPushSubscription("3");
								dialog.dismiss();
							}
						}).show();

			} else {
				// 未开启
				getPushDialog();
				pushIcon.setImageResource(R.drawable.news_ic_guanbi_s);
				setPushSubscription("1");
			}
		} else if (v.getId() == R.id.title_bar_history) {
			dismissPushSetGuide();
			if (infoItemId == 0) {
				PopupToast.showPopup(this, "因后台调整", "该条信息本功能不可使用", 3500).scheduleDismiss();
				return;
			}
			// The same button closes the popup when it is open and opens it from the bottom of the
			// title bar otherwise.
			if (historyPopup == null) {

			} else if (historyPopup.isShowing()) {
				historyPopup.dismiss();
			} else {
				historyPopup.setAnimationStyle(R.style.popWindow_animation);
				historyPopup.showAtLocation(titleBarLayout, Gravity.BOTTOM, 0, 0);
			}
		}
	}

	/**
	 * Sends a signed request with the user id, article key and token; code 0 marks praiseState
	 * "1", and any other code, a parse failure or a network error resets it to "0".
	 */
	private void requestPraise() {

		if (NetworkUtils.isNetworkAvailable(this)) {
			t newsPraise = new t(1, "http://mapi.newsapp.example/chem/4.3/newspraise", new com.a.a.p.b<String>() {
				@Override
				public void a(String response) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.has("code") && jsonObject.getString("code").equals("0")) {
							praiseState = "1";
						} else {
							praiseState = "0";
							praiseIcon.setImageResource(R.drawable.ic_nav_praise_normal);
						}
					} catch (Exception e) {
						praiseState = "0";
						praiseIcon.setImageResource(R.drawable.ic_nav_praise_normal);
						e.printStackTrace();
					}

				}
			}, new com.a.a.p.a() {
				@Override
				public void a(u volleyError) {
					praiseState = "0";
					praiseIcon.setImageResource(R.drawable.ic_nav_praise_normal);
					volleyError.printStackTrace();

				}
			}) {
				@Override
				protected Map<String, String> q() {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("producttype", "7");
					map.put("userid", SharedPrefsUtils.getString2(DetailActivity.this,"USER_PRIVATE_DATA","USER_ID_KEY",""));
					map.put("newskey", newsKey);
					map.put("Access_Token", SharedPrefsUtils.getString2(DetailActivity.this,"USER_PRIVATE_DATA","ACCESS_TOKEN_KEY",""));
					// The sign is computed over the four other parameters and added last, so it is
					// not part of its own input.
					String sign = ((InitApp) getApplication()).createSign(map);
					map.put("sign", sign);
					return map;
				}

			};

			((InitApp) getApplication()).addToRequestQueue(newsPraise);

		}
	}

	/**
	 * value is the requested state, "1" to collect and "0" to remove; the caller has already shown
	 * that state, so every failure path sets the opposite one.
	 */
	private void setCollected(final String value) {
		if (NetworkUtils.isNetworkAvailable(this)) {
			t collectRequest = new t(1,"http://mapi.newsapp.example/chem/4.3/news_collect", new com.a.a.p.b<String>() {

				@Override
				public void a(String response) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.has("code") && jsonObject.getString("code").equals("0")) {
							// On code 0 the message text, not the request value, decides the final
							// state; any other message counts as removal, which also deletes the
							// local type-6 record for this article.
							if (jsonObject.getString("msg").equals("收藏成功")) {
								favIcon.setImageResource(R.drawable.ic_nav_collection_selected);
								collectState = "1";
							} else {
								favIcon.setImageResource(R.drawable.ic_nav_collection_normal);
								collectState = "0";
								new NewsDbHelper(DetailActivity.this).deleteNews(6, newsKey);
							}
							// Other screens are told the collection list changed after either
							// outcome.
							c.a().e(new CollectChangedEvent());
						} else {
							// Codes 1011 and 1012 clear cached user data and offer re-login or
							// leaving the screen; on this path the icon is not reverted.
							if ("1011".equalsIgnoreCase(jsonObject.getString("code")) || "1012".equalsIgnoreCase(jsonObject.getString("code"))) {
								clearUserCache(DetailActivity.this);
								InitApp.showConfirmDialog(DetailActivity.this, jsonObject.getString("msg"), "重新登录", "取消",
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												InitApp.logout();
												clearUserCache(DetailActivity.this);
												Intent intent = new Intent(DetailActivity.this, LoginActivity.class);
												startActivity(intent);
												finish();
												overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
											}
										},
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												clearUserCache(DetailActivity.this);
												finish();
												overridePendingTransition(R.anim.stay_screen,
														R.anim.out_to_right);
											}
										});

								return;
							}
							// Any other error code reverts: a request for "0" restores collected,
							// a request for "1" restores not collected.
							if (value.equals("0")) {
								collectState = "1";
								favIcon.setImageResource(R.drawable.ic_nav_collection_selected);
							} else {
								collectState = "0";
								favIcon.setImageResource(R.drawable.ic_nav_collection_normal);
							}
						}
					} catch (Exception e) {
						if (value.equals("0")) {
							collectState = "1";
							favIcon.setImageResource(R.drawable.ic_nav_collection_selected);
						} else {
							collectState = "0";
							favIcon.setImageResource(R.drawable.ic_nav_collection_normal);
						}
						e.printStackTrace();
					}
				}
			}, new com.a.a.p.a() {
				@Override
				public void a(u error) {
					if (value.equals("0")) {
						collectState = "1";
						favIcon.setImageResource(R.drawable.ic_nav_collection_selected);
					} else {
						collectState = "0";
						favIcon.setImageResource(R.drawable.ic_nav_collection_normal);
					}
					error.printStackTrace();
				}
			}) {
				@Override
				protected Map<String, String> q() {
					// The body starts from the inherited base parameters, adds the article key,
					// the value and info type 6, then signs the full map.
					HashMap<String, String> map = getNetworkRequestHashMap();
					map.put("newskey", newsKey);
					map.put("set_value", value);
					map.put("info_type", "6");
					map.put("sign", ((InitApp) getApplication()).createSign(map));
					return map;
				}
			};
			((InitApp) getApplication()).addToRequestQueue(collectRequest);
		}
	}

	/**
	 * Restricted types (2, 3, 6, 7) with no stored user id start login for REQ_DETAIL_GO_LOGIN and
	 * stop here. With an id they fall through to the default branch, as every other type does.
	 * That branch checks the network, builds the parameters for the URL query and again for the
	 * request body, and queues the request. Every retry button calls this method again.
	 */
	private void loadDetailContent() {
		progressBar.setVisibility(View.VISIBLE);
		switch (infoType) {
			case 2:
			case 3:
            case 6:
			case 7:
				if("".equalsIgnoreCase(SharedPrefsUtils.getString2(this,"USER_PRIVATE_DATA","USER_ID_KEY",""))){
					Intent intent = new Intent(this, LoginActivity.class);
					startActivityForResult(intent, REQ_DETAIL_GO_LOGIN);
					overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);

					return;
				}
			default:
				updateTitleBarVisibility();
				// Offline: the error layout with a retry action replaces the page and no request
				// is sent.
				if (!NetworkUtils.isNetworkAvailable(this)) {
					//网络无连接
					findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
					showErrorLayout(errorContainer, new View.OnClickListener() {
						public void onClick(View v) {
							loadDetailContent();
						}
					}, 3);
					return;
				}
				findViewById(R.id.errorContainer).setVisibility(View.GONE);
				t newsContentRequest;
				HashMap<String, String> map = new HashMap<String, String>();
				switch (infoType) {
					case 2:
					case 3:
                    case 6:
					case 7:
						// Only restricted types send the user id and access token.
						map.put("user_id", SharedPrefsUtils.getString2(DetailActivity.this,"USER_PRIVATE_DATA","USER_ID_KEY",""));
						map.put("access_token", SharedPrefsUtils.getString2(DetailActivity.this,"USER_PRIVATE_DATA","ACCESS_TOKEN_KEY",""));
						break;
					default:
						break;
				}
				map.put("info_type", infoType + "");
				map.put("product_type", "7");
				map.put("newskey", newsKey);
				map.put("device_type", "0");
				map.put("version", InitApp.appVersion);
				// If the screen size reports 0 in its first slot, 800 and 480 are used instead;
				// the second slot is what is sent as width, so the fallback sends "480".
				int[] screenSize = ScreenUtils.getScreenSize(this);
				if (screenSize[0] == 0) {
					screenSize[0] = 800;
					screenSize[1] = 480;
				}
				map.put("width", screenSize[1] + "");
				// content_type is "new" on API level 11 and above unless the old style was chosen;
				// otherwise it is "old".
				if (Build.VERSION.SDK_INT >= 11 && !oldStyleSet) {
					// webView
					map.put("content_type", "new");
				} else {
					// 直接打开
					map.put("content_type", "old");
				}
				if (infoType == 1) {
					map.put("sccid", sccid);
				} else {
					map.put("sccid", "0");
				}
				map.put("click_source", TextUtils.isEmpty(clickSource) ? "1" : clickSource);

				String url = InitApp.buildRequestUrl("https://mapi.newsapp.example/chem/4.3/newscontent?", map, true);
				newsContentRequest = new t(0, url
						, new com.a.a.p.b<String>() {

					@Override
					public void a(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							if ("0".equalsIgnoreCase(jsonObject.getString("code"))) {
								// Fields are overwritten from the "info" object in order; if a
								// required key is missing, getString throws, the catch only logs,
								// and the page is not reloaded.
								title = jsonObject.getJSONObject("info").getString("title");
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
								long l = jsonObject.getJSONObject("info").getLong("pubtime");
								// pubtime arrives in seconds and is multiplied by 1000 for Date,
								// then formatted as year-month-day hour:minute.
								pubTime = sdf.format(new Date(l * 1000));
								content = jsonObject.getJSONObject("info").getString("content");

								// optString returns "" for a missing key, so a missing is_collect
								// counts as not collected.
								String isCollect = jsonObject.getJSONObject("info").optString("is_collect");
								String isZan = jsonObject.getJSONObject("info").optString("is_zan");
								pushState = jsonObject.getJSONObject("info").optString("is_push");
								classId = jsonObject.getJSONObject("info").optInt("class_id");
								infoItemId = jsonObject.getJSONObject("info").optInt("info_item_id");

								if (jsonObject.getJSONObject("info").has("previous")) {
									Bundle bundle = getIntent().getExtras();
									if (bundle != null && bundle.getBoolean("fromsearch", false)) {
									}
								}
								if (isCollect.equals("1")) {
									// 已收藏
									favIcon.setImageResource(R.drawable.ic_nav_collection_selected);
									collectState = "1";

								} else {
									// 未收藏
									favIcon.setImageResource(R.drawable.ic_nav_collection_normal);
									collectState = "0";
								}

                                // The push icon and the history popup need a non-zero infoItemId;
                                // otherwise both buttons get their disabled icons and historyPopup
                                // is not rebuilt.
                                if (infoItemId != 0) {
									// An empty is_push leaves pushState as "" with the icon
									// unchanged; any non-empty value other than "1" means not
									// following.
									if (!TextUtils.isEmpty(pushState)) {
										if ("1".equals(pushState)) {
											// 已开启
											pushIcon.setImageResource(R.drawable.news_ic_kaiqi);
											pushState = "1";
										} else {
											// 未开启
											pushIcon.setImageResource(R.drawable.detail_push_selector);
											pushState = "0";
										}
									}
									// The guide is placed only after the push icon has its final
									// image, because it is positioned from that icon's screen
									// location.
									showPushSetGuide();
									initHistoryPopup();
								} else {
									((ImageView) findViewById(R.id.title_bar_history)).setImageResource(R.drawable.ic_history_n);
									((ImageView) findViewById(R.id.title_bar_pushset)).setImageResource(R.drawable.news_ic_guanbi_no);
                                }
								buildHtmlContent();

								webView.loadDataWithBaseURL("", htmlContent, "text/html", "UTF-8", "");

								NewsDbHelper dbHelper = new NewsDbHelper(DetailActivity.this);
								// After each successful load the local record for this type and
								// key is updated with empty strings.
								dbHelper.updateNewsContent(infoType, newsKey, "", "", "");

							} else {
								// Non-zero code: the spinner is hidden, 1011 and 1012 post a login
								// event and close, 1013 opens a permission dialog and closes, and
								// other codes show the server message and close when that dialog
								// is dismissed.
								progressBar.setVisibility(View.GONE);
								if (jsonObject.has("code")) {
									if ("1011".equalsIgnoreCase(jsonObject.getString("code"))
											|| "1012".equalsIgnoreCase(jsonObject.getString("code"))) {
										c.a().e(new NewsLoginEventData(jsonObject.getString("msg")));
										finish();
										overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
									} else if ("1013".equalsIgnoreCase(jsonObject.getString("code"))) {
										startActivity(new Intent(DetailActivity.this, PermissionActivityDialog.class));
										finish();
									} else {
										LoadingDialogUtil.showWithCallback(DetailActivity.this, jsonObject.getString("msg"),
												R.drawable.ic_middle_haspraised,
												new LoadingDialogUtil.DismissCallback() {
													@Override
													public void onDismiss() {
														finish();
														overridePendingTransition(R.anim.stay_screen,
																R.anim.out_to_right);
													}
												});

									}
								}

							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, new com.a.a.p.a() {

					@Override
					public void a(u volleyError) {
						// Network failure: a generic error layout with retry is shown first, then
						// replaced by a more specific one when the error is of type com.a.a.t or
						// i.
						progressBar.setVisibility(View.GONE);
						findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
						showErrorLayout(errorContainer, new View.OnClickListener() {
							public void onClick(View v) {
								loadDetailContent();
							}
						}, 0);
						if (volleyError instanceof com.a.a.t) {
							showErrorLayout(errorContainer, new View.OnClickListener() {
								public void onClick(View v) {
									loadDetailContent();
								}
							}, 2);
						}
						if (volleyError instanceof i) {
							showErrorLayout(errorContainer, new View.OnClickListener() {
								public void onClick(View v) {
									loadDetailContent();
								}
							}, 3);
						}
					}
				}) {
					@Override
					protected Map<String, String> q() {
						// The body repeats the query parameters and adds a sign over them; here
						// clickSource is sent unchanged, without the "1" fallback used in the
						// query.
						HashMap<String, String> map = new HashMap<String, String>();
						switch (infoType) {
							case 2:
							case 3:
                            case 6:
							case 7:
								map.put("user_id", SharedPrefsUtils.getString2(DetailActivity.this,"USER_PRIVATE_DATA","USER_ID_KEY",""));
								map.put("access_token", SharedPrefsUtils.getString2(DetailActivity.this,"USER_PRIVATE_DATA","ACCESS_TOKEN_KEY",""));
								break;

							default:
								break;
						}

						map.put("info_type", infoType + "");
						map.put("product_type", "7");
						map.put("newskey", newsKey);
						map.put("device_type", "0");
						map.put("version", InitApp.appVersion);
						int[] screenSize = ScreenUtils.getScreenSize(DetailActivity.this);
						if (screenSize[0] == 0) {
							screenSize[0] = 800;
							screenSize[1] = 480;
						}
						map.put("width", screenSize[1] + "");
						if (Build.VERSION.SDK_INT >= 11 && !oldStyleSet) {
							// webView
							map.put("content_type", "new");
						} else {
							// 直接打开
							map.put("content_type", "old");
						}
						if (infoType == 1) {
							map.put("sccid", sccid);
						} else {
							map.put("sccid", "0");
						}
						map.put("click_source", clickSource);
						// The sign is computed after all other keys are in the map, so it must
						// stay the last put.
						map.put("sign", ((InitApp) getApplication()).createSign(map));
						return map;
					}

				};
				((InitApp) getApplication()).addToRequestQueue(newsContentRequest);
				break;

		}

	}

	/**
	 * Assembles a complete HTML page: fixed styles, a table font and a body font that are both
	 * FONT_SIZE plus 15 px, a 22 px title, a 16 px time line, a divider, then the server content.
	 * The result is stored in the htmlContent field, and callers load it themselves.
	 */
	private void buildHtmlContent() {
		StringBuilder htmlContent = new StringBuilder();
		// The format-detection meta stops the web view from turning numbers in the text into phone
		// links.
		htmlContent.append("<html><meta content=\"telephone=no\" name=\"format-detection\" /><head><style>\n");
		htmlContent.append("body {margin-left:auto; margin-right:auto; word-break:break-all;}\n");
		htmlContent.append(".about_we {\n" +
				"            margin-top: 20px;\n" +
				"            color:#393939;\n" +
				"            width: 100%;\n" +
				"            height: 30px;\n" +
				"            line-height: 30px;\n" +
				"            background-color: #F3F3F3;\n" +
				"            font-size: 18px;\n" +
				"            text-indent: 6px;\n" +
				"        }\n" +
				"        .red-line {\n" +
				"            float: left;\n" +
				"            height: 16px;\n" +
				"            width: 4px;\n" +
				"            margin-top: 6px;\n" +
				"            margin-left: 8px;\n" +
				"            background-color: #F4756F;\n" +
				"        }");
		// Styles for a horizontally scrolling scrolldiv class, with a 4 px tall scrollbar and no
		// vertical bar, that the server content can use.
		htmlContent.append(".scrolldiv {width:100%;overflow:scroll;-webkit-overflow-scrolling: touch}\n");
		htmlContent.append("::-webkit-scrollbar {width: 0px;height: 4px;}\n");
		htmlContent
				.append("::-webkit-scrollbar-thumb {border-radius: 8px;background-color: #000;border: 2px solid #666;}\n");
		htmlContent
				.append("::-webkit-scrollbar-track {-webkit-box-shadow: inset 0 0 6px rgba(0,0,0,0.2);}\n");

		htmlContent
				.append("table {table-layout:fixed;border-collapse:collapse;margin-bottom:10px; font-size:");
		htmlContent
				.append(String.format("%1$dpx;}\n", SharedPrefsUtils.getInt2(this, "USER_PRIVATE_DATA", "FONT_SIZE", 4) + 15));
		// Table cells never wrap; overflow is clipped with an ellipsis, and the fixed table layout
		// stops column widths from growing with the text.
		htmlContent.append("table td{text-overflow:ellipsis;overflow:hidden;white-space:nowrap;}\n");
		htmlContent.append("</style>\n</head>");
		htmlContent.append("<body><div style='height:auto;width:auto;padding:0;margin:0'>");

		htmlContent
				.append("<div style='word-wrap:break-word;word-break:break-all;text-align:justify;padding-left:15px;padding-right:15px;padding-top:48px;padding-bottom:5px;margin:0 auto'><span style=\"font-family:'Adobe 黑体 Std R';color:#49555C; font-size:");
		htmlContent.append(String.format("%1$dpx;\">", 22));
		htmlContent.append(title).append("</span></div>");

		htmlContent.append("<div style='padding-left:15px;padding-right:15px;padding-bottom:5px;margin:0 auto;'><span  style=\"font-family:'Adobe 黑体 Std R'; display:block; float:left; color:#999999;  font-size:");
		htmlContent.append(String.format("%1$dpx;\">", 16));
		// The publish time is followed by a fixed client label.
		htmlContent.append(pubTime + "   示例客户端").append("</span></div>");

		htmlContent
				.append("<br/><hr style=\"height:0.5px;border:none;border-top:1px solid #e1e1e1;\"/>");

		htmlContent.append("</div><div style='clear:both'></div>");
		htmlContent.append("<div style='line-height:150%;word-wrap:break-word;word-break:break-all;text-align:justify;padding-left:15px;padding-right:15px;color:#49555c;font-size:");
		htmlContent
				.append(String.format("%1$dpx;'>", SharedPrefsUtils.getInt2(this, "USER_PRIVATE_DATA", "FONT_SIZE", 4) + 15));
		htmlContent.append(content);
		htmlContent.append("</div>");
		htmlContent.append("</body></html>");
		this.htmlContent = htmlContent.toString();
	}

	/**
	 * Returns "0" for type 8 and "1" for every other type; case 8 falls through into the empty
	 * default.
	 */
	private String getCollectFlag() {
		String collectFlag = "1";
		switch (infoType) {
			case 1:
				collectFlag = "1";
				break;
			case 8:
				collectFlag = "0";
			default:
				break;
		}
		return collectFlag;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key first closes an open image viewer and consumes the key; otherwise the guide
		// is dismissed and normal back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (findViewById(R.id.viewImageContainer).getVisibility() == View.VISIBLE) {
				findViewById(R.id.viewImageContainer).setVisibility(View.GONE);
				return true;
			} else {
				dismissPushSetGuide();
			}
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected Context getCurrentContext() {
		return this;
	}

	@Override
	protected String getChildTitle() {

		// Label passed to the base class: baiduFlag when it is set, otherwise a fixed default.
		return TextUtils.isEmpty(baiduFlag) ? "未统计资讯详情" : baiduFlag;
	}

    /**
     * Slides target up by 32 dp over 3000 ms and sets it GONE when the animation ends; the view
     * keeps its translation after it is hidden.
     */
    private void hideViewAfterDelay(final View target) {

        ObjectAnimator upTransObj = ObjectAnimator.ofFloat(target, "translationY", new float[]{0, -DensityUtils.dp2px(this, 32)})
                .setDuration(3000);
        upTransObj.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                target.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        upTransObj.start();
    }


	/**
	 * @param setType 1 开启 3 关闭
	 */
	private void setPushSubscription(final String setType) {
		if (NetworkUtils.isNetworkAvailable(this)) {

			HashMap<String, String> addCollectParams = new HashMap<String, String>();
			addCollectParams.put("user_id", SharedPrefsUtils.getString2(DetailActivity.this,"USER_PRIVATE_DATA","USER_ID_KEY",""));
			addCollectParams.put("access_token", SharedPrefsUtils.getString2(DetailActivity.this,"USER_PRIVATE_DATA","ACCESS_TOKEN_KEY",""));
			addCollectParams.put("product_type", "7");
			addCollectParams.put("device_type", "0");
			addCollectParams.put("version", InitApp.appVersion);
			addCollectParams.put("device_token", SharedPrefsUtils.getString2(this,"APP_STATIC_PREF", "PREF_DEVICE_TOKEN_KEY", ""));
			addCollectParams.put("class_id", classId + "");
			addCollectParams.put("set_type", setType);
			addCollectParams.put("info_item_id", infoItemId + "");
			addCollectParams.put("newskey", newsKey);

			String url = InitApp.buildRequestUrl("https://mapi.newsapp.example/chem/4.3/set_infoitem_subscribe?", addCollectParams, true);

			t addCollectRequest = new t(0, url, new com.a.a.p.b<String>() {
				@Override
				public void a(String response) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.has("code") && jsonObject.getString("code").equals("0")) {
							if (setType.equals("1")) {
								// 开启推送
								pushIcon.setImageResource(R.drawable.news_ic_kaiqi);
								pushState = "1";
								PopupToast.showPopup(DetailActivity.this, "已关注", "将收到本条信息推送提醒", 3500).scheduleDismiss();
							} else {
								// 取消推送
								pushIcon.setImageResource(R.drawable.news_ic_guanbi);
								pushState = "0";
								PopupToast.showPopup(DetailActivity.this, "已取消", "取消后停止本条信息消息推送", 3500).scheduleDismiss();

							}
						} else {
							// As in setCollected, codes 1011 and 1012 clear cached user data and
							// offer re-login or leaving, without restoring the icon.
							if ("1011".equalsIgnoreCase(jsonObject.getString("code"))
									|| "1012".equalsIgnoreCase(jsonObject.getString("code"))) {
								clearUserCache(DetailActivity.this);
								InitApp.showConfirmDialog(DetailActivity.this, jsonObject.getString("msg"), "重新登录", "取消",
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												InitApp.logout();
												clearUserCache(DetailActivity.this);
												Intent intent = new Intent(DetailActivity.this, LoginActivity.class);
												startActivity(intent);
												finish();
												overridePendingTransition(R.anim.in_from_right, R.anim.stay_screen);
											}
										},
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												clearUserCache(DetailActivity.this);
												finish();
												overridePendingTransition(R.anim.stay_screen,
														R.anim.out_to_right);
											}
										});

								return;
							}
							// A refused request reverts: "3" restores following and "1" restores
							// not following, then the server's message is shown.
							if (setType.equals("3")) {
								// 开启推送
								pushState = "1";
								pushIcon.setImageResource(R.drawable.news_ic_kaiqi);
							} else {
								// 取消推送
								pushState = "0";
								pushIcon.setImageResource(R.drawable.news_ic_guanbi);
							}
							PopupToast.showTextPopup(DetailActivity.this, jsonObject.optString("msg"), 3500).scheduleDismiss();
						}
					} catch (Exception e) {
						if (setType.equals("3")) {
							// 开启推送
							pushState = "1";
							pushIcon.setImageResource(R.drawable.news_ic_kaiqi);
						} else {
							// 取消推送
							pushState = "0";
							pushIcon.setImageResource(R.drawable.news_ic_guanbi);
						}
						e.printStackTrace();

					}
				}
			}, new com.a.a.p.a() {
				@Override
				public void a(u error) {
					if (setType.equals("3")) {
						// 开启推送
						pushState = "1";
						pushIcon.setImageResource(R.drawable.news_ic_kaiqi);
					} else {
						// 取消推送
						pushState = "0";
						pushIcon.setImageResource(R.drawable.news_ic_guanbi);
					}
					// Network errors show the same failure message for both follow and unfollow.
					PopupToast.showTextPopup(DetailActivity.this, "关注失败", 3500).scheduleDismiss();
					error.printStackTrace();
				}
			});
			((InitApp) getApplication()).addToRequestQueue(addCollectRequest);


		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void showPushSetGuide() {
		// The guide is shown only when it was never marked seen, flag is not 20 and none has been
		// created yet in this activity; it is not focusable, so the page stays usable underneath.
		if (!SharedPrefsUtils.getBoolean2(this, "USER_FIRST_LAUNCHER", "GUIDE_NEWS_DETAIL_PUSH_KEY", false)
				&& flag != 20 && pushGuidePopup == null) {
			pushGuidePopup = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			LinearLayout popwLayout = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.news_detail_pushset_guide_layout, null);

			pushGuidePopup.setContentView(popwLayout);
			pushGuidePopup.setBackgroundDrawable(new ColorDrawable());
			pushGuidePopup.setFocusable(false);
			pushGuidePopup.setOutsideTouchable(false);

			pushGuidePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
				}
			});

			popwLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the guide marks it seen and follows the item at once.
					SharedPrefsUtils.putBoolean2(DetailActivity.this, "USER_FIRST_LAUNCHER", "GUIDE_NEWS_DETAIL_PUSH_KEY", true);
					pushIcon.setImageResource(R.drawable.news_ic_guanbi_s);
					setPushSubscription("1");
					pushGuidePopup.dismiss();

				}
			});
			try {
				int[] location = new int[2];
				// Places the guide just above the push icon at y = icon top − guide height + 5;
				// for an icon top of 200 and a guide 80 px tall, y is 125. measure(0, 0) measures
				// without limits so the height is known before showing.
				pushIcon.getLocationOnScreen(location);
				popwLayout.measure(0, 0);
				int popupHeight = popwLayout.getMeasuredHeight();
				pushGuidePopup.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY,
						0, location[1] - popupHeight + 5);
			} catch (Exception e) {
				Logger.error(getClass().getSimpleName(), "generate pushSetGuidePop.showAsDropDown error");
			}

		}
	}

	/**
	 * Builds a new full-screen related-news popup for the current classId and infoItemId,
	 * replacing any earlier one; being focusable and outside-touchable, it closes on a tap outside
	 * or on back.
	 */
	private void initHistoryPopup() {
		View popwLayout = this.getLayoutInflater().inflate(R.layout.history_popw_layout, null);
		historyPopup = new RelatedNewsPopup(popwLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
				, classId + "", infoItemId + "", this, DetailActivity.this);

		historyPopup.setBackgroundDrawable(new ColorDrawable());
		historyPopup.setFocusable(true);
		historyPopup.setOutsideTouchable(true);

		historyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
	}

	@Override
	public void getContent(String newsKey, String newsTitle, String pubTime, int infoType) {
		this.newsKey = newsKey;
		this.title = newsTitle;
		this.pubTime = pubTime;
		this.infoType = infoType;
		loadDetailContent();
	}

	/**
	 * Closing the guide any way other than tapping it also marks it seen, so it is not shown again
	 * after it is first closed.
	 */
	private void dismissPushSetGuide() {
		if (pushGuidePopup != null && pushGuidePopup.isShowing()) {
			SharedPrefsUtils.putBoolean2(this, "USER_FIRST_LAUNCHER", "GUIDE_NEWS_DETAIL_PUSH_KEY", true);
			pushGuidePopup.dismiss();
		}
	}

	/**
	 * Rebuilds the related-news popup from the current classId and infoItemId when a
	 * HistoryRefreshEvent arrives.
	 */
	public void onEvent(HistoryRefreshEvent event) {
		initHistoryPopup();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the c.a().a(this) call made in onCreate.
		c.a().d(this);
	}

	/**
	 * Returns null here; both callers treat null as no parameters and skip loading.
	 */
	public Map setHuaweiParams(Intent intent) {
		return null;
	}
}
