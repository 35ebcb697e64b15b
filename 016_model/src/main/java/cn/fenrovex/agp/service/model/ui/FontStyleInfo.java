/*
 * Turns a tag-style font description into public fields and renders those fields as an inline CSS
 * declaration string. The constructor removes the FONT_STYLE wrapper, then scans each
 * <TAG>value</TAG> pair and copies the recognised tags into the fields. Unknown tags and empty
 * values are skipped. toStyleString reads those fields later, so any field left null adds no CSS.
 */
package cn.fenrovex.agp.service.model.ui;

import cn.fenrovex.agp.platform.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FontStyleInfo {
	/**
	 * Group 1 is the opening tag name and group 2 the lazily matched value; the closing tag name
	 * in group 3 is not checked against group 1.
	 */
	private static final String RegExFormat = "<(\\w*?)>(.*?)<\\/(\\w*?)>";
	public FontStyleInfo(String fontStyle) {
		// Null or empty input leaves every field null, so toStyleString then returns an empty
		// string.
		if(StringUtils.isEmpty(fontStyle)) {
			return;
		}
		// 解析fontStyle，例：
		// "<FONT_STYLE><FONTNAME>Microsoft YaHei</FONTNAME><FONTFACE>Microsoft YaHei</FONTFACE><FONTSIZE>12</FONTSIZE><FONTPITCHANDFAMILY>34</FONTPITCHANDFAMILY><FONTCHARSET>134</FONTCHARSET><FONTCOLOR>#000000</FONTCOLOR><FONTBOLD>false</FONTBOLD><FONTITA>false</FONTITA><FONTSTRIKEOUT>false</FONTSTRIKEOUT><FONTUNDERLINE>false</FONTUNDERLINE><FONTBKCOLOR>#1e1e1e</FONTBKCOLOR><FONTOPAQUE>false</FONTOPAQUE><FONTBKSHAPE>2</FONTBKSHAPE><FONTTEXTALIGN>1</FONTTEXTALIGN><FONTBKROUNDPIXEL>0</FONTBKROUNDPIXEL></FONT_STYLE>"
		
		fontStyle = fontStyle.replace("<FONT_STYLE>","").replace("</FONT_STYLE>","");
		Pattern pattern = Pattern.compile(RegExFormat);
		Matcher m = pattern.matcher(fontStyle);
		
		while(m.find()) {
			if (m.groupCount() < 3) {
				return;
			}
			String name = m.group(1);
			String value = m.group(2);
			if(StringUtils.isEmpty(value) || StringUtils.isEmpty(name)) {
				continue;
			}
			switch(name) {
				case "FONTFACE":
					FontFace = value;
					break;
				case "FONTSIZE":
					FontSize = value;
					break;
				case "FONTCOLOR":
					FontColor = getRealColor(value);
					break;
				case "FONTBKCOLOR":
					FontBkColor = getRealColor(value);
					break;
				case "FONTBOLD":
					// Only "1" or "true" in any letter case sets a flag; other values leave it
					// null rather than false.
					if(value.equals("1") || value.toLowerCase().equals("true")) {
						FontBold = true;
					}
					break;
				case "FONTITA":
					if(value.equals("1") || value.toLowerCase().equals("true")) {
						FontIta = true;
					}
					break;
				case "FONTUNDERLINE":
					if(value.equals("1") || value.toLowerCase().equals("true")) {
						FontUnderLine = true;
					}
					break;
				case "FONTBKSHAPE":
					FontBgShape = value;
					break;
				case "ANGLE":
					Angle = value;
			}			
		}
	}
	private String getRealColor(String color) {
		if(StringUtils.isBlank(color)) {
			return null;
		}
		return color;
	}
	public String toStyleString() {
		String css = "";
		if(!StringUtils.isEmpty(FontFace)) {
			css += "font-family:" + FontFace + ";";
		}
		if(!StringUtils.isEmpty(FontSize)) {
			Double fontSize = 0D;
			// A "px" suffix is stripped first, e.g. "18px" becomes 18; a value that is still not
			// numeric makes parseDouble throw NumberFormatException.
			if(FontSize.indexOf("px")>0) {
				fontSize = Double.parseDouble(FontSize.replace("px", ""));
			}
			else {
				fontSize = Double.parseDouble(FontSize);
			}
			if(fontSize > 0) {
				// Sizes are divided by 12 to give rem, e.g. 18 gives 1.5rem and 12 gives 1.0rem;
				// zero or negative sizes add nothing.
				css += "font-size:" + (fontSize/12) + "rem;";
			}
		}
		if(!StringUtils.isEmpty(FontColor)) {
			css += "color:" + FontColor + ";";
		}
		if(!StringUtils.isEmpty(FontBkColor)) {
			css += "background:" + FontBkColor + ";";
		}
		if(FontBold != null && FontBold) {
			 css += "font-weight:" + (FontBold ? "bold;" : ";");
		}
		if(FontIta != null && FontIta) {
			css += "font-style:" + (FontIta ? "italic;" : ";");
		}
		if(FontUnderLine != null) {
			css += "text-decoration:" + (FontUnderLine ? "underline;" : ";");
		}
		if(!StringUtils.isEmpty(FontBgShape)) {
			// The raw tag text is compared to the string form of each constant's value; Rectangle
			// or an unmatched value adds no border-radius.
			if(FontBgShape.equals(FontBgShapeEnum.Circle.getValue() + "")) {
				css += "border-radius:50%;";
			}
			else if(FontBgShape.equals(FontBgShapeEnum.RoundedRectangle.getValue() + "")) {
				css += "border-radius:10px;";
			}
		}
		return css;
	}
	/**
	 * 字体名称
	 */
	public String FontFace;
	/**
	 * 字体大小
	 */
	public String FontSize;
	/**
	 * 字体颜色
	 */
	public String FontColor;
	/**
	 * 字体背景色
	 */
	public String FontBkColor;
	/**
	 * 是否加粗
	 */
	public Boolean FontBold; 
	/**
	 * 是否斜体
	 */
	public Boolean FontIta;
	/**
	 * 是否有下划线
	 */
	public Boolean FontUnderLine;
	/**
	 * 文字背景形状
	 */
	public String FontBgShape;
	/**
	 * 角度
	 */
	public String Angle;
}
