/*
 * Holds one SKU's id, its sale, cost and share prices as strings, and an integer stock.
 */
package com.evtavio.ljsc.entities;

public class ProductSkuVo {

    public String Id;
    public String SalePrice;
    public String CostPrice;
    public int Stock;
    public String SharePrice;
}
