/*
 * Stand-in for Umeng's social sign-in SDK (the sign-in services are not rebuilt): the platform
 * is not asked; doOauthVerify and getPlatformInfo answer onStart, then onComplete with a local
 * identity for the platform: an id kept for this install (a UUID in the SharedPreferences
 * "umeng_standin") and a placeholder name, under the keys the platform's answer has (QQ: openid,
 * screen_name, profile_image_url; WEIXIN: openid, unionid, nickname, headimgurl; SINA: uid,
 * screen_name, profile_image_url). The image address is empty.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMSocialService {

	public SocializeConfig getConfig() {
		return SocializeConfig.getInstance();
	}

	public void doOauthVerify(Context context, SHARE_MEDIA platform, UMAuthListener listener) {
		Bundle value = new Bundle();
		for (Map.Entry<String, Object> entry : identity(context, platform).entrySet()) {
			value.putString(entry.getKey(), (String) entry.getValue());
		}
		listener.onStart(platform);
		listener.onComplete(value, platform);
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform, UMDataListener listener) {
		listener.onStart();
		listener.onComplete(200, identity(context, platform));
	}

	private static Map<String, Object> identity(Context context, SHARE_MEDIA platform) {
		SharedPreferences preferences = context.getSharedPreferences("umeng_standin", Context.MODE_PRIVATE);
		String id = preferences.getString("id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			preferences.edit().putString("id", id).apply();
		}
		Map<String, Object> info = new HashMap<>();
		switch (platform) {
		case QQ:
			info.put("openid", "qq" + id);
			info.put("screen_name", "QQ用户");
			info.put("profile_image_url", "");
			break;
		case WEIXIN:
			info.put("openid", "wx" + id);
			info.put("unionid", "wxunion" + id);
			info.put("nickname", "微信用户");
			info.put("headimgurl", "");
			break;
		case SINA:
			info.put("uid", "sina" + id);
			info.put("screen_name", "微博用户");
			info.put("profile_image_url", "");
			break;
		}
		return info;
	}
}
