/*
 * Carries a remote command's outcome as either a single dictionary row or a list of rows; the two
 * are set independently and nothing links them.
 */
package cn.fenrovex.agp.service.model.datasource;

import cn.fenrovex.agp.platform.core.data.MobileDictionary;

import java.util.List;

//
// 执行结果
//
public class RemoteCommandResult {
	private MobileDictionary singleResult;

	private List<?> listResult;

	public RemoteCommandResult() {
	}

	public MobileDictionary getSingleResult(){
		return singleResult;
	}
	public List<?> getListResult(){
		return listResult;
	}
	public void setSingleResult(MobileDictionary value){
		this.singleResult=value;
	}
	public void setListResult(List<?> value){
		this.listResult=value;
	}
}
