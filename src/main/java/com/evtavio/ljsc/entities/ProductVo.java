/*
 * Holds product listing fields as plain strings. All three picture getters derive from the single
 * thumbnail URL in Picture, and only the normal size rewrites its path.
 */
package com.evtavio.ljsc.entities;

public class ProductVo {
	public String Id;// 商品Id
	public String Name;// 商品名称
	public String Url;// 商品链接
	public String Price;// 商品价格
	public String Desc;// 商品简介
	public String Picture;// 缩略图
	public String SaleCount;// 销售量

	public String getSmallPicture() {
		return Picture;
	}

	public String getNormalPicture() {
		// Picture must be non-null. For example ".../thumbs180/180_a.jpg" becomes
		// ".../thumbs410/410_a.jpg", and a URL without that text comes back unchanged.
		return Picture.replace("thumbs180/180", "thumbs410/410");
	}

	public String getBigPicture() {
		return Picture;
	}
}
