/*
 * Holds one group-buy activity entry and serves its single ActivityImage at three picture sizes.
 */
package com.evtavio.ljsc.entities;

public class GroupProductList {
     public String ActivityId;	//活动ID
     public String ProductId;	//商品活动ID
     public String ProductName;		//商品名称
     public String ActivityImage;		//活动图片
     public String SalePrice		;// 商品原价
     public String FightPrice	;// 成团拿货价
     public String LimitedHour;		//限时
     public String MaxCount	;//拼团数量
     public String MaxJoinCount;		//最大参团数(团员最大数等于最大参团数减去1)
     public String Status;		//状态
     public String StatusText;		//状态意义
     public String StartTime	;//活动开始时间
     public String EndTime;		//活动结束时间

    public String getSmallPicture(){
        return this.ActivityImage;
    }

    /**
     * Swaps the path segment thumbs180/180 for thumbs410/410. An image url without that segment
     * comes back unchanged, and a null ActivityImage throws.
     */
    public String getNormalPicture(){
        return this.ActivityImage.replace("thumbs180/180","thumbs410/410");
    }

    /**
     * Returns the same url as getSmallPicture.
     */
    public String getBigPicture(){
        return this.ActivityImage;
    }
}
