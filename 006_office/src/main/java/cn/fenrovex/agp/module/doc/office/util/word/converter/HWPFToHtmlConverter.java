/*
 * Converts a binary Word document to an HTML DOM by overriding the paragraph, list-label and
 * character-output steps of the library's WordToHtmlConverter, then appending the header story
 * after the body. Each paragraph becomes a p styled with its first run's font size and family.
 * Those values sit on blocksProperies while the paragraph's content is written, so each run's span
 * only repeats font settings that differ. List labels are computed against the single
 * numberingState held by this instance.
 */
package cn.fenrovex.agp.module.doc.office.util.word.converter;

import cn.fenrovex.agp.module.doc.office.util.word.model.Consts;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.util.Deque;
import java.util.LinkedList;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.HWPFDocumentCore;
import org.apache.poi.hwpf.converter.FontReplacer;
import org.apache.poi.hwpf.converter.HtmlDocumentFacade;
import org.apache.poi.hwpf.converter.WordToHtmlConverter;
import org.apache.poi.hwpf.converter.WordToHtmlUtils;
import org.apache.poi.hwpf.model.FileInformationBlock;
import org.apache.poi.hwpf.model.ListTables;
import org.apache.poi.hwpf.sprm.CharacterSprmUncompressor;
import org.apache.poi.hwpf.usermodel.CharacterProperties;
import org.apache.poi.hwpf.usermodel.CharacterRun;
import org.apache.poi.hwpf.usermodel.HWPFList;
import org.apache.poi.hwpf.usermodel.LineSpacingDescriptor;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Range;
import org.apache.poi.hwpf.usermodel.Section;
import org.apache.poi.hwpf.usermodel.Table;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class HWPFToHtmlConverter extends WordToHtmlConverter {

    private final HtmlDocumentFacade htmlDocumentFacade;

    /**
     * Never reset here, so its state carries across every list paragraph this instance converts,
     * including those of a later document.
     */
    private CustomNumberFormatter.NumberingState numberingState = new CustomNumberFormatter.NumberingState();

    /**
     * Fallback list tables read from the file information block; once built they are reused for
     * later calls, even for another document.
     */
    private ListTables lt;
    
    /**
     * Holds the current paragraph's font properties while its content is written; outputCharacters
     * and appendStyleWithTriplet read the top entry.
     */
    private final Deque<BlockProperies> blocksProperies = new LinkedList<BlockProperies>();
    
    static Logger logger = LoggerFactory.getLogger(HWPFToHtmlConverter.class);

    public HWPFToHtmlConverter(HtmlDocumentFacade htmlDocumentFacade) {
        super(htmlDocumentFacade);

        this.htmlDocumentFacade = htmlDocumentFacade;
    }

    /**
     * Documents that are not HWPFDocument, or whose header story is missing or has no paragraphs,
     * get no header block.
     */
    @Override
    public void processDocument(HWPFDocumentCore wordDocument) {
        super.processDocument(wordDocument);
        
        if (wordDocument instanceof HWPFDocument) {

            final Range headerRange = ((HWPFDocument) wordDocument)
                    .getHeaderStoryRange();
            if (headerRange == null || headerRange.numParagraphs() == 0)
                return;

            processHeaderSection(wordDocument, headerRange);
        }

    }

    /**
     * Integer.MIN_VALUE as the table level makes every table paragraph in the header deeper than
     * the current level, so it goes to processTable.
     */
    protected void processHeaderSection(HWPFDocumentCore wordDocument,
            Range section) {
        final Element div = htmlDocumentFacade.createBlock();
        div.setAttribute("class", "header");
        htmlDocumentFacade.getBody().appendChild(div);

        processParagraphes(wordDocument, div, section, Integer.MIN_VALUE);
    }


    protected void processParagraphes(HWPFDocumentCore wordDocument,
            Element flow, Range range, int currentTableLevel) {
        if (range instanceof Section) {
            Section section = (Section) range;
            // Page width is in twips, 1440 per inch: 12240 becomes width:8.5in, merged into any
            // existing inline style.
            if (section.getPageWidth() > 0)
                StyleConverter.addStyle(flow, "width",
                        section.getPageWidth() / 1440f + "in");
        }

        final int paragraphs = range.numParagraphs();

        for (int p = 0; p < paragraphs; p++) {
            final Paragraph paragraph = range.getParagraph(p);

            if (paragraph.isInTable()
                    && paragraph.getTableLevel() != currentTableLevel) {
                // A table paragraph shallower than the level being rendered cannot be part of an
                // inner table, so processing stops.
                if (paragraph.getTableLevel() < currentTableLevel) {
                    throw new IllegalStateException(
                            "Trying to process table cell with higher level ("
                                    + paragraph.getTableLevel()
                                    + ") than current table level ("
                                    + currentTableLevel
                                    + ") as inner table part");
                }

                final Table table = range.getTable(paragraph);
                processTable(wordDocument, flow, table);

                // Skips the rest of the table: a 6-paragraph table found at p=3 leaves p at 8, and
                // the loop's p++ resumes at 9.
                p += (table.numParagraphs());
                p--;

            } else {
            	// A paragraph that is just a form feed yields only a page break, because
            	// processParagraph returns early for it.
            	if(paragraph.text().equals("\f")){
            		processPageBreak(wordDocument, flow);
            	}
            	
                boolean processed = false;
                // Any failure computing the label, including the cast for a non-HWPFDocument, is
                // logged, and the paragraph falls back to plain rendering with an empty label.
                if (paragraph.isInList())
                    try {

                        String label = getParagraphBulletText(
                                (HWPFDocument) wordDocument, paragraph);
                        processParagraph(wordDocument, flow, currentTableLevel,
                                paragraph, label);
                        processed = true;
                    } catch (Exception exc) {
                        logger.info("Can't process paragraph as list entry, will be processed without list information",exc);

                    }
                if (!processed)
                    processParagraph(wordDocument, flow, currentTableLevel,
                            paragraph, "");
            }
        }
    }
    
    /**
     * After rendering, the parent's last child is the p that supperProcessParagraph appended; its
     * full text is kept in an inner-text attribute when it matches Consts.PATTERN_PAGEREF.
     */
    protected void processParagraph(HWPFDocumentCore hwpfDocument,
            Element parentElement, int currentTableLevel,
            Paragraph paragraph, String bulletText) {
    	String fullText = paragraph.text();
    	
    	if(fullText != null && fullText.equals("\f")){
    		return;
    	}

        supperProcessParagraph(hwpfDocument, parentElement, currentTableLevel, paragraph, bulletText);

        Node node = parentElement.getLastChild();
        
        if(node!=null&&node instanceof Element){
        	Element element = (Element)node;
        	if(StringUtils.isNotBlank(fullText)){
        		Matcher pageRef = Consts.PATTERN_PAGEREF.matcher(fullText);
        		if(pageRef.find()){
        			element.setAttribute("inner-text", fullText);
        		}
        	}
        }
    }
    /**
     * The p is appended first, so it is the parent's last child even for a paragraph without runs,
     * which stays empty and unstyled.
     */
    protected void supperProcessParagraph(HWPFDocumentCore hwpfDocument,
            Element parentElement, int currentTableLevel,
            Paragraph paragraph, String bulletText) {
        Element pElement = htmlDocumentFacade
                .createParagraph();
        parentElement.appendChild(pElement);
        StringBuilder style = new StringBuilder();
        WordToHtmlUtils.addParagraphProperties(paragraph,
                style);
        
        String lineSpacing = getParagraphLineSpacing(paragraph);
        if(StringUtils.isNotBlank(lineSpacing))
        	style.append("line-height:" + lineSpacing + ";");
        
        final int charRuns = paragraph.numCharacterRuns();

        if (charRuns == 0)
            return;
        
        BlockProperies blockProp = getParagraphFontProps(paragraph);
        if (blockProp.pFontSize > -1)
			ConvertUtil.addFontSize(blockProp.pFontSize, style);

		if (StringUtils.isNotBlank(blockProp.pFontName))
			WordToHtmlUtils.addFontFamily(blockProp.pFontName, style);
        

        // Pushed before the label and runs are written, since both read it; the finally pop keeps
        // the stack balanced if rendering throws.
        blocksProperies.push(blockProp);
        try {
            if (hwpfDocument instanceof HWPFDocument)
                outputBulletText((HWPFDocument) hwpfDocument, pElement, paragraph, bulletText);
            processCharacters(hwpfDocument,
                    currentTableLevel, paragraph, pElement);
        } finally {
            blocksProperies.pop();
        }

        if (style.length() > 0){
           htmlDocumentFacade.addStyleClass( pElement, "p", style.toString() );
        }
        
        ConvertUtil.compactSpans(pElement);
        
    }
    
    /**
     * Writes one run as a span and relies on supperProcessParagraph having pushed the paragraph's
     * properties. Run sizes are half-points: 21 gives 10.5pt, written only if the paragraph's size
     * is not also 10.5.
     */
    protected void outputCharacters(Element pElement,
            CharacterRun characterRun, String text){
        Element span = htmlDocumentFacade.getDocument().createElement(
                "span");
        pElement.appendChild(span);

        StringBuilder style = new StringBuilder();
        BlockProperies blockProperies = blocksProperies.peek();
        FontReplacer.Triplet triplet = getCharacterRunTriplet(characterRun,blockProperies.pStyleId);
        appendStyleWithTriplet(style, triplet);

        double fontSize = characterRun.getFontSize() / 2.0;
        if (fontSize != blockProperies.pFontSize){
            style.append("font-size:").append(fontSize).append("pt;");
        }

        WordToHtmlUtils.addCharactersProperties(characterRun, style);
        if (style.length() != 0){
           htmlDocumentFacade.addStyleClass( span, "s", style.toString() );
        }
        Text textNode = htmlDocumentFacade.createText(text);
        span.appendChild(textNode);
    }
    
    /**
     * When the library's triplet has a blank font name or the one fixed name compared here, the
     * name is resolved again through a CustomCharacterRun built with the paragraph's style index.
     */
    protected FontReplacer.Triplet getCharacterRunTriplet(CharacterRun characterRun,short styleId){
    	FontReplacer.Triplet triplet = super.getCharacterRunTriplet(characterRun);
        if(StringUtils.isBlank(triplet.fontName)||"Times New Roman".equalsIgnoreCase(triplet.fontName)){
        	//对新式样处理
        	CustomCharacterRun newRun = new CustomCharacterRun(characterRun,styleId);
        	triplet.fontName = newRun.getFontName();
        }
        return triplet;
    }

    
    /**
     * Matches the descriptor's text form. With fMultLinespace other than 1, dyaLine is taken as
     * twips and turned into whole points: 360 gives 18pt. With 1 it is a ratio of 240: 360 gives
     * 1.5, while 240 gives null, so single spacing adds no line-height. No descriptor or no match
     * also gives null.
     */
    static String getParagraphLineSpacing(Paragraph paragraph){
    	LineSpacingDescriptor lineSpacing = paragraph.getLineSpacing();
        if (lineSpacing==null)
            return null;
        
        Matcher matcher = PATTERN_LINESPACING_String.matcher(lineSpacing.toString());
        if(matcher.find()){
        	int dyaLine = Math.abs(Convert.toInt(matcher.group(1)));
        	int multLinespace = Convert.toInt(matcher.group(2));
        	
        	if(multLinespace != 1){
        		return (dyaLine*72/1440) + "pt";
        	}
        	if (Math.abs((double)dyaLine / 240.0d - 1) > 0.0001){
        		return Convert.toString(Double.valueOf((double)dyaLine / 240.0d));
        	}
        }
        return null;
    }
    

     /**
      * A label ending in a tab becomes an inline-block span padded to the next 720-twip tab stop,
      * with the tab replaced by a space and styled from the list level. Example: left indent 420
      * and first-line indent -420 give position 20, next stop 720, min-width 700/1440, about
      * 0.486in. Other non-blank labels become a bare text node without their final character.
      */
     private void outputBulletText(HWPFDocument hwpfDocument,
            Element pElement, Paragraph paragraph, String bulletText)
    {
        if(StringUtils.isBlank(bulletText))
            return;
        
        if(bulletText.endsWith("\t")){
            
          float defaultTab = 720f;
        
          float firstLinePosition = paragraph.getIndentFromLeft() + paragraph.getFirstLineIndent()+ 20;
          float nextStop = (float) (Math.ceil(firstLinePosition / defaultTab) * defaultTab);
          float spanMinWidth = nextStop - firstLinePosition;
          Element span = htmlDocumentFacade.getDocument().createElement("span");
        
          StringBuilder style = new StringBuilder("display: inline-block; text-indent: 0; min-width: " + spanMinWidth/1440f + "in;");
          
          FontReplacer.Triplet  triplet = getParagraphListTriplet( hwpfDocument, paragraph );
          if ( triplet != null )
              appendStyleWithTriplet( style, triplet );
          
          htmlDocumentFacade.addStyleClass(span, "s", style.toString());
          pElement.appendChild(span); 
          Text textNode = htmlDocumentFacade.createText(bulletText.substring(0, bulletText.length()-1) + ' ');
          span.appendChild(textNode);
       
        }else{
            
            Text textNode = htmlDocumentFacade.createText(bulletText.substring(0,bulletText.length()-1));
            pElement.appendChild(textNode);
            
            
        }
        

     }

    /**
     * Null when the paragraph has no usable list; otherwise the label for its ilvl, computed
     * against numberingState.
     */
    private String getParagraphBulletText(HWPFDocument document,
            Paragraph paragraph) {


        final HWPFList hwpfList = getParagraphList(document, paragraph);
        return hwpfList == null ? null
                : CustomNumberFormatter.getBulletText(numberingState, hwpfList,
                        (char) paragraph.getIlvl());
    }

    /**
     * Ilfo 0 and 63489 mean no list here. Without the document's own list tables, they are read
     * from the table stream at the offsets in the file information block, only when the list
     * offset is non-negative and its length non-zero. A new HWPFList is built on every call.
     */
    private HWPFList getParagraphList(HWPFDocument document, Paragraph paragraph) {

        if (paragraph.getIlfo() == 0
                || paragraph.getIlfo() == 63489)
            return null;

        ListTables listTables = document.getListTables();
        if (listTables == null) {
            if (lt == null) {
                FileInformationBlock fib = document
                        .getFileInformationBlock();
                int listOffset = fib.getFcPlfLst();
                if (listOffset >= 0 && fib.getLcbPlfLst() != 0) {
                    lt = new ListTables(document.getTableStream(),
                            listOffset, fib.getFcPlfLfo(),
                            fib.getLcbPlfLfo());
                }
            }
            listTables = lt;
        }
        if (listTables != null) {
            return new HWPFList(document.getStyleSheet(), listTables,
                    paragraph.getIlfo());
        }

        return null;
    }

    /**
     * Expands the character formatting stored for the paragraph's list level against the style
     * sheet into the bold, italic and font name used on the label span.
     */
    private FontReplacer.Triplet getParagraphListTriplet(
            HWPFDocument hwpfDocument, Paragraph paragraph) {
        final HWPFList hwpfList = getParagraphList(hwpfDocument, paragraph);
        if (hwpfList == null)
            return null;
            
        byte[] grpprlChpx = hwpfList
                .getListData().getLevels()[paragraph.getIlvl()]
                .getGrpprlChpx();
            
        CharacterProperties properties = CharacterSprmUncompressor
                .uncompressCHP(hwpfDocument.getStyleSheet(),
                        null, grpprlChpx, 0);
            
        if(properties!=null)
        {
        FontReplacer.Triplet triplet = new FontReplacer.Triplet();
        triplet.bold = properties.isBold();
        triplet.italic = properties.isItalic();
        triplet.fontName = ConvertUtil.getFontName(properties,
                hwpfDocument);
        return triplet;
        }
        
        return null;
    }

    
    /**
     * Reads run 0, which the caller only does for paragraphs with at least one run; its half-point
     * size is halved into points, and the style index is kept for later font lookups by each run.
     */
    private BlockProperies getParagraphFontProps(
            Paragraph paragraph) {
        final CharacterRun characterRun = paragraph.getCharacterRun(0);
        final short styleId = paragraph.getStyleIndex();
        
        double f = characterRun.getFontSize() / 2;
        double c = characterRun.getFontSize() / 2.0;
        
        double pFontSize;
        String pFontName;
        
            if (characterRun != null)
            {
                FontReplacer.Triplet triplet = getCharacterRunTriplet(characterRun,styleId);
                
                pFontSize = characterRun.getFontSize() / 2.0;
                      
                pFontName = triplet.fontName;
            }else{
                pFontSize = -1.0;
                pFontName = "";
            }
        
        return new BlockProperies(pFontName,pFontSize,styleId);
    }
    
    /**
     * Matches text such as "dyaLine: 360; fMultLinespace: 1", capturing the digits without sign
     * and the one-digit flag.
     */
    static final Pattern PATTERN_LINESPACING_String = Pattern.compile("dyaLine: -?(\\d+); fMultLinespace: (\\d)");


	/**
	 * Font name, size in points (-1 meaning none) and style index of one paragraph.
	 */
	private static class BlockProperies{

        final String pFontName;
        final double pFontSize;
        final short  pStyleId;
        public BlockProperies(String pFontName, double pFontSize, short pStyleId) {
            super();
            this.pFontName = pFontName;
            this.pFontSize = pFontSize;
            this.pStyleId = pStyleId;
        }
        
        
    }


	/**
	 * font-family is added only when it differs from the current paragraph's font or no paragraph
	 * is on the stack; bold and italic are added whenever set.
	 */
	private void appendStyleWithTriplet(StringBuilder style,
			FontReplacer.Triplet triplet) {
	
	    BlockProperies blockProperies = blocksProperies.isEmpty() ? null : blocksProperies.peek();
	    if ( StringUtils.isNotEmpty(triplet.fontName) && (blockProperies==null || !Objects.equals(triplet.fontName, blockProperies.pFontName))){
	    	style.append("font-family:").append( triplet.fontName ).append(";");
	    }
	    if ( triplet.bold )
	    	style.append("font-weight:bold;");
	    if ( triplet.italic )
	    	style.append("font-style:italic;");
		
	}
    
}
