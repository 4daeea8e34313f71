/*
 * Holds one home topic's id, name, url and picture.
 */
package com.evtavio.ljsc.entities;

public class HomeTopicVo {

    public String Id;
    public String Name;
    public String Url;
    public String Picture;
}
