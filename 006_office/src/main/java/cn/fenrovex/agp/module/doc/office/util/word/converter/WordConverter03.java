/*
 * Adapts a binary .doc (HWPFDocument) to WordConverter. Summary info is copied from the HPSF
 * SummaryInformation, the DOM comes from HWPFToHtmlConverter over an HWPFToHtmlFacade, and header
 * divs are turned into a header section.
 */
package cn.fenrovex.agp.module.doc.office.util.word.converter;

import cn.fenrovex.agp.module.doc.office.util.word.NodeUtil;
import cn.fenrovex.agp.module.doc.office.util.word.model.WordDoc;
import cn.fenrovex.agp.module.doc.office.util.word.model.WordDocSummaryInfo;
import cn.fenrovex.agp.module.doc.office.util.word.model.WordParagraph;
import cn.fenrovex.agp.module.doc.office.util.word.model.WordSection;
import cn.fenrovex.agp.platform.utils.RefObject;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.hpsf.SummaryInformation;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.converter.HtmlDocumentFacade;
import org.apache.poi.hwpf.converter.WordToHtmlConverter;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class WordConverter03 extends WordConverter {
	
	HWPFDocument document;
	public WordConverter03(HWPFDocument document) {
		
		this.document=document;
	}
	@Override
	protected void processSummaryInfo(WordDoc doc) {
		SummaryInformation summary=document.getSummaryInformation();
		// With no summary information, the WordDoc keeps no summary info.
		if(summary!=null) {
			WordDocSummaryInfo info=new WordDocSummaryInfo();
			info.setAuthor(summary.getAuthor());
			info.setTitle(summary.getTitle());
			info.setKeyWords(summary.getKeywords());
			// The document comments are stored as the description.
			info.setDescription(summary.getComments());
			doc.setSummaryInfo(info);
		}
	}
	@Override
	protected void processHeader(WordDoc doc, Node headerNode) {
		WordSection section=null;
		WordSection existsSection=doc.getSection("header");
		if(existsSection!=null) {
			return;
		}
		if(section == null) {
			section=new WordSection();
			this.doc.addSection(section);
			section.setType("header");
			section.setSettings(NodeUtil.attributeValue(headerNode, "style"));
		}
		WordSection s=section;
		NodeUtil.forEachChild(headerNode, c->{
			WordParagraph p = s.newParagraph();
			p.setText(c.getTextContent());
			p.setHtml(NodeUtil.convertToHtml(c));	
			// The callback returns breakHeader's result, which is true at a child holding an a
			// element named code2.
			return breakHeader(c);
		});
		this.currentParagraph=null;
	}
	   /**
	    * 03 格式：子节点中含有 &lt;a name="code2"&gt; 时返回 true
	    * @param node
	    * @return
	    */
		protected boolean breakHeader(Node node) {
			// Only direct children are checked, and the name is compared case-insensitively. When
			// no match is found the ref stays null, which gives false.
			RefObject<Boolean> resultRef=new RefObject<Boolean>();
			NodeUtil.forEachChild(node, (c)->{
				if("a".equalsIgnoreCase(c.getNodeName())) {
					String name= NodeUtil.attributeValue(c, "name");
					if("code2".equalsIgnoreCase(name)) {
						resultRef.setArgValue(true);;
						return true;
					}
				}
				return false;
			});
			return resultRef.getArgValue()!=null && resultRef.getArgValue();
	}
	
	@Override
	protected Document convertDomElements() {
		WordToHtmlConverter wthc=null;
		try {
			HtmlDocumentFacade d =  new HWPFToHtmlFacade(DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument());
        	wthc = new HWPFToHtmlConverter(d);
            wthc.processDocument(this.document);
            return wthc.getDocument();
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}
}
