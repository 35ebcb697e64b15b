/*
 * Builds a WordDoc model from a DOM (HTML) version of a Word document that a subclass supplies.
 * doConvert creates the WordDoc and has the subclass fill the summary info. processDocument then
 * gets the DOM, runs StyleConverter over it, and walks the body children through processNode,
 * which sends div nodes to sections, p and table nodes to paragraphs, and br nodes to page breaks.
 * currentSection, currentParagraph and currentSectionId are changed as the walk goes on.
 * styleConverter must be set by processStyleNode before getIndent or retriveFontInfo runs.
 * saveHtml calls convertDomElements again and writes that DOM to a file.
 */
package cn.fenrovex.agp.module.doc.office.util.word.converter;

import cn.fenrovex.agp.module.doc.office.util.word.NodeUtil;
import cn.fenrovex.agp.module.doc.office.util.word.UnitConverter;
import cn.fenrovex.agp.module.doc.office.util.word.model.WordDoc;
import cn.fenrovex.agp.module.doc.office.util.word.model.WordParagraph;
import cn.fenrovex.agp.module.doc.office.util.word.model.WordSection;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class WordConverter {
	WordSection currentSection;
	WordParagraph currentParagraph;
	/**
	 * Counter for section ids; it rises only when a new section is created while a current section
	 * already exists.
	 */
	int currentSectionId=0;
	WordDoc doc;
	StyleConverter styleConverter;

	
	/**
	 * this.doc must be assigned before processDocument, because processSection, ensureSection and
	 * the subclasses' processHeader read the field rather than the parameter.
	 */
	public WordDoc doConvert() {
		WordDoc doc=new WordDoc();
		this.doc=doc;
		processSummaryInfo(doc);
		processDocument(doc);
		return doc;
	}
	
	protected abstract void processSummaryInfo(WordDoc doc);
	protected abstract void processHeader(WordDoc doc,Node headerNode);
	
	
	protected void processDocument(WordDoc doc) {
		Document d= convertDomElements();
		// Both subclasses return null when conversion throws; the WordDoc is then returned with no
		// sections.
		if(d==null) return ;
		
		// Styles must be converted before the body, since getIndent and retriveFontInfo read
		// styleConverter.
		processStyleNode(d);
		processBody(d);
	}
	
	/**
	 * Tags that fall to the default branch without a warning and without the footnote/notes
	 * handling; their children are still walked.
	 */
	private static final String[] Ignore_Node_Names=new String[]{"head","body","meta"};
	private void processBody(Document d) {
		Node body=NodeUtil.getNode(d, "body");
		if(body==null) return;
		// Top-level children get a null parent type, so a br directly under body still counts as a
		// page break.
		NodeUtil.forEachChild(body, c->{
			processNode(c,null);
		});
	}
	
	private void processNode(Node c,String parentNodeType) {
		String nodeName=c.getNodeName();
		switch(nodeName) {
			case "div":{
				processSection(c);
				break;
			}
			case "p":{
				processParagraph(c);
				break;
			}
			case "table":{
				processTableParagraph(c);
				break;
			}
			case "br":{
				// A br makes a page break only at top level or directly inside body or a div;
				// inside a p or span it is dropped.
				if(parentNodeType == null || "body".equals(parentNodeType) || "div".equalsIgnoreCase(parentNodeType)) {
					pageBreak();
					return;
				}
				break;
			}
			default:{
				// Unknown tags are logged. Inside a footnote or notes section the whole node
				// becomes one paragraph and its children are not visited; otherwise the children
				// are walked.
				if(CollectionUtil.indexOf(Ignore_Node_Names, nodeName)==-1) {
					Logger.warn(getClass(), "unhandle tag "+nodeName);
					if(processSpecialParagraph(c)) return;
				}
				processChildNodes(c);
				break;
			}
		}
		
	}
	

	private void processChildNodes(Node c) {
		String nodeName=c.getNodeName();
		NodeUtil.forEachChild(c, ce->{
			processNode(ce,nodeName);
		});
	}
	
	private void processStyleNode(Document d) {
		StyleConverter s=new StyleConverter(d);
		s.doConvert();
		this.styleConverter=s;
	}
	
	
	private void processParagraph(Node node) {
		ensureSection();
		WordParagraph paragraph = currentSection.newParagraph();
		// getIndent reads the inner-text attribute, so it must run before that attribute is
		// removed below.
		paragraph.setIndent(getIndent(node));
		String innerText=NodeUtil.attributeValue(node,"inner-text");
		if(StringUtils.isNotBlank(innerText)) {
			// Single quotes in inner-text become double quotes. The attribute is removed so that
			// it does not show up in the HTML built next.
			innerText=innerText.replace( "'","\"");
			paragraph.setText(innerText);
			NodeUtil.removeAttribute(node, "inner-text");
		}else {
			paragraph.setText(node.getTextContent());
		}
		
		paragraph.setHtml(NodeUtil.convertToHtml(node));
		// Font lookup starts at the first descendant holding non-blank text and climbs to the p.
		// For example, span style font-size:12pt inside p style font-family:Arial yields size from
		// the span and name from the p.
		Node childNodeWithContent=this.getHasContentChildNode(node);
		RefObject<Integer> fontSize=new RefObject<Integer>();
		RefObject<String> fontName=new RefObject<String>();
		if(childNodeWithContent!=null) {
			retriveFontInfo(childNodeWithContent,fontSize,fontName,node);
		}else {
			retriveFontInfo(node,fontSize,fontName,node);
		}
		
		if(fontName.getArgValue()!=null){
			paragraph.setFontName(ensureFontName(fontName.getArgValue()));
		}
		if(fontSize.getArgValue()!=null) {
			paragraph.setFontSize(fontSize.getArgValue());
		}
		// Bookmarks come from every descendant a[name] and span[id].
		if(node instanceof Element) {
			addBookMark(paragraph,(Element)node,"a","name");
			addBookMark(paragraph,(Element)node,"span","id");
		}
		this.currentParagraph=paragraph;
	}
	
	/**
	 * A whole table becomes one paragraph holding the table's concatenated text and HTML, with no
	 * indent or font set.
	 */
	private void processTableParagraph(Node node) {
		ensureSection();
		WordParagraph paragraph = currentSection.newParagraph();
		paragraph.setText(node.getTextContent());
		paragraph.setHtml(NodeUtil.convertToHtml(node));
		paragraph.setHasTable(true);
		this.currentParagraph=paragraph;
	}
	
	/**
	 * Returns false when there is no section or its type is not footnote/notes. Otherwise the
	 * paragraph's HTML joins the HTML of the children, without the node's own tag.
	 */
	private boolean processSpecialParagraph(Node node) {
		if(currentSection==null) return false;
		switch(currentSection.getType()) {
			case "footnote":
			case "notes":{
				WordParagraph paragraph = currentSection.newParagraph();
				paragraph.setText(node.getTextContent());
				StringBuilder sb=new StringBuilder();
				NodeUtil.forEachChild(node, c->{
					sb.append(NodeUtil.convertToHtml(c));
				});;
				paragraph.setHtml(sb.toString());
				this.currentParagraph=paragraph;
				return true;
			}
			default:{
				return false;
			}
		}
	}
	
	/**
	 * text-indent wins. margin-left is used only when an inner-text attribute exists, even a blank
	 * one. The result is 0 when neither applies.
	 */
	int getIndent(Node c) {
		String indent=styleConverter.getStyleValue(c, "text-indent");
		if(StringUtils.isNotBlank(indent)) {
			return UnitConverter.convertToPos(indent);
		}
		if(NodeUtil.attributeValue(c, "inner-text")!=null) {
			indent=styleConverter.getStyleValue(c, "margin-left");
			if(StringUtils.isNotBlank(indent)) {
				return UnitConverter.convertToPos(indent);	
			}	
		}
		return 0;
	}
	
	/**
	 * Reads the node's inline style and fills each RefObject only while it is still null, so the
	 * nearest ancestor wins. It then climbs parents until stopNode or until both values are found,
	 * so node must be stopNode or below it. A size is kept only when the converted int is above 0.
	 */
	void retriveFontInfo(Node node,RefObject<Integer> fontSize,RefObject<String> fontName,Node stopNode) {
		Map<String,String> styleDict=this.styleConverter.getStyleMap(NodeUtil.attributeValue(node, "style"));
		if(styleDict!=null) {
			if(fontSize.getArgValue()==null && styleDict.containsKey("font-size")) {
				String str=styleDict.get("font-size");
				if(StringUtils.isNotBlank(str)) {
					int fontSizeInt=Convert.toint(UnitConverter.convertToFontSize(str));
					if(fontSizeInt>0) {
						fontSize.setArgValue(fontSizeInt);
					}
					
				}
			}
			if(fontName.getArgValue()==null && styleDict.containsKey("font-family")) {
				String str=styleDict.get("font-family");
				if(StringUtils.isNotBlank(str)) {
					fontName.setArgValue(str);
				}
			}	
		}
		if(node==stopNode) return;
		if(fontName.getArgValue()==null||fontSize.getArgValue()==null) {
			Node parentNode=node.getParentNode();
			retriveFontInfo(parentNode,fontSize,fontName,stopNode);
		}
	}
	
	private void pageBreak() {
		ensureSection();
		WordParagraph paragraph = currentSection.newParagraph();
		paragraph.setPageBreak(true);
		this.currentParagraph=null;
	}
	

	/**
	 * notes divs put their children into the current section. header divs go to the subclass. Divs
	 * not directly under body are flattened into the current section.
	 */
	private void processSection(Node node) {
		String sectionType=NodeUtil.attributeValue(node, "type");
		if("notes".equalsIgnoreCase(sectionType)) {
			processChildNodes(node);
			return;
		}else if("header".equalsIgnoreCase(sectionType)) {
			processHeader(doc,node);
			return;
		}else if(node.getParentNode()!=null) {
			String nodeName=node.getParentNode().getNodeName();
			if(!"body".equals(nodeName)) {
				processChildNodes(node);
				return;
			}
		}
		
		
		boolean isSingleSection=false;
		WordSection targetSection=null;
		// notes returned earlier, so only footnote reaches here as a single-section type; an
		// existing footnote section is reused.
		if(StringUtils.isNotBlank(sectionType) && isSingleSectionType(sectionType)) {
			isSingleSection=isSingleSectionType(sectionType);
			WordSection existsSection= doc.getSection(sectionType);
			if(existsSection!=null) {
				targetSection =existsSection;
			}	
		}
		if(targetSection==null) {
			targetSection=new WordSection();
			doc.addSection(targetSection);
			if(currentSection!=null) {
				// A new section created while none is current keeps its default id; each later one
				// gets the next counter value, starting at 1.
				this.currentSectionId++;
				targetSection.setSectionId(this.currentSectionId);
			}
			if(StringUtils.isNotBlank(sectionType)) {
				targetSection.setType(sectionType);
			}
			targetSection.setSettings(NodeUtil.attributeValue(node, "style"));
		}
		this.currentSection=targetSection;
		if(isSingleSection) {
			processSpecialParagraph(node);
		}else {
			processChildNodes(node);
		}
	}
	
	
	/**
	 * p, table and br nodes found outside any div fall back to the first existing section, or to a
	 * newly created one.
	 */
	private void ensureSection() {
		if(this.currentSection==null) {
			List<WordSection> sections=this.doc.getSections();
			if(sections.isEmpty()) {
				WordSection section=new WordSection();
				this.doc.addSection(section);
				this.currentSection=section;
			}else {
				this.currentSection=sections.get(0);
			}
		}
	}
	protected abstract org.w3c.dom.Document convertDomElements();
	
	/**
	 * Errors are printed rather than thrown, and the stream is closed in finally.
	 */
	public void saveHtml(String filePath) {
		Document d= convertDomElements();
		if(d==null) return ;
		FileOutputStream out=null;
		try {
			out=new FileOutputStream(filePath);
			DOMSource domSource = new DOMSource(d);
	        StreamResult streamResult = new StreamResult(out);
	        TransformerFactory tf = TransformerFactory.newInstance();
	        Transformer serializer = tf.newTransformer();
	        serializer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
	        serializer.setOutputProperty(OutputKeys.INDENT, "yes");
	        serializer.setOutputProperty(OutputKeys.METHOD, "html");
	        serializer.transform(domSource, streamResult);			
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			try {
				 if(out!=null)  out.close();
			}catch(IOException e) {
				
			}
		}
	}
	
	/**
	 * Depth-first search for a node whose nodeValue is non-blank. Element nodes have a null value,
	 * so only text-like nodes match. The callback returns true once a match is stored.
	 */
	private Node getHasContentChildNode(Node node) {
		RefObject<Node> nodeRef = new RefObject<Node>();
		NodeUtil.forEachChild(node, (c)->{
			if(StringUtils.isNotBlank(c.getNodeValue())) {
				nodeRef.setArgValue(c);
				return true;
			}else {
				Node cc = getHasContentChildNode(c);
				if(cc!=null) {
					nodeRef.setArgValue(cc);
					return true;
				}
			}
			return false;			
		});
		return nodeRef.getArgValue();
	}
	
	private static boolean isSingleSectionType(String type) {
		return "notes".equalsIgnoreCase(type) || "footnote".equalsIgnoreCase(type);
	}
	
	private static void addBookMark(WordParagraph paragraph,Element node,String tagName,String keyName) {
		NodeList nodes=node.getElementsByTagName(tagName);
		if(nodes.getLength()>0) {
			for(int i=0;i<nodes.getLength();i++) {
				Node childNode=nodes.item(i);
				String name=NodeUtil.attributeValue(childNode, keyName);
				// Blank names and names starting with footnote are skipped.
				if(StringUtils.isNotBlank(name) && name.startsWith("footnote")==false) {
					paragraph.addBookMark(name);
				}
			}
		}
	}
	
    static final String[] Quotes=new String[]{"'","\""};


	/**
	 * Strips one pair of matching outer quotes when the name is longer than 2 chars: 'Times New
	 * Roman' becomes Times New Roman. A bare "" or mismatched quotes are returned as they are.
	 */
	public static String ensureFontName(String name) {
		if(StringUtils.isNotBlank(name) && name.length()>2) {
			for(String quote :Quotes) {
				if(name.startsWith(quote) && name.endsWith(quote)) {
					return name.substring(1,name.length()-1);
				}
			}
		}
		return name;
	}
}
