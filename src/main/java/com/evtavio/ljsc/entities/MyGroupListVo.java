/*
 * Holds the group total as text and the list of group records, which starts empty.
 */
package com.evtavio.ljsc.entities;

import java.util.ArrayList;

public class MyGroupListVo {
    public String RecordTotal; //拼团总数
    public ArrayList<MyGroupDetailVo> detailList = new ArrayList<MyGroupDetailVo>(); //拼团列表

}
