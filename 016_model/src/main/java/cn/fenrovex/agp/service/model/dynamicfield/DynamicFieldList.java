package cn.fenrovex.agp.service.model.dynamicfield;

import cn.fenrovex.agp.platform.core.data.MobileList;

/**
 * 动态字段的集合
 */
public class DynamicFieldList extends MobileList<DynamicField>
{
	
}
