/*
 * Serializable holder of the signed-in member's identity and session token. MainActivity uses UID
 * as the push alias and GradeId as the push tag.
 */
package com.evtavio.ljsc.entities;

import java.io.Serializable;

public class UserInfoVo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String UID;
	public String realName;
	public String GradeId;
	public String SessionToken;
	public String Email;
	public String Cellphone;
	public boolean EnableBulkPaymentAdvance;// 是否启用批量预付款
}
