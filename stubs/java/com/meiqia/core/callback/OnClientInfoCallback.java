/*
 * Stand-in for Meiqia's customer-service SDK: hears whether the client info was taken.
 */
package com.meiqia.core.callback;

public interface OnClientInfoCallback {
	void onSuccess();

	void onFailure(int code, String message);
}
