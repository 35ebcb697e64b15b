/*
 * Plain holder with public fields: a code string, a flag for creating a new item, and a parent
 * ContentItem.
 */
package cn.fenrovex.agp.module.doc.office.util.word.model;

import cn.fenrovex.agp.module.doc.office.util.word.analysis.ContentItem;

public class ParagraphConvertResult {
    public String code;
    public boolean createNewItem;
    public ContentItem parentItem;
}
