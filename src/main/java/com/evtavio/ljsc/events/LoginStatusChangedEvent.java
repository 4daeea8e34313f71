/*
 * Event carrying the login state and, optionally, whether it came from registration. The
 * one-argument constructor leaves isRegister null, so IsRegister() then returns null.
 */
package com.evtavio.ljsc.events;

/**
 * 
 * 登录事件实体类
 * 
 */
public class LoginStatusChangedEvent {

	private Boolean isLogined;
	private Boolean isRegister;

	public LoginStatusChangedEvent(Boolean _isLogined) {
		isLogined = _isLogined;
	}

	public LoginStatusChangedEvent(Boolean _isLogined, Boolean _isRegister) {
		isLogined = _isLogined;
		isRegister = _isRegister;
	}

	public Boolean IsLogined() {
		return isLogined;
	}

	public Boolean IsRegister() {
		return isRegister;
	}
}
