/*
 * Event carrying a WeChat Pay return code and message. Both are set once in the constructor and
 * read back through the two getters.
 */
package com.evtavio.ljsc.events;

/**
 * 微信支付结果事件
 */
public class WxPayOrderResultEvent {

	private int iRet;
	private String message;

	public WxPayOrderResultEvent(int _iret, String _message) {
		iRet = _iret;
		message = _message;
	}

	public int GetRetCode() {
		return iRet;
	}

	public String GetMessage() {
		return message;
	}
}
