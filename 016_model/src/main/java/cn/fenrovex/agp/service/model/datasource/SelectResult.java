/*
 * Holds the outcome of one auxiliary query: the row list with its total count, or a direct result
 * object, plus a sum, the add permission, the key field name and per-resource child lists for
 * tree-shaped sub-tables. Child lists in reportItems are created on demand by getOrAddReportChild,
 * keyed by resource id.
 */
package cn.fenrovex.agp.service.model.datasource;

import cn.fenrovex.agp.platform.core.data.StructalEntity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 辅助查询所使用的实体
 * 
 * */
public class SelectResult extends  StructalEntity{

	private static final long serialVersionUID = 1L;
	
	//指定sourceName的资源名称 eg:couinfo_CouName_Edit
	private String uniqueId;
	//返回资源ID，例如从FMList加载过来的树
	private String sourceName;
	//总行数
	private Integer totalCount;
	//模型列表数据
	private java.util.List result;
	//直接返回的内容
	private Object resultObject;
	//对资源的SUM
	private Object sum;
	//可添加权限
	@JsonProperty("PAM_CANADD")
	private Integer canAdd;
	//对应的主键名称
	private String keyFieldName;
	//子项列表，用于根据树结构加载子表结构
	private Map<String,List> reportItems;
	private Date recordTime;

	public SelectResult() {
		super();
	}

	/**
	 * Wraps an existing list and takes its size as totalCount; a null list gives a count of 0 and
	 * a null result.
	 */
	public SelectResult(List list) {
		super();
		result = list;
		totalCount = list == null ? 0 : list.size();
	}



	/**
	 * Takes a primitive, so a count set here is never null, although the getter returns an
	 * Integer.
	 */
	public void setTotalCount(int v) {
		this.totalCount = v;
	}

	public void setCanAdd(int v) {
		this.canAdd = v;
	}


	/**
	 * Returns the child list for resId, creating and storing an empty list on the first request so
	 * later calls with the same id add to the same list. A null resId returns null and creates no
	 * map.
	 */
	@SuppressWarnings({"unchecked", "rawtypes" })
	public List getOrAddReportChild(String resId) {
		if(resId==null){
			return null;
		}
		// The map itself is created lazily, so reportItems stays null until a child list is
		// requested or set.
		if(reportItems == null){
			reportItems = new HashMap<String, List>();
		}else if (reportItems.containsKey(resId)) {
			return reportItems.get(resId);
		}
		List result = new ArrayList();
		this.reportItems.put(resId, result);
		return result;
	}
	
	public String getUniqueId() {
		return uniqueId;
	}
	public String getSourceName() {
		return sourceName;
	}
	public Integer getTotalCount() {
		return totalCount;
	}
	@SuppressWarnings("rawtypes")
	public List getResult() {
		return result;
	}


public Object getResultObject() {
		return resultObject;
	}
	public Object getSum() {
		return sum;
	}
	public Integer getCanAdd() {
		return canAdd;
	}
	public String getKeyFieldName() {
		return keyFieldName;
	}
	@SuppressWarnings("rawtypes")
	public Map<String, List> getReportItems() {
		return reportItems;
	}
	
	public Date getRecordTime() {
		return recordTime;
	}
	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}
	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}
	public void setResult(java.util.List result) {
		this.result = result;
	}
	public void setResultObject(Object resultObject) {
		this.resultObject = resultObject;
	}
	public void setSum(Object sum) {
		this.sum = sum;
	}
	public void setKeyFieldName(String keyFieldName) {
		this.keyFieldName = keyFieldName;
	}
	public void setReportItems(Map<String, List> reportItems) {
		this.reportItems = reportItems;
	}
	public void setRecordTime(Date recordTime) {
		this.recordTime = recordTime;
	}

}
