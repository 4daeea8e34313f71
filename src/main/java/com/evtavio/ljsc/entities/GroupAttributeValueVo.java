/*
 * Holds one attribute value's id, text and image url, plus a boxed hasStock that stays null until
 * set.
 */
package com.evtavio.ljsc.entities;

public class GroupAttributeValueVo {
    public String ValueId;
    public String Value;
    public String ImageUrl;
    public String UseAttributeImage;
    public Boolean hasStock;
}
