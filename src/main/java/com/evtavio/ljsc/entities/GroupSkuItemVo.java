/*
 * Pairs one attribute id and name with its list of values, which starts empty rather than null.
 */
package com.evtavio.ljsc.entities;

import java.util.ArrayList;

public class GroupSkuItemVo {
    public String AttributeId;
    public String AttributeName;
    public ArrayList<GroupAttributeValueVo> attributeValue = new ArrayList<GroupAttributeValueVo>();

}
