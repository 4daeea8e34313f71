/*
 * Shows the page named by the "webUrl" extra in a WebView with JavaScript on. The bar's title is
 * the "webTitle" extra or, when that is null or empty, each title the page reports. Back, from the
 * key or the title-bar button, first steps back through the page history and closes the screen
 * only when there is none.
 */
package com.evtavio.ljsc.ui.activities.web;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evtavio.ljsc.R;
import com.evtavio.ljsc.ui.comm.BaseActivityWithMenu;

/**
 * 网页页面：显示 "webUrl" 的网页，标题取 "webTitle"，没有时取网页自己的标题。
 */
public class WebViewActivity extends BaseActivityWithMenu {

	private WebView webView;
	private TextView tvTitle;
	/**
	 * Kept so the title callback can tell whether the caller supplied its own title. It is read in
	 * initData before loadUrl, so it is set before any page title arrives.
	 */
	private String webTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBack:
			// Goes through onBackPressed so the title-bar button also walks the page history.
			onBackPressed();
			break;
		case R.id.imgMore:
			showMenu(v);
			break;
		}
	}

	@Override
	protected void initViews() {
		findViewById(R.id.imgBack).setOnClickListener(this);
		findViewById(R.id.imgMore).setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		webView = (WebView) findViewById(R.id.webView);
	}

	@Override
	protected void initData() {
		webTitle = getIntent().getStringExtra("webTitle");
		tvTitle.setText(webTitle);
		webView.getSettings().setJavaScriptEnabled(true);
		// 链接在本页面内打开
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (webTitle == null || webTitle.isEmpty()) {
					tvTitle.setText(title);
				}
			}
		});
		webView.loadUrl(getIntent().getStringExtra("webUrl"));
	}

	@Override
	public void onBackPressed() {
		// 先在网页历史中后退，没有历史时关闭页面
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}
}
