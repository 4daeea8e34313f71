/*
 * Sends a one-off form POST of the install's VID and the session token to the HomePageAnalytical
 * action. The listener's three methods are empty, so success, failure and timeout all pass
 * silently.
 */
package com.evtavio.ljsc.utils;

import android.content.Context;

import com.evtavio.ljsc.app.HiApplication;
import com.evtavio.ljsc.app.Preferences;

import java.util.HashMap;
import java.util.Map;

public class AnalyticalRequest {
	/**
	 * Posts one home-page visit (this install's VID and the session); the answer is ignored.
	 */
	public static void postHomePageAnalyticalRequest(Context context) {
		HiApplication app = (HiApplication) context.getApplicationContext();
		Map<String, String> params = new HashMap<String, String>();
		params.put("VID", app.getVID());
		params.put("SessionId", Preferences.getAccessToken());
		// A fresh HttpUtil per call. Request code 0 is never read because nothing handles the
		// answer.
		new HttpUtil(context, new HttpUtil.HttpEventListener() {
			@Override
			public void OnSuccess(int RequestCode, String content) {
			}

			@Override
			public void OnError(int RequestCode, int ErrorCode, String ErrorMsg) {
			}

			@Override
			public void OnTimeOut(int RequestCode) {
			}
		}).post(app.getAppConfig().RestfulServer + "/API/VshopProcess.ashx?action=HomePageAnalytical", 0, params);
	}
}
