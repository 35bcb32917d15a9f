/*
 * Screen for binding or unbinding a Sina Weibo account used for sharing. onCreate builds the OAuth
 * AuthInfo and the share API, loads any stored token through WeiboAccountStore and shows it in the
 * checkbox, fetching the account profile when the token is valid. A click on the binding row or
 * the checkbox either logs out a valid token or starts SSO authorization, whose result comes back
 * through onActivityResult to the SsoHandler. Share responses delivered through onNewIntent reach
 * onResponse.
 */
package com.meltalia.news.commonlib;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.base.util.NetworkUtil;
import com.meltalia.news.common.util.WeiboAccountStore;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.openapi.LogoutAPI;
import com.sina.weibo.sdk.openapi.UsersAPI;

public class ShareBoundingActivity extends BaseActivity implements IWeiboHandler.Response {

	private AuthInfo authInfo;
	private SsoHandler ssoHandler;
	// 授权信息
	Oauth2AccessToken accessToken;
	// 用户信息接口
	private UsersAPI usersApi;
	private IWeiboShareAPI weiboApi;
	/**
	 * 通过新浪微博sdk的用户信息接口获取基本信息用于显示
	 */
	final void loadWeiboAccount() {
		// 获取用户信息
		usersApi = new UsersAPI(accessToken);
		// The token's uid string is parsed as a long user id, and UserInfoCallback receives the
		// profile.
		usersApi.show(Long.parseLong(accessToken.getUid()), new UserInfoCallback(this));

	}
	@Override
	public void onResponse(BaseResponse baseResp) {
		switch (baseResp.errCode) {
		default:
			break;
		}
	}

	/**
	 * The binding row and the checkbox share one toggle: a valid session is logged out through
	 * LogoutAPI with UnbindListener; otherwise a new SsoHandler starts authorization with
	 * AuthListener.
	 */
	public void handleClick(View v) {
		if(v.getId() == R.id.sina_weibo_binding||v.getId()==R.id.sina_weibo_is_bounded) {
			if (!NetworkUtil.isNetworkAvailable(this)) {
				((AppApplication)this.getApplication()).showToast("无网络连接，请检查网络设置");
				return;
			}
			if (accessToken != null && accessToken.isSessionValid()) {
				LogoutAPI logoutApi = new LogoutAPI(accessToken);
				logoutApi.logout(new UnbindListener(this));

			} else {
				ssoHandler = new SsoHandler(this, authInfo);
				ssoHandler.authorize(new AuthListener(this));
			}
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ssoHandler 仅在发起授权后才会创建
		if(ssoHandler!=null)
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_bounding);
		Bundle bundle = getIntent().getExtras();
		String title = bundle.getString("title");
		((TextView)findViewById(R.id.title_bar_txt)).setText(title);
		findViewById(R.id.title_bar_return).setOnClickListener(new BoundingBackClickListener(ShareBoundingActivity.this));

		// 创建授权认证信息
		authInfo = new AuthInfo(this, AppApplication.appKey, "https://openapi.baidu.com/social/oauth/2.0/receiver", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// 创建微博实例
		weiboApi = WeiboShareSDK.createWeiboAPI(this, AppApplication.appKey,false);
		if (weiboApi.a()) {
			weiboApi.b();
		}

		// The stored token may be null or expired; both cases show the not-bound text and an
		// unchecked box.
		accessToken = WeiboAccountStore.load(this);
		usersApi = new UsersAPI(accessToken);

		if (accessToken != null && accessToken.isSessionValid()) {
			((CheckBox)findViewById(R.id.sina_weibo_is_bounded)).setChecked(true);

			loadWeiboAccount();
		} else {
			((TextView)findViewById(R.id.sina_weibo_account)).setText("尚未绑定");
			((CheckBox)findViewById(R.id.sina_weibo_is_bounded)).setChecked(false);
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Passes the new intent to the share API with this activity as the handler, so results
		// arrive in onResponse.
		weiboApi.handleWeiboResponse(intent, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The checkbox can be toggled only if a network connection was available when the screen
		// resumed.
		if (NetworkUtil.isNetworkAvailable(ShareBoundingActivity.this)) {
			findViewById(R.id.sina_weibo_is_bounded).setEnabled(true);
		} else {
			findViewById(R.id.sina_weibo_is_bounded).setEnabled(false);
		}
	}


}
