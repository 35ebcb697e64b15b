/*
 * Reads the font name of the characters in a Word range. On construction it takes the first
 * character-formatting block that starts at or after the range start and resolves its properties
 * against the document style sheet. getFontName passes those properties to ConvertUtil.
 */
package cn.fenrovex.agp.module.doc.office.util.word.converter;

import java.util.Iterator;

import org.apache.poi.hwpf.model.CHPX;
import org.apache.poi.hwpf.usermodel.CharacterProperties;
import org.apache.poi.hwpf.usermodel.Range;

public class CustomCharacterRun extends Range{
	//默认只填写字体名称即可
	CHPX chpx=getChpx();
	protected CharacterProperties _props;
	
	public CustomCharacterRun(Range parent, short pointerIndex) 
	  {
	    super(parent);
	    _doc.getStyleSheet();
	    _props = chpx.getCharacterProperties(_doc.getStyleSheet(), pointerIndex);
	  }

	/**
	 * 获取字体名称
	 */
	public  String getFontName() {
		return ConvertUtil.getFontName(_props, _doc);
	}
	
	/**
	 * 获取在给定范围的内容块
	 */
	private CHPX getChpx() {
	    CHPX res = null;
	    for (Iterator<CHPX> it = _characters.iterator(); it.hasNext();) {
			CHPX chPx = it.next();
			if (chPx.getStart()>=this._start)
			{
				res=chPx;
				break;
			}
		}
	    // Stays null when no block starts at or after the range start.
	    return res;
	  }
}
