/*
 * Holds one lottery record, with the type as an int and the integral, name, content and times as
 * text.
 */
package com.evtavio.ljsc.entities;

public class LotteryVo {
    public int Type;
    public String Integral;
    public String Name;
    public String Content;
    public String Times;
}
