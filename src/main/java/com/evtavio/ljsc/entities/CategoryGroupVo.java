/*
 * Holds a name, a ShowName flag and three category slots, Category1 to Category3.
 */
package com.evtavio.ljsc.entities;

public class CategoryGroupVo {
    public boolean ShowName;
    public String Name;
    public CategoryVo Category1;
    public CategoryVo Category2;
    public CategoryVo Category3;
}
