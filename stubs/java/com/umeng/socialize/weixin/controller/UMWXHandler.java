/*
 * Stand-in for Umeng's social sign-in SDK: the WeChat sign-in handler (app id and secret unused).
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

	public UMWXHandler(Context context, String appId, String appSecret) {
		super(5003);
	}
}
