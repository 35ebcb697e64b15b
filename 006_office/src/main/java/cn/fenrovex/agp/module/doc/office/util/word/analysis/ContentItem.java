/*
 * One analyzed block of a document: either an ordered list of paragraphs or a page-break marker,
 * with a code, a title and an optional parent item that builds a tree. Text and HTML are made by
 * joining the paragraphs with carriage returns. Font name, font size and section come from the
 * main paragraph, which falls back to the first paragraph. The offset methods give the first and
 * last paragraph positions as "section_paragraph" strings.
 */
package cn.fenrovex.agp.module.doc.office.util.word.analysis;

import cn.fenrovex.agp.module.doc.office.util.word.model.WordParagraph;
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ContentItem {

    public ContentItem() {
        // Each item gets a random UUID as its id when it is created.
        this.id=UUID.randomUUID().toString();
    }

    private String id;

    public String getId() {
        return id;
    }

    private String categoryName;

    private String code;

    private ContentItem parentContentItem;

    private boolean isPageBreak;

    private WordParagraph mainParagraph;

    private String text;

    private String fullText;

    private String refId;

    private String title;

    private boolean isSepcialLevel;

    private List<WordParagraph> paragraphes;

    private String sectionStyle;


    public String getParentContentItemId() {
        return parentContentItem == null ? null : parentContentItem.getId();
    }

    public int getCodeLevel() {
        // Counts the dotted parts of the code after making sure it ends with a dot: "1.2.3"
        // becomes "1.2.3." and gives 3, "1.2." gives 2, and "4" gives 1. A blank code is level 0.
        if (StringUtils.isNotBlank(code)) {
            String codes=code;
            if (!codes.endsWith(".")) {
                codes= codes + ".";
            }

            return codes.split("\\.").length;
        }
        return 0;
    }

    /**
     * paragraphes 需要按顺序列出。
     */
    public String offsetStart() {
        if (paragraphes == null || paragraphes.size() == 0) {
            return null;
        }
        WordParagraph start = paragraphes.get(0);
        // With section 2 and paragraph 15 the result is "2_15". A null or empty list gives null.
        return String.format("%s_%s",start.getSectionId(), start.getParagraphId());

    }

    /**
     * Uses the same format as offsetStart, but for the last paragraph; a null or empty list gives
     * null.
     */
    public String offsetEnd() {
        if (paragraphes == null) {
            return null;
        }
        int size = paragraphes.size();
        if (size > 0){
            WordParagraph end = paragraphes.get(size - 1);
            return String.format("%s_%s",end.getSectionId(), end.getParagraphId());
        }
        return null;
    }

    public void addParagraph(WordParagraph paragraph) {
        // Null paragraphs are dropped here; the two-argument form adds whatever it is given.
        if (paragraph != null) {
            addParagraph(paragraph,false);
        }
    }

    /**
     * The list is created on the first add. Marking a paragraph as main replaces any earlier main
     * paragraph, and the paragraph is still appended to the list.
     */
    public void addParagraph(WordParagraph paragraph,boolean isMain) {
        if (paragraphes == null) {
            paragraphes= new ArrayList<>();
        }
        paragraphes.add(paragraph);
        if (isMain) {
            this.mainParagraph = paragraph;
        }
    }

    public String getHtml() {
        // A page-break item has no paragraph content. It renders as an empty div carrying
        // sectionStyle, or as a marker paragraph when no style is set.
        if (isPageBreak) {
            if (StringUtils.isNotBlank(sectionStyle)) {
                return String.format("<div style=\"%s\"></div>",sectionStyle);
            }
            return "<p page-break='true'></p>";
        }

        if (paragraphes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Paragraph HTML is joined with "\r" separators and the final one is trimmed, so
        // "<p>a</p>" and "<p>b</p>" give "<p>a</p>\r<p>b</p>". Paragraphs with null HTML are
        // skipped, and a null list gives null.
        for (WordParagraph paragraph: paragraphes) {
            String text=paragraph.getHtml();
            if (text != null) {
                sb.append(text);
                if (!text.endsWith("\r")) {
                    sb.append("\r");
                }
            }
        }
        return trimEnd(sb.toString());
    }

    /**
     * 获得文本
     */
    public String getText() {
        // A non-blank text set explicitly wins over the text joined from the paragraphs, which is
        // built the same way as in getHtml.
        if (StringUtils.isNotBlank(text)) {
            return text;
        }
        if (paragraphes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (WordParagraph paragraph: paragraphes) {
            String text=paragraph.getText();
            if (text != null) {
                sb.append(text);
                if (!text.endsWith("\r")) {
                    sb.append("\r");
                }
            }
        }
        return trimEnd(sb.toString());
    }

    /**
     * Font size, font name and section are all read from the main paragraph. They give 0 or null
     * when the item has no paragraphs.
     */
    public int getFontSize() {
        WordParagraph p= getMainParagraph();
        return p != null ? p.getFontSize() : 0;
    }


    public String getFontName() {
        WordParagraph p= getMainParagraph();
        return p != null ? p.getFontName() : null;
    }


    public int getSectionId() {
        WordParagraph p= getMainParagraph();
        return p != null ? p.getSectionId() : 0;
    }

    /**
     * 获取主段落，这一段区域内的字号是有代表性的
     */
    private WordParagraph getMainParagraph() {
        // Falls back to the first paragraph when no main paragraph was set, and returns null when
        // there are no paragraphs.
        if (mainParagraph != null) {
            return mainParagraph;
        }
        if (paragraphes != null && paragraphes.size() > 0) {
            return paragraphes.get(0);
        }
        return null;
    }

    /**
     * Takes the string form of the last paragraph, minus one trailing "\r", and checks whether it
     * ends in a colon, comma or semicolon, in ASCII or full-width form. A missing or blank
     * paragraph gives false.
     */
    public boolean cannotEnd() {
        if (paragraphes != null &&  paragraphes.size() > 0) {
            WordParagraph p = paragraphes.get(paragraphes.size() - 1);
            String text=trimEnd(p.toString());
            if (StringUtils.isBlank(text)) {
                return false;
            }
            char c = text.charAt(text.length() - 1);
            return (c == ':' || c == ',' || c == '：' || c == '；' || c == '，' || c == ';');
        }
        return false;
    }

    /**
     * Counts the parent chain: a top-level item is level 1 and its child is level 2. The chain
     * must have no cycles, or this loop never ends.
     */
    public int getLevel(){
        int level = 1;
        ContentItem parent=parentContentItem;
        while (parent != null) {
            level++;
            parent=parent.getParentContentItem();
        }
        return level;
    }

    /**
     * Removes at most one trailing carriage return, so "a\r\r" becomes "a\r". Blank or null text
     * is returned unchanged.
     */
    public static String trimEnd(String text) {
        if (StringUtils.isNotBlank(text)) {
            if (text.equals("\r")) {
                text="";
            }
            if (text.endsWith("\r")) {
                text = text.substring(0, text.length() - 1);
            }
        }
        return text;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCode() {
        return code;
    }

    public ContentItem getParentContentItem() {
        return parentContentItem;
    }

    public boolean isPageBreak() {
        return isPageBreak;
    }

    public String getFullText() {
        return fullText;
    }

    public String getRefId() {
        return refId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSepcialLevel() {
        return isSepcialLevel;
    }

    public List<WordParagraph> getParagraphes() {
        return paragraphes;
    }

    public String getSectionStyle() {
        return sectionStyle;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setParentContentItem(ContentItem parentContentItem) {
        this.parentContentItem = parentContentItem;
    }

    public void setPageBreak(boolean pageBreak) {
        isPageBreak = pageBreak;
    }

    public void setMainParagraph(WordParagraph mainParagraph) {
        this.mainParagraph = mainParagraph;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setFullText(String fullText) {
        this.fullText = fullText;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSepcialLevel(boolean sepcialLevel) {
        isSepcialLevel = sepcialLevel;
    }

    public void setParagraphes(List<WordParagraph> paragraphes) {
        this.paragraphes = paragraphes;
    }



    public void setSectionStyle(String sectionStyle) {
        this.sectionStyle = sectionStyle;
    }
}
