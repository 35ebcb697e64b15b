/*
 * Holds one text clause taken from a ContentItem: its id, its text, its start and end offsets kept
 * as strings, and the id of the catalogue entry it belongs to.
 */
package cn.fenrovex.agp.module.doc.dissectFileModel;

import cn.fenrovex.agp.module.doc.office.util.word.analysis.ContentItem;

public class Clause {
    private String ID = null;
    /**
     * The constructor does not fill this field, so it stays null until setCATALOGUEID is called,
     * and the caller must make that link itself.
     */
    private String CATALOGUEID = null;;
    private String CONTENT = null;
    private String OFFSETSTART = null;
    private String OFFSETEND = null;

    /**
     * Offsets are stored exactly as the ContentItem returns them, as strings, with no parsing or
     * range check.
     */
    public Clause(ContentItem contentItem)
    {
        this.ID = contentItem.getId();
        this.CONTENT = contentItem.getText();
        this.OFFSETSTART = contentItem.offsetStart();
        this.OFFSETEND = contentItem.offsetEnd();
    }

    public String getID() {
        return ID;
    }
    public String getCATALOGUEID() {
        return CATALOGUEID;
    }
    public String getCONTENT() {
        return CONTENT;
    }
    public String getOFFSETSTART() {
        return OFFSETSTART;
    }
    public String getOFFSETEND() {
        return OFFSETEND;
    }
    public void setID(String ID) {
        this.ID = ID;
    }
    public void setCATALOGUEID(String CATALOGUEID) {
        this.CATALOGUEID = CATALOGUEID;
    }
    public void setCONTENT(String CONTENT) {
        this.CONTENT = CONTENT;
    }
    public void setOFFSETSTART(String OFFSETSTART) {
        this.OFFSETSTART = OFFSETSTART;
    }
    public void setOFFSETEND(String OFFSETEND) {
        this.OFFSETEND = OFFSETEND;
    }

}
