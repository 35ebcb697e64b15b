package cn.fenrovex.agp.service.model.doc;

/**
 * Saves the html of a document item: the new and the old content, the kind of change and the
 * three category levels that locate the item among the documents in docIds (comma separated).
 */
public class SaveSysDocItemHtmlArgument {
    /**
     * docIds is one string of comma separated ids, not a list, so it must be split before use.
     */
    private String docIds;
    private String content;
    private String oldContent;
    /**
     * Integer rather than int, so it can be null when no kind of change is given.
     */
    private Integer modifyType;
    private String cat1;
    private String cat2;
    private String cat3;

    public String getDocIds() {
        return docIds;
    }

    public String getContent() {
        return content;
    }

    public String getOldContent() {
        return oldContent;
    }

    public Integer getModifyType() {
        return modifyType;
    }

    public String getCat1() {
        return cat1;
    }

    public String getCat2() {
        return cat2;
    }

    public String getCat3() {
        return cat3;
    }
}
