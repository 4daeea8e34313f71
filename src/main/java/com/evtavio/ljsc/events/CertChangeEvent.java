/*
 * Event carrying a count that MainActivity shows on its badge; a count of zero or less hides the
 * badge.
 */
package com.evtavio.ljsc.events;

/**
 * 认证数量变化事件
 */
public class CertChangeEvent {
	private int productCount;

	public CertChangeEvent(int _count) {
		productCount = _count;
	}

	public int getCount() {
		return productCount;
	}
}
