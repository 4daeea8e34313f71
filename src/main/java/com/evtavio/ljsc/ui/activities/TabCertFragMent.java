/*
 * Loads the cart web page whenever the tab is shown and the access token differs from the one last
 * loaded. Without a valid token it blanks the page and starts login, and a successful login runs
 * onShow again.
 */
package com.evtavio.ljsc.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evtavio.ljsc.R;
import com.evtavio.ljsc.app.Preferences;
import com.evtavio.ljsc.ui.activities.user.UserLoginActivity;
import com.evtavio.ljsc.ui.comm.BaseFragMent;
import com.evtavio.ljsc.utils.AppUtils;

/**
 * 购物车：会员显示本次登录的购物车网页，游客提示登录并打开登录页面。
 */
public class TabCertFragMent extends BaseFragMent {
	private final static int REQUEST_LOGIN = 1000;

	private WebView webView;
	// 购物车网页所用的登录令牌，令牌变了才重新加载
	private String loadedToken;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		webView = (WebView) inflater.inflate(R.layout.tab_cert, container, false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		// MainActivity 第一次添加本页时不调用 onShow
		onShow();
		return webView;
	}

	@Override
	public void onShow() {
		if (AppUtils.IsValidAccessToken()) {
			String token = Preferences.getAccessToken();
			// Comparing with the loaded token reloads after a login under another account, but not
			// on every tab switch.
			if (!token.equals(loadedToken)) {
				loadedToken = token;
				webView.loadUrl(app.getAppConfig().getUserCert());
			}
		} else {
			// Forgetting the token makes the next valid login reload the page, even if the same
			// token comes back.
			loadedToken = null;
			webView.loadUrl("about:blank");
			showToast(R.string.toast_login_prompts);
			startActivityForResult(new Intent(getActivity(), UserLoginActivity.class), REQUEST_LOGIN);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other results, such as a cancelled login, leave the blank page in place.
		if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
			onShow();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
