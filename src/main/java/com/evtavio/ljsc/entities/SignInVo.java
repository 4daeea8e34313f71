package com.evtavio.ljsc.entities;

/**
 * Status, the points total and the change in points for one sign-in.
 */
public class SignInVo {
	/**
	 * 签到状态 1成功; 0失败; 2当天已经签到;
	 */
	public int Status;
	/**
	 * 积分
	 */
	public int Points;
	/**
	 * 积分改变值
	 */
	public int Integral;
}
