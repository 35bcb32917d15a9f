/*
 * Shows a subscription cart split into trial and formal sections, and reloads it, together with
 * the list of selectable subscription terms, every time the activity resumes. Removing, selecting,
 * changing state and changing the term each post a signed request, and renderCart parses the reply
 * as the cart. renderCart rebuilds both product lists, the comma-joined pid strings, the view tags
 * and the price labels. onClick reads those tags to choose between select-all and deselect-all,
 * and to decide whether to submit a pre-order. A successful pre-order hands a PreOrderInfo to the
 * payment screen and closes this one.
 */
package com.meltalia.news.huagong.activity.subscribe;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import b.a.a.c;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.mobstat.StatService;
import com.meltalia.NetworkHelper;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.activity.login.LoginActivity;
import com.meltalia.news.huagong.adapter.ShoppingCatFormalAdapter;
import com.meltalia.news.huagong.adapter.ShoppingCatTrialAdapter;
import com.meltalia.news.huagong.event.ShoppingCatTipEvent;
import com.meltalia.news.huagong.model.CartProduct;
import com.meltalia.news.huagong.util.Logger;
import com.meltalia.news.huagong.util.SharedPrefsUtils;
import com.meltalia.news.huagong.view.SlideDeleteListView;
import com.meltalia.news.payproject.agri.CashPayActivity;
import com.meltalia.news.payproject.agri.common.SignUtils;
import com.meltalia.news.payproject.agri.model.PreOrderInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 购物车
 */

public class ShoppingCatActivity extends BaseNewsActivity implements View.OnClickListener {

    /**
     * Holds the dialog most recently built by showWarnDialog, so that its close text and the back
     * key dismiss that same instance. Each call to showWarnDialog replaces it.
     */
    private Dialog warnDialog;

    /**
     * Built in initViews over trialProducts. renderCart later installs new adapters directly on
     * the list view and does not assign this field.
     */
    private ShoppingCatTrialAdapter trialAdapter;

    /**
     * Built in initViews over formalProducts, which renderCart clears and refills in place.
     */
    private ShoppingCatFormalAdapter formalAdapter;

    /**
     * The two lists are linked to each other in initViews through setOtherListView.
     */
    private SlideDeleteListView trialListView;
    private SlideDeleteListView formalListView;

    /**
     * The check-all images carry a "true" or "false" tag set by renderCart from the server's
     * all_selected flag. onClick reads the tag to choose between deselecting and selecting.
     */
    private ImageView trialCheckAllIV;
    private ImageView formalCheckAllIV;
    /**
     * Tagged "true" by renderCart only when at least one product in the section is selected.
     * onClick submits a pre-order only for that tag.
     */
    private Button commitTrialButton;
    private Button commitFormalButton;

    /**
     * Shows the trial total as HTML. It is visible only while a trial product is selected.
     */
    private TextView totalTrialTV;
    private TextView tipTV;
    private TextView freeTV;
    /**
     * Holds the current term as a number followed by the year suffix, e.g. "2年". Both the formal
     * submit and showTimerDialog parse or match this text.
     */
    private TextView timerTV;
    private TextView totalPriceTV;
    private TextView originalPriceTV;
    private TextView discountPriceTV;
    private TextView bubbleTV;

    private LinearLayout timerLayout;

    /**
     * This one field is shared by every request. showLoadingDialog replaces it, and whichever
     * callback finishes first dismisses it and sets it to null.
     */
    private ProgressDialog loadingDialog;

    /**
     * Cleared and refilled in place by renderCart, so any adapter built over this list sees the
     * new contents.
     */
    private List<CartProduct> trialProducts = new ArrayList<>();
    private List<CartProduct> formalProducts = new ArrayList<>();

    // Becomes false once the cart holds five or more trial products.
    public static Boolean canAddTrial = true;

    /**
     * Comma-joined pids of every trial product in the last rendered cart, e.g. "12,15,20". The
     * check-all toggle sends it as is. renderCart replaces it with a new buffer on each successful
     * reply.
     */
    private StringBuffer trialPids = new StringBuffer();
    private StringBuffer formalPids = new StringBuffer();

    /**
     * Filled by loadTimerOptions with each term plus the year suffix, e.g. "1年". This matches the
     * text renderCart puts in timerTV, so showTimerDialog can preselect the current term by plain
     * string equality.
     */
    private List<String> timerOptions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only the views are set up here. Cart data and term options are requested in onResume, so
        // they are also fetched on the first start.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shoppingcat);

        initViews();
    }

    /**
     * Looks up every view renderCart updates, attaches the click listeners, and binds empty
     * adapters so the lists exist before the first reply arrives.
     */
    private void initViews(){
        // The back image simply finishes the activity, with no server call.
        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        trialListView = (SlideDeleteListView)findViewById(R.id.trialListView);
        formalListView = (SlideDeleteListView) findViewById(R.id.formalListView);

        // The pairing is set both ways, so each SlideDeleteListView holds a reference to the other
        // section's list.
        trialListView.setOtherListView(formalListView);
        formalListView.setOtherListView(trialListView);

        // The adapters wrap the same list objects that renderCart clears and repopulates.
        trialAdapter = new ShoppingCatTrialAdapter(this, trialProducts);
        trialListView.setAdapter(trialAdapter);

        formalAdapter = new ShoppingCatFormalAdapter(this, formalProducts);
        formalListView.setAdapter(formalAdapter);

        trialCheckAllIV = (ImageView) findViewById(R.id.checkAllTrialIV);
        // This activity's onClick dispatches every registered view by id, so any view added here
        // also needs a case in onClick.
        trialCheckAllIV.setOnClickListener(this);

        formalCheckAllIV = (ImageView) findViewById(R.id.checkAllFormalIV);
        formalCheckAllIV.setOnClickListener(this);

        bubbleTV = (TextView) findViewById(R.id.qipaoTV);

        totalTrialTV = (TextView) findViewById(R.id.totalTrialTV);

        tipTV = (TextView) findViewById(R.id.tipTV);
        tipTV.setOnClickListener(this);

        freeTV = (TextView) findViewById(R.id.freeTV);

        timerTV = (TextView) findViewById(R.id.timerTV);
        totalPriceTV = (TextView) findViewById(R.id.totalPriceTV);
        originalPriceTV = (TextView) findViewById(R.id.originalPriceTV);
        discountPriceTV = (TextView) findViewById(R.id.discountPriceTV);

        timerLayout = (LinearLayout) findViewById(R.id.timerLL);
        timerLayout.setOnClickListener(this);

        commitTrialButton = (Button) findViewById(R.id.commitTrialOrderB);

        commitFormalButton = (Button) findViewById(R.id.commitFormalOrderB);

        commitTrialButton.setOnClickListener(this);
        commitFormalButton.setOnClickListener(this);

        TextView accountManagerPhoneTV = (TextView)findViewById(R.id.accountManagerPhoneTV);
        // The returned string is parsed as HTML before display, so markup in it is rendered rather
        // than shown literally.
        accountManagerPhoneTV.setText(Html.fromHtml(getAccountManagerPhone()));
        // A tap dials the number stored in preferences, which is read in onClick, not the text
        // shown in this view.
        findViewById(R.id.accountManagerPhoneTV).setOnClickListener(this);
    }

    /**
     * Fetches the cart with a GET request and passes the body to renderCart, which also dismisses
     * the loading dialog. On a network error only the dialog is dismissed, and the previously
     * rendered cart stays on screen.
     */
    private void loadCart(){
        boolean networkAvailable = NetworkHelper.isNetworkAvailable(this);

        // When offline, the error layout replaces the cart scroll view. Its retry handler calls
        // loadCart again. renderCart is what makes the scroll view visible again.
        if (!networkAvailable) {
            showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadCart();
                }
            }, 3);
            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            findViewById(R.id.shoppingCatSV).setVisibility(View.GONE);
            return;
        }

        // Shown before the request is queued. It is cleared either in renderCart or in the error
        // listener below.
        showLoadingDialog();

        String url = "";
        try {
            // The query parameters come from the base activity and are turned into a full URL by
            // the application's buildProductUrl.
            HashMap<String, String> pairs = getNetworkRequestHashMap();
            InitApp app = (InitApp) getApplication();
            url = app.buildProductUrl("https://mapi.example/chem/4.3/cart?", pairs, true);
            Logger.error("ShoppingCatUrl", url);
        } catch (Exception e) {}

        StringRequest request = new StringRequest(Request.Method.GET, url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.error("ShoppingCatResponse", response);

                renderCart(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed load gives no toast and no retry, unlike the mutating calls, which at
                // least show a toast.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });

        InitApp app = (InitApp)getApplication();
        app.addRequest(request);
    }

    /**
     * Fetches the selectable subscription terms. There is no network check and no loading dialog,
     * so this runs silently next to loadCart. A failure leaves the earlier options unchanged.
     */
    private void loadTimerOptions(){
        String url = "";
        try {
            HashMap<String, String> pairs = getNetworkRequestHashMap();
            InitApp app = (InitApp) getApplication();
            url = app.buildProductUrl("https://mapi.example/chem/4.3/cart/avl_order_time?", pairs, true);
            Logger.error("TimerUrl", url);
        } catch (Exception e) {}

        StringRequest request = new StringRequest(Request.Method.GET, url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.error("TimerResponse", response);

                try {
                    JSONObject object = new JSONObject(response);
                    // Options are replaced only when the reply carries code "0". Any other reply
                    // keeps the current list.
                    if (object.has("code") && "0".equalsIgnoreCase(object.getString("code"))) {
                        // Cleared before refilling, so repeated resumes do not pile up duplicate
                        // terms.
                        timerOptions.clear();
                        JSONArray array = object.getJSONArray("info");
                        for(int i=0; i<array.length(); i++){
                            // Each term gets the year suffix. For example, info [1,2,3] becomes
                            // "1年", "2年", "3年", which is the same format timerTV uses.
                            timerOptions.add(array.get(i) + "年");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        InitApp app = (InitApp)getApplication();
        app.addRequest(request);
    }

    /**
     * Removes one pid, or a comma-joined list of pids as built by the pre-order code 1061 handler,
     * with a signed POST. renderCart parses the reply. On failure the code shows a toast and
     * reloads the cart, so the lists match the server again.
     */
    public void deleteProduct(final String pid) {
        boolean networkAvailable = NetworkHelper.isNetworkAvailable(this);

        if (!networkAvailable) {
            showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadCart();
                }
            }, 3);
            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            findViewById(R.id.shoppingCatSV).setVisibility(View.GONE);
            return;
        }

        showLoadingDialog();

        StringRequest request = new StringRequest(Request.Method.POST, "https://mapi.example/chem/4.3/cart/rm_product",new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.error("deleteProductResponse", response);
                renderCart(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                Toast.makeText(ShoppingCatActivity.this, "操作失败,请稍后重试", Toast.LENGTH_SHORT).show();
                // Only removal reloads after an error. The other mutating calls just show a toast
                // and keep the current view.
                loadCart();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> pairs = getNetworkRequestHashMap();
                pairs.put("pid", pid);

                InitApp app = (InitApp)ShoppingCatActivity.this.getApplication();
                String signStr = app.signProductParams(pairs);

                pairs.put("sign", signStr);

                return pairs;
            }
        };

        InitApp app = (InitApp)getApplication();
        app.addRequest(request);
    }

    /**
     * Sets the selection flag for every pid in a comma-joined list at once. selected is "1" to
     * select and "0" to deselect. The check-all toggles in onClick call it with a whole section's
     * pids.
     */
    public void changeProductSelection(final String pids, final String selected) {
        boolean networkAvailable = NetworkHelper.isNetworkAvailable(this);

        if (!networkAvailable) {
            showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadCart();
                }
            }, 3);
            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            findViewById(R.id.shoppingCatSV).setVisibility(View.GONE);
            return;
        }

        showLoadingDialog();

        StringRequest request = new StringRequest(Request.Method.POST, "https://mapi.example/chem/4.3/cart/ch_product_select",new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.error("changeProductResponse", response);
                renderCart(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                Toast.makeText(ShoppingCatActivity.this, "操作失败,请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The signature covers the base parameters plus pids and selected, and is computed
                // before the sign key is added.
                HashMap<String, String> pairs = getNetworkRequestHashMap();
                pairs.put("pids", pids);
                pairs.put("selected", selected);

                InitApp app = (InitApp)ShoppingCatActivity.this.getApplication();
                String signStr = app.signProductParams(pairs);

                pairs.put("sign", signStr);

                return pairs;
            }
        };

        InitApp app = (InitApp)getApplication();
        app.addRequest(request);
    }

    /**
     * Posts a new state for a single pid. The reply is handled by renderCart, which redraws both
     * sections.
     */
    public void changeProductState(final String pid, final String state) {
        boolean networkAvailable = NetworkHelper.isNetworkAvailable(this);

        if (!networkAvailable) {
            showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadCart();
                }
            }, 3);
            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            findViewById(R.id.shoppingCatSV).setVisibility(View.GONE);
            return;
        }

        showLoadingDialog();

        StringRequest request = new StringRequest(Request.Method.POST, "https://mapi.example/chem/4.3/cart/ch_product_state",new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.error("translateStatusResponse", response);
                renderCart(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                Toast.makeText(ShoppingCatActivity.this, "操作失败,请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Same signing order as the other cart calls: parameters first, then a signature
                // over them, then the signature added.
                HashMap<String, String> pairs = getNetworkRequestHashMap();
                pairs.put("pid", pid);
                pairs.put("state", state);

                InitApp app = (InitApp)ShoppingCatActivity.this.getApplication();
                String signStr = app.signProductParams(pairs);

                pairs.put("sign", signStr);

                return pairs;
            }
        };

        InitApp app = (InitApp)getApplication();
        app.addRequest(request);
    }

    /**
     * timer is the bare term without the year suffix, e.g. "2" taken from "2年" in showTimerDialog.
     * renderCart then shows the term the server echoes back.
     */
    public void changeTimer(final String timer) {
        boolean networkAvailable = NetworkHelper.isNetworkAvailable(this);

        if (!networkAvailable) {
            showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadCart();
                }
            }, 3);
            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            findViewById(R.id.shoppingCatSV).setVisibility(View.GONE);
            return;
        }

        showLoadingDialog();

        StringRequest request = new StringRequest(Request.Method.POST, "https://mapi.example/chem/4.3/cart/ch_order_time",new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.error("changeTimerResponse", response);
                renderCart(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                Toast.makeText(ShoppingCatActivity.this, "操作失败,请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> pairs = getNetworkRequestHashMap();
                pairs.put("timer", timer);

                InitApp app = (InitApp)ShoppingCatActivity.this.getApplication();
                String signStr = app.signProductParams(pairs);

                pairs.put("sign", signStr);

                return pairs;
            }
        };

        InitApp app = (InitApp)getApplication();
        app.addRequest(request);
    }

    @Override
    protected Context getCurrentContext() {
        return this;
    }

    @Override
    protected String getChildTitle() {
        return "购物车";
    }

    /**
     * Branches rely on view tags that renderCart sets. Clicks before the first successful render
     * therefore see untagged views, and neither the select-all toggle nor the submit buttons act
     * as if the section were selected.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkAllTrialIV:
                // A "true" tag means the server reported the whole section selected, so the click
                // sends "0" to deselect all. Any other tag sends "1". The pids come from the last
                // successful render.
                if ("true".equals(trialCheckAllIV.getTag())) {
                    changeProductSelection(trialPids.toString(), "0");
                } else {
                    changeProductSelection(trialPids.toString(), "1");
                }
                break;
            case R.id.commitTrialOrderB:
                // A trial pre-order is submitted only when renderCart saw at least one selected
                // trial product.
                if ("true".equals(commitTrialButton.getTag())) {
                    StatService.onEvent(this, "Place_order1", "提交订单");
                    // For a trial order, source "1" makes getParams send pid "0", and the trial
                    // order type forces year "0". The empty pid and year arguments are therefore
                    // never sent.
                    submitPreOrder("1", "", "trial", "0");
                }
                break;
            case R.id.timerLL:
                showTimerDialog();
                break;
            case R.id.tipTV:
                c.a().e(new ShoppingCatTipEvent());
                // Records an analytics event and then opens the subscription screen. onResume
                // reloads the cart when the user comes back.
                StatService.onEvent(this, "shoppingcat_tip", "凑单统计");
                startActivity(new Intent(this, ProductSubscribeActivity.class));
                break;
            case R.id.checkAllFormalIV:
                if ("true".equals(formalCheckAllIV.getTag())) {
                    changeProductSelection(formalPids.toString(), "0");
                } else {
                    changeProductSelection(formalPids.toString(), "1");
                }
                break;
            case R.id.commitFormalOrderB:
                // The formal submit is gated the same way as the trial one. Its term comes from
                // the displayed timer text, so "3年" is sent as year "3".
                if ("true".equals(commitFormalButton.getTag())) {
                    StatService.onEvent(this, "Place_order1", "提交订单");
                    String timerStr = timerTV.getText().toString();
                    // Drop the trailing year unit from the displayed text
                    submitPreOrder("1", "", "formal", timerStr.substring(0, timerStr.length()-1));
                }
                break;
            case R.id.accountManagerPhoneTV:
                // The contact number is read from user preferences, with a fixed fallback when
                // none is stored. call receives it as a tel URI.
                String phone = SharedPrefsUtils.getString(this, "USER_PRIVATE_DATA", "PREF_CONTACT_TEL_KEY", "400-000-0000");

                call("tel:" + phone);
                break;
        }
    }

    /**
     * Every cart reply passes through here. The method restores the cart view, dismisses the
     * loading dialog, and on code "0" rebuilds both sections. Codes 1011 and 1012 open the
     * re-login dialog, code 1060 opens the warning dialog, any other code shows its msg as a
     * toast, and a reply without a code changes nothing further.
     */
    private void renderCart(String paramResult) {
        // The error layout is hidden and the scroll view shown before parsing. A malformed reply
        // still brings the cart view back with its previous contents.
        findViewById(R.id.errorContainer).setVisibility(View.GONE);
        findViewById(R.id.shoppingCatSV).setVisibility(View.VISIBLE);
        // Reset before recounting, so that deleting trial products re-enables adding once the
        // count drops below five.
        canAddTrial = true;
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }

            JSONObject resultObject = new JSONObject(paramResult);
            if (resultObject.has("code")) {
                if ("0".equalsIgnoreCase(resultObject.getString("code"))) {
                    // The bubble is updated only when the key is present. An empty prompt hides
                    // it, and an absent key leaves its last state.
                    if(resultObject.has("msg_prompt")) {
                        String promptStr = resultObject.getString("msg_prompt");
                        if(TextUtils.isEmpty(promptStr)){
                            bubbleTV.setVisibility(View.GONE);
                        }else{
                            bubbleTV.setVisibility(View.VISIBLE);
                            bubbleTV.setText(promptStr);
                        }
                    }

                    // The pid buffers are replaced, but the lists are cleared in place because the
                    // adapters hold references to them.
                    trialPids = new StringBuffer();
                    formalPids = new StringBuffer();

                    trialProducts.clear();
                    formalProducts.clear();

                    JSONObject infoObject = resultObject.getJSONObject("info");
                    JSONObject trialObject = infoObject.getJSONObject("trial");

                    totalTrialTV.setText(Html.fromHtml("合计:" + "<font color='#ff5240'>¥" + trialObject.getString("total_price") + "</font>"));

                    JSONArray trialProductJSONArray = trialObject.getJSONArray("products");

                    // Turns true if any trial product reports selected "true". It drives the
                    // submit button's tag, look and total visibility below.
                    Boolean selectTrial = false;

                    for (int i = 0; i < trialProductJSONArray.length(); i++) {
                        JSONObject productObject = (JSONObject)trialProductJSONArray.get(i);
                        CartProduct cartProduct = new CartProduct();
                        cartProduct.setSelected(productObject.getString("selected"));
                        if ("true".equals(productObject.getString("selected"))) {
                            selectTrial = true;
                        }
                        cartProduct.setPid(productObject.getInt("pid"));
                        cartProduct.setProductName(productObject.getString("product_name"));
                        trialProducts.add(cartProduct);

                        // Each pid is followed by a comma, and the last comma is removed after the
                        // loop. For example, pids 12 and 15 give "12,15," and then "12,15".
                        trialPids.append(productObject.getInt("pid"));
                        trialPids.append(",");
                    }

                    // The tag, not the button style, is what onClick checks, so the two must stay
                    // in step.
                    if(selectTrial){
                        commitTrialButton.setTag("true");
                        commitTrialButton.setBackgroundResource(R.drawable.bg_shoppingcat_commit_checked_order);
                        commitTrialButton.setTextColor(Color.parseColor("#ffffff"));
                        totalTrialTV.setVisibility(View.VISIBLE);
                    }else{
                        commitTrialButton.setTag("false");
                        commitTrialButton.setBackgroundResource(R.drawable.bg_shoppingcat_commit_uncheck_order);
                        commitTrialButton.setTextColor(Color.parseColor("#c7c7c7"));
                        totalTrialTV.setVisibility(View.GONE);
                    }

                    // This guard keeps an empty section's pid string empty instead of failing on
                    // deleteCharAt(-1).
                    if (trialPids.length() > 0) {
                        trialPids.deleteCharAt(trialPids.length()-1);
                    }

                    // Five or more trial products in this reply set the flag false. Because of the
                    // reset above, fewer than five leaves it true.
                    if(trialProducts.size() >= 5){
                        canAddTrial = false;
                    }
                    if (trialProducts.size() > 0) {
                        // A fresh adapter is set rather than notifying the existing one. An empty
                        // section is hidden instead, so its list is not rebound.
                        trialListView.setAdapter(new ShoppingCatTrialAdapter(this, trialProducts));
                        findViewById(R.id.trialLL).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.trialLL).setVisibility(View.GONE);
                    }

                    // Only the exact string "true" marks the section as fully selected. Any other
                    // value gives the unchecked image and tag.
                    if("true".equals(trialObject.getString("all_selected"))){
                        trialCheckAllIV.setImageResource(R.drawable.ic_product_checked_l);
                        trialCheckAllIV.setTag("true");
                    }else{
                        trialCheckAllIV.setImageResource(R.drawable.ic_product_uncheck_l);
                        trialCheckAllIV.setTag("false");
                    }

                    JSONObject formalObject = infoObject.getJSONObject("formal");
                    JSONArray formalProductJSONArray = formalObject.getJSONArray("products");

                    // Formal products are parsed like trial ones, and in addition carry price and
                    // average price for the formal adapter.
                    Boolean selectFormal = false;

                    for (int i = 0; i < formalProductJSONArray.length(); i++) {
                        JSONObject productObject = (JSONObject)formalProductJSONArray.get(i);
                        CartProduct cartProduct = new CartProduct();
                        cartProduct.setSelected(productObject.getString("selected"));
                        if ("true".equals(productObject.getString("selected"))) {
                            selectFormal = true;
                        }
                        cartProduct.setPid(productObject.getInt("pid"));
                        cartProduct.setPrice(productObject.getString("price"));
                        cartProduct.setAvePrice(productObject.getString("ave_price"));
                        cartProduct.setProductName(productObject.getString("product_name"));
                        formalProducts.add(cartProduct);

                        formalPids.append(productObject.getInt("pid"));
                        formalPids.append(",");
                    }

                    if(selectFormal){
                        commitFormalButton.setTag("true");
                        commitFormalButton.setBackgroundResource(R.drawable.bg_shoppingcat_commit_checked_order);
                        commitFormalButton.setTextColor(Color.parseColor("#ffffff"));
                        totalPriceTV.setVisibility(View.VISIBLE);
                    }else{
                        commitFormalButton.setTag("false");
                        commitFormalButton.setBackgroundResource(R.drawable.bg_shoppingcat_commit_uncheck_order);
                        commitFormalButton.setTextColor(Color.parseColor("#c7c7c7"));
                        totalPriceTV.setVisibility(View.GONE);
                    }

                    // Same trailing-comma trim as for the trial pids, e.g. "7,9," becomes "7,9".
                    if (formalPids.length() > 0) {
                        formalPids.deleteCharAt(formalPids.length()-1);
                    }

                    if (formalProducts.size() > 0) {
                        formalListView.setAdapter(new ShoppingCatFormalAdapter(this, formalProducts));
                        findViewById(R.id.formalLL).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.formalLL).setVisibility(View.GONE);
                    }

                    if("true".equals(formalObject.getString("all_selected"))){
                        formalCheckAllIV.setImageResource(R.drawable.ic_product_checked_l);
                        formalCheckAllIV.setTag("true");
                    }else{
                        formalCheckAllIV.setImageResource(R.drawable.ic_product_uncheck_l);
                        formalCheckAllIV.setTag("false");
                    }

                    // Only an explicit "0" hides the gift label, and INVISIBLE keeps its space in
                    // the layout. Any other value, including an absent key, shows the label with
                    // that month count.
                    if(!TextUtils.isEmpty(formalObject.optString("free")) && "0".equals(formalObject.optString("free"))){
                        freeTV.setVisibility(View.INVISIBLE);
                        findViewById(R.id.freeLineV).setVisibility(View.INVISIBLE);
                    }else{
                        freeTV.setVisibility(View.VISIBLE);
                        findViewById(R.id.freeLineV).setVisibility(View.VISIBLE);
                        freeTV.setText("赠送" + formalObject.optString("free") + "个月");
                    }

                    // The year suffix is appended here, so timerTV matches the entries in
                    // timerOptions and the formal submit can strip the last character.
                    timerTV.setText(formalObject.getString("timer") + "年");

                    // When a tip is present, underlined link text is appended and the whole string
                    // is rendered as HTML. Tapping it opens the subscription screen through
                    // onClick.
                    if(TextUtils.isEmpty(formalObject.getString("tip"))){
                        tipTV.setVisibility(View.GONE);
                    }else{
                        tipTV.setVisibility(View.VISIBLE);
                        tipTV.setText(Html.fromHtml(formalObject.getString("tip") + "<font color='#ff5240'><u>去凑单></u></font>"));
                    }
                    totalPriceTV.setText(Html.fromHtml("合计:" + "<font color='#ff5240'>¥" + formalObject.getString("total_price") + "</font>"));
                    // discount is read as an int, and 0 hides both the original total and the
                    // reduction. Otherwise both are shown, with the original total and the
                    // discount read as strings.
                    if(formalObject.getInt("discount") == 0){
                        originalPriceTV.setVisibility(View.GONE);
                        discountPriceTV.setVisibility(View.GONE);
                    }else{
                        originalPriceTV.setText("总额:¥" + formalObject.getString("original_price"));
                        discountPriceTV.setText("立减:¥" + formalObject.getString("discount"));
                        originalPriceTV.setVisibility(View.VISIBLE);
                        discountPriceTV.setVisibility(View.VISIBLE);
                    }

                    // The activity closes when both sections come back empty, for example after
                    // the last product is removed.
                    if(trialProducts.size() <= 0 && formalProducts.size() <= 0){
                        finish();
                    }
                } else if ("1011".equalsIgnoreCase(resultObject.getString("code")) || "1012".equalsIgnoreCase(resultObject.getString("code"))){
                    InitApp.showCustomDialog(ShoppingCatActivity.this, resultObject.getString("msg"), "", "取消", "重新登录", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            InitApp.dismissCurrentDialog();
                            clearUserCache(ShoppingCatActivity.this);
                            finish();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            InitApp.dismissCurrentDialog();
                            clearUserCache(ShoppingCatActivity.this);
                            startActivity(new Intent(ShoppingCatActivity.this, LoginActivity.class));
                            finish();
                        }
                    }, null, false);
                } else if ("1060".equalsIgnoreCase(resultObject.getString("code"))){
                    // Code 1060 shows the server message in the custom warning dialog instead of a
                    // toast.
                    showWarnDialog(resultObject.getString("msg"));
                } else {
                    Toast.makeText(ShoppingCatActivity.this, resultObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception ex) {
            // On a parse failure the dialog is dismissed again and the trace is printed. Views
            // already updated before the failure keep their new values.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            ex.printStackTrace();
        }
    }

    /**
     * Builds a new dialog on every call and stores it in the shared field. The back key can cancel
     * it, but a touch outside it cannot.
     */
    private void showLoadingDialog() {
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("请稍候...");
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);
        loadingDialog.setIndeterminate(false);
        loadingDialog.show();
    }

    /**
     * Shows msgStr in the custom warning layout. The dialog closes only through its close text or
     * the back key.
     */
    public void showWarnDialog(final String msgStr){
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_shoppingcat_warn, null);
        TextView messageTV = (TextView) view.findViewById(R.id.messageTV);
        TextView closeTV = (TextView) view.findViewById(R.id.closeTV);

        messageTV.setText(msgStr);

        closeTV.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (warnDialog != null && warnDialog.isShowing()) {
                    warnDialog.dismiss();
                }
            }
        });

        warnDialog = new Dialog(this, R.style.CommonDialog);
        warnDialog.setContentView(view);
        warnDialog.setCanceledOnTouchOutside(false);

        warnDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (warnDialog != null && warnDialog.isShowing()) {
                        warnDialog.dismiss();
                    }
                    // Returning true consumes the back key, so it closes only the dialog and does
                    // not also finish the activity.
                    return true;
                }
                return false;
            }
        });

        warnDialog.show();
    }

    /**
     * Lets the user pick a subscription term. It does nothing until loadTimerOptions has filled
     * the list, and the chosen term is sent through changeTimer.
     */
    private void showTimerDialog(){
        if(timerOptions.size() <= 0){
            return;
        }

        // Preselects the option whose text equals timerTV, and falls back to the first option when
        // none matches.
        int selected = 0;
        for(int i=0; i<timerOptions.size(); i++){
            if(timerTV.getText().toString().equals(timerOptions.get(i))){
                selected = i;
                break;
            }
        }

        final String[] timerItems = (String[])timerOptions.toArray(new String[timerOptions.size()]);

        AlertDialog.Builder builder =new AlertDialog.Builder(this);

        builder.setTitle("请选择订阅年限");

        builder.setSingleChoiceItems(timerItems, selected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The year suffix is stripped before sending, so "2年" is sent as "2". The dialog
                // closes right after the request is queued.
                changeTimer(timerItems[which].substring(0, timerItems[which].length()-1));
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Posts a pre-order for the selected products of one section. Code "0" opens the payment
     * screen, codes 1011 and 1012 ask the user to log in again, code 1061 offers to remove
     * products already bought, code 1062 offers a phone call, and any other code shows a toast.
     */
    private void submitPreOrder(final String source, final String pid, final String orderType, final String year) {
        boolean networkAvailable = NetworkHelper.isNetworkAvailable(this);

        if (!networkAvailable) {
            showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadCart();
                }
            }, 3);
            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            findViewById(R.id.shoppingCatSV).setVisibility(View.GONE);
            return;
        }

        showLoadingDialog();

        StringRequest request = new StringRequest(Request.Method.POST, "https://mapi.example/chem/4.3/pre_order",new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is dismissed before parsing, so every outcome below runs without it.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                Logger.error("preOrderResponse:", response);
                try {
                    final JSONObject object = new JSONObject(response);
                    // On success the pre-order fields are copied into a PreOrderInfo and passed to
                    // CashPayActivity with flag "chem". This activity then finishes.
                    if ("0".equals(object.getString("code"))) {
                        PreOrderInfo preOrderInfo = new PreOrderInfo();
                        JSONObject infoObject = object.getJSONObject("info");
                        preOrderInfo.setShowPayId(infoObject.getString("show_pay_id"));
                        preOrderInfo.setPrePayId(infoObject.getString("pre_pay_id"));
                        preOrderInfo.setTotalPrice(infoObject.getString("total_price"));
                        preOrderInfo.setEffectiveDate(infoObject.getString("effective_date"));
                        preOrderInfo.setOrderType(infoObject.getString("order_type"));
                        preOrderInfo.setProducts(infoObject.getString("products"));
                        Intent intent = new Intent(ShoppingCatActivity.this, CashPayActivity.class);
                        intent.putExtra("flag", "chem");
                        intent.putExtra("order", preOrderInfo);
                        startActivity(intent);
                        finish();
                    } else if ("1011".equalsIgnoreCase(object.getString("code")) || "1012".equalsIgnoreCase(object.getString("code"))) {
                        InitApp.showCustomDialog(ShoppingCatActivity.this, object.getString("msg"), "", "取消", "重新登录", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                InitApp.dismissCurrentDialog();
                                clearUserCache(ShoppingCatActivity.this);
                                finish();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                InitApp.dismissCurrentDialog();
                                clearUserCache(ShoppingCatActivity.this);
                                startActivity(new Intent(ShoppingCatActivity.this, LoginActivity.class));
                            }
                        }, null, false);
                    } else if ("1061".equalsIgnoreCase(object.getString("code"))) {
                        // When the user confirms, the pids listed in rightPros are joined with
                        // commas and sent to deleteProduct, whose reply re-renders the cart.
                        InitApp.showCustomDialog(ShoppingCatActivity.this, "提示", "订单中包含已经购买的产品,是否删除已购买产品?", "取消", "删除", null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                InitApp.dismissCurrentDialog();
                                try {
                                    StringBuffer pids = new StringBuffer();
                                    JSONArray pidArray = object.getJSONArray("rightPros");
                                    for (int i = 0; i < pidArray.length(); i++) {
                                        pids.append(pidArray.get(i));
                                        pids.append(",");
                                    }

                                    // The trailing comma is trimmed, e.g. [4,8] gives "4,8," and
                                    // then "4,8". An empty array sends no delete request.
                                    if(pids.length() > 0){
                                        pids.deleteCharAt(pids.length()-1);
                                    }

                                    if(pids.length()>0){
                                        deleteProduct(pids.toString());
                                    }
                                } catch (Exception ex) {}
                            }
                        }, null, false);
                    } else if ("1062".equalsIgnoreCase(object.getString("code"))) {
                        // The second button dials the tel value from this reply. If the key is
                        // missing, the JSONException is printed and nothing is dialed.
                        InitApp.showCustomDialog(ShoppingCatActivity.this, object.getString("msg"), "", "不,谢谢", "拨打电话", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                InitApp.dismissCurrentDialog();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                InitApp.dismissCurrentDialog();
                                try{
                                    call("tel:" + object.getString("tel"));
                                }catch(JSONException e){
                                    e.printStackTrace();
                                }
                            }
                        }, null, false);
                    } else {
                        Toast.makeText(ShoppingCatActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    // A reply that cannot be parsed leaves the screen unchanged apart from the
                    // dialog.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> pairs = getNetworkRequestHashMap();
                pairs.put("source", source);
                if("0".equals(source)){
                    pairs.put("pid", pid);
                }else{
                    pairs.put("pid", "0");
                }
                pairs.put("order_type", orderType);
                // The device token comes from a static field on InitApp.
                pairs.put("device_token", InitApp.deviceTokenValue);
                if("trial".equals(orderType)){
                    pairs.put("year", "0");
                }else{
                    pairs.put("year", year);
                }
                // Unlike the cart calls, this request is signed with SignUtils.sign over all the
                // parameters above, and the signature is added last.
                pairs.put("sign", SignUtils.sign(pairs));
                return pairs;
            }
        };

        InitApp app = (InitApp)getApplication();
        app.addRequest(request);
    }

    @Override
    protected void onResume(){
        super.onResume();
        loadCart();
        loadTimerOptions();
    }
}
