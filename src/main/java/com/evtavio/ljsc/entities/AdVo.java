/*
 * Holds one advertisement's name, picture and url as public fields.
 */
package com.evtavio.ljsc.entities;

public class AdVo {

    public String Name;
    public String Picture;
    public String Url;
}
