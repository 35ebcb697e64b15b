/*
 * Describes one pointer on a radial gauge by value, colour and a Cap object for its head, exposed
 * through plain getters and setters.
 */
package cn.fenrovex.agp.service.model.gauge;

import cn.fenrovex.agp.platform.core.data.PropertyEntity;

public class RadialGaugePoint extends PropertyEntity
{
	private static final long serialVersionUID = 1L;
	/**
	 * 值属性
	 */
	private Double value;
	/**
	 * 颜色属性
	 */
	private String color;
	/**
	 * 指针头部样式属性
	 */
	private Cap cap;

	/**
	 * This is a boxed Double, so null means no value was set; check it before unboxing.
	 */
	public Double getValue()
	{
		return value;
	}

	public String getColor()
	{
		return color;
	}

	public Cap getCap()
	{
		return cap;
	}

	public void setValue(Double value)
	{
		this.value = value;
	}

	public void setColor(String color)
	{
		this.color = color;
	}

	public void setCap(Cap cap)
	{
		this.cap = cap;
	}
}
