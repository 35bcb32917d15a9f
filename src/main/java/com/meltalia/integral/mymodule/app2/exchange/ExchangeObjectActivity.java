/*
 * Shows one gift's details and lets the user request it for delivery to an address they type in.
 * onCreate sizes the image pager, then reads giftId from the launching intent and fetches the
 * details with a signed GET. showGiftDetail fills in the texts, builds one ImageView and one dot
 * per image URL, and stores giftType and isOfficial. Clicking exchange runs validateForm, then
 * opens a confirm dialog chosen by isOfficial; only the official branch reaches submitExchange,
 * which POSTs the signed form and opens ExchangeObjectResultActivity on success. Until the detail
 * response arrives, isOfficial stays false, so an early click gets the non-member dialog.
 */
package com.meltalia.integral.mymodule.app2.exchange;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.meltalia.integral.mymodule.app2.IntegralBaseActivity;
import com.meltalia.integral.mymodule.app2.R;
import com.meltalia.integral.mymodule.app2.adapter.ViewPagerAdapter;
import com.meltalia.integral.mymodule.app2.util.ApiUrls;
import com.meltalia.integral.mymodule.app2.util.DialogUtils;
import com.meltalia.integral.mymodule.app2.util.RequestHelper;
import com.meltalia.integral.mymodule.app2.util.ImageLoaderHelper;
import com.meltalia.integral.mymodule.app2.util.NetworkUtils;
import com.meltalia.integral.mymodule.app2.util.PrefsUtils;
import com.meltalia.integral.mymodule.app2.util.LoadingDialogUtils;
import com.meltalia.integral.mymodule.app2.util.ActivityUtils;
import com.meltalia.integral.mymodule.app2.util.SignUtils;
import com.meltalia.integral.mymodule.app2.util.ToastUtils;
import com.meltalia.integral.mymodule.app2.view.ConfirmDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼品兑换控制器
 */
public class ExchangeObjectActivity extends IntegralBaseActivity implements
        View.OnClickListener {
    private static final String TAG = "ExchangeObjectActivity";
    // 标准设计大小
    float designWidth = 280, designHeight = 640;
    /**
     * Filled by initViews from ActivityUtils.getScreenSize. Entry 1 sets the pager height, and an
     * entry 0 equal to 0 is treated as a failed lookup.
     */
    int[] screenSize = null;
    private ImageView backImageView;
    private Button exchangeButton;
    private ViewPager slidePager;
    private RadioGroup dotGroup;
    // 图片显示配置
    private DisplayImageOptions imageOptions;
    // 图片切换适配器
    private ViewPagerAdapter pagerAdapter = null;
    /**
     * The pager adapter is given this list in its constructor. showGiftDetail refills the same
     * list in place before notifying the adapter, instead of assigning a new list.
     */
    private LinkedList<View> imageViews = null;
    /**
     * Index of the page last selected in the pager, written by onPageSelected.
     */
    private int currentPage = 0;
    // 礼品id
    private String giftId;
    /**
     * Taken from the detail response's type field. It is sent as gift_type on submit and passed to
     * the result screen as the type extra. It stays null until a detail response succeeds.
     */
    private String giftType;
    /**
     * True only when the detail response's is_official field is the string "1". It decides which
     * confirm dialog the exchange button opens.
     */
    private boolean isOfficial = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.setStatusBarColor(this, R.color.score_title_text);

        setContentView(R.layout.activity_exchange_object);
        // initViews must run before initData, because the detail response handler writes into
        // exchangeButton, dotGroup, imageViews and pagerAdapter, which are set up here.
        initViews();
        initData();
    }

    // 初始化控件
    private void initViews() {
        findViewById(R.id.backImage).setOnClickListener(this);
        exchangeButton = (Button) findViewById(R.id.exchangeBtn);
        exchangeButton.setOnClickListener(this);
        screenSize = ActivityUtils.getScreenSize(this);
        if (screenSize[0] == 0) {// 不成功时,设置默认值
            // Both entries are replaced together, so the height calculation below always has a
            // usable entry 1.
            screenSize[0] = 800;
            screenSize[1] = 480;
        }

        slidePager = (ViewPager) findViewById(R.id.slideImagePager);
        dotGroup = (RadioGroup) findViewById(R.id.dotImageGroup);
        // Design aspect ratio 280 / 640 = 0.4375.
        float rate = designWidth / designHeight;

        // The pager height is entry 1 times that ratio, cut to an int, and the width matches the
        // parent. With the 480 fallback this gives 480 * 0.4375 = 210 pixels.
        float height = screenSize[1] * rate;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) height);
        slidePager.setLayoutParams(layoutParams);

        imageViews = new LinkedList<View>();

        pagerAdapter = new ViewPagerAdapter(imageViews);
        slidePager.setAdapter(pagerAdapter);

        // Keeps the radio dots in step with the page the user swipes to.
        slidePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                currentPage = arg0;
                // Guards the cast, because dots are only inflated after the images load, so the
                // group can be empty or shorter than the page count.
                if (dotGroup.getChildAt(arg0) != null) {
                    ((RadioButton) dotGroup.getChildAt(arg0)).setChecked(true);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    // 初始化数据
    private void initData() {
        // Built before loadGiftDetail runs, because the response callback passes these options to
        // every image it loads. They cache in memory and on disk, honour EXIF orientation and
        // decode to full-colour ARGB_8888.
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
        Intent data = getIntent();
        // Without an intent or extras, no request is made and the layout keeps its defaults. A
        // missing giftId key leaves giftId null, and that null is still put into the request map.
        if (data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                giftId = extras.getString("giftId");
                loadGiftDetail();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backImage) {
            // overridePendingTransition takes effect only when called right after finish, so these
            // two calls must stay in this order.
            finish();
            // 加入动画
            overridePendingTransition(R.anim.stay_screen, R.anim.out_to_right);
        } else if (id == R.id.exchangeBtn) {
            // The form is checked before either dialog opens, so errors show as toasts first. The
            // dialog then depends on the isOfficial value from the last detail response.
            if (validateForm()) {
                if (isOfficial) {
                    // Cancel only dismisses. Confirm dismisses and then submits, so cancelling
                    // never sends a request.
                    new ConfirmDialog(this, "您确认立即兑换吗？", "取消", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            submitExchange();
                        }
                    }, false).show();
                } else {
                    // In this dialog the first button dials and the second cancels, which is the
                    // reverse of the button order in the official dialog.
                    new ConfirmDialog(this, "正式会员帐号才享有积分兑换权益，请致电客户经理了解更多...", "致电客户经理", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String tel = PrefsUtils.getString(ExchangeObjectActivity.this, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "");
                            // The stored contact number is used when it is non-empty; otherwise a
                            // built-in default number is used. The preference is read a second
                            // time for this check, and the first read supplies the value.
                            if (TextUtils.isEmpty(PrefsUtils.getString(ExchangeObjectActivity.this, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", ""))) {
                                tel = "400-123-4567";
                            }
                            // Spaces at either end are trimmed before the tel: URI is built and
                            // handed to dial.
                            dial("tel:" + tel.trim());
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, false).show();
                }
            }
        }
    }

    /**
     * 加载礼品详情
     */
    private void loadGiftDetail() {
        // When offline, the content area is hidden and the error container is shown with a retry
        // listener. Retrying calls this method again, which checks the network again.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            findViewById(R.id.contentLinear).setVisibility(View.GONE);
            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            showErrorByType(findViewById(R.id.errorContainer), new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    loadGiftDetail();
                }
            }, 3);
        } else {
            // The online path resets both areas first, so a retry after an offline error brings
            // the content back.
            findViewById(R.id.contentLinear).setVisibility(View.VISIBLE);
            findViewById(R.id.errorContainer).setVisibility(View.GONE);
            // Both response callbacks dismiss this loading dialog, whatever the outcome.
            LoadingDialogUtils.show(this);
            String url = ApiUrls.GIFT_DETAIL_URL;
            // The same five values go into the signature and the query string.
            Map<String, String> map = new HashMap<String, String>();
            String userId = PrefsUtils.getString(this, "USER_PRIVATE_DATA", "USER_ID_KEY", "");
            String name = PrefsUtils.getString(this, "USER_PRIVATE_DATA", "USER_NAME_KEY", "");
            String access = PrefsUtils.getString(this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", "");
            String productType = PrefsUtils.getString(this, "USER_PRIVATE_DATA", "USER_PRODUCT_TYPE_KEY", "");
            map.put("product_type", productType);
            map.put("user_id", userId);
            map.put("user_name", name);
            map.put("access_token", access);
            map.put("gift_id", giftId);
            // The signature is computed over the raw values and then URL-encoded as UTF-8 for the
            // query. Every Java platform supports UTF-8, so the catch does not trigger in
            // practice.
            String sign = SignUtils.sign(map);
            try {
                sign = URLEncoder.encode(sign, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // GIFT_DETAIL_URL is filled positionally with six values: user id, name, token,
            // product type and gift id, each passed through SignUtils.encodeParam, then the
            // already encoded signature.
            StringRequest request = new StringRequest(
                    Request.Method.GET, String.format(url, SignUtils.encodeParam(userId),
                    SignUtils.encodeParam(name), SignUtils.encodeParam(access), SignUtils.encodeParam(productType), SignUtils.encodeParam(giftId), sign),
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            // Dismissed before parsing, so a parsing failure cannot leave the
                            // loading dialog on screen.
                            LoadingDialogUtils.dismiss();
                            Log.e("response=", response);
                            // showGiftDetail catches JSONException itself. Any other exception,
                            // such as a ClassCastException from an image entry that is not a
                            // string, lands here and shows the generic network toast.
                            try {
                                showGiftDetail(response);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.showToast("服务器联网异常,请稍候再试",ExchangeObjectActivity.this);
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            LoadingDialogUtils.dismiss();
                            ToastUtils.showToast("服务器联网异常,请稍候再试",ExchangeObjectActivity.this);
                            if (error.getMessage() != null) {
                                Log.e(TAG, error.getMessage());
                            }
                        }
                    });
            // Volley delivers both callbacks on the main thread, so they can update views
            // directly.
            RequestHelper.addRequest(request, this);
        }
    }

    /**
     * Parses the detail JSON. A null response does nothing. Code 0 fills the screen, codes 1011 or
     * 1012 (as number or string) open the re-login dialog, and any other code or malformed JSON
     * shows the generic toast. A missing code field reads as 0 through optInt and takes the
     * success path.
     */
    private void showGiftDetail(String response) {
        if (response != null) {

            try {
                JSONObject object = new JSONObject(response);
                if (object.optInt("code") == 0) {
                    JSONObject info = object.optJSONObject("info");
                    // When info is absent under code 0, nothing is filled in and no toast appears.
                    if (info != null) {
                        String mGiftId = info.optInt("gift_id") + "";
                        // 礼品标题
                        ((TextView) findViewById(R.id.titleTv)).setText(info
                                .optString("name"));
                        // 类别名称
                        ((TextView) findViewById(R.id.typeNameTv)).setText(info
                                .optString("brand"));
                        ((TextView) findViewById(R.id.scoreTv)).setText(info
                                .optInt("score") + "");
                        // These two fields are the only state the exchange flow takes from this
                        // response.
                        giftType = info.optString("type");
                        isOfficial = "1".equals(info.optString("is_official"));
                        // 获取我的积分
                        int score = PrefsUtils.getInt(this, "USER_PRIVATE_DATA", "MY_SCORE", 0);
                        // 礼品所需积分大于我的积分时禁用兑换
                        if (info.optInt("score") > score) {
                            // Example: the gift needs 500 and the stored MY_SCORE is 300. Since
                            // 500 > 300, the button is disabled and relabelled. Equal values leave
                            // it enabled. A missing MY_SCORE counts as 0, which disables any gift
                            // with a positive cost. Nothing here enables the button again.
                            exchangeButton.setBackgroundResource(R.drawable.exchange_invalid_btn_bg);
                            exchangeButton.setEnabled(false);
                            exchangeButton.setText("积分不足");
                        }
                        // 获取图片列表
                        JSONArray array = info.optJSONArray("img_big");
                        // Pages and dots are rebuilt only when img_big has at least one entry. A
                        // missing or empty array leaves any existing pages as they were.
                        if (array != null && array.length() > 0) {
                            // Clearing first stops a repeated load from adding duplicate pages.
                            imageViews.clear();
                            for (int i = 0; i < array.length(); i++) {
                                ImageView image = new ImageView(this);
                                image.setScaleType(ImageView.ScaleType.FIT_XY);
                                imageViews.add(image);
                                // Each URL is loaded asynchronously into its own view, so pages
                                // can appear before their bitmaps arrive.
                                ImageLoaderHelper.getInstance().displayImage(
                                        (String) array.get(i), image, imageOptions);
                            }

                            // Notified once, after the list is fully rebuilt.
                            pagerAdapter.notifyDataSetChanged();
                            dotGroup.removeAllViews();
                            LayoutInflater inflater = LayoutInflater.from(this);
                            // 动态创建点部件
                            for (int i = 0; i < imageViews.size(); i++) {
                                // Passing dotGroup as root attaches each inflated dot to the
                                // group, giving one dot per page in page order.
                                inflater.inflate(R.layout.dot_item_radio_button, dotGroup);
                            }
                            if (imageViews.size() > 0) {
                                ((RadioButton) dotGroup.getChildAt(0))
                                        .setChecked(true);
                            }
                        }

                    }
                } else if ("1011".equalsIgnoreCase(object.optString("code")) || "1012".equalsIgnoreCase(object.optString("code"))) {
                    // getString throws when msg is missing, which falls into the catch and shows
                    // the toast. Cancel clears the stored user data and closes. Re-login first
                    // sends the login action through LocalBroadcastManager, then clears the data
                    // and closes.
                    DialogUtils.showDialogWithCallbacks(this, object.getString("msg"), null, "取消", "重新登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PrefsUtils.clearUserData(ExchangeObjectActivity.this);
                            finish();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent("com.meltalia.integral.login");
                            LocalBroadcastManager.getInstance(ExchangeObjectActivity.this).sendBroadcast(intent);
                            PrefsUtils.clearUserData(ExchangeObjectActivity.this);
                            finish();
                        }
                    }, null, false);
                } else {
                    ToastUtils.showToast("服务器联网异常,请稍候再试",this);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtils.showToast("服务器联网异常,请稍候再试",this);
            }
        }
    }

    /**
     * 提交会员兑换
     */
    private void submitExchange() {
        // When the network is unavailable, this method returns without a request or a message.
        if (NetworkUtils.isNetworkAvailable(this)) {
            LoadingDialogUtils.show(this);
            String url = ApiUrls.EXCHANGE_URL;
            // A POST whose form body comes from the getParams override below.
            StringRequest request = new StringRequest(Request.Method.POST,
                    url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    Log.e("response=", response);
                    LoadingDialogUtils.dismiss();
                    try {
                        // An empty response shows nothing.
                        if (!TextUtils.isEmpty(response)) {
                            JSONObject object = new JSONObject(response);
                            if (object.optInt("code") == 0) {
                                Intent intent = new Intent(
                                        ExchangeObjectActivity.this,
                                        ExchangeObjectResultActivity.class);
                                // The result screen receives the gift type and the exchange id,
                                // which is turned into a string.
                                intent.putExtra("type", giftType);
                                intent.putExtra(
                                        "exchange_id",
                                        object.optJSONObject("info")
                                                .optInt("exchange_id") + "");
                                startActivity(intent);
                                // Finishing means Back from the result screen does not return to
                                // this form.
                                finish();
                            } else if ("1011".equalsIgnoreCase(object.optString("code")) || "1012".equalsIgnoreCase(object.optString("code"))) {
                                // Same re-login handling as for the detail request.
                                DialogUtils.showDialogWithCallbacks(ExchangeObjectActivity.this, object.getString("msg"), null, "取消", "重新登录", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        PrefsUtils.clearUserData(ExchangeObjectActivity.this);
                                        finish();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent("com.meltalia.integral.login");
                                        LocalBroadcastManager.getInstance(ExchangeObjectActivity.this).sendBroadcast(intent);
                                        PrefsUtils.clearUserData(ExchangeObjectActivity.this);
                                        finish();
                                    }
                                }, null, false);
                            } else {
                                // The server's msg is shown when it is present; otherwise a
                                // generic failure text is shown.
                                String msg = object.optString("msg");
                                if (TextUtils.isEmpty(msg)) {
                                    ToastUtils.showToast("兑换失败,请稍候兑换",
                                            ExchangeObjectActivity.this);
                                } else {
                                    ToastUtils.showToast(msg,
                                            ExchangeObjectActivity.this);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Exceptions here are only printed, and no toast is shown.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    LoadingDialogUtils.dismiss();
                    ToastUtils.showToast("兑换失败,请稍候兑换",
                            ExchangeObjectActivity.this);
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<String, String>();
                    String userId = PrefsUtils.getString(ExchangeObjectActivity.this, "USER_PRIVATE_DATA", "USER_ID_KEY", "");
                    String name = PrefsUtils.getString(ExchangeObjectActivity.this, "USER_PRIVATE_DATA", "USER_NAME_KEY", "");
                    String access = PrefsUtils.getString(ExchangeObjectActivity.this, "USER_PRIVATE_DATA", "ACCESS_TOKEN_KEY", "");
                    String productType = PrefsUtils.getString(ExchangeObjectActivity.this, "USER_PRIVATE_DATA", "USER_PRODUCT_TYPE_KEY", "");
                    map.put("product_type", productType);
                    map.put("user_id", userId);
                    map.put("user_name", name);
                    map.put("access_token", access);
                    map.put("gift_id", giftId);
                    map.put("gift_type", giftType);
                    // The four fields checked by validateForm are sent as typed, without the
                    // trimming used in those checks.
                    String recipients = ((TextView) findViewById(R.id.recipientTv))
                            .getText().toString();
                    String tel = ((TextView) findViewById(R.id.phoneTv)).getText()
                            .toString();
                    String addr = ((TextView) findViewById(R.id.addressTv)).getText()
                            .toString();
                    String zipCode = ((TextView) findViewById(R.id.postcodeTv))
                            .getText().toString();
                    map.put("recipients", recipients);
                    map.put("tel", tel);
                    map.put("addr", addr);
                    map.put("zip_code", zipCode);
                    // The signature is computed over the ten values before sign is added, so sign
                    // is not part of its own input.
                    String sign = SignUtils.sign(map);
                    map.put("sign", sign);
                    return map;
                }
            };
            RequestHelper.addRequest(request, this);
        }
    }

    /**
     * Checks name, phone, address and postcode in that order, using trimmed text. The first
     * failure shows a toast and returns false, so only one error appears per click.
     */
    private boolean validateForm() {
        // 收件人姓名
        String recipients = ((TextView) findViewById(R.id.recipientTv)).getText()
                .toString();
        // 联系方式
        String tel = ((TextView) findViewById(R.id.phoneTv)).getText().toString();
        // 收件人地址
        String addr = ((TextView) findViewById(R.id.addressTv)).getText()
                .toString();
        // 收件人邮编
        String zipCode = ((TextView) findViewById(R.id.postcodeTv)).getText()
                .toString();

        if (TextUtils.isEmpty(recipients.trim())) {
            Toast.makeText(this, "请填写收件人姓名", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            // Example: a name containing "3" fails because of the digit, and one with "." fails
            // because of the special character; letters and spaces pass.
            if (containsSpecialChar(recipients.trim())
                    || containsDigit(recipients.trim())) {
                Toast.makeText(this, "请填写正确的收件人姓名", Toast.LENGTH_SHORT)
                        .show();
                return false;
            }
        }
        // An empty value fails before the pattern is tried.
        if (TextUtils.isEmpty(tel.trim()) || !isValidPhone(tel.trim())) {
            Toast.makeText(this, "请填写正确的收件人手机号码", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(addr.trim())) {
            Toast.makeText(this, "请填写收件人地址", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            // Digits are allowed in the address. Example: "Room 3-2" passes because space and
            // hyphen are not in the special set, but "No. 5" fails because of the full stop.
            if (containsSpecialChar(addr.trim())) {
                Toast.makeText(this, "请填写正确的收件人地址", Toast.LENGTH_SHORT)
                        .show();
                return false;
            }
        }

        // Only the length is checked: exactly six characters after trimming, of any kind. So
        // "12345a" passes and "1234567" fails.
        if (TextUtils.isEmpty(zipCode.trim()) || zipCode.trim().length() != 6) {
            Toast.makeText(this, "请填写正确的收件人邮编", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;

    }

    /**
     * 验证手机号
     */
    private boolean isValidPhone(String phone) {
        // Accepts exactly 11 digits: a leading 1, then a second and third digit from the listed
        // branches, then eight more digits. Example: 13800000000 passes as 1, 38 from 3[0-9], then
        // eight digits. 16000000000 fails because no branch starts with 6.
        Pattern pattern = Pattern.compile("^1(3[0-9]|4[5,7]|5[0-35-9]|7[6,7,8]|8[0-9])\\d{8}$");
        Matcher matcher = pattern.matcher(phone);
        System.out.println(matcher.matches() + "---");
        return matcher.matches();
    }

    /**
     * 是否含有特殊字符
     */
    private boolean containsSpecialChar(String str) {
        // One character class holding ASCII punctuation plus full-width punctuation. find()
        // reports a match if any single character anywhere is in the class.
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.find();

    }

    /**
     * 判断字符串中是否包含数字
     */
    public boolean containsDigit(String content) {
        boolean flag = false;
        // matches() over the whole string is true when at least one digit appears. In Java, \d
        // means ASCII 0 to 9 unless Unicode classes are enabled.
        Pattern p = Pattern.compile(".*\\d+.*");
        Matcher m = p.matcher(content);
        if (m.matches())
            flag = true;
        return flag;
    }

}
