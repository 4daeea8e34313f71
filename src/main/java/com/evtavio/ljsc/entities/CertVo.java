/*
 * Holds one line item with product and SKU ids, supplier, stock and quantity counts, and price,
 * point and total values kept as strings, while CostPrice is an int. A new instance starts with
 * Selected true and Type 0, and IsValid stays false until set.
 */
package com.evtavio.ljsc.entities;

public class CertVo {
    public String ProductId;
    public String SkuId;
    public String Name;
    public String SkuContent;
    public String Price;
    public int CostPrice;
    public String Point;
    public int Stock;
    public String Image;
    public int Quantity;
    public int SupplierId;
    public String SupplierName;
    public boolean HasStore;
    public boolean HasEnoughStock;
    // 这个商品是否是商家的捆绑产品
    public int Type = 0;
    public boolean IsMobileExclusive;

    public String Total;

    // 获取数据时的有效性判断
    public boolean IsValid;

    public boolean Selected = true;

    public String SubPointTotal;
}
