/*
 * Mutable node of a heading tree. Each category gets a fresh id, links to its parent, and records
 * text, code, title, font size, page number, and the source paragraph and content item. setParent
 * keeps parentId and level in step with the parent link.
 */
package cn.fenrovex.agp.module.doc.office.util.word.analysis;

import cn.fenrovex.agp.module.doc.office.util.word.model.WordParagraph;
import cn.fenrovex.agp.platform.utils.StringUtils;

public class Category {
    /**
     * Assigned at construction, so each new category has its own id unless setId replaces it.
     */
    String id = StringUtils.getUUID();
    String refMarkId;
    String text;
    String code;
    String title;
    String parentId;
    int level;
    int fontSize;
    Category parent;
    ContentItem item;
    WordParagraph paragraph;
    int pageNo;

    /**
     * A root category gets level 1 and a child gets its parent's level plus one, so a child of a
     * level-2 category is level 3. Calling setLevel or setParentId afterwards can make these
     * values disagree with parent.
     */
    public void setParent(Category parent) {
        this.parent = parent;
        if (parent != null) {
            parentId = parent.getId();
            level = parent.getLevel() + 1;
        } else {
            parentId = null;
            level = 1;
        }
    }


    public String getTitle() {
        // A non-blank title wins. Otherwise the text is returned with one trailing carriage return
        // removed, so "Scope\r" gives "Scope".
        if (StringUtils.isNotBlank(title)) {
            return title;
        }
        return ContentItem.trimEnd(text);
    }

    public String getId() {
        return id;
    }


    public String getRefMarkId() {
        return refMarkId;
    }


    public String getText() {
        return text;
    }


    public String getCode() {
        return code;
    }

    public String getParentId() {
        return parentId;
    }


    public int getLevel() {
        return level;
    }


    public int getFontSize() {
        return fontSize;
    }

    public Category getParent() {
        return parent;
    }

    public ContentItem getItem() {
        return item;
    }

    public WordParagraph getParagraph() {
        return paragraph;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRefMarkId(String refMarkId) {
        this.refMarkId = refMarkId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }


    public void setLevel(int level) {
        this.level = level;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setItem(ContentItem item) {
        this.item = item;
    }

    public void setParagraph(WordParagraph paragraph) {
        this.paragraph = paragraph;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }
}
