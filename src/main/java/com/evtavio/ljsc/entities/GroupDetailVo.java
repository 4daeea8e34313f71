package com.evtavio.ljsc.entities;

import java.util.ArrayList;

/**
 * productInfo and groupItems start non-null, so readers can use them without a null check. That
 * holds unless the data sets them to null. Counts, prices and times are strings and must be parsed
 * before any arithmetic.
 */
public class GroupDetailVo {

   public GroupProductInfoVo productInfo = new GroupProductInfoVo();
   public  String GroupCounts;      //拼团数量
   public  String StartTime; //开始时间
   public  String EndTime;//结束时间
    //拼团列表
   public ArrayList<GroupItemVo> groupItems = new ArrayList<GroupItemVo>();

    public String ActivityId;	//活动ID
    public String ProductId	;//商品活动ID
    public String ProductName;		//商品名称
    public String ActivityImage;//活动图片
    public String SupplierName;		//供应商名称
    public String MaxJoinCount;		//拼团人数
    public String SalePrice	;// 商品原价
    public String FightPrice	;//成团拿货价
    public String ShowPrice	;// 活动商品展示价格
    public String LimitedHour	;//限时
    public String MaxCount	;//拼团数量
    public String Status		;//状态
    public String StatusText	;//状态意义
    public String RemainTime	;//团购剩余时间
}
