/*
 * Models a service activity with its name, group, display order, application and date, plus its
 * parameters, flow lines and nodes as lists of SrvActPara, SrvActLine and SrvActNode. The static
 * getSrvAct loads one by id through a remote service call. The three lists are transient, so Java
 * serialization drops them and they come back null.
 */
package cn.fenrovex.agp.service.model.dsinterface;

import cn.fenrovex.agp.platform.core.app.ServiceInvoke;
import cn.fenrovex.agp.platform.core.data.StructalEntity;
import cn.fenrovex.agp.service.model.AgpCons;

import java.util.Date;
import java.util.List;

/**
 * 功能：服务活动管理。
 */

public class SrvAct extends StructalEntity {

	/**
	 * Fixed at 1, so Java serialization does not compute the id from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	/**
     * 通过ID获得对象
     *
     * @param actId
     */
    public static SrvAct getSrvAct(String actId) {
        // Calls fetchSrvAct on the model service named by AgpCons.getAgpModelServiceName with the
        // id and true. Any exception, including a failed cast of the result, is printed and turned
        // into null, so null comes back both when the call fails and when the service itself
        // yields null.
        try {
            return (SrvAct) ServiceInvoke.invoke(AgpCons.getAgpModelServiceName(), "fetchSrvAct", new Object[]{actId, true});
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }



	/**
	 * 标志主键 ：服务活动ID；
	 */
	private String actId;
	/**
	 * 服务活动名称
	 */
	private String actName;
	/**
	 * 分组名称
	 */
	private String groupName;
	/**
	 * 显示序号
	 */
	private Integer dispOrder;
	/**
	 * 所属应用ID
	 */
	private String appId;
	/**
	 * 标志日期
	 */
	private Date markDay;
	/**
	 * 说明
	 */
	private String remark;
	/**
	 * 活动的参数
	 */
	private transient List<SrvActPara> actParas;
	/**
	 * 活动的流程线按
	 */
	private transient List<SrvActLine> actLines;
	/**
	 * 活动的节点
	 */
	private transient List<SrvActNode> actNodes;

	/**
	 * 获取活动ID
	 *
	 */
	public String getActId() {
		return this.actId;
	}

	/**
	 * 获取服务活动名称
	 *
	 */
	public String getActName() {
		return this.actName;
	}

	/**
	 * 获取分组名称
	 *
	 */
	public String getGroupName() {
		return this.groupName;
	}

	/**
	 * 获取显示序号
	 *
	 */
	public Integer getDispOrder() {
		return this.dispOrder;
	}

	/**
	 * 获取所属应用ID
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
	 * 获取说明
	 *
	 */
	public String getRemark() {
		return this.remark;
	}

	/**
	 * Returns the list as held, not a copy, so changes made through it alter this activity.
	 */
	public List<SrvActPara> getActParas() {
		return this.actParas;
	}

	public List<SrvActLine> getActLines() {
		return this.actLines;
	}

	public List<SrvActNode> getActNodes() {
		return this.actNodes;
	}

	/**
	 * 设置活动ID
	 *
	 */
	public void setActId(String actId) {
		this.actId = actId;
	}

	/**
	 * 设置服务活动名称
	 *
	 */
	public void setActName(String actName) {
		this.actName = actName;
	}

	/**
	 * 设置分组名称
	 *
	 */
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * 设置显示序号
	 *
	 */
	public void setDispOrder(Integer dispOrder) {
		this.dispOrder = dispOrder;
	}

	/**
	 * 设置所属应用ID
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
	 * 设置说明
	 *
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setActParas(List<SrvActPara> actParas) {
		this.actParas = actParas;
	}

	public void setActLines(List<SrvActLine> actLines) {
		this.actLines = actLines;
	}

	public void setActNodes(List<SrvActNode> actNodes) {
		this.actNodes = actNodes;
	}
}
