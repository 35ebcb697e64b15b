package cn.fenrovex.agp.service.model;

import cn.fenrovex.agp.platform.core.app.Result;

import java.io.Serializable;

/**
 * 返回参数实体对象.
 */
public class AgpResponse extends Result implements Serializable {

	/**
	 * 序列化
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 向前端返回成功数据.
	 *
	 * @param data 成功的信息.
	 */
	public static AgpResponse success(Object data) {
		// Only data is set; status and message keep the Result defaults.
		AgpResponse r = new AgpResponse();
		r.setData(data);
		return r;
	}

	/**
	 * 向前端返回错误数据.
	 *
	 * @param status 结果状态值
	 * @param msg    错误信息
	 */
	public static AgpResponse fail(int status, String msg) {
		// No data is attached; the caller picks the status value.
		AgpResponse r = new AgpResponse();
		r.setStatus(status);
		r.setMsg(msg);
		return r;
	}
}
