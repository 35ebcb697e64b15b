/*
 * Holds one entry of a heading hierarchy taken from a Category: its id, its parent's id, its level
 * and its text.
 */
package cn.fenrovex.agp.module.doc.dissectFileModel;

import cn.fenrovex.agp.module.doc.office.util.word.analysis.Category;

public class Catalogues {
    private String ID = null;
    private String PID = null;
    private Integer LEVEL = null;
    private String CONTENT = null;

    /**
     * Reads the four values from the Category once; a null category throws NullPointerException,
     * and each setter can later overwrite one field without touching the others.
     */
    public Catalogues(Category category)
    {
        this.ID = category.getId();
        this.PID = category.getParentId();
        this.LEVEL = category.getLevel();
        this.CONTENT = category.getText();
    }

    public String getID() {
        return ID;
    }
    public String getPID() {
        return PID;
    }
    public Integer getLEVEL() {
        return LEVEL;
    }
    public String getCONTENT() {
        return CONTENT;
    }
    public void setID(String ID) {
        this.ID = ID;
    }
    public void setPID(String PID) {
        this.PID = PID;
    }
    public void setLEVEL(Integer LEVEL) {
        this.LEVEL = LEVEL;
    }
    public void setCONTENT(String CONTENT) {
        this.CONTENT = CONTENT;
    }





}
