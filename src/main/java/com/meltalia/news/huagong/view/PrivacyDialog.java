/*
 * Shows a policy prompt in one of two modes, chosen by policyType. In mode 2 it shows a notice
 * whose 《…》 title opens the agreement page. Its agree button dismisses the dialog and reports
 * consent. Its disagree button asks for confirmation and then logs out. Any other mode hosts a
 * WebView on url: http(s) links stay inside it, tel: links open the dialer, and custom-scheme
 * hosts trigger app actions that usually close the dialog. Both network calls send the shared
 * request parameters plus a "sign" entry, and the code casts context to BaseNewsActivity
 * throughout.
 */
package com.meltalia.news.huagong.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import b.a.a.c;
import com.a.a.p;
import com.a.a.u;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.PriorityRequest;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.activity.web.ChemExploreActivity;
import com.meltalia.news.huagong.activity.web.WebviewBaseActivity;
import com.meltalia.news.huagong.event.EventMarkerE;
import com.meltalia.news.huagong.event.EventMarkerN;
import com.meltalia.news.huagong.util.Logger;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.util.SharedPrefsUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PrivacyDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private DialogListener listener;
    private View contentView;
    private WebView webView;
    /**
     * 2 selects the native notice layout; any other value, including the default -1, selects the
     * WebView layout.
     */
    private int policyType = -1;
    /**
     * Read only in WebView mode; an empty value leaves the WebView blank.
     */
    private String url = "";

    public PrivacyDialog(Context context, int themeResId, View contentView, DialogListener listener, int policyType, String url) {
        super(context, themeResId);
        this.listener = listener;
        this.context = context;
        this.contentView = contentView;
        this.policyType = policyType;
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // contentView must hold tv_content, tv_no_agree and tv_agree for mode 2, or wv otherwise,
        // because initContent finds them by id.
        setContentView(contentView);
        initContent();
    }

    private void initContent() {
        if (policyType == 2) {
            TextView tvContent = (TextView) contentView.findViewById(R.id.tv_content);
            String content = context.getResources().getString(R.string.privacy_content);
            SpannableString ss = new SpannableString(content);
            // The span runs from the first 《 through the first 》 inclusive; with 《 at index 5 and
            // 》 at 12 it covers 5 to 13. The privacy_content string must contain both marks, since
            // indexOf returns -1 when one is missing.
            ss.setSpan(new AgreementSpan(context), content.indexOf("《"), content.indexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvContent.setText(ss);
            // Without LinkMovementMethod, taps never reach the ClickableSpan.
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());

            contentView.findViewById(R.id.tv_no_agree).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first listener is the confirm button and the second is cancel. Only
                    // confirm closes this dialog and starts the logout.
                    InitApp.showCustomDialog(context, "", "点击确定您将退出登录，无法查看您已订阅的信息", "确定", "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isShowing()) {
                                dismiss();
                            }
                            InitApp.dismissCurrentDialog();
                            logout();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            InitApp.dismissCurrentDialog();
                        }
                    }, null, false);
                }
            });
            contentView.findViewById(R.id.tv_agree).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isShowing()) {
                        dismiss();
                    }
                    // The consent request is sent after the dialog is already gone, and nothing
                    // waits for its reply.
                    agreePrivacy();
                }
            });
        } else {
            webView = (WebView) contentView.findViewById(R.id.wv);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            // Every load goes to the network and bypasses the HTTP cache.
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    ((Activity) context).setProgress(newProgress * 100);
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                }
            });
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Logger.error("url", url);
                    // Web links are kept in this same WebView instead of an external browser.
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        webView.loadUrl(url);
                    } else if (url.indexOf("tel:") != -1) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        Uri uri = Uri.parse(url);
                        String host = uri.getHost();
                        if ("open_new_view".equals(host)) {
                            Intent intent = new Intent(context, ChemExploreActivity.class);
                            intent.putExtra("flag", "");
                            intent.putExtra("title", uri.getQueryParameter("title"));
                            intent.putExtra("url", uri.getQueryParameter("link"));
                            context.startActivity(intent);
                        } else if ("user_confirm_order".equals(host)) {
                            // 合同确认成功
                            Toast.makeText(context, "合同确认成功", Toast.LENGTH_SHORT).show();
                        } else if ("close_confirm_order".equals(host)) {
                        }
                        ((BaseNewsActivity) context).initWebViewAgreement(view, url, null);
                        // a forced upgrade keeps the dialog open
                        if ("upgrade".equals(host) && "1".equals(((BaseNewsActivity) context).getIs_force())) {
                        } else {
                            // Every other custom-scheme host, including open_new_view and both
                            // order hosts, closes the dialog once handled.
                            if (isShowing()) {
                                dismiss();
                            }
                        }
                    }

                    // Returning true stops the WebView from loading the original URL itself, so
                    // each branch above fully decides the navigation.
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                }
            });
            Logger.error("mUrl", url);
            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(url);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Only the close icon is handled; taps on any other id do nothing.
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

    private void logout() {
        // With no network a message is shown and the request is skipped, so the session stays
        // intact.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            LoadingDialogUtil.showAutoDismiss(context, "当前无网络连接，请稍后重试", R.drawable.no_network_error);
        } else {
            // The dialog cannot be cancelled, so the user waits until the success or error
            // callback dismisses it.
            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("正在退出,请稍候...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.show();
            PriorityRequest userRequest = new PriorityRequest(1, "https://api.example/chem/4.3/logout",
                    new p.b_2<String>() {
                        @Override
                        public void a(String response) {
                            try {
                                JSONObject object = new JSONObject(response);
                                // Codes 0, 1011 and 1012 clear the cached user, post both events
                                // and empty the product history. Any other code skips the clearing
                                // but still opens the login screen below.
                                if (object.getString("code").equals("0") || object.getString("code").equals("1011") || object.getString("code").equals("1012")) {
                                    ((BaseNewsActivity) context).clearUserCache(context);
                                    c.a().e(new EventMarkerN());
                                    c.a().e(new EventMarkerE());
                                    SharedPrefsUtils.putString2(context, "PRODUCT_HISTORY_DATA", "PRODUCT_HISTORY_LIST", "");
                                }

                                progressDialog.dismiss();
                                context.startActivity(new Intent(context, LoginActivity.class));
                            } catch (Exception e) {
                                e.printStackTrace();
                                progressDialog.dismiss();
                            }
                        }
                    },
                    new p.a_2() {
                        @Override
                        public void a(u error) {
                            // On a request error the user stays where they are, still logged in
                            // locally.
                            progressDialog.dismiss();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> map = ((BaseNewsActivity) context).getNetworkRequestHashMap();
                    // The signature is computed over the shared parameters before "sign" itself is
                    // added to the map.
                    map.put("sign", InitApp.instance.signProductParams(map));
                    return map;
                }
            };
            InitApp.instance.addRequest(userRequest);
        }

    }

    private void agreePrivacy() {
        // Without a network connection, consent is not sent and the user is not told.
        if (NetworkUtils.isNetworkAvailable(context)) {
            PriorityRequest userRequest = new PriorityRequest(1, "http://api.example/chem/4.3/agreeprivacypolicy",
                    new p.b_2<String>() {
                        @Override
                        public void a(String response) {
                            try {
                                Logger.error("agreeprivacy", response);
                                JSONObject object = new JSONObject(response);
                                // The reply is logged, but neither outcome changes any local
                                // state.
                                if (object.getString("code").equals("0")) {
                                } else {
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new p.a_2() {
                        @Override
                        public void a(u error) {
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> map = ((BaseNewsActivity) context).getNetworkRequestHashMap();
                    map.put("sign", InitApp.instance.signProductParams(map));
                    return map;
                }
            };
            InitApp.instance.addRequest(userRequest);
        }
    }


    /**
     * Callbacks a caller supplies at construction.
     */
    public interface DialogListener {

        void onConfirm();

        void onCancel();
    }

    /**
     * Styles the notice title as a link and opens the agreement page in WebviewBaseActivity when
     * it is tapped.
     */
    public class AgreementSpan extends ClickableSpan {
        private Context context;

        public AgreementSpan(Context context) {
            this.context = context;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.parseColor("#5097ef"));
            // Overrides the default link look: a fixed blue with no underline.
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            Intent intent_user_loc = new Intent(context, WebviewBaseActivity.class);
            intent_user_loc.putExtra("url", "https://api.example/register/1.0/static/agreement.html?register=0");
            intent_user_loc.putExtra("title", "用户协议和隐私政策");
            // Passed as the string "0", not a boolean.
            intent_user_loc.putExtra("kWebViewShouldHideNavigationBar", "0");
            context.startActivity(intent_user_loc);
        }
    }
}
