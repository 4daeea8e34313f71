package com.evtavio.ljsc.entities;

/**
 * Plain holder with public fields and no logic. Every field starts null.
 */
public class MemberListVo {
    public String UserId;   //用户ID
    public String NickName; //用户名
    public String HeadImage;    //头像
    public String JoinTime;     //参团时间

}
