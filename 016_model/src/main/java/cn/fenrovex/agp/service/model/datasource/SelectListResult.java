/*
 * Response that carries a list of SelectResult entries as its data by overriding the base getData;
 * the list starts empty, not null.
 */
package cn.fenrovex.agp.service.model.datasource;

import cn.fenrovex.agp.service.model.AgpResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询结果列表，根据uniqueId来区分子表查询结果
 */
public class SelectListResult extends AgpResponse{
	private static final long serialVersionUID = 1L;
	List<SelectResult> data = new ArrayList<SelectResult>();
	
	@Override
	public List<SelectResult> getData() {
		return data;
	}
	public void setData(List<SelectResult> data) {
		this.data = data;
	}
}
