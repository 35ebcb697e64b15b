/*
 * Models one node of a service activity flow. It holds the node's type, name, assignment text,
 * loop variable with initial value and step, bound variable, load source and output settings, and
 * parent node id, plus a layout box as Float width, height and x/y position. A second group of
 * fields is transient: the bound data source ids and the activity instance name, activity id and
 * parameter list. Java serialization drops them, so those getters return null afterwards. All
 * members are plain getters and setters with no checks.
 */
package cn.fenrovex.agp.service.model.dsinterface;

import cn.fenrovex.agp.platform.core.data.StructalEntity;
import cn.fenrovex.agp.service.model.datasource.ActInsPara;

import java.util.Date;
import java.util.List;

/**
 * 功能：服务活动节点管理。
 */

public class SrvActNode extends StructalEntity {

	/**
	 * Fixed at 1, so Java serialization does not derive the id from the field set.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 标志主键 ：流程节点ID；
	 */
	private String actNodeId;
	/**
	 * 节点类型
	 */
	private String nodeType;
	/**
	 * 节点名称
	 */
	private String nodeName;
	/**
	 * 赋值语句
	 */
	private String assignblock;
	/**
	 * 循环变量名
	 */
	private String loopVar;
	/**
	 * 初始值
	 */
	private String initValue;
	/**
	 * 步长
	 */
	private String step;
	/**
	 * 活动实例ID
	 */
	private String actinsid;
	/**
	 * 绑定变量
	 */
	private String bindVar;
	/**
	 * 加载数据源类型
	 */
	private Integer loadSrcType;
	/**
	 * 文件加载位置
	 */
	private String loadFileLoc;
	/**
	 * 抛出数据类型
	 */
	private Integer outputType;
	/**
	 * 抛出的消息类型
	 */
	private String throwMsg;
	/**
	 * 服务活动ID
	 */
	private String actId;
	/**
	 * 应用ID
	 */
	private String appId;
	/**
	 * 标志日期
	 */
	private Date markday;
	/**
	 * 父节点ID
	 */
	private String pActNodeId;
	/**
	 * 节点宽度
	 */
	private Float width;
	/**
	 * 节点高度
	 */
	private Float height;
	/**
	 * 节点x坐标
	 */
	private Float locationX;
	/**
	 * 节点y坐标
	 */
	private Float locationY;
	/**
	 * 绑定的数据源
	 */
	transient List<String> dataSourceIds;

	/**
	 * Transient like the lists around it, so this name is lost when the node goes through Java
	 * serialization.
	 */
	private transient String actinsname;
	private transient String actinsactid;
	/**
	 * 实例参数
	 */
	transient List<ActInsPara> actinsparas;

	/**
	 * 获取流程节点ID
	 *
	 */
	public String getActNodeId() {
		return this.actNodeId;
	}

	/**
	 * 获取节点类型
	 *
	 */
	public String getNodeType() {
		return this.nodeType;
	}

	/**
	 * 获取节点名称
	 *
	 */
	public String getNodeName() {
		return this.nodeName;
	}

	/**
	 * 获取赋值语句
	 *
	 */
	public String getAssignblock() {
		return this.assignblock;
	}

	/**
	 * 获取循环变量名
	 *
	 */
	public String getLoopVar() {
		return this.loopVar;
	}

	/**
	 * 获取初始值
	 *
	 */
	public String getInitValue() {
		// initValue and step are kept as strings, so any numeric use must parse them; nothing here
		// checks that they hold numbers.
		return this.initValue;
	}

	/**
	 * 获取步长
	 *
	 */
	public String getStep() {
		return this.step;
	}

	/**
	 * 获取活动实例ID
	 *
	 */
	public String getActinsid() {
		return this.actinsid;
	}

	/**
	 * 获取绑定变量
	 *
	 */
	public String getBindVar() {
		return this.bindVar;
	}

	/**
	 * 获取加载数据源类型
	 *
	 */
	public Integer getLoadSrcType() {
		// loadSrcType is a boxed Integer and may be null when unset, so unboxing it to int would
		// throw NullPointerException.
		return this.loadSrcType;
	}

	/**
	 * 获取文件加载位置
	 *
	 */
	public String getLoadFileLoc() {
		return this.loadFileLoc;
	}

	/**
	 * 获取抛出数据类型
	 *
	 */
	public Integer getOutputType() {
		return this.outputType;
	}

	/**
	 * 获取抛出的消息类型
	 *
	 */
	public String getThrowMsg() {
		return this.throwMsg;
	}

	/**
	 * 获取服务活动ID
	 *
	 */
	public String getActId() {
		return this.actId;
	}

	/**
	 * 获取应用ID
	 *
	 */
	public String getAppId() {
		return this.appId;
	}

	/**
	 * 获取标志日期
	 *
	 */
	public Date getMarkday() {
		// The getter is getMarkday, so bean tools see a property markday, unlike the markDay
		// property of SrvAct and SrvActLine.
		return this.markday;
	}

	/**
	 * 获取父节点ID
	 *
	 */
	public String getPActNodeId() {
		// java.beans.Introspector turns this getter into a property named PActNodeId, because the
		// two letters after get are upper case, so tools using that rule see a name different from
		// the field pActNodeId.
		return this.pActNodeId;
	}

	/**
	 * 获取节点宽度
	 *
	 */
	public Float getWidth() {
		// width, height and the location values are boxed Float and null until set, so arithmetic
		// on them must handle null first.
		return this.width;
	}

	/**
	 * 获取节点高度
	 *
	 */
	public Float getHeight() {
		return this.height;
	}

	/**
	 * 获取节点x坐标
	 *
	 */
	public Float getLocationX() {
		return this.locationX;
	}

	/**
	 * 获取节点y坐标
	 *
	 */
	public Float getLocationY() {
		return this.locationY;
	}

	/**
	 * 获取绑定的数据源
	 *
	 */
	public List<String> getDataSourceIds() {
		// dataSourceIds and actinsparas have package access as well as accessors, so classes in
		// this package can read or replace them directly, bypassing the getters.
		return this.dataSourceIds;
	}

	public String getActinsname() {
		return this.actinsname;
	}

	public String getActinsactid() {
		return this.actinsactid;
	}

	public List<ActInsPara> getActinsparas() {
		return this.actinsparas;
	}

	/**
	 * 设置流程节点ID
	 *
	 */
	public void setActNodeId(String actNodeId) {
		this.actNodeId = actNodeId;
	}

	/**
	 * 设置节点类型
	 *
	 */
	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	/**
	 * 设置节点名称
	 *
	 */
	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	/**
	 * 设置赋值语句
	 *
	 */
	public void setAssignblock(String assignblock) {
		this.assignblock = assignblock;
	}

	/**
	 * 设置循环变量名
	 *
	 */
	public void setLoopVar(String loopVar) {
		this.loopVar = loopVar;
	}

	/**
	 * 设置初始值
	 *
	 */
	public void setInitValue(String initValue) {
		this.initValue = initValue;
	}

	/**
	 * 设置步长
	 *
	 */
	public void setStep(String step) {
		this.step = step;
	}

	/**
	 * 设置活动实例ID
	 *
	 */
	public void setActinsid(String actinsid) {
		this.actinsid = actinsid;
	}

	/**
	 * 设置绑定变量
	 *
	 */
	public void setBindVar(String bindVar) {
		this.bindVar = bindVar;
	}

	/**
	 * 设置加载数据源类型
	 *
	 */
	public void setLoadSrcType(Integer loadSrcType) {
		this.loadSrcType = loadSrcType;
	}

	/**
	 * 设置文件加载位置
	 *
	 */
	public void setLoadFileLoc(String loadFileLoc) {
		this.loadFileLoc = loadFileLoc;
	}

	/**
	 * 设置抛出数据类型
	 *
	 */
	public void setOutputType(Integer outputType) {
		this.outputType = outputType;
	}

	/**
	 * 设置抛出的消息类型
	 *
	 */
	public void setThrowMsg(String throwMsg) {
		this.throwMsg = throwMsg;
	}

	/**
	 * 设置服务活动ID
	 *
	 */
	public void setActId(String actId) {
		this.actId = actId;
	}

	/**
	 * 设置应用ID
	 *
	 */
	public void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * 设置标志日期
	 *
	 */
	public void setMarkday(Date markday) {
		this.markday = markday;
	}

	/**
	 * 设置父节点ID
	 *
	 */
	public void setPActNodeId(String pActNodeId) {
		// Stores the parent id as given; no check stops a node naming itself or an unknown node as
		// parent.
		this.pActNodeId = pActNodeId;
	}

	/**
	 * 设置节点宽度
	 *
	 */
	public void setWidth(Float width) {
		this.width = width;
	}

	/**
	 * 设置节点高度
	 *
	 */
	public void setHeight(Float height) {
		this.height = height;
	}

	/**
	 * 设置节点x坐标
	 *
	 */
	public void setLocationX(Float locationX) {
		this.locationX = locationX;
	}

	/**
	 * 设置节点y坐标
	 *
	 */
	public void setLocationY(Float locationY) {
		this.locationY = locationY;
	}

	/**
	 * 设置绑定的数据源
	 *
	 */
	public void setDataSourceIds(List<String> dataSourceIds) {
		this.dataSourceIds = dataSourceIds;
	}

	public void setActinsname(String actinsname) {
		this.actinsname = actinsname;
	}

	public void setActinsactid(String actinsactid) {
		this.actinsactid = actinsactid;
	}

	public void setActinsparas(List<ActInsPara> actinsparas) {
		// Holds the given list itself, not a copy, so later changes to it by the caller show
		// through getActinsparas.
		this.actinsparas = actinsparas;
	}

}
