package com.evtavio.ljsc.entities;

/**
 * RemainTime is an int counting hours, while the other times here are strings.
 */
public class GroupItemVo {
    public String FightGroupId;//拼团ID
    public String NickName;  //昵称
    public String HeadImage; //头像
    public String JoinNumber;  //已参团人数
    public String NeedJoinNumber;  //拼团最低参团数
    public String CreateTime; //拼团创建时间
    public String StartTime; //拼团开始时间
    public String EndTime;//拼团结束时间
    public int RemainTime; //拼团剩余时间（小时）
    public String Status;  //拼团状态
    public String StatusText;  //拼团状态文本（例如：小组成团中)

}
