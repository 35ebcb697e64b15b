/*
 * Holds a document as an ordered list of typed sections plus summary info. Callers append sections
 * with addSection, then query them by type or by id. Paragraph views are built by joining the
 * paragraphs of each matching section, in the order the sections were added.
 */
package cn.fenrovex.agp.module.doc.office.util.word.model;

import cn.fenrovex.agp.platform.utils.CollectionUtil;

import java.util.LinkedList;
import java.util.List;

public class WordDoc {
    List<WordSection> sections;
    WordDocSummaryInfo summaryInfo;

    public WordDoc() {
        sections = new LinkedList<>();
    }

    public void addSection(WordSection section) {
        this.sections.add(section);
    }

    //获取指定类型的 section
    public WordSection getSection(String type) {
        // The type is matched ignoring case, unlike getSections, which compares types exactly.
        return CollectionUtil.findOne(sections, s -> type.equalsIgnoreCase(s.getType()));
    }

    //根据排序获取内容节
    public WordSection getContentSection(int sectionId) {
        // Only content sections are considered. The id compared is the one given to the section at
        // construction, not its position in the list.
        return CollectionUtil.findOne(sections, section -> (Consts.SectionType_Content.equals(section.getType()) && sectionId == section.getSectionId()));
    }


    public List<WordSection> getSections() {
        return getSections(Consts.SectionType_Content);
    }

    public List<WordSection> getSections(String type) {
        // A null type falls back to content sections. The result is a new list, so changing it
        // does not alter the document.
        if (type == null)
            type = Consts.SectionType_Content;
        List<WordSection> s = new LinkedList<>();
        for (WordSection section : sections) {
            if (type.equals(section.getType())) {
                s.add(section);
            }
        }
        return s;
    }

    public List<WordParagraph> getParagraphes() {
        return getParagraphes(Consts.SectionType_Content);
    }

    public List<WordParagraph> getHeaders() {
        return getParagraphes(Consts.SectionType_Header);
    }

    private List<WordParagraph> getParagraphes(String sectionType) {
        List<WordSection> sections = getSections(sectionType);
        List<WordParagraph> paragraphs = new LinkedList<>();
        if (sections == null) return paragraphs;

        for (WordSection section : sections) {
            // addAll copies references, so the returned paragraphs are the same objects each
            // section holds, and edits to them show in the document.
            paragraphs.addAll(section.getParagraphs());
        }
        return paragraphs;
    }

    public WordDocSummaryInfo getSummaryInfo() {
        return summaryInfo;
    }

    public void setSummaryInfo(WordDocSummaryInfo summaryInfo) {
        this.summaryInfo = summaryInfo;
    }
}
