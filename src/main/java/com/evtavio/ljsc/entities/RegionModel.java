/*
 * Holds a region's id and display name, both as strings.
 */
package com.evtavio.ljsc.entities;

public class RegionModel {
	public String RegionId;// 地区ID;
	public String RegionName;// 地区名
}
