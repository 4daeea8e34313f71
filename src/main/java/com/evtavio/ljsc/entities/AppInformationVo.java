/*
 * Serializable record of site and app details: site code, title, description, version, app url, a
 * Forcible flag and a splash image.
 */
package com.evtavio.ljsc.entities;

import java.io.Serializable;

public class AppInformationVo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String SiteCode;
    public String Title;
    public String Description;
    public String Version;
    public String AppUrl;
    public boolean Forcible;
    public String splashImage;

}
