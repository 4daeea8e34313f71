/*
 * Adds an HttpUtil whose listener forwards each answer, on the main thread, to onHttpSuccess,
 * onHttpFailed or onHttpTimeout. Also keeps the screen width in pixels.
 */
package com.evtavio.ljsc.ui.comm;

import android.os.Bundle;

import com.evtavio.ljsc.utils.AppUtils;
import com.evtavio.ljsc.utils.HttpUtil;

/**
 * Adds http (ready before initData) whose answers arrive in the three onHttp methods.
 */
public abstract class BaseActivityWithMenuAndNet extends BaseActivityWithMenu {
	protected HttpUtil http;
	/**
	 * Width from AppUtils.getScreenWidth, read once at creation.
	 */
	protected int screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Creating http here, before the subclass's onCreate goes on to setContentView, is what
		// makes it usable in initData.
		super.onCreate(savedInstanceState);
		screenWidth = AppUtils.getScreenWidth(this).x;
		http = new HttpUtil(this, new HttpUtil.HttpEventListener() {
			@Override
			public void OnSuccess(int RequestCode, String content) {
				onHttpSuccess(RequestCode, content);
			}

			@Override
			public void OnError(int RequestCode, int ErrorCode, String ErrorMsg) {
				onHttpFailed(RequestCode, ErrorCode, ErrorMsg);
			}

			@Override
			public void OnTimeOut(int RequestCode) {
				onHttpTimeout(RequestCode);
			}
		});
	}

	protected abstract void onHttpSuccess(int RequestCode, String content);

	protected abstract void onHttpTimeout(int RequestCode);

	protected abstract void onHttpFailed(int RequestCode, int ErrorCode, String ErrorMsg);
}
