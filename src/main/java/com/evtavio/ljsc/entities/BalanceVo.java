/*
 * Serializable balance record whose amounts arrive as strings, from which UsableBalance derives a
 * formatted difference.
 */
package com.evtavio.ljsc.entities;

import java.io.Serializable;
import java.text.DecimalFormat;

public class BalanceVo implements Serializable {
    private static final long serialVersionUID = 1L;
    public boolean    IsOpenBalance;
    public String     UID;
    public String     Balance;
    public String     RequestBalance;

    /**
     * Subtracts RequestBalance from Balance and formats the result to two decimals, so 100.5 and
     * 20 give 80.50. A difference below 1 prints without a leading zero, as .50, and a null or
     * non-numeric field throws.
     */
    public String UsableBalance(){
        Double ret = Double.parseDouble(Balance) - Double.parseDouble(RequestBalance);
        DecimalFormat df = new DecimalFormat("#.00");
        return df.format(ret);
    }

}
