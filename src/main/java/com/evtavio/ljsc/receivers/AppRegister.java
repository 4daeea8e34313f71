/*
 * Registers this app with the WeChat open SDK whenever its broadcast arrives. It ignores the
 * intent, creates an API handle without an app id, then registers the id string on it.
 */
package com.evtavio.ljsc.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 将该app注册到微信
		IWXAPI wxApi = WXAPIFactory.createWXAPI(context, null);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
	}
}
