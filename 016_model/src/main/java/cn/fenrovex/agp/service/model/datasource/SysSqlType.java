/*
 * Classifies stored SQL by how it is executed and whether it returns a result.
 */
package cn.fenrovex.agp.service.model.datasource;

import cn.fenrovex.agp.platform.utils.EnumUtil;

public enum SysSqlType implements EnumUtil.IEnumValue
{
	/**
	 *  片断SQL，在执行的时候运行的SQL操作，可能进行某些判定的时候运行的内层子句
	 */
	FragmentSql,
	/**
	 *  整体SQL，在执行的时候可以直接运行的完整SQL
	 */
	WholeSql,
	
	/**
	 *  取值SQL，构建SQL可以得到值，可供SQL进行引用
	 */
	GetValueSql,
	/**
	 *  存储过程(SqlId)，标识执行的是存储过程
	 */
	Procedure,
	/**
	 *  执行无返回
	 */
	NoReturn,
	
	/**
	 *  执行后有返回
	 */
	Return;

	/**
	 * Converts an integer id through EnumUtil, passing FragmentSql as the default.
	 */
	public static SysSqlType valueOf(Integer id)
	{
		return EnumUtil.valueOf(values(), id, SysSqlType.FragmentSql);
	}
}
