/*
 * Holds one specification value's name, id, image url and index. hasStock and hasImage are boxed
 * and stay null until set.
 */
package com.evtavio.ljsc.entities;

/**
 * 商品规格属性值Vo
 */
public class ProductStandardValueVo {

    public String Name;

    public String Id;

    public String ImageUrl;

    public int Index;
    // 是否有库存
    public Boolean hasStock;

    public Boolean hasImage;

}
