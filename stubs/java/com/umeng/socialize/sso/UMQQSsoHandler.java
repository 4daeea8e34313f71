/*
 * Stand-in for Umeng's social sign-in SDK: the QQ sign-in handler (app id and key unused).
 */
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
		super(5001);
	}
}
