/*
 * Holds one points record: time text, name, mark and an integer point value.
 */
package com.evtavio.ljsc.entities;

public class PointVo {
    public String HappendAt;
    public String Name;
    public String Mark;
    public int Point;
}
