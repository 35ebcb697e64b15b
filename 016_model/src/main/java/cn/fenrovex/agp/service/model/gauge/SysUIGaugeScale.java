/*
 * Holds one scale row of a gauge definition as a flat set of nullable fields. These cover ids,
 * name and order, the reference settings (fromtable, reffield, reffunc, refcase, getsqlid), start
 * and end positions, a numeric range with two step sizes, and display units, colours, fonts,
 * locations and flags. The class is pure state with no checks. Callers must keep minvalue below
 * maxvalue and stloc below endloc themselves, and must keep partuicfgid and ownerGauge in
 * agreement.
 */
package cn.fenrovex.agp.service.model.gauge;

public class SysUIGaugeScale
{
	private String scaleid;
	/**
	 * This shares its name with SysUIGauge's partuicfgid field, but nothing here checks that the
	 * two match or that it agrees with ownerGauge.
	 */
	private String partuicfgid;
	private String scalename;
	/**
	 * This is a boxed Integer, so an unset order reads as null; sorting scales by it needs a
	 * comparator that handles null.
	 */
	private Integer scaleorder;
	private String fromtable;
	private String reffield;
	private String reffunc;
	private String refcase;
	private String getsqlid;
	/**
	 * stloc and endloc are nullable Integers; unboxing either one throws NullPointerException when
	 * it was never set.
	 */
	private Integer stloc;
	private Integer endloc;
	/**
	 * The four range and step values are Float, which keeps about seven significant digits, so a
	 * value such as 0.1 is stored approximately; any of them may be null.
	 */
	private Float maxvalue;
	private Float minvalue;
	private Float mainstep;
	private Float minstep;
	private String scaleunit;
	private String rangecolor;
	private String datacolid;
	private String scaleradius;
	private String scaleuitloc;
	private String scaleuitfont;
	/**
	 * valueformat_if is a String, unlike valuedisp_if, coldisp_if and scaledisp_if, which are
	 * Integers, so it cannot be compared as a number without parsing.
	 */
	private String valueformat_if;
	private String valuefont;
	private String valueloc;
	/**
	 * These three flags are boxed; code that reads them as int must handle null as a separate
	 * case.
	 */
	private Integer valuedisp_if;
	private Integer coldisp_if;
	private Integer scaledisp_if;
	private String scaleloc;

	public String getScaleid()
	{
		return scaleid;
	}

	public String getPartuicfgid()
	{
		return partuicfgid;
	}

	public String getScalename()
	{
		return scalename;
	}

	public Integer getScaleorder()
	{
		return scaleorder;
	}

	public String getFromtable()
	{
		return fromtable;
	}

	public String getReffield()
	{
		return reffield;
	}

	public String getReffunc()
	{
		return reffunc;
	}

	public String getRefcase()
	{
		return refcase;
	}

	public String getGetsqlid()
	{
		return getsqlid;
	}

	public Integer getStloc()
	{
		return stloc;
	}

	public Integer getEndloc()
	{
		return endloc;
	}

	public Float getMaxvalue()
	{
		return maxvalue;
	}

	public Float getMinvalue()
	{
		return minvalue;
	}

	public Float getMainstep()
	{
		return mainstep;
	}

	public Float getMinstep()
	{
		return minstep;
	}

	public String getScaleunit()
	{
		return scaleunit;
	}

	public String getRangecolor()
	{
		return rangecolor;
	}

	public String getDatacolid()
	{
		return datacolid;
	}

	public String getScaleradius()
	{
		return scaleradius;
	}

	public String getScaleuitloc()
	{
		return scaleuitloc;
	}

	public String getScaleuitfont()
	{
		return scaleuitfont;
	}

	public String getValueformat_if()
	{
		return valueformat_if;
	}

	public String getValuefont()
	{
		return valuefont;
	}

	public String getValueloc()
	{
		return valueloc;
	}

	public Integer getValuedisp_if()
	{
		return valuedisp_if;
	}

	public Integer getColdisp_if()
	{
		return coldisp_if;
	}

	public Integer getScaledisp_if()
	{
		return scaledisp_if;
	}

	public String getScaleloc()
	{
		return scaleloc;
	}

	/**
	 * Back-reference to the parent gauge, declared among the accessors. It starts null and is only
	 * set through setOwnerGauge.
	 */
	private SysUIGauge ownerGauge;

	public SysUIGauge getOwnerGauge()
	{
		return ownerGauge;
	}

	public void setScaleid(String scaleid)
	{
		this.scaleid = scaleid;
	}

	public void setPartuicfgid(String partuicfgid)
	{
		this.partuicfgid = partuicfgid;
	}

	public void setScalename(String scalename)
	{
		this.scalename = scalename;
	}

	public void setScaleorder(Integer scaleorder)
	{
		this.scaleorder = scaleorder;
	}

	public void setFromtable(String fromtable)
	{
		this.fromtable = fromtable;
	}

	public void setReffield(String reffield)
	{
		this.reffield = reffield;
	}

	public void setReffunc(String reffunc)
	{
		this.reffunc = reffunc;
	}

	public void setRefcase(String refcase)
	{
		this.refcase = refcase;
	}

	public void setGetsqlid(String getsqlid)
	{
		this.getsqlid = getsqlid;
	}

	public void setStloc(Integer stloc)
	{
		this.stloc = stloc;
	}

	public void setEndloc(Integer endloc)
	{
		this.endloc = endloc;
	}

	public void setMaxvalue(Float maxvalue)
	{
		this.maxvalue = maxvalue;
	}

	public void setMinvalue(Float minvalue)
	{
		this.minvalue = minvalue;
	}

	public void setMainstep(Float mainstep)
	{
		this.mainstep = mainstep;
	}

	public void setMinstep(Float minstep)
	{
		this.minstep = minstep;
	}

	public void setScaleunit(String scaleunit)
	{
		this.scaleunit = scaleunit;
	}

	public void setRangecolor(String rangecolor)
	{
		this.rangecolor = rangecolor;
	}

	public void setDatacolid(String datacolid)
	{
		this.datacolid = datacolid;
	}

	public void setScaleradius(String scaleradius)
	{
		this.scaleradius = scaleradius;
	}

	public void setScaleuitloc(String scaleuitloc)
	{
		this.scaleuitloc = scaleuitloc;
	}

	public void setScaleuitfont(String scaleuitfont)
	{
		this.scaleuitfont = scaleuitfont;
	}

	public void setValueformat_if(String valueformat_if)
	{
		this.valueformat_if = valueformat_if;
	}

	public void setValuefont(String valuefont)
	{
		this.valuefont = valuefont;
	}

	public void setValueloc(String valueloc)
	{
		this.valueloc = valueloc;
	}

	public void setValuedisp_if(Integer valuedisp_if)
	{
		this.valuedisp_if = valuedisp_if;
	}

	public void setColdisp_if(Integer coldisp_if)
	{
		this.coldisp_if = coldisp_if;
	}

	public void setScaledisp_if(Integer scaledisp_if)
	{
		this.scaledisp_if = scaledisp_if;
	}

	public void setScaleloc(String scaleloc)
	{
		this.scaleloc = scaleloc;
	}

	/**
	 * This assigns the parent without adding this scale to that gauge's scale list.
	 * SysUIGauge.setScales is a separate step, so both calls are needed to link the two objects in
	 * both directions.
	 */
	public void setOwnerGauge(SysUIGauge ownerGauge)
	{
		this.ownerGauge = ownerGauge;
	}
}
