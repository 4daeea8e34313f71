/*
 * Holds a product's full detail, and its image, standard and SKU lists each start empty. Two
 * helpers walk Standards and each standard's Values to find the values that have an image.
 * GetSkuImageCount counts them once and caches the count. GetSkuImages collects them again on
 * every call.
 */
package com.evtavio.ljsc.entities;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailVo {
    public String Name;
    public String Id;
    public String ReviewCount;
    public String ConsultationCount;
    public String SaleCount;
    public String Stock;
    public String MaxSalePrice;
    public String MinSalePrice;
    public String MaxSharePrice;
    public String MinSharePrice;
    public String Desc;
    public String PromotionTitle;
    public String PromotionType;
    public String PromotionContent;
    public String GiftContent;
    public String CouponContent;
    public String DefaultSKUId;
    public boolean IsFavorite =false;
    public boolean  HasStore;
    public boolean HasPromotion =false;
    public boolean  IsUnSale;
    public String MarketPrice;
    public String SupplierName;
    public String ProductReduce;
    public String Price;        //销售价
    public List<String> Images = new ArrayList<String>();
    public List<ProductStandardVo> Standards = new ArrayList<ProductStandardVo>();
    public List<ProductSkuVo> SKUs  = new ArrayList<ProductSkuVo>();
    public String  GradeName;
     //是否为良友专享
    public double MobileExclusive;
    public boolean IsShareProduct = false;
    public boolean  IsSupportPodrequest;
    public String  ShowSaleCounts;

    /**
     * -1 marks the count as not yet computed. The first call to GetSkuImageCount replaces it, and
     * a later change to Standards is not reflected in the cached count.
     */
    public int SkuImageCount = -1;
    public int FightGroupActivityId;//是否是团购商品（0，否则是团购活动Id）
    public  String	ActivityUrl	;//团购商品访问url

    public Double Freight;

    public int GetSkuImageCount() {
        // For example, standards with hasImage values true, false and true give 2 on the first
        // call, and the cached 2 on every call after.
        if(SkuImageCount < 0) {
            SkuImageCount = 0;
            ProductStandardVo s;
            for(int i =0; i < this.Standards.size(); i++ ){
                s = this.Standards.get(i);
                for(int j = 0; j < s.Values.size() ;j++){
                    // Each value must have hasImage set: the boxed Boolean is unboxed here, and a
                    // null throws NullPointerException.
                    if(s.Values.get(j).hasImage)SkuImageCount++;
                }
            }
        }
        return SkuImageCount;
    }

    /**
     * Returns a new list holding the matching value objects in Standards order, then value order.
     * It ignores the cache, so its size can differ from GetSkuImageCount once Standards change.
     */
    public List<ProductStandardValueVo> GetSkuImages() {
        List<ProductStandardValueVo> result = new ArrayList<ProductStandardValueVo>();
        ProductStandardVo s;
        for(int i =0; i < this.Standards.size(); i++ ){
            s = this.Standards.get(i);
            for(int j = 0; j < s.Values.size() ;j++){
                if(s.Values.get(j).hasImage){
                    result.add(s.Values.get(j));
                }
            }
        }
        return result;
    }
}
