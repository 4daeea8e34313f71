/*
 * Stand-in for Umeng's social sign-in SDK: the Sina Weibo sign-in handler.
 */
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {

	public SinaSsoHandler() {
		super(5002);
	}
}
