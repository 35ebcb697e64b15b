/*
 * Models one connecting line of a service activity flow: the ids of its start and target nodes and
 * ports, a transfer condition as text, an order number, a label with a display flag, and a flag
 * for the false branch. Every field is a plain value with a getter and setter and no checks, and
 * the line links nodes only through id strings.
 */
package cn.fenrovex.agp.service.model.dsinterface;

import cn.fenrovex.agp.platform.core.data.StructalEntity;

import java.util.Date;

/**
 * 功能：服务活动流程连线管理。
 */

public class SrvActLine extends StructalEntity {

	/**
	 * Fixed at 1, so Java serialization does not derive the id from the fields.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 标志主键 ：流程连线ID；
	 */
	private String actLineid;
	/**
	 * 连线顺序号
	 */
	private Integer lineOrder;
	/**
	 * 连线标签
	 */
	private String lineLabel;
	/**
	 * 显示标签
	 */
	private Integer dispLabel;
	/**
	 * 连线ID
	 */
	private String nodeid;
	/**
	 * 起始节点ID
	 */
	private String fromNodeid;
	/**
	 * 目标节点ID
	 */
	private String toNodeid;
	/**
	 * 转移条件
	 */
	private String condition;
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
	private Date markDay;
	/**
	 * 起始端口
	 */
	private String fromPort;
	/**
	 * 目标端口
	 */
	private String toPort;
	/**
	 * 是否是勾选条件为false的分支
	 */
	private Integer elseBranch;

	/**
	 * 获取流程连线ID
	 *
	 */
	public String getActLineid() {
		return this.actLineid;
	}

	/**
	 * 获取连线顺序号
	 *
	 */
	public Integer getLineOrder() {
		// lineOrder is a boxed Integer and comes back null when never set, so sorting by it or
		// unboxing it needs a null check.
		return this.lineOrder;
	}

	/**
	 * 获取连线标签
	 *
	 */
	public String getLineLabel() {
		return this.lineLabel;
	}

	/**
	 * 获取显示标签
	 *
	 */
	public Integer getDispLabel() {
		// dispLabel is an Integer, not a boolean, and may be null; this class gives its values no
		// meaning.
		return this.dispLabel;
	}

	/**
	 * 获取连线ID
	 *
	 */
	public String getNodeid() {
		return this.nodeid;
	}

	/**
	 * 获取起始节点ID
	 *
	 */
	public String getFromNodeid() {
		return this.fromNodeid;
	}

	/**
	 * 获取目标节点ID
	 *
	 */
	public String getToNodeid() {
		return this.toNodeid;
	}

	/**
	 * 获取转移条件
	 *
	 */
	public String getCondition() {
		// The condition is returned as stored text; nothing in this class parses or evaluates it.
		return this.condition;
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
	public Date getMarkDay() {
		return this.markDay;
	}

	/**
	 * 获取起始端口
	 *
	 */
	public String getFromPort() {
		return this.fromPort;
	}

	/**
	 * 获取目标端口
	 *
	 */
	public String getToPort() {
		return this.toPort;
	}

	/**
	 * 获取是否是勾选条件为false的分支
	 *
	 */
	public Integer getElseBranch() {
		// elseBranch is an Integer flag that may be null; this class attaches no meaning to its
		// values.
		return this.elseBranch;
	}

	/**
	 * 设置流程连线ID
	 *
	 */
	public void setActLineid(String actLineid) {
		this.actLineid = actLineid;
	}

	/**
	 * 设置连线顺序号
	 *
	 */
	public void setLineOrder(Integer lineOrder) {
		this.lineOrder = lineOrder;
	}

	/**
	 * 设置连线标签
	 *
	 */
	public void setLineLabel(String lineLabel) {
		this.lineLabel = lineLabel;
	}

	/**
	 * 设置显示标签
	 *
	 */
	public void setDispLabel(Integer dispLabel) {
		this.dispLabel = dispLabel;
	}

	/**
	 * 设置连线ID
	 *
	 */
	public void setNodeid(String nodeid) {
		this.nodeid = nodeid;
	}

	/**
	 * 设置起始节点ID
	 *
	 */
	public void setFromNodeid(String fromNodeid) {
		this.fromNodeid = fromNodeid;
	}

	/**
	 * 设置目标节点ID
	 *
	 */
	public void setToNodeid(String toNodeid) {
		// No check ties toNodeid to an existing node or to fromNodeid, so a line pointing back to
		// its own start node is accepted as is.
		this.toNodeid = toNodeid;
	}

	/**
	 * 设置转移条件
	 *
	 */
	public void setCondition(String condition) {
		this.condition = condition;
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
	public void setMarkDay(Date markDay) {
		this.markDay = markDay;
	}

	/**
	 * 设置起始端口
	 *
	 */
	public void setFromPort(String fromPort) {
		this.fromPort = fromPort;
	}

	/**
	 * 设置目标端口
	 *
	 */
	public void setToPort(String toPort) {
		this.toPort = toPort;
	}

	/**
	 * 设置是否是勾选条件为false的分支
	 *
	 */
	public void setElseBranch(Integer elseBranch) {
		this.elseBranch = elseBranch;
	}

}
