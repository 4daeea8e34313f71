/*
 * Stand-in for Meiqia's customer-service SDK (there is no chat service here): setClientInfo
 * takes the client info and answers onSuccess at once.
 */
package com.meiqia.core;

import android.content.Context;

import com.meiqia.core.callback.OnClientInfoCallback;

import java.util.Map;

public class MQManager {

	private static final MQManager instance = new MQManager();

	public static MQManager getInstance(Context context) {
		return instance;
	}

	public void setClientInfo(Map<String, String> clientInfo, OnClientInfoCallback callback) {
		callback.onSuccess();
	}
}
