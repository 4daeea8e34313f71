/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk): there is no WeChat to register with
 * here, so the handle it makes answers registerApp with true.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return id -> true;
	}
}
