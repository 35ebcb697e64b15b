/*
 * Models a named status group and its StatusItem list, obtained either from the model service or
 * built from an enum class. The remote overload calls fetchStatusGroup on the model service name
 * from AgpCons, printing any exception and returning null. The class overloads read the group id,
 * name and order from the EnumInfo annotation. They then turn each enum constant into an item
 * carrying its name, value and code.
 */
package cn.fenrovex.agp.service.model.datasource;

import cn.fenrovex.agp.platform.core.app.ServiceInvoke;
import cn.fenrovex.agp.platform.core.data.StructalEntity;
import cn.fenrovex.agp.platform.utils.EnumUtil;
import cn.fenrovex.agp.service.model.AgpCons;
import cn.fenrovex.agp.service.model.EnumInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
 * 模型的状态组
 * */
public class StatusGroup extends StructalEntity{

	private static final long serialVersionUID = 1L;

	private String	statusgrpid	;
	private String	stgrpname	;
	private String	catlog	;
	private Integer	catlogorder	;
	private Date	markday;
	private String	appid	;
	private String	remark	;
	
	private List<StatusItem> items;
	
	public static StatusGroup getStatusGroup(String groupId, boolean cache){
		try {
			
			return (StatusGroup) ServiceInvoke.invoke(AgpCons.getAgpModelServiceName(), "fetchStatusGroup", new Object[] {groupId, cache});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Resolves the class by name with Class.forName, so an unknown name throws
	 * ClassNotFoundException; a null name returns null.
	 */
	public static StatusGroup getStatusGroup(String clazzName) throws ClassNotFoundException{
		if(clazzName == null) return null;
		Class<?> clazz  = Class.forName(clazzName);
			
		
		return getStatusGroup(clazz);
	}
	
	public static StatusGroup getStatusGroup(Class<?> clazz){
		// The class must carry EnumInfo, because the annotation is used without a null check.
		EnumInfo enumInfo = clazz.getAnnotation(EnumInfo.class);
    	StatusGroup group = new StatusGroup();
    	group.setStatusgrpid(enumInfo.statusgrpid());
    	group.setStgrpname(enumInfo.stgrpname());
    	group.setCatlogorder(enumInfo.catlogorder());

    	
    	for(Object obj : EnumUtil.values(clazz)){
    		// Each constant must implement IEnumStringValue, or this cast throws
    		// ClassCastException.
    		EnumUtil.IEnumStringValue v = (EnumUtil.IEnumStringValue)obj;
    		StatusItem item = new StatusItem();
    		item.setStatusname(v.getName());
    		item.setStatusvalue(v.getValue());
    		item.setStatuscode(v.getCode());
    		// Items are appended in the order EnumUtil.values yields them; ownerGroup is not set
    		// on them.
    		group.items.add(item);
    	}
    	
    	return group;
	}
	
	public StatusGroup() {
		super();
		// Items start as an empty list so the enum loop can add to it directly.
		items = new ArrayList<StatusItem>();
	}
	public String getStatusgrpid() {
		return statusgrpid;
	}
	public String getStgrpname() {
		return stgrpname;
	}
	public String getCatlog() {
		return catlog;
	}
	public Integer getCatlogorder() {
		return catlogorder;
	}
	public Date getMarkday() {
		return markday;
	}
	public String getAppid() {
		return appid;
	}
	public String getRemark() {
		return remark;
	}
	public List<StatusItem> getItems() {
		return items;
	}
	public void setStatusgrpid(String statusgrpid) {
		this.statusgrpid = statusgrpid;
	}
	public void setStgrpname(String stgrpname) {
		this.stgrpname = stgrpname;
	}
	public void setCatlog(String catlog) {
		this.catlog = catlog;
	}
	public void setCatlogorder(Integer catlogorder) {
		this.catlogorder = catlogorder;
	}
	public void setMarkday(Date markday) {
		this.markday = markday;
	}
	public void setAppid(String appid) {
		this.appid = appid;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public void setItems(List<StatusItem> items) {
		this.items = items;
	}

}
