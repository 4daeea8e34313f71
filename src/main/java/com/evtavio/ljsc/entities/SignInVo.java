package com.evtavio.ljsc.entities;

/**
 * Status, the points total and the change in points for one sign-in.
 */
public class SignInVo {
	/**
	 * 签到状态 0成功; 1 未知异常;2用户不存在;3当天已经签到;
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
