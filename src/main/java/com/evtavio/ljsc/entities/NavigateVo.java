/*
 * Holds one navigation entry's name, picture and url.
 */
package com.evtavio.ljsc.entities;

public class NavigateVo {

    public String Name;
    public String Picture;
    public String Url;
}
