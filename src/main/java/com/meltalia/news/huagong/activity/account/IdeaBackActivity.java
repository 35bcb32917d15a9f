/*
 * Collects user feedback (an optional name, a required phone number and required suggestion text),
 * checks it when the commit button is clicked, and sends it as a signed request through the
 * application's addRequest. onClick checks the fields in order and disables the commit button
 * before calling submitFeedback. The request's success, failure and parse-error paths then decide
 * whether the button is enabled again or the screen closes. A TextWatcher on the content field
 * keeps a live "n/100" counter, and two other views pass a fixed tel: URI to call().
 */
package com.meltalia.news.huagong.activity.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.i;
import com.a.a.p;
import com.a.a.t;
import com.a.a.u;
import com.meltalia.news.huagong.InitApp;
import com.meltalia.news.huagong.PriorityRequest;
import com.meltalia.news.huagong.R;
import com.meltalia.news.huagong.activity.BaseNewsActivity;
import com.meltalia.news.huagong.util.NetworkUtils;
import com.meltalia.news.huagong.view.CustomTitleBar;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class IdeaBackActivity extends BaseNewsActivity implements View.OnClickListener {
    /**
     * These fields are bound in initViews, and every other method here expects initViews to have
     * run already.
     */
    private EditText userNameEditText = null;
    private EditText phoneEditText = null;
    private EditText contentEditText = null;
    private TextView contentNumTextView = null;
    private Button commitButton = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idea_back);
        initViews();


        // The back arrow hides the soft keyboard before finishing, so the keyboard is dismissed
        // along with the screen.
        CustomTitleBar customTitleBar = (CustomTitleBar) findViewById(R.id.ideaBackTitleBar);
        customTitleBar.setLeftImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0); //隐藏软键盘;
                finish();
            }
        });
    }

    @Override
    protected Context getCurrentContext() {
        return this;
    }

    @Override
    protected String getChildTitle() {
        return "意见反馈";
    }

    /**
     * This must run after setContentView, because findViewById looks the views up in the inflated
     * layout.
     */
    private void initViews(){
        userNameEditText = (EditText) findViewById(R.id.usernameEditText);
        phoneEditText = (EditText) findViewById(R.id.phoneEditText);
        contentEditText = (EditText) findViewById(R.id.contentEditText);
        contentNumTextView = (TextView) findViewById(R.id.contentNumTextView);
        commitButton = (Button) findViewById(R.id.commitBtn);
        commitButton.setOnClickListener(this);
        // The success-phone text and the phone container both go to onClick, where each one passes
        // the same tel: URI to call().
        findViewById(R.id.successPhoneTextView).setOnClickListener(this);
        findViewById(R.id.phoneContainer).setOnClickListener(this);
        // 内容最多100字
        contentEditText.addTextChangedListener(new TextWatcher() {
            // These fields hold state shared between the callbacks. previous keeps the text seen
            // in onTextChanged, which afterTextChanged reads for the counter. The selection fields
            // record the cursor at that moment.
            CharSequence previous = null;
            int selectionStart = 0;
            int selectionEnd = 0;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                contentNumTextView.setText(s);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                previous = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = contentEditText.getSelectionStart();
                selectionEnd = contentEditText.getSelectionEnd();
                // The counter shows the current length against the limit, so 37 characters display
                // as "37/100".
                contentNumTextView.setText(previous.length() + "/100" );
                // When the text passes 100 characters, this deletes from one before the cursor
                // through the selection end, then writes the text back and restores the cursor.
                // For one character typed at the end, the cursor sits at 101, so the range 100 to
                // 101 is deleted and 100 characters remain.
                if (previous.length() > 100) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    contentEditText.setText(s);
                    contentEditText.setSelection(tempSelection);
                }
            }
        });
        commitButton.setOnClickListener(this);
    }

    /**
     * 提交建议反馈
     */
    private  void submitFeedback(){
        // When offline, no request is sent. Clicking the error layout (mode 3) calls
        // submitFeedback again, which repeats this check.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
            showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitFeedback();
                }
            }, 3);
        } else {
            findViewById(R.id.errorContainer).setVisibility(View.GONE);
            String url = "http://api.example/chem/4.3/user/feedback";
            // A "code" of "0" counts as accepted. Any other code, or a body that fails to parse,
            // enables the commit button again so the user can resend.
            PriorityRequest request = new PriorityRequest(1, url, new p.b_2<String>() {
                @Override
                public void a(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("code").equals("0")) {
                            com.meltalia.news.huagong.util.ToastUtil.showCachedToast("提交成功,感谢您的反馈",IdeaBackActivity.this);
                            // On success the commit button stays disabled while the toast shows,
                            // and the screen closes 3000 ms later.
                            final Handler handler = new Handler();
                             Runnable runnable= new Runnable() {
                                    public void run() {
                                        finish();
                                    }
                                };
                                handler.postDelayed(runnable, 3000);// 3秒后关闭页面
                        } else {
                            commitButton.setEnabled(true);
                            Toast.makeText(IdeaBackActivity.this, "提交失败,请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        commitButton.setEnabled(true);
                        Toast.makeText(IdeaBackActivity.this, "提交失败,请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                }
            }, new p.a_2() {
                @Override
                public void a(u error) {
                    // On a request-level failure, the button is enabled again and the error
                    // container is shown. An error of type t gets a retry layout in mode 2 and an
                    // error of type i gets one in mode 0, and both resubmit. Other error types
                    // only show the container.
                    commitButton.setEnabled(true);
                    findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                    if (error instanceof t) {
                        showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                submitFeedback();
                            }
                        }, 2);
                    } else if (error instanceof i) {
                        showErrorLayout(findViewById(R.id.errorContainer), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                submitFeedback();
                            }
                        }, 0);
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> params = getNetworkRequestHashMap();
                    if (userNameEditText.getText().toString().trim().equals("") ||
                            userNameEditText.getText().toString().trim().length() == 0) {

                    } else {
                        params.put("real_name", userNameEditText.getText().toString().trim());
                    }
                    if (phoneEditText.getText().toString().trim().equals("") ||
                            phoneEditText.getText().toString().trim().length() == 0) {

                    } else {
                        params.put("telephone", phoneEditText.getText().toString().trim());
                    }
                    params.put("device_token", InitApp.deviceTokenValue);
                    InitApp initApp = (InitApp) getApplication();
                    // The sign covers the map as it stands here, after device_token and before
                    // suggestion. Moving the suggestion line above this one would change what
                    // signProductParams receives.
                    String sign = initApp.signProductParams(params);
                    params.put("sign", sign);
                    params.put("suggestion", contentEditText.getText().toString().trim());
                    return params;
                }
            };

            ((InitApp) getApplication()).addRequest(request);
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.phoneContainer:
                call("tel:4000000000");
                break;
            case R.id.commitBtn:
                // The checks run in order and stop at the first failure, each with its own toast:
                // phone empty, phone format, then content empty.
                if (TextUtils.isEmpty(phoneEditText.getText().toString().trim())){
                    Toast.makeText(this,getResources().getString(R.string.idea_back_note_phone),Toast.LENGTH_SHORT).show();
                } else if(!isPhoneValid(phoneEditText.getText().toString().trim())){
                    Toast.makeText(this,getResources().getString(R.string.idea_back_note_rule_phone),Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(contentEditText.getText().toString().trim())){
                    Toast.makeText(this,getResources().getString(R.string.idea_back_note_hint),Toast.LENGTH_SHORT).show();
                } else {
                    // The button is disabled before sending so repeated taps cannot queue
                    // duplicate requests. Only submitFeedback's failure paths enable it again.
                    findViewById(R.id.commitBtn).setEnabled(false);
                    submitFeedback();
                }
                break;
            case R.id.successPhoneTextView:
                call("tel:4000000000");
                break;
            default:
                break;
        }
    }

    /**
     * Two forms are accepted. The first is 11 digits: 1, a listed two-digit prefix, then 8 digits,
     * so "15912345678" splits as 1, 59, 12345678. The second is "+86", then 1, then one of 3, 5, 7
     * or 8, then 9 digits, as in "+8615912345678".
     */
    private boolean isPhoneValid(String phoneStr) {
        String phoneRegex = "^1(3[0-9]|4[5,7]|5[0-35-9]|7[6,7,8]|8[0-9])\\d{8}$";
        String phoneCNCode = "^\\+861(3|5|7|8)\\d{9}$";
        Pattern phonePattern = Pattern.compile(phoneRegex);
        Matcher phoneMatcher = phonePattern.matcher(phoneStr);

        Pattern pattern = Pattern.compile(phoneCNCode);
        Matcher matcher = pattern.matcher(phoneStr);
        return phoneMatcher.matches() || matcher.matches();
    }
}
