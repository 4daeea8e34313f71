/*
 * Holds one coupon's id, condition text, order use limit, price and time text.
 */
package com.evtavio.ljsc.entities;

public class CouponVo {
    public int Id;
    public String Condition;
    public double OrderUseLimit;
    public double Price;
    public String Time;
}
