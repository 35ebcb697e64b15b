/*
 * Models a diagram document as a list of pages, a title, and a table from color index to color
 * string. The title and the table are excluded from JSON; the table travels instead as one string
 * through the colors accessors, which rebuild or parse it on each call.
 */
package cn.fenrovex.agp.service.model.doc;

import cn.fenrovex.agp.platform.utils.StringUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VisioDocument implements Serializable {
	
    private static final long serialVersionUID = 1L;

    @JsonIgnore
    private String title;
    
    /**
	 * 颜色索引对照表
	 */
    @JsonIgnore
	private Map<Integer,String> mapColors;
    
    /**
	 * 页面对象
	 */
    private List<VisioPage> pages;

    private String colors;

    public VisioDocument() {
    }
    
    /**
     * Built from mapColors on every call, not from the colors field: {3=red, 7=blue} gives
     * "3:red,7:blue", in the map's key iteration order; a null or empty map gives an empty string.
     */
    public String getColors() {
		StringBuilder sb=new StringBuilder();
		if(mapColors!=null&&mapColors.size()>0)
		{
			for(Integer index:mapColors.keySet())
			{
				if(sb.length()>0)
					sb.append(",");
				sb.append(String.format("%1$d:%2$s",index,mapColors.get(index)));
			}
		}
		return sb.toString();
	}


	/**
	 * Clears the existing map in place, so a map passed to setMapColors is emptied too. Only
	 * entries with a colon after their first character are kept: "3:red,x,:blue" yields {3=red}. A
	 * non-numeric index makes Integer.parseInt throw, leaving the map partly filled.
	 */
	public void setColors(String colors) {
		if(null==mapColors)
			mapColors=new HashMap<Integer,String>();
		mapColors.clear();
		if(!StringUtils.isBlank(colors))
		{
			// 格式：索引:颜色,索引:颜色
			for(String entry:colors.split(","))
			{
				int pos=entry.indexOf(':');
				if(pos>0)
				{
					mapColors.put(Integer.parseInt(entry.substring(0, pos)), entry.substring(pos+1));
				}
			}
		}
	}

    @JsonIgnore
	public void setTitle(String title) {
		this.title = title;
	}

    @JsonIgnore
	public void setMapColors(Map<Integer, String> mapColors) {
		this.mapColors = mapColors;
	}
	
	public void setPages(List<VisioPage> pages) {
		this.pages = pages;
	}
	
	public String getTitle() {
		return title;
	}

	public Map<Integer, String> getMapColors() {
		return mapColors;
	}

	public List<VisioPage> getPages() {
		return pages;
	}


}
