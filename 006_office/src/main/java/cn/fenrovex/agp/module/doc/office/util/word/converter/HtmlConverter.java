/*
 * Gives WordConverter's processing a DOM parsed from a ready HTML string, leaving the summary-info
 * and header hooks empty.
 */
package cn.fenrovex.agp.module.doc.office.util.word.converter;

import cn.fenrovex.agp.module.doc.office.util.word.model.WordDoc;
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.io.StringReader;

import org.apache.poi.ooxml.util.DocumentHelper;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class HtmlConverter extends WordConverter {


	private String html;
	
	public HtmlConverter(String html){
		this.html = html;
	}

	@Override
	protected void processSummaryInfo(WordDoc doc) {

	}

	@Override
	protected void processHeader(WordDoc doc, Node body) {

	}

	/**
	 * Returns null for a blank string or when parsing fails; the error is only printed, so callers
	 * must handle a null document.
	 */
	@Override
	protected Document convertDomElements() {
		if(StringUtils.isBlank(html)){
			return null;
		}
		
		try {
			StringReader sr = new StringReader(html);
			InputSource is = new InputSource(sr);
			return DocumentHelper.readDocument(is);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
