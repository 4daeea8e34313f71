/*
 * Stand-in for Umeng's social sign-in SDK: the platforms one signs in with.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, WEIXIN, SINA
}
