/*
 * Ordered list of ContentItems built up during analysis, with helpers that check for or drop a
 * page-break item at its end.
 */
package cn.fenrovex.agp.module.doc.office.util.word.analysis;

import java.util.LinkedList;
import java.util.List;

public class AnalyzeResult {

    public AnalyzeResult() {
        contents=new LinkedList<>();
    }

    List<ContentItem> contents;

    public void addContent(ContentItem contentItem) {
        contents.add(contentItem);
    }

    public boolean isPageBreak(){
        // An empty list counts as not ending in a page break.
        if (contents.size()==0) {
            return false;
        }
        return contents.get(contents.size() - 1).isPageBreak();
    }

    /**
     * Removes at most one trailing page-break item; any earlier ones stay.
     */
    public void clearPageBreak(){
        int size= contents.size();
        if (size>0 && contents.get(size - 1).isPageBreak()) {
            contents.remove(size - 1);
        }
    }

    public List<ContentItem> getContents() {
        return contents;
    }

}
