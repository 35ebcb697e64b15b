/*
 * Holds an ordered list of paragraphs tagged with a type and a numeric id. newParagraph creates
 * each paragraph, stamps it with this section's id and its position, and appends it. Because
 * positions come from the current list size, clearing or replacing the list changes what later ids
 * will be.
 */
package cn.fenrovex.agp.module.doc.office.util.word.model;

import java.util.LinkedList;
import java.util.List;

public class WordSection {

    List<WordParagraph> paragraphs;
    private String type;
    private int sectionId;
    private String settings;

    /**
     * The no-argument form makes a content section with id 0.
     */
    public WordSection() {
        this(Consts.SectionType_Content);
    }

    public WordSection(String type) {
        this(type, 0);
    }

    public WordSection(String type, int sectionId) {
        super();
        this.type = type;
        this.sectionId = sectionId;
        paragraphs = new LinkedList<>();
    }


    /**
     * After clear, the next newParagraph gets id 0 again, since ids come from the list size.
     */
    public void clear() {
        paragraphs.clear();
    }

    public WordParagraph newParagraph() {
        WordParagraph p = new WordParagraph();
        p.setSectionId(sectionId);
        // Ids come from the current size: the first paragraph gets 0 and the third gets 2. Ids can
        // repeat if paragraphs were removed from the list beforehand.
        p.setParagraphId(paragraphs.size());
        paragraphs.add(p);
        return p;
    }

    public List<WordParagraph> getParagraphs() {
        return paragraphs;
    }

    public String getType() {
        return type;
    }

    public int getSectionId() {
        return sectionId;
    }

    public String getSettings() {
        return settings;
    }

    public void setParagraphs(List<WordParagraph> paragraphs) {
        this.paragraphs = paragraphs;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public void setSettings(String settings) {
        this.settings = settings;
    }
}
