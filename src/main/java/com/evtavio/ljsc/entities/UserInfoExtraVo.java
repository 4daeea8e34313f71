/*
 * Serializable holder of a member's account summary: order counts by state, points, balance, grade
 * and verification flags. UsableBalance derives spendable funds from two of its string fields.
 */
package com.evtavio.ljsc.entities;

import java.io.Serializable;
import java.text.DecimalFormat;

public class UserInfoExtraVo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String UID;
	public int WaitPayCount;
	public int WaitSendCount;
	public int WaitFinishCount;
	public String Points;
	public String couponsCount;
	public int ReferralStatus;
	public String GradeId;
	public String Balance;
	public String RequestBalance;
	public String GradeName;
	public String picture;
	public String Email;
	public boolean EmailVerification;
	public boolean CellPhoneVerification;
	public String Cellphone;
	public boolean IsOpenBalance;
	public String PrizeCount;
	public String RealName;
	public int FightGroupActiveNumber;
	public boolean EnableAppShake;// 是否启用app摇一摇功能

	/** 可用余额计算 */
	public String UsableBalance() {
		// Both strings must parse as doubles: null throws NullPointerException and non-numeric
		// text throws NumberFormatException. For example, Balance "100.5" and RequestBalance "20"
		// give 80.5.
		Double ret = Double.parseDouble(Balance) - Double.parseDouble(RequestBalance);
		// "#.00" always prints two decimals and drops a zero integer part, so 80.5 gives "80.50"
		// and 0.5 gives ".50". The decimal separator follows the default locale.
		DecimalFormat df = new DecimalFormat("#.00");
		return df.format(ret);
	}

}
