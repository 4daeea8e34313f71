/*
 * Holds one favourite product entry, whose boxed IsSelected starts false rather than null.
 */
package com.evtavio.ljsc.entities;

public class FavoriteVo {
    public String FavoriteId;
    public String ProductId;
    public String ProductName;
    public Double MarketPrice;
    public Double RankPrice;
    public String ProductImage;
    public Boolean IsSelected = false;

}
