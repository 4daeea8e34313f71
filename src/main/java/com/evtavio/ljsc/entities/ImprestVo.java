/*
 * Holds one account record: money, income, a numeric type with its name, time text and a name.
 */
package com.evtavio.ljsc.entities;

public class ImprestVo {
    public Double Money;
    public int Type;
    public String TypeName;
    public String HappendAt;
    public String Name;
    public Double Income;
}
