/*
 * Describes one field of a resource data dictionary, adding grouping, reference type, code
 * template, display column, parent column and encryption settings to the BaseColumn data. The
 * owning dictionary is resolved lazily from resId through ResDataDict and cached in resDataDict.
 * Column lookups, the display-column test and the parent-column search all go through that cached
 * dictionary. calFlags is a static helper that turns a numeric flag code into ColumnFlags, either
 * adding a bit to the existing flags or replacing them. The reference id and reference type fall
 * back to BaseColumn's relation data when they are not set here.
 */
package cn.fenrovex.agp.service.model.datasource;

import cn.fenrovex.agp.platform.core.data.ColumnFlags;
import cn.fenrovex.agp.platform.core.data.IColumnInfo;
import cn.fenrovex.agp.platform.core.data.IColumnInfoOwner;
import cn.fenrovex.agp.platform.core.data.IResDataDict;
import cn.fenrovex.agp.platform.core.data.IResDictField;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;

import com.alibaba.fastjson.annotation.JSONField;

import javax.xml.bind.annotation.XmlTransient;

public class ResDictField extends BaseColumn implements IResDictField{
	private static final long serialVersionUID = 1L;
	
	//分组名称
	private String groupName;
	//引用的对象及方式,例如 ref=Order,image=xxxx: BaseColumn's refAid, which the XML of a dictionary fills
	private Integer refType;
	//代码模板表达式,例如{powername} - {powercode}
	private String codetmplstr;
	//显示列名,例如OrgId,返回相应的OrgName
	private String displayColumnName;
	//父列标识
	private String parentColId;
	//所属资源标识
	private String resId;
	//在不定义字段的情况下使用来表示一个显示列   
	private boolean displayColumn;
	//计算列
	private boolean expressColumn;
	//是否需要加密
	private boolean needEncrypt;

	@JSONField(serialize=false)
    @XmlTransient
	private ResDataDict resDataDict;

	/**
	 * Child fields; a non-empty list makes getRealResId return this field's own column name.
	 */
	private java.util.List<ResDictField> childs;
	
	public ResDictField() {
		super();
	}
	public ResDictField(String name) {
		super();
		columnName = name;
	}
	public ResDictField(String name, String exp) {
		super();
		columnName = name;
		columnExpress = exp;
	}
	
	
	
	public boolean isExpressColumn() {
		return expressColumn;
	}
	
	
	/**
	 * Looks up a sibling column by name in the owning dictionary, or returns null when no
	 * dictionary can be resolved.
	 */
	public IColumnInfo getColumnInfo(String columnName) {
		if(getDataDict() == null) return null;
		return getDataDict().getColumn(columnName);
	}
	
	@Override
	public Integer getIsalways() {
		return 0;
	}
	
	@JSONField(serialize=false)
	@XmlTransient
	public IResDataDict getDataDict() {
		// Loads the dictionary for resId on first use and caches it; when the lookup yields null,
		// nothing is cached and the next call tries again.
		if(resDataDict == null) resDataDict = (ResDataDict) ResDataDict.getResDataDict(getResId(), true);
		
		return resDataDict;
	}
	@JSONField(serialize=false)
	@XmlTransient
	public boolean isDisplayColumn() {
		//有数据字典时按字典的显示列名判断
		if(getDataDict() != null) {
			// The match ignores case, so a dictionary display name of "OrgName" matches a column
			// named "orgname".
			return StringUtils.equalsIgnoreCase(getDataDict().getDisplayColumnName(), this.getColumnName());
		}
		// Without a dictionary, the field counts as a display column when its own
		// displayColumnName equals its column name, ignoring case.
		return StringUtils.equalsIgnoreCase(getColumnName(), this.getDisplayColumnName());
	}
	
	
	@JSONField(serialize=false)
	@XmlTransient
	public IColumnInfoOwner getColumnOwner(){
		return getDataDict();
	}
	
	@XmlTransient
	public String getRealResId(){
		//有父列时返回父列的列名
		if(!StringUtils.isBlank(this.getParentColId())){
			String pid = this.getParentColId();
			// Searches the dictionary's data columns for the one whose colId equals parentColId;
			// if none matches, the checks below still run.
			ResDictField pfd = (ResDictField) CollectionUtil.findFirst(this.getDataDict().getDataColumns(), f->StringUtils.equals(f.getColId(), pid));
			if(pfd != null) return pfd.getColumnName();
		}
		// A field with at least one child returns its own column name instead of resId.
		if(this.getChilds() != null && this.getChilds().size() > 0) {
			return  this.getColumnName();
		}
		
		return this.getResId();
	}
	/**
	 * Turns a numeric flag code into ColumnFlags. A null code returns the given flag object
	 * unchanged, and codes at or above ExtField return None. Codes 1 and 2 OR the Key or Code bit
	 * onto the existing flags, while each other listed code replaces the flags with a single
	 * value. Codes with no case keep the existing value in a new object. Example: flags holding
	 * Key with code 2 give Key|Code, while the same flags with code 6 give only Password.
	 */
	public static ColumnFlags calFlags(ColumnFlags flag, Integer flagValue) {
		if(flagValue == null) return flag;
		int flg = flag.getValue();
		if(flagValue >= ColumnFlags.ExtField.getValue()) {//扩展字段
			return ColumnFlags.None;
		} else {
			switch(flagValue) {
			  case 1:
				  flg = flg | ColumnFlags.Key.getValue();
			      break;
			  case 2:
				  flg = flg | ColumnFlags.Code.getValue();
			      break;
			  case 3:
				  // From here on each case overwrites flg instead of OR-ing into it, so earlier
				  // bits such as Key are dropped.
				  flg = ColumnFlags.DataVersion.getValue();
			      break;
			  case 4:
				  flg = ColumnFlags.ModifyUser.getValue();
			      break;
			  case 5: //date
				  flg = ColumnFlags.ModifyDate.getValue();
			      break;
			  case 6: //密码
				  flg = ColumnFlags.Password.getValue();
			      break;
			  case 7:
				  flg = ColumnFlags.PhoneNum.getValue();
			      break;
			  case 8:
				  flg = ColumnFlags.MobileNum.getValue();
			      break;
			  case 9:
				  flg = ColumnFlags.EMail.getValue();
			      break;
			  case 10:
				  flg = ColumnFlags.WeiXinNum.getValue();
			      break;
			  case 11:
				  flg = ColumnFlags.BankAccount.getValue();
			      break;
			  case 12:
				  flg = ColumnFlags.UniqueKey.getValue();
			      break;
			  case 13: //IdCard
				  flg = ColumnFlags.IdCard.getValue();
			      break;
			  case 14:
				  flg = ColumnFlags.ZipCode.getValue();
			      break;
			  case 15:
				  flg = ColumnFlags.Increase.getValue();
			      break;
			  case 16:
				  flg = ColumnFlags.UserAccount.getValue();
			      break;
			  case 21:
				  flg = ColumnFlags.Longitudes.getValue();
			      break;
			  case 22:
				  flg = ColumnFlags.Latitudes.getValue();
			      break;
			  case 23:
				  flg = ColumnFlags.Geometry.getValue();
			      break;
			  case 24:
				  flg = ColumnFlags.SupType.getValue();
			      break;
			  case 25:
				  flg = ColumnFlags.SupId.getValue();
			      break;
			  case 26:
				  flg = ColumnFlags.StType.getValue();
			      break;
			  case 27:
				  flg = ColumnFlags.StId.getValue();  
			     break;

			  case 28:
				  flg = ColumnFlags.EndType.getValue();
			      break;
			  case 29:
				  flg = ColumnFlags.EndId.getValue();
			      break;
			  case 30:
				  flg = ColumnFlags.UserLength.getValue();
			      break;
			  case 199: //组合标志
				  // Fixed composite value built directly from an integer, not from named flags.
				  flg = new ColumnFlags(288335456).getValue();
			      break;
			
			}
		}
		return new ColumnFlags(flg);
	}
	

	/**
	 * Same value as isNeedEncrypt; both read the needEncrypt field.
	 */
	public boolean needEncrypt() {
		return needEncrypt;
	}
	
	@Override
	public String getRefAid() { 
		// A blank refAid falls back to relationMember inherited from BaseColumn.
		return StringUtils.isBlank(refAid) ? relationMember : refAid; 
	}
	public Integer getRefType() { 
		// An unset refType falls back to the numeric value of the inherited relation.
		return refType == null ? this.relation.getValue() : refType; 
	}
	

	public String getGroupName() {
		return groupName;
	}
	public String getCodetmplstr() {
		return codetmplstr;
	}
	
	public String getDisplayColumnName() {
		return displayColumnName;
	}
	public String getParentColId() {
		return parentColId;
	}
	
	public String getResId() {
		return resId;
	}
	public boolean isNeedEncrypt() {
		return needEncrypt;
	}
	public ResDataDict getResDataDict() {
		return resDataDict;
	}
	public java.util.List<ResDictField> getChilds() {
		return childs;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public void setRefAid(String refAid) {
		this.refAid = refAid;
	}
	public void setRefType(Integer refType) {
		this.refType = refType;
	}
	public void setCodetmplstr(String codetmplstr) {
		this.codetmplstr = codetmplstr;
	}
	
	public void setDisplayColumnName(String displayColumnName) {
		this.displayColumnName = displayColumnName;
	}
	public void setParentColId(String parentColId) {
		this.parentColId = parentColId;
	}
	
	public void setResId(String resId) {
		this.resId = resId;
	}
	public void setDisplayColumn(boolean displayColumn) {
		this.displayColumn = displayColumn;
	}
	public void setExpressColumn(boolean expressColumn) {
		this.expressColumn = expressColumn;
	}
	public void setNeedEncrypt(boolean needEncrypt) {
		this.needEncrypt = needEncrypt;
	}
	public void setResDataDict(ResDataDict resDataDict) {
		this.resDataDict = resDataDict;
	}
	public void setChilds(java.util.List<ResDictField> childs) {
		this.childs = childs;
	}


	
}
