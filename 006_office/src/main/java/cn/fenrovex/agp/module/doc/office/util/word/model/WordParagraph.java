/*
 * Holds one paragraph's extracted text, font, indent, bookmark ids, HTML and flags. It also holds
 * the sectionId and paragraphId that WordSection.newParagraph sets to place it. All fields are
 * filled through setters; the bookmark list is the only one created on demand.
 */
package cn.fenrovex.agp.module.doc.office.util.word.model;

import cn.fenrovex.agp.platform.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class WordParagraph {
    /**
     * Index within the owning section, taken from that section's paragraph count when the
     * paragraph is created.
     */
    private int paragraphId;
    private String text;
    private boolean isPageBreak;
    private int fontSize;
    private String fontName;
    /**
     * Stays null until the first addBookMark or setBookMarks call, so getBookMarks may return
     * null.
     */
    List<String> bookMarks;
    private String html;
    private boolean hasTable;
    /**
     * Copied from the owning section's id when the paragraph is created via newParagraph.
     */
    private int sectionId;

    private int indent;

    public void addBookMark(String bookMarkId){
        if(bookMarks==null) bookMarks=new ArrayList<>();
        bookMarks.add(bookMarkId);
    }

    /**
     * Judged on text alone, so a paragraph whose only content is a table flag or HTML can still
     * count as empty.
     */
    public boolean isEmpty(){
        return StringUtils.isEmpty(text);
    }

    public int getSectionId() {
        return sectionId;
    }

    public int getParagraphId() {
        return paragraphId;
    }

    public String getText() {
        return text;
    }

    public boolean isPageBreak() {
        return isPageBreak;
    }

    public int getFontSize() {
        return fontSize;
    }

    public String getFontName() {
        return fontName;
    }


    public List<String> getBookMarks() {
        return bookMarks;
    }

    public String getHtml() {
        return html;
    }

    public boolean isHasTable() {
        return hasTable;
    }

    public int getIndent() {
        return indent;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public void setParagraphId(int paragraphId) {
        this.paragraphId = paragraphId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setPageBreak(boolean pageBreak) {
        isPageBreak = pageBreak;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    /**
     * Replaces the list outright, possibly with null. A later addBookMark appends to the list
     * given here, or creates a new one if it was null.
     */
    public void setBookMarks(List<String> bookMarks) {
        this.bookMarks = bookMarks;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public void setHasTable(boolean hasTable) {
        this.hasTable = hasTable;
    }

    public void setIndent(int indent) {
        this.indent = indent;
    }
}
