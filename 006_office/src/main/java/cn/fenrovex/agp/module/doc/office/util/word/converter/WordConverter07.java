/*
 * Adapts a .docx (XWPFDocument) to WordConverter. XWPFToHtmlConverter writes XHTML into memory,
 * and the text is adjusted for entities and parsed back into a DOM. Summary info is not filled. A
 * later header div replaces an earlier one only if it is a default header.
 */
package cn.fenrovex.agp.module.doc.office.util.word.converter;

import cn.fenrovex.agp.module.doc.office.util.word.NodeUtil;
import cn.fenrovex.agp.module.doc.office.util.word.model.WordDoc;
import cn.fenrovex.agp.module.doc.office.util.word.model.WordParagraph;
import cn.fenrovex.agp.module.doc.office.util.word.model.WordSection;
import cn.fenrovex.agp.platform.utils.FileUtil;
import cn.fenrovex.agp.platform.utils.RefObject;

import fr.opensagres.poi.xwpf.converter.xhtml.XHTMLConverter;
import fr.opensagres.poi.xwpf.converter.xhtml.XHTMLOptions;
import fr.opensagres.poi.xwpf.converter.xhtml.internal.utils.StringEscapeUtils;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;

import org.apache.poi.ooxml.util.DocumentHelper;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class WordConverter07 extends WordConverter {
	XWPFDocument document;
	public WordConverter07(XWPFDocument document) {
		this.document=document;
	}
	@Override
	protected void processSummaryInfo(WordDoc doc) {
		//NOT SUPPORT
		
	}
	@Override
	protected void processHeader(WordDoc doc, Node headerNode) {
		WordSection section=null;
		WordSection existsSection=doc.getSection("header");
		if(existsSection!=null) {
			if(!isDefaultHeader(headerNode)) {
				return;
			}else {
				section=existsSection;
				section.clear();
			}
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
		});
		this.currentParagraph=null;
		
	}
	/**
	 * True when some direct child of the header div has a direct span child whose id is code2.
	 */
	private boolean isDefaultHeader(Node headerNode) {
		// 07: 某个子节点中含有 <span id="code2">
		RefObject<Boolean> resultRef=new RefObject<Boolean>();
		NodeUtil.forEachChild(headerNode, (c)->{
			if(breakHeader(c)) {
				resultRef.setArgValue(true);;
				return true;
			}
			return false;
		});
		return resultRef.getArgValue()!=null && resultRef.getArgValue();
	}
	//07 的 Code 2 
	protected boolean breakHeader(Node node) {
		RefObject<Boolean> resultRef=new RefObject<Boolean>();
		NodeUtil.forEachChild(node, (c)->{
			if("span".equalsIgnoreCase(c.getNodeName())) {
				String name= NodeUtil.attributeValue(c, "id");
				if("code2".equalsIgnoreCase(name)) {
					resultRef.setArgValue(true);;
					return true;
				}
			}
			return false;
		});
		return resultRef.getArgValue()!=null && resultRef.getArgValue();
	}
	static final String Char_LT="char(lt)";
	@Override
	protected Document convertDomElements() {
		XHTMLOptions options = XHTMLOptions.create();
		ByteArrayOutputStream out=null;
		try {
			out=new ByteArrayOutputStream();
			XHTMLConverter converter=new XWPFToHtmlConverter();
			converter.convert(this.document, out, options);	
			String str =out.toString("utf-8");
			// Trace: "&lt;b&gt;" becomes "char(lt)b&gt;", then "char(lt)b>" after unescape, then
			// the text "<b>" after parsing and replaceDocumentChar. "&amp;" becomes "&amp;amp;",
			// so after unescape it is still "&amp;" for the XML parser.
			str=str.replace("&lt;", Char_LT);
			str=str.replace("&amp;", "&amp;amp;");
			str=str.replace("&quot;", "&amp;quot;");
			str=StringEscapeUtils.Entities.HTML40.unescape(str);
	      	StringReader sr = new StringReader(str);
	   	 	InputSource is = new InputSource(sr);
	   	 	Document d = DocumentHelper.readDocument(is);
	   	 	replaceDocumentChar(d);
	   	 	return d;
		}catch(Exception e) {
			e.printStackTrace();
			return null;
		}finally {
			FileUtil.close(out);
		}
	}
	static void replaceDocumentChar(Document d) {
		d.getDocumentElement().getChildNodes();
		NodeUtil.forEachChild(d.getDocumentElement(), n->{
			replaceElementChar(n);
		});
	}
	/**
	 * Recursion reaches the leaf nodes and rewrites only their node values; a childless element
	 * has a null value and is left alone.
	 */
	static void replaceElementChar(Node element) {
		if(!element.hasChildNodes()) {
			String nodeValue=element.getNodeValue();
			if(nodeValue!=null && nodeValue.indexOf(Char_LT)>-1){
				element.setNodeValue(nodeValue.replace(Char_LT, "<"));
			}
		}else {
			NodeUtil.forEachChild(element, n->{
				replaceElementChar(n);
			});
		}
	}
}
