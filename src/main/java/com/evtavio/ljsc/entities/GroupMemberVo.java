package com.evtavio.ljsc.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * productPics and GroupMembers start as empty lists. IsGroupMaster and UserIsJoinGroup default to
 * false.
 */
public class GroupMemberVo {
    public String ActivityId;  //活动ID
    public String ProductId;	      //商品活动ID
    public String ProductName;       //商品名称
    public String ProductImage;      //商品图片
    public String ActivityImage;        //商品活动图片
    //存储商品图片ID
    public List<String> productPics = new ArrayList<String>();
    public String GroupId;          //拼团活动ID
    public boolean IsGroupMaster;  //是否是团长
    public ArrayList<MemberListVo> GroupMembers = new ArrayList<MemberListVo>();
    public String SalePrice;		  //商品原价
    public String FightPrice;		  //成团拿货价
    public String LimitedHour;		  //限时
    /**
     * By the note, a MaxJoinCount of "5" leaves room for at most 4 members. The value is a string
     * and must be parsed first.
     */
    public String MaxJoinCount;		  //最大参团数(团员最大数等于最大参团数减去1)
    public String EndTime;		      //拼团结束时间
    public String CreateTime;	      //拼团创建时间
    public String StartTime;		  //拼团开始时间
    public String Status;			//拼团状态
    public String StatusText;		//拼团状态文本（例如：小组成团中)
    public String GroupStatus;			//拼团状态
    public String GroupStatusText;		//拼团状态文本（例如：小组成团中)
    public int RemainTime;			//拼团剩余时间（小时）
    public String ConsultationCount;		//商品咨询数
    public String ReviewCount;	  //商品评价数
    public boolean UserIsJoinGroup;  //当前参团用户身份（是否加入了活动)
}
