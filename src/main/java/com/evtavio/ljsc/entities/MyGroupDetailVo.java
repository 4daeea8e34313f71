/*
 * Holds one group-buy record of the user, combining group status, the member list and the
 * activity's product details. Unlike in GroupMemberVo, IsGroupMaster here is a String rather than
 * a boolean, so it is read as text.
 */
package com.evtavio.ljsc.entities;

import java.util.ArrayList;

public class MyGroupDetailVo {

    public String GroupId;//团长参加的拼团活动ID
    public  String Status;  //拼团状态
    /**
     * Starts as an empty list, so a record with no members iterates nothing instead of failing on
     * null.
     */
    public ArrayList<MyGroupMemberListVo> members = new ArrayList<MyGroupMemberListVo>();
    public  String GroupStatus;  //拼团状态
    public  String GroupStatusText;  //拼团状态文本（例如：小组成团中)
    public  int RemainTime; //拼团剩余时间（小时）
    public  String IsGroupMaster; //是否是团长

    public  String MaxJoinCount; //最大参团数(团员最大数等于最大参团数减去1)
    //团购活动商品信息
    public  String ActivityId;                  //团购活动Id
    public  String ProductId;                  //团购商品Id
    public  String ActivityImage;                  //团购商品图标
    public  String ProductName;                  //商品名称
    public  String ProductImage;                  //商品展示图片
    public  String SalePrice;                  //商品销售价
    public  String FightPrice;                  //商品拼团价格
    public  String StatusText;              //状态说明
    public  String CreateTime;              //拼团创建时间
    public  String EndTime;                 //拼团结束时间
    public  String OrderId;                 //团购订单id
    public  String StartTime;               //拼团开始时间
    public  String LimitedHour;             //团购时效长度
}
