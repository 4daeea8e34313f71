/*
 * Stand-in for Umeng's social sign-in SDK: gives the sign-in service.
 */
package com.umeng.socialize.controller;

public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
