/*
 * Describes one pointer on a linear gauge by value, colour, margin and shape, read and written
 * through plain accessors on a PropertyEntity subclass.
 */
package cn.fenrovex.agp.service.model.gauge;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;

/**
 * 仪表实体基础信息
 */
public class LineGaugePoint extends PropertyEntity
{

	/** 版本对象, 可忽略 */
	private static final long serialVersionUID = 1L;
	/** 值属性 */
	private Double value;
	/** 颜色属性 */
	private String color;
	/** 边距属性 */
	private int margin;
	/** 形状属性 */
	private String shape;

	/**
	 * This can return null because value is a boxed Double, while margin is a primitive int that
	 * reads 0 when never set.
	 */
	public Double getValue()
	{
		return value;
	}

	public String getColor()
	{
		return color;
	}

	public int getMargin()
	{
		return margin;
	}

	public String getShape()
	{
		return shape;
	}

	public void setValue(Double value)
	{
		this.value = value;
	}

	public void setColor(String color)
	{
		this.color = color;
	}

	public void setMargin(int margin)
	{
		this.margin = margin;
	}

	public void setShape(String shape)
	{
		this.shape = shape;
	}
}
