/*
 * Kinds of tree node; valueOf maps an Integer code through EnumUtil and passes Normarl as its
 * default.
 */
package cn.fenrovex.agp.service.model.tree;

import cn.fenrovex.agp.platform.utils.EnumUtil;

public enum TreeNodeType implements EnumUtil.IEnumValue
{
    Normarl, Text, Circulatory;
    
    public static TreeNodeType valueOf(Integer i){
    	return  EnumUtil.valueOf(TreeNodeType.values(),i,Normarl);
    }
}
