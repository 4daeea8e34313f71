package com.evtavio.ljsc.entities;

/**
 * The Bool flags are held as strings; only IsLoadLoginAddress is a real boolean.
 */
public class RegisterOptVo {
	// --RegisterExtendInfo <实体> 注册扩展信息
	public String RegisterExtendInfo;
	// --是否开启验证邮箱 <Bool>
	public String IsValidEmail;
	// --是否开启邮箱注册 <Bool>
	public String IsSuportEmailRegister;
	// --是否开启手机注册
	public String IsSuportPhoneRegister;
	// --是否开启美洽客服 <Bool>
	public String IsOpenMeiQiaService;
	// 是否加载登陆地址
	public boolean IsLoadLoginAddress;
}
