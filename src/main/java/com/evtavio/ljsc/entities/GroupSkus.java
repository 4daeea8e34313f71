/*
 * Holds one SKU of a group-buy product, with stock, activity stock, counts and prices kept as
 * strings.
 */
package com.evtavio.ljsc.entities;

public class GroupSkus {
    public String SkuId	;
    /**
     * Following that pattern, attribute 1 with value 5 and attribute 2 with value 9 read 1:5，2:9.
     */
    public String SKU		;//SKU编码："{attributeid}:{valid}，{attributeId}:{valid}"
    public String Weight	;
    public String SalePrice	;//销售价
    public String ImageUrl;		//原图路径
    public String Stock;    //sku库存
    public String ActivityStock;	//活动库存
    public String BoughtCount;		//已经买过次数
    public String WarningStock;		//预警库存
    public String ActivityPrice;		//活动价格

}
