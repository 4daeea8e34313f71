/*
 * Holds the share url, description, image and name used for sharing, plus an Id.
 */
package com.evtavio.ljsc.entities;

public class GroupShareVo {
    public String ShareUrl; //分享页面地址
    public String Desc; //分享页面描述
    public String Image; //商品默认图片
    public String Name; //产品名称

    public String Id;

}
