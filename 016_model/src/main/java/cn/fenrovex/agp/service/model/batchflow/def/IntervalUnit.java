/*
 * Lists interval units, each with a fixed Integer code from 0 to 8. valueOf(Integer) resolves a
 * code through EnumUtil and passes None as the fallback.
 */
package cn.fenrovex.agp.service.model.batchflow.def;

import cn.fenrovex.agp.platform.utils.EnumUtil;

public enum IntervalUnit implements EnumUtil.IEnumValue{
	Day(0),Month(1),Week(2),Year(3),Hour(4),Minute(5),Second(6),Millsecond(7),None(8);
	  
    private Integer val;
    
    private IntervalUnit(Integer val) {
    	this.val = val;
    }
    
    public static IntervalUnit valueOf(Integer val){
        return EnumUtil.valueOf(IntervalUnit.values(), val,None);
    }
    
	public Integer getVal() {
		return val;
	}
}
