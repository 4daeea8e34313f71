/*
 * Stand-in for Umeng's social sign-in SDK: the sign-in handlers set, one for each request code.
 * There is one configuration for the app.
 */
package com.umeng.socialize.bean;

import android.util.SparseArray;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	private static final SocializeConfig instance = new SocializeConfig();

	private final SparseArray<UMSsoHandler> handlers = new SparseArray<>();

	public static SocializeConfig getInstance() {
		return instance;
	}

	public void setSsoHandler(UMSsoHandler handler) {
		handlers.put(handler.getRequestCode(), handler);
	}

	/**
	 * The handler set for the request code, or null.
	 */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return handlers.get(requestCode);
	}
}
