/*
 * Describes one category by id, name, description, picture, big image and child flag, with
 * subCategories kept as a string.
 */
package com.evtavio.ljsc.entities;

public class CategoryVo {
    public String Desc;
    public String Cid;
    public String Name;
    public String Picture;
    public boolean HasChildren;
    public String subCategories;

    public String bigImageUrl;
}
