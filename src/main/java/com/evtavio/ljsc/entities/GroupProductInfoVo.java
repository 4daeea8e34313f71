/*
 * Holds product details for a group-buy activity, with prices and stock kept as strings. Both
 * lists, skus, skuItems and defaultSku all start as empty objects rather than null, so unless they
 * are replaced, readers can iterate them without a null check even when nothing was filled in.
 */
package com.evtavio.ljsc.entities;

import java.util.ArrayList;
import java.util.List;

public class GroupProductInfoVo {
    public String ProductId; //商品活动ID
    public String DefaultImage; //平台商品默认图片
    public String ProductImages; //商品活动图片
    public String SalePrice; //商品原价
    public String CostPrice; //商品成本价
    public String Stock; //商品库存
    public String PromotionInfo;
    public boolean IsSupportTakeOnStore; //商品支持到店自提
    public boolean IsSupportPodrequest; //商品支持良金换货
    public String ActivityStock;      //活动库存
     //商品咨询数
    public String ConsultationCount;
    //商品SKU图片集合
    public List<String> productpics = new ArrayList<String>();
     //商品评价数
    public String ReviewCount;
    //商品SKU基础数据集合
    public ArrayList<GroupSkus> skus = new ArrayList<GroupSkus>();
    //商品默认SKU数据
    public GroupSkuVo defaultSku = new GroupSkuVo();

    //商品SKU属性以及属性值集合
    public ArrayList<GroupSkuItemVo> skuItems = new ArrayList<GroupSkuItemVo>();

}
