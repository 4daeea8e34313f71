/*
 * Holds one group member's id, nickname, head image and IsMaster flag, all as strings.
 */
package com.evtavio.ljsc.entities;

public class MyGroupMemberListVo {
    public String UserId;
    public String NickName;
    public String HeadImage;
    public String IsMaster;
}
