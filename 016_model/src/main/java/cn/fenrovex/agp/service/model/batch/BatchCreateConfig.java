/*
 * Builds the batch-creation configuration: for each resource type it reads that type's data
 * dictionary and fills a BatchCreateResConfig with the column names to use for key, code, name,
 * coordinates, start/end links, owner, status and model. A static table maps resource IDs to a
 * Fun, which lists candidate column names per logical field. getField and resolverField pick the
 * first candidate that the dictionary actually has. handleInfo combines this table with the
 * dictionary's own key and display columns and with flag-tagged columns. It also gathers
 * referenced status groups into statusGroup, which abstractResId then reads to find further
 * resource IDs that need node configs.
 */
package cn.fenrovex.agp.service.model.batch;

import cn.fenrovex.agp.platform.core.data.CaseMap;
import cn.fenrovex.agp.platform.core.data.ColumnFlags;
import cn.fenrovex.agp.platform.core.data.ColumnRelation;
import cn.fenrovex.agp.platform.core.data.IResDataDict;
import cn.fenrovex.agp.platform.core.data.IResDictField;
import cn.fenrovex.agp.platform.core.data.MobileList;
import cn.fenrovex.agp.platform.core.data.StructalEntity;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.KeyValue;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.datasource.ResDataDict;
import cn.fenrovex.agp.service.model.datasource.ResDictField;
import cn.fenrovex.agp.service.model.datasource.StatusGroup;
import cn.fenrovex.agp.service.model.datasource.StatusItem;

import java.util.ArrayList;

/**
 * Holds the generated resource configs plus the status groups they refer to.
 * createSupportResConfig and createPipeResConfig are the entry points that rebuild ResConfigs.
 */
public class BatchCreateConfig extends StructalEntity {
    private static final long serialVersionUID = 1L;
    public String      BatchID;

    /// 是否是新的方式[新的生成方式具有扩展的字段信息，这些信息基于结构化的资源ID]
    public boolean          isNew;

    /// <summary>
    /// 支持的专业资源配置
    /// </summary>
    public MobileList<BatchCreateResConfig> ResConfigs;
    /// <summary>
    /// 关联到的单一状态分组信息
    /// </summary>
    public MobileList<StatusGroup>          statusGroup;
    /// 关联到的点样式状态分组信息
    public MobileList<StatusGroup>          DotGroup;
    /// 关联到的终端设备状态分组信息
    public StatusGroup              AccDevice;
    /// <summary>
    /// 任务资源表编码
    /// </summary>
    public String                   WorkResID;
    /// <summary>
    /// 按分组编码缓存已加入的状态分组
    /// </summary>
    private transient CaseMap<String, StatusGroup> helperStatusGroup;
    /**
     * Keyed by resource ID (for example "PIPESEG"), each Fun holding that resource's candidate
     * columns. It is filled once, by the static block below, and only read afterwards.
     */
    static CaseMap<String,Fun> mapResAndFunFields=new CaseMap<String,Fun>();
    static
    {
    	// The two setup methods register different resource IDs, so their order does not change
    	// the table.
    	setupPipeFields(); 
    	setupOptFields();
    }
    /**
     * Returns the dictionary's own name for the first candidate column of the logical field key
     * that exists in dict. It returns null when the field has no candidates or none is present,
     * for example when dict lacks both DEVICEBOXID and NAILID for DEVICEBOX's KeyField.
     */
    static String getField(Fun f,IResDataDict dict,String key)
    {
    	// key is a logical field name such as "KeyField" or "STResTypeField", not a column name.
    	CaseMap<String,String> map=f.fields.get(key);
		if(map ==null)
		{
			return null;
		}
		for (String v : map.keySet())
		{
			// The column name is returned as the dictionary reports it, so the result follows the
			// dictionary rather than the spelling of the candidate.
			IResDictField fd=dict.getColumn(v);
			if(fd!=null)
				return fd.getColumnName();
		}
		return null;
    }
    /**
     * 获取上级关联的类型字段和ID字段
     */
    public static KeyValue<String,String> getNodeSupTypeAndIdField(IResDataDict dict){
    	// Only OCF, OPTJOINT and DEVICE register supTypeId candidates, so any other resource ID
    	// gets null here.
    	Fun f=mapResAndFunFields.get(dict.getResId());
    	if(f ==null)
    	{
    		return null;
    	}
    	String type = getField(f,dict,"SupResTypeField");
    	String id = getField(f,dict,"SupResIDField");
    	// The result is a pair only when both halves resolve; one resolved column alone is treated
    	// as no link.
    	if(StringUtils.isBlank(type) || StringUtils.isBlank(id))
    	{
    		return null;
    	}
    	return new KeyValue<String,String>(type,id);
    }
    /**
     * 获取起始端关联的类型字段和ID字段
     */
    public static KeyValue<String,String> getStartTypeAndIdField(IResDataDict dict){
    	Fun f=mapResAndFunFields.get(dict.getResId());
    	if(f ==null)
    	{
    		return null;
    	}
    	String type = getField(f,dict,"STResTypeField");
    	String id = getField(f,dict,"STResIDField");
    	if(StringUtils.isBlank(type) || StringUtils.isBlank(id))
    	{
    		return null;
    	}
    	return new KeyValue<String,String>(type,id);
    }
    
    /**
     * 根据源表\目标表生成抽取的SQL语句
     */
    public static String buildFetchSqlByStAndEndType(IResDataDict dict,String stTypeParam,String stIdParam,String edTypeParam,String edIdParam ){
    	// The query can be built only for a resource registered in the table; otherwise the method
    	// returns null.
    	Fun f = mapResAndFunFields.get(dict.getResId());
		if (f == null) {
			return null;
		}
		// Columns are appended in a fixed order: key, then optional code, name, status and
		// facility status, then the four start/end columns, then optional owner, model and
		// sub-count. For PIPESEG with every candidate present this reads SELECT PSEGID ,PCODE
		// ,PNAME ,PIPESEGTYPE ,FACSTATUS ,STTYPE ,STID ,ENDTYPE ,ENDID ,PIPEID ,PIPEMODEL ,HoleNum
		// FROM ...
		StringBuilder sb = new StringBuilder(512);
		sb.append("SELECT ").append(getField(f, dict, "KeyField")).append(" ");
		String field;
		// Each optional column is added only when getField resolves it to a non-blank name, so a
		// missing column is dropped from the select list instead of breaking it.
		if (!StringUtils.isBlank((field = getField(f, dict, "CodeField")))) {
			sb.append(",").append(field).append(" ");
		}
		if (!StringUtils.isBlank((field = getField(f, dict, "NameField")))) {
			sb.append(",").append(field).append(" ");
		}
		if (!StringUtils.isBlank((field = getField(f, dict, "StatusField")))) {
			sb.append(",").append(field).append(" ");
		}
		if (!StringUtils.isBlank((field = getField(f, dict, "FacStatusField")))) {
			sb.append(",").append(field).append(" ");
		}

		// Unlike the optional columns above, the four start/end columns are appended without a
		// blank check. They are also reused in the WHERE clause.
		String sttype = getField(f, dict, "STResTypeField");
		String stid = getField(f, dict, "STResIDField");
		String edtype = getField(f, dict, "EndResTypeField");
		String edid = getField(f, dict, "EndResIDField");
		sb.append(",").append(sttype).append(" ");
		sb.append(",").append(stid).append(" ");
		sb.append(",").append(edtype).append(" ");
		sb.append(",").append(edid).append(" ");
		if (!StringUtils.isBlank((field = getField(f, dict, "OwnerIdField")))) {
			sb.append(",").append(field).append(" ");
		}
		if (!StringUtils.isBlank((field = getField(f, dict, "ModelField")))) {
			sb.append(",").append(field).append(" ");
		}
		if (!StringUtils.isBlank((field = getField(f, dict, "SubCountField")))) {
			sb.append(",").append(field).append(" ");
		}
		// Each appended column ends with a space, so "FROM" needs no leading separator.
		sb.append("FROM ").append(dict.getStorageName()).append(" WHERE ");
		// The four parameter strings are inserted verbatim, so the caller supplies ready SQL text
		// such as placeholders or literals.
		sb.append(String.format(" (%s=%s AND %s=%s AND %s=%s AND %s=%s)",sttype,stTypeParam, stid,stIdParam,edtype,edTypeParam,edid,edIdParam));
		// The second group swaps the start and end values, so a record stored in either direction
		// between the two endpoints is selected.
		sb.append(" OR ").append(String.format(" (%s=%s AND %s=%s AND %s=%s AND %s=%s)",sttype,edTypeParam, stid,edIdParam,edtype,stTypeParam,edid,stIdParam));
		return sb.toString();
    }
    /**
     * 获取终端关联的类型字段和ID字段
     */
    public static KeyValue<String,String> getEndTypeAndIdField(IResDataDict dict){
    	// End-link columns exist only for PIPESEG, HLINESEG, OPTSEG and CABLESEG, the resources
    	// registered with stEndTypeAndId.
    	Fun f=mapResAndFunFields.get(dict.getResId());
    	if(f ==null)
    	{
    		return null;
    	}
    	String type = getField(f,dict,"EndResTypeField");
    	String id = getField(f,dict,"EndResIDField");
    	if(StringUtils.isBlank(type) || StringUtils.isBlank(id))
    	{
    		return null;
    	}
    	return new KeyValue<String,String>(type,id);
    }
    /**
     * Fluent builder for one resource's candidate columns. Each method appends candidates under
     * fixed logical field names that match the public field names of BatchCreateResConfig, which
     * resolverField assigns by reflection.
     */
    static class Fun
    {
    	/**
    	 * The outer key is the logical field name. The inner map's keys are candidate column names
    	 * in insertion order of calls, and its values stay null.
    	 */
    	CaseMap<String,CaseMap<String,String>> fields=new CaseMap<String,CaseMap<String,String>>();
    	/**
    	 * Reports whether dict has any candidate column registered under fieldName. It reads
    	 * fields.get(fieldName) directly, so it expects that field to have been registered.
    	 */
    	public boolean containsKey(String fieldName,IResDataDict dict)
    	{
    		CaseMap<String,String> map= fields.get(fieldName);
    		for (String k : map.keySet()) {
    			if(dict.getColumn(k) != null)
    			{
    				return true;
    			}
			}
    		return false;
    	}
    	CaseMap<String,String> getMap(String fieldName)
    	{
    		CaseMap<String,String> map=fields.get(fieldName);
    		if(map==null)
    		{
    			map=new CaseMap<String,String>();
    			fields.put(fieldName,map);
    		}
    		return map;
    	}
    	/**
    	 * Appending rather than replacing lets repeated builder calls on one Fun add alternative
    	 * column names for the same field.
    	 */
    	public Fun add(String key,String value)
    	{
    		CaseMap<String,String> map=getMap(key);
    		// A candidate already present is not added again, so registering the same column twice
    		// has no effect.
    		if(!map.containsKey(value))
    			map.put(value,null);
    		return this;
    	}
    	/**
    	 * value[0] is required as the key column. The code and name columns are skipped when
    	 * absent or blank, as with TURNPOINT's name("TURNPOINTID", null, null).
    	 */
    	public Fun name(String ... value)
    	{
    		add("KeyField",value[0]);
    		if(value.length>1
    			&& !StringUtils.isBlank(value[1]))
    		{
    			add("CodeField",value[1]);
    		}
    		if(value.length>2
    			&& !StringUtils.isBlank(value[2]))
    		{
    			add("NameField",value[2]);
    		}
    		return this;
    	}
    	public Fun userLen(String ... value)
    	{
    		if(value.length>0 
    			&& !StringUtils.isBlank(value[0]))
    			add("UserLengthField",value[0]);
    		if(value.length>1
    			&& !StringUtils.isBlank(value[1]))
    			add("MapLengthField",value[1]);
    		return this;
    	}
    	public Fun recode(String ... value)
    	{
    		if(value.length>0
    			&& !StringUtils.isBlank(value[0]))
    			add("RecordManField",value[0]);
    		if(value.length>1
    			&& !StringUtils.isBlank(value[1]))
    			add("RecordDate",value[1]);
    		return this;
    	}
    	/**
    	 * Needs exactly four values in order: start type, start ID, end type, end ID.
    	 */
    	public Fun stEndTypeAndId(String ... value)
    	{
    		return add("STResTypeField",value[0])
    			.add("STResIDField",value[1])
    			.add("EndResTypeField",value[2])
    			.add("EndResIDField",value[3]);
    	}
    	public Fun supTypeId(String ... value)
    	{
    		return add("SupResTypeField",value[0])
    			.add("SupResIDField",value[1]);
    	}
    	/**
    	 * Needs at least longitude and latitude. With more than two values it reads indexes 2 and
    	 * 3 as CX and CY, so a third value must be followed by a fourth.
    	 */
    	public Fun lngLat(String ... value)
    	{
    		add("LngField",value[0])
    		.add("LatField",value[1]);;
    		if(value.length>2)
    		{
    			add("CXField",value[2])
        		.add("CYField",value[3]);;
    		}
    		return this;
    	}
    	/**
    	 * value[0] is registered without a blank check, while the facility-status column is
    	 * optional.
    	 */
    	public Fun status(String ... value)
    	{
    		add("StatusField",value[0]);
    		if(value.length>1
   				&& !StringUtils.isBlank(value[1]))
    			add("FacStatusField",value[1]);
    		return this;
    	}
    	public Fun area(String ... value)
    	{
    		add("AreaSnField",value[0]);
    		return this;
    	}
    	public Fun owner(String ... value)
    	{
    		add("OwnerIdField",value[0]);
    		return this;
    	}
    	/**
    	 * With a single argument, as DEVICE's model("DevTPLID"), only ModelField is registered.
    	 */
    	public Fun model(String ... value)
		{
    		if(!StringUtils.isBlank(value[0])){
    			add("ModelField",value[0]);
    		}
    		if(value.length>1
				&& !StringUtils.isBlank(value[1]))
				add("SubCountField",value[1]);
    		return this;
		}
    }
    /**
     * Registers pipe-side resources. Each entry is a new Fun put into the table before its chain
     * runs, so the chain fills the stored instance.
     */
    private static void setupPipeFields(){
    	Fun f=new Fun();
    	mapResAndFunFields.put("PIPESEG",f);
    	f.name("PSEGID","PCODE","PNAME")
    	.status("PIPESEGTYPE","FACSTATUS")
    	.stEndTypeAndId("STTYPE","STID","ENDTYPE","ENDID")
    	.model("PIPEMODEL","HoleNum")
    	.recode("RECUSERID","RECDATE")
    	.area("AREASN")
    	.owner("PIPEID")
    	.userLen("USERLENGTH","MAPLENGTH");
    	
    	f=new Fun();
    	mapResAndFunFields.put("HLINESEG",f);
    	f.name("HLSEGID","HLINESEGCODE","HLINESEGNAME")
    	.status("HLINETYPE","FACSTATUS")
    	.stEndTypeAndId("STTYPE","STID","ENDTYPE","ENDID")
    	.recode("RECUSERID","RECDATE")
    	.area("AREASN")
    	.owner("PIPEID")
    	.userLen("USERLENGTH","MAPLENGTH");
    	
    	f=new Fun();
    	mapResAndFunFields.put("CABLEHOLE",f);
    	f.name("HOLEID","HOLECODE","HOLENAME")
    	.status("HOLETYPE","FACSTATUS")
    	.lngLat("LONGITUDES","LATITUDES")
    	.recode("RECUSERID","RECDATE")
    	.area("AREASN")
    	.owner("PIPEID");
    	
    	f=new Fun();
    	mapResAndFunFields.put("CABLEROOM",f);
    	f.name("CABLEROOMID","CABLEROOMCODE","CABLEROOMNAME")
    	.status("CABLEROOMTYPE","FACSTATUS")
    	.lngLat("LONGITUDES","LATITUDES")
    	.recode("RECUSERID","RECDATE")
    	.area("AREASN")
    	.owner("PIPEID");
    	
    	f=new Fun();
    	mapResAndFunFields.put("CABLENAIL",f);
    	f.name("NAILID","NAILCODE","NAILNAME")
    	.status("NAILTYPE","FACSTATUS")
    	.lngLat("LONGITUDES","LATITUDES")
    	.recode("RECUSERID","RECDATE")
    	.owner("PIPEID");
    	
    	f=new Fun();
    	mapResAndFunFields.put("CABLEPOLE",f);
    	f.name("CABLEPOLEID","POLECODE","CABLEPOLENAME")
    	.status("POLETYPE","FACSTATUS")
    	.lngLat("LONGITUDES","LATITUDES")
    	.recode("RECUSERID","RECDATE")
    	.area("AREASN")
    	.owner("PIPEID");
    	
    	f=new Fun();
    	mapResAndFunFields.put("STATION",f);
    	f.name("SN","STNO","STNAME")
    	.status("STType","FACSTATUS")
    	.lngLat("LONGITUDES","LATITUDES")
    	.recode("RECUSERID","RECDATE")
    	.area("AREASN");
    	
    	f=new Fun();
    	mapResAndFunFields.put("DEVICEBOX",f);
    	f.name("DEVICEBOXID","DEVICEBOXCODE","DEVICEBOXNAME")
    	.status("RESTYPE","FACSTATUS")
    	.lngLat("LONGITUDES","LATITUDES")
    	.recode("USERID","RECDATE")
    	.area("AREASN")
    	.owner("PIPEID");
    	// This second chain runs on the same DEVICEBOX Fun, so NAILID, NAILCODE and the other
    	// names become further candidates beside the DEVICEBOX ones. getField and resolverField
    	// use whichever candidate the dictionary has.
    	f.name("NAILID","NAILCODE","NAILNAME")
    	.status("EQUIPMENTNO","FACSTATUS")
    	.lngLat("LONGITUDES","LATITUDES")
    	.recode("RECUSERID","RECDATE")
    	.owner("PIPEID");
    	
    	f=new Fun();
    	mapResAndFunFields.put("DEVBOX",f);
    	f.name("DEVBOXID","DEVBOXCODE","DEVBOXNAME")
    	.status("RESTYPE","FACSTATUS")
    	.lngLat("LONGITUDES","LATITUDES")
    	.recode("USERID","RECDATE")
    	.area("AREASN").owner("PIPEID");
    	// Likewise adds a second set of candidates to the DEVBOX entry.
    	f.name("NAILID","NAILCODE","NAILNAME")
    	.status("DEVBOXTYPE","FACSTATUS")
    	.lngLat("LONGITUDES","LATITUDES")
    	.recode("RECUSERID","RECDATE")
    	.owner("PIPEID");
    	
    	f=new Fun();
    	mapResAndFunFields.put("TURNPOINT",f);
    	// TURNPOINT gets only a key-field candidate. addResNew never loads a dictionary for it.
    	f.name("TURNPOINTID",null,null);
    }
    /**
     * Registers optical and cable-side resources. OPTSEG and CABLESEG link their ends through the
     * A_/B_ columns rather than STTYPE/ENDTYPE.
     */
    private static void setupOptFields(){
    	Fun f=new Fun();
    	mapResAndFunFields.put("OPTSEG",f);
    	f.name("OPTSEGID","SEGCODE","OPTSEGNAME")
    	.status("OPTSEGTYPE","FACSTATUS")
    	.stEndTypeAndId("A_RESID","A_RESINSID","B_RESID","B_RESINSID")
    	.model("MODELID","FIBERNUM")
    	.recode("RECUSERID","RECDATE")
    	.area("AREASN")
    	.owner("OPTCABLEID")
    	.userLen("USERLINELEN","OPTSEGLEN");
    	
    	f=new Fun();
    	mapResAndFunFields.put("OCF",f);
    	f.name("OCFID","OCFCODE","OCFNAME")
    	.status("OCFTYPE","FACSTATUS")
    	.lngLat("LONGITUDES","LATITUDES")
    	.supTypeId("FACTYPE","FACID")
    	.model("BOXMODEL","BOXNUM")
    	.recode("RECUSERID","RECDATE")
    	.area("AREASN")
    	.owner("OPTCABLEID");
    	
    	f=new Fun();
    	mapResAndFunFields.put("OPTJOINT",f);
    	f.name("OPTJOINTID","OPTJOINTCODE","OPTJOINTNAME")
    	.status("OPTJOINT","FACSTATUS")
    	.lngLat("LONGITUDES","LATITUDES")
    	.supTypeId("FACTYPE","FACID")
    	.recode("RECUSERID","RECDATE")
    	.area("AREASN")
    	.owner("OPTCABLEID");
    	
    	
    	f=new Fun();
    	mapResAndFunFields.put("CABLESEG",f);
    	f.name("CABLESEGID","SEGCODE","SEGNAME")
    	.status("SEGTYPE","FACSTATUS")
    	.stEndTypeAndId("A_RESID","A_RESINSID","B_RESID","B_RESINSID")
    	.model("MODELID","FIBERNUM")
    	.recode("RECUSERID","RECDATE")
    	.area("AREASN")
    	.owner("OPTCABLEID")
    	.userLen("USERLEN","MAPLEN");
    	
    	f=new Fun();
    	mapResAndFunFields.put("DEVICE",f);
    	f.name("DEVICEID","DEVICECODE","DEVICENAME")
    	.status("DEVICETYPE","FACSTATUS")
    	.lngLat("LONGITUDES","LATITUDES")
    	.supTypeId("FACTYPE","FACID")
    	.recode("RECUSERID","RECDATE")
    	.area("AREASN")
    	.model("DevTPLID");
    }
    /**
     * Resolves logical field key for cfg.ResID against dict and writes the column name into cfg's
     * public field of the same name. It returns true only when a column was found and assigned. It
     * returns false when ResID is null, the resource is unregistered, the field has no candidates,
     * no candidate is in dict, or the reflective set fails.
     */
    static boolean resolverField(String key,BatchCreateResConfig cfg,IResDataDict dict){
    	if(cfg.ResID ==null)
    	return false;
    	// The lookup is keyed by cfg.ResID, so handleInfo must set ResID before calling this.
    	Fun f=mapResAndFunFields.get(cfg.ResID);
    	if(f ==null)
    		return false;
    	CaseMap<String,String> map=f.fields.get(key);
    	if(map ==null)
    		return false;
    	String val=null;
    	// The first candidate present wins; later candidates are ignored even if they also exist.
    	for (String v : map.keySet())
    	{
    		IResDictField fd=dict.getColumn(v);
    		if(fd!=null)
    		{
    			val=fd.getColumnName();
            	break;
    		}
		}
    	if(StringUtils.isBlank(val))
    		return false;
    	try {
			// Relies on BatchCreateResConfig having a public field named exactly key; otherwise
			// NoSuchFieldException is caught and false is returned.
			cfg.getClass().getField(key).set(cfg,val);
			return true;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
    	return false;
    }
    //从给定的资源字典中查找指定标签值的字段信息
    public IResDictField getDictField(IResDataDict dict,int type) {
        // Returns the first column in getDataColumns order whose flags match, or null if none
        // does.
        for (Object column : dict.getDataColumns()) {
            //只要查找到第一个就直接返回
            IResDictField dictField = (IResDictField) column;
            ColumnFlags flags = dictField.getFlags();
            // A column matches when calFlags with the given type returns a value equal to the
            // column's current flags value. Columns without flags never match.
            if (flags != null && flags.getValue() == ResDictField.calFlags(flags,type).getValue()) {
                //已经找到一个了
                return dictField;
            }
        }

        return null;
    }

    /**
     * Fills resCfg from dict in three passes: direct dictionary properties, then table-driven
     * resolution with flag-tagged fallbacks, then the list of fields shown for creation along with
     * any status groups they reference.
     */
    private void handleInfo(BatchCreateResConfig resCfg , IResDataDict dict, BatchCreateNodeType type, String ownerResId) {
        
        // Every call gives the config a fresh random ID, so configs built in separate runs never
        // share IDs.
        resCfg.ResConfigID = GeneralUtil.UUID();
        resCfg.ResID = dict.getResId();
        resCfg.OwnerResId = ownerResId;
        resCfg.ResType = type;
        resCfg.TbName = dict.getStorageName();
        resCfg.FriendName = dict.getDisplay();
        resCfg.KeyField = dict.getKeyColumnName();
        resCfg.NameField = dict.getDisplayColumnName();
        resCfg.CodeField = dict.getCodeColumnField();
        resCfg.LngField = dict.getLongitudesColumnName();
        resCfg.LatField = dict.getLatitudesColumnName();
        resCfg.ShapeField = dict.getGeometryColumnName();

        resCfg.isNew = true;
        //按字段标签值查找，未能按资源映射解析时采用带标签的字段
        IResDictField col = getDictField(dict,21);
        // The table mapping takes precedence. The tagged column is used only when resolverField
        // returns false. The tag lookup runs first either way, because col is computed before the
        // check.
        if(!resolverField("CXField",resCfg,dict) && col != null)
        	resCfg.CXField = col.getColumnName();
        col = getDictField(dict,22);
        if(!resolverField("CYField",resCfg,dict) && col != null)
        	resCfg.CYField = col.getColumnName();
        col = getDictField(dict,24);
        if(!resolverField("SupResTypeField",resCfg,dict) && col != null)
        	resCfg.SupResTypeField = col.getColumnName();
        col = getDictField(dict,25);
        if(!resolverField("SupResIDField",resCfg,dict) && col != null)
        	resCfg.SupResIDField = col.getColumnName();
        col = getDictField(dict,26);
        if(!resolverField("STResTypeField",resCfg,dict) && col != null)
        	resCfg.STResTypeField = col.getColumnName();
        col = getDictField(dict,27);
        if(!resolverField("STResIDField",resCfg,dict) && col != null)
        	resCfg.STResIDField = col.getColumnName();
        col = getDictField(dict,28);
        if(!resolverField("EndResTypeField",resCfg,dict) && col != null)
        	resCfg.EndResTypeField = col.getColumnName();
        col = getDictField(dict,29);
        if(!resolverField("EndResIDField",resCfg,dict) && col != null)
        	resCfg.EndResIDField = col.getColumnName();
        col = getDictField(dict,30);
        if(!resolverField("UserLengthField",resCfg,dict) && col != null)
        	resCfg.UserLengthField = col.getColumnName();
        
        // The same fallback applies to the record user and record date fields, with their own tag
        // values.
        col = getDictField(dict,4);
        if(!resolverField("RecordManField",resCfg,dict) && col != null)
        	resCfg.RecordManField = col.getColumnName();
        col = getDictField(dict,5);
        if(!resolverField("RecordDate",resCfg,dict) && col != null)
        	resCfg.RecordDate = col.getColumnName();
        // These fields have no tag fallback, so they stay unset when the table cannot resolve
        // them.
        resolverField("MapLengthField",resCfg,dict);
        resolverField("AreaSnField",resCfg,dict);
        resolverField("FacStatusField",resCfg,dict);
        resolverField("OwnerIdField",resCfg,dict);
        resolverField("StatusField",resCfg,dict);
        
        
        // The direct dictionary values set at the top of the method win. The table is consulted
        // only when the dictionary left the field blank.
        if(StringUtils.isBlank(resCfg.KeyField))
            resolverField("KeyField",resCfg,dict);
        if(StringUtils.isBlank(resCfg.NameField))
            resolverField("NameField",resCfg,dict);
        if(StringUtils.isBlank(resCfg.CodeField))
            resolverField("CodeField",resCfg,dict);
        if(StringUtils.isBlank(resCfg.LngField))
            resolverField("LngField",resCfg,dict);
        if(StringUtils.isBlank(resCfg.LatField))
            resolverField("LatField",resCfg,dict);
        if(StringUtils.isBlank(resCfg.UserLengthField))
            resolverField("UserLengthField",resCfg,dict);
        
        resolverField("ModelField",resCfg,dict);
        resolverField("SubCountField",resCfg,dict);

        // UserLengthField may already have been filled by resolverField or by tag 30 above, so
        // this blank check repeats the lookup only when both failed.
        resCfg.CreateInstActInst = dict.getResCardInsId();
        
        // Fields is always replaced, so calling handleInfo twice on one config keeps only the
        // second list.
        resCfg.Fields = new MobileList<BatchCreateField>();
        for (Object column : dict.getDataColumns()) {
            IResDictField field = (IResDictField) column;
            Integer isAlways = field.getIsalways();
            // The geometry column is never offered as an editable field.
            if(field.getColumnName().equals(dict.getGeometryColumnName()))
            {
                continue;
            }
            // A column with no isalways setting that also allows null is kept only if it is the
            // key column, the display column, or has any non-zero flag; every other such column is
            // skipped.
            if(isAlways==null && !field.isNotNull())
            {
                //未标记且可为空的字段，仅保留关键字段、名称字段以及带标签的字段
                String fName = field.getColumnName();
                if(fName.equals(dict.getKeyColumnName()) || fName.equals(dict.getDisplayColumnName())  || (field.getFlags()!=null && field.getFlags().getValue() != 0)) {
                    //关键标识字段和名称字段加入
                } else {
                    //其他字段跳过
                    continue;
                }
            }
            BatchCreateField createField = new BatchCreateField();
            resCfg.Fields.add(createField);
            createField.setFieldName(field.getColumnName());
            createField.setDispName(field.getDisplay());
            if(field.isNotNull()) {
                createField.setNotNull(field.isNotNull());
            }
            createField.setLength((int) field.getLength());
            createField.setScale((int) field.getPrecision());
            // Columns without an isalways value, or with 0, are kept but marked hidden, so hidden
            // key or tagged columns still travel in the config.
            if(isAlways==null || isAlways==0) {
                createField.setHide(true);
            }
            if(field.getRelation() != null) {
                createField.setRefType(field.getRelation());
                //状态分组缓冲加入，此方式不实时获取字段信息
                if(createField.getRefType() == ColumnRelation.StatusGroup || createField.getRefType().getValue() == ColumnRelation.StatusGroupWithMuti.getValue()) {
                    // For status-group relations the column's refAid is used as the status group
                    // ID.
                    String groupId = field.getRefAid();

                    // Status groups are loaded once here and held in the config rather than
                    // fetched per field later.
                    StatusGroup group = StatusGroup.getStatusGroup(groupId,true);
                    if(group != null) {
                        //加入组的名称信息
                        if(group.getItems() != null && group.getItems().size() > 0 ) {
                            // helperStatusGroup and statusGroup are created together on first use.
                            // Any statusGroup list set before that point is replaced at this
                            // moment.
                            if(helperStatusGroup == null) {
                                helperStatusGroup = new CaseMap<String, StatusGroup>();
                                statusGroup = new MobileList<StatusGroup>();
                            }
                            // A group referenced by several columns, or by several resources, is
                            // added to statusGroup only once, keyed by its ID in the map. Groups
                            // without items are not added at all.
                            if (!helperStatusGroup.containsKey(groupId)) {
                                helperStatusGroup.put(groupId , group);
                                statusGroup.add(group);
                            }
                        }
                    }
                }
                createField.setRefId(field.getRelationId());
                createField.setRefAId(field.getRefAid());
            }
        }
    }

    /**
     * Adds a group passed in from outside to the same de-duplicated collection handleInfo fills.
     * It ignores null groups and groups with no items.
     */
    public void handleParaStatuGroup(StatusGroup group) {
        if(group != null) {
            //加入组的名称信息
            if(group.getItems() != null && group.getItems().size() > 0 ) {
                if(helperStatusGroup == null) {
                    helperStatusGroup = new CaseMap<String, StatusGroup>();
                    statusGroup = new MobileList<StatusGroup>();
                }
                // Duplicates are detected by getStatusgrpid, the same key space as the refAid IDs
                // used in handleInfo.
                if(!helperStatusGroup.containsKey(group.getStatusgrpid())) {
                    helperStatusGroup.put(group.getStatusgrpid() , group);
                    statusGroup.add(group);
                }
            }
        }
    }

    /**
     * Unlike handleParaStatuGroup, this appends without a duplicate check and accepts groups with
     * no items.
     */
    public void handleDotStatuGroup(StatusGroup group) {
        if(group == null) {
            return;
        }
        if(DotGroup == null) {
            DotGroup = new MobileList<StatusGroup>();
        }
        DotGroup.add(group);
    }

    /**
     * Only one group is kept; a later non-null group replaces the earlier one, and null leaves it
     * unchanged.
     */
    public void handleAccDeviceStatuGroup(StatusGroup group) {
        if(group == null) {
            return;
        }
        AccDevice = group;
    }

    /**
     * Builds and registers one resource config and returns it, or returns null when no dictionary
     * is found. When statusResFieldName and dotRes are both given, it collects the resource IDs
     * that the chosen column's status group lists into dotRes, for later node configs.
     */
    BatchCreateResConfig addResNew(String ownerRes ,ArrayList<String> dotRes ,String resId ,BatchCreateNodeType type, String statusResFieldName) {
        // TURNPOINT is never looked up as a dictionary, so it always takes the else branch.
        IResDataDict dict = "TURNPOINT".equals(resId) ? null : ResDataDict.getResDataDict(resId,true);
        if(dict != null)
        {
            BatchCreateResConfig  config = new BatchCreateResConfig();
            // Child configs are not put in ResConfigs. The caller attaches them to their parent
            // with addChildConfig.
            if(type != BatchCreateNodeType.ChildObject) {
                ResConfigs.add(config);
            }
            handleInfo(config , dict , type, ownerRes);
            if(!StringUtils.isBlank(statusResFieldName) && dotRes != null) {
                //拓扑管段，需要产生点样式
                abstractResId(dotRes ,dict.getColumn(statusResFieldName));
            }
            return config;
        }else{
            // TURNPOINT gets a placeholder config with fixed IDs that skips handleInfo. The method
            // still returns null for it, so callers cannot tell it apart from a missing
            // dictionary.
            if("TURNPOINT".equals(resId)){
                BatchCreateResConfig  config = new BatchCreateResConfig();
                ResConfigs.add(config);
                config.ResConfigID="TURNPOINT";
                config.ResID="TURNPOINT";
                config.ResType=BatchCreateNodeType.BatchCreateHelperNode;
            }
        }
        return null;
    }

    //制作跨区间支线的管线配置
    public void createSupportResConfig() {
        //代表新方式
        this.isNew = true;
        // ResConfigs is recreated, but status groups gathered by earlier runs remain in
        // statusGroup.
        ResConfigs = new MobileList<BatchCreateResConfig>();
        ArrayList<String> dotRes = new ArrayList<String>();
        //仅仅是管段、子孔以及拓扑段
        //管段
        BatchCreateResConfig pipe  = addResNew("CABLEPIPE" , dotRes , "PIPESEG" ,BatchCreateNodeType.BatchCreateSupLine ,"STTYPE");
        if(pipe != null) {
            //子孔
            BatchCreateResConfig subHole  = addResNew("CABLEPIPE" , dotRes , "PipeSegHole" ,BatchCreateNodeType.ChildObject ,null);
            //子孔归属于管段
            pipe.addChildConfig(subHole);
        }

        //拓扑段
        addResNew("CABLEPIPE" , dotRes , "HLINESEG" ,BatchCreateNodeType.BatchCreateSupLine,"STTYPE");

        // dotRes is shared by PIPESEG and HLINESEG, so an endpoint type listed by both status
        // groups gets a single node config. For example, items valued CABLEHOLE and CABLEPOLE
        // produce two BatchCreateSupNode entries.
        for(int i = 0 ;i < dotRes.size() ;i++) {
            addResNew("CABLEPIPE" , null , dotRes.get(i) ,BatchCreateNodeType.BatchCreateSupNode,null);
        }
    }
    //制作管线制作的配置
    public void createPipeResConfig() {
        //代表新方式
        this.isNew = true;
        // The first part matches createSupportResConfig. The optical cable, turn point and cable
        // sections that follow add their own configs to the same ResConfigs.
        ResConfigs = new MobileList<BatchCreateResConfig>();
        ArrayList<String> dotRes = new ArrayList<String>();
        //管段
        BatchCreateResConfig pipe  = addResNew("CABLEPIPE" , dotRes , "PIPESEG" ,BatchCreateNodeType.BatchCreateSupLine ,"STTYPE");
        if(pipe != null) {
            //子孔
            BatchCreateResConfig subHole  = addResNew("CABLEPIPE" , dotRes , "PipeSegHole" ,BatchCreateNodeType.ChildObject ,null);
            //子孔归属于管段
            pipe.addChildConfig(subHole);
        }
        //拓扑段
        addResNew("CABLEPIPE" , dotRes , "HLINESEG" ,BatchCreateNodeType.BatchCreateSupLine,"STTYPE");
        // Node configs are added only after both line configs have filled dotRes. Running this
        // earlier would miss IDs contributed by HLINESEG.
        for(int i = 0 ;i < dotRes.size() ;i++) {
            addResNew("CABLEPIPE" , null , dotRes.get(i) ,BatchCreateNodeType.BatchCreateSupNode,null);
        }

        //光缆段
        ArrayList<String> optDotRes = new ArrayList<String>();
        addResNew("OPTCABLE" , optDotRes , "OPTSEG" ,BatchCreateNodeType.BatchCreateLine ,"A_RESID");
        for(int i = 0 ;i < optDotRes.size() ;i++) {
            addResNew("OPTCABLE" , null , optDotRes.get(i) ,BatchCreateNodeType.BatchCreateNode,null);
        }

        //光缆转折点
        addResNew(null , null , "TURNPOINT" ,BatchCreateNodeType.BatchCreateHelperNode,null);

        //缆线段
        ArrayList<String> cableSegDotRes = new ArrayList<String>();
        // CABLESEG and OPTSEG share one list under owner TVCABLE, so OPTSEG is configured a second
        // time with a different owner. Their endpoint types are merged without duplicates.
        addResNew("TVCABLE" , cableSegDotRes , "CABLESEG" ,BatchCreateNodeType.BatchCreateLine ,"A_RESID");
        addResNew("TVCABLE" , cableSegDotRes , "OPTSEG" ,BatchCreateNodeType.BatchCreateLine ,"A_RESID");
        // DEVICE is appended if no status group listed it, so a DEVICE node config is always
        // attempted for TVCABLE.
        String deviceId = "DEVICE";
        if(cableSegDotRes.indexOf(deviceId) < 0) {
            cableSegDotRes.add(deviceId);
        }
        for(int i = 0 ;i < cableSegDotRes.size() ;i++) {
            addResNew("TVCABLE" , null , cableSegDotRes.get(i) ,BatchCreateNodeType.BatchCreateNode,null);
        }
    }

    /**
     * Reads the status group referenced by column fd and appends each item's status value to
     * dotRes as a resource ID. It relies on handleInfo having already registered that group in
     * helperStatusGroup. If the group was never registered, for example because it had no items,
     * nothing is added.
     */
    private void abstractResId(ArrayList<String> dotRes, IResDictField fd) {
        //获取到了分组的字段,并且同时存在了对应的状态分组的编码,抽取其中的资源ID
        if (fd != null && !StringUtils.isBlank(fd.getRefAid()) && helperStatusGroup != null && helperStatusGroup.containsKey(fd.getRefAid())) {
            //获取上述状态组的状态值
            StatusGroup group = helperStatusGroup.get(fd.getRefAid());
            for(int i = 0 ;i < group.getItems().size() ;i++) {
                StatusItem im = group.getItems().get(i);
                // Blank values are skipped and existing entries are kept, so dotRes holds each
                // resource ID at most once.
                if(!StringUtils.isBlank(im.getStatusvalue()) && dotRes.indexOf(im.getStatusvalue()) < 0) {
                    dotRes.add(im.getStatusvalue());
                }
            }
        }
    }
}
