package com.evtavio.ljsc.entities;

/**
 * Every value, including prices and stocks, is a string and must be parsed before arithmetic.
 */
public class GroupSkuVo {
    public  String MemberPrices	;//成员价
    public  String Stock;   //成员库存
    public  String FreezeStock;		//锁定库存
    public  String StoreStock;		//门店库存(依赖门店接口)
    public  String ProductId;
    public  String SkuId;
    public  String Weight;		//重量
    public  String SKU;
    public  String SalePrice   ;//销售
    public  String CostPrice   ;//成本价
    public  String ThumbnailUrl40;//缩略图
    public  String ThumbnailUrl410;//缩略图
    public  String ImageUrl;
    public  String MaxStock	;//最大可用库存
    public  String WarningStock;		//预警库存
}
