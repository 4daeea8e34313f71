/*
 * Holds a category id and name together with its products, a list that starts empty.
 */
package com.evtavio.ljsc.entities;

import java.util.ArrayList;
import java.util.List;

public class HomeItemVo {

    public String Cid;
    public String Name;
    public List<ProductVo> Products = new ArrayList<ProductVo>();
}
