/*
 * Carries the outcome of a load: a success flag, a message, one raw Map and a list of raw Maps.
 * Nothing here forces which result field is filled.
 */
package cn.fenrovex.agp.service.model.batchcreate;

import java.util.List;
import java.util.Map;

public class BatchCreateFunLoadResult {
    private boolean succeed;
    private String message;
    /**
     * Raw Map types carry no key or value type parameters, so callers must cast whatever they
     * read.
     */
    private Map singleResult;
    private List<Map> multiResult;
	public boolean isSucceed() {
		return succeed;
	}
	public String getMessage() {
		return message;
	}
	public Map getSingleResult() {
		return singleResult;
	}
	public List<Map> getMultiResult() {
		return multiResult;
	}
	public void setSucceed(boolean succeed) {
		this.succeed = succeed;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public void setSingleResult(Map singleResult) {
		this.singleResult = singleResult;
	}
	public void setMultiResult(List<Map> multiResult) {
		this.multiResult = multiResult;
	}
    
}
