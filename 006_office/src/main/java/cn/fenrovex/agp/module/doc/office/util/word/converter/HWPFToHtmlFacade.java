/*
 * Writes styles inline instead of as classes: each non-blank style goes straight into the
 * element's style attribute, with white-space:pre-wrap added unless some white-space rule is
 * already present.
 */
package cn.fenrovex.agp.module.doc.office.util.word.converter;

import cn.fenrovex.agp.platform.utils.StringUtils;

import org.apache.poi.hwpf.converter.HtmlDocumentFacade;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HWPFToHtmlFacade extends HtmlDocumentFacade {

	public HWPFToHtmlFacade(Document document) {
		super(document);
	}

	@Override
	public void addStyleClass(Element element, String classNamePrefix, String style) {
		if(StringUtils.isNotBlank(style)){
			if(!style.contains("white-space")){
				style = style + "white-space:pre-wrap;";
			}
			element.setAttribute("style", style);
		}
	}

}
