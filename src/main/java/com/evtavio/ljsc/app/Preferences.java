/*
 * Wraps one private SharedPreferences file with static getters and setters keyed by fixed strings.
 * Each setter writes with apply(), and each getter gives a default when its key was never stored.
 */
package com.evtavio.ljsc.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.evtavio.ljsc.entities.UserInfoVo;
import com.evtavio.ljsc.utils.AppUtils;
import com.google.gson.Gson;

/**
 * The app's settings, kept in SharedPreferences. HiApplication calls init before any other use.
 */
public class Preferences {
	/**
	 * Package-private so HiApplication can keep its VID key in the same file. It is null until
	 * init runs, so any accessor called before that throws NullPointerException.
	 */
	static SharedPreferences sp;

	static void init(Context context) {
		sp = context.getSharedPreferences("ljsc", Context.MODE_PRIVATE);
	}

	public static String getAccessToken() {
		return sp.getString("AccessToken", AppUtils.DEFAULT_ACCESS_TOKEN);
	}

	public static void setAccessToken(String token) {
		// apply() writes to disk in the background, but the in-memory value changes at once, so a
		// getter called right after sees the new token.
		sp.edit().putString("AccessToken", token).apply();
	}

	/**
	 * The member saved at login as JSON, or null when logged out.
	 */
	public static UserInfoVo getMemberinfo() {
		// Gson returns null for a null string, so a missing key gives null instead of throwing.
		return new Gson().fromJson(sp.getString("Memberinfo", null), UserInfoVo.class);
	}

	public static void setMemberinfo(UserInfoVo user) {
		// Passing null to putString removes the key, so a later getMemberinfo finds nothing and
		// returns null.
		sp.edit().putString("Memberinfo", user == null ? null : new Gson().toJson(user)).apply();
	}

	public static int getCertCount() {
		return sp.getInt("CertCount", 0);
	}

	public static void setCertCount(int count) {
		sp.edit().putInt("CertCount", count).apply();
	}

	public static void setAppCategoryTemplateStatus(String status) {
		sp.edit().putString("AppCategoryTemplateStatus", status).apply();
	}

	public static void setIsSupportMqService(boolean value) {
		sp.edit().putBoolean("IsSupportMQService", value).apply();
	}

	public static boolean isSupportMQServcie() {
		// Reads the same "IsSupportMQService" key that setIsSupportMqService writes.
		return sp.getBoolean("IsSupportMQService", false);
	}

	public static void setIsOpenSupplier(boolean value) {
		sp.edit().putBoolean("IsOpenSupplier", value).apply();
	}

	public static boolean getIsOpenAppPromoteCoupons() {
		return sp.getBoolean("IsOpenAppPromoteCoupons", false);
	}

	public static void setIsOpenAppPromoteCoupons(boolean value) {
		sp.edit().putBoolean("IsOpenAppPromoteCoupons", value).apply();
	}

	public static String getHomeTopicVersion() {
		// Stays an empty string, not null, until a version has been stored.
		return sp.getString("HomeTopicVersion", "");
	}

	public static void setHomeTopicVersion(String version) {
		sp.edit().putString("HomeTopicVersion", version).apply();
	}

	// Register options: "true"/"false" strings, never null.
	public static String getIsSuportPhoneRegister() {
		return sp.getString("IsSuportPhoneRegister", "false");
	}

	public static void setIsSuportPhoneRegister(String value) {
		sp.edit().putString("IsSuportPhoneRegister", value).apply();
	}

	public static String getIsSuportEmailRegister() {
		return sp.getString("IsSuportEmailRegister", "false");
	}

	public static void setIsSuportEmailRegister(String value) {
		sp.edit().putString("IsSuportEmailRegister", value).apply();
	}

	public static String getIsValidEmail() {
		return sp.getString("IsValidEmail", "false");
	}

	public static void setIsValidEmail(String value) {
		sp.edit().putString("IsValidEmail", value).apply();
	}

	public static String getRegisterExtendInfo() {
		// Stays an empty string, not null, when never set.
		return sp.getString("RegisterExtendInfo", "");
	}

	public static void setRegisterExtendInfo(String value) {
		sp.edit().putString("RegisterExtendInfo", value).apply();
	}

	public static boolean getIsLoadLoginAddress() {
		// Stays false until a value has been stored.
		return sp.getBoolean("IsLoadLoginAddress", false);
	}

	public static void setIsLoadLoginAddress(boolean value) {
		sp.edit().putBoolean("IsLoadLoginAddress", value).apply();
	}
}
