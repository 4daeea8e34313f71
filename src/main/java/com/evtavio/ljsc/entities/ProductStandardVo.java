/*
 * Holds one product specification's id, name and value list; the list starts empty rather than
 * null.
 */
package com.evtavio.ljsc.entities;

import java.util.ArrayList;
import java.util.List;

public class ProductStandardVo {
	public String Id;// 规格id
	public String Name;// 规格名称
	public List<ProductStandardValueVo> Values = new ArrayList<ProductStandardValueVo>();// 规格值信息
}
