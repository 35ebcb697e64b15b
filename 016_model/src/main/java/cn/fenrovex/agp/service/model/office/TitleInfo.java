/*
 * Describes one column heading for spreadsheet output, with optional child headings that form a
 * tree. addChild creates the child list on first use. getPlace sums child places recursively, so a
 * parent spans its leaves, and getTitleLevel supplies a default level when none is set.
 */
package cn.fenrovex.agp.service.model.office;

import java.util.ArrayList;
import java.util.List;

public class TitleInfo {
    private String name;
    private Integer size;
    private Integer place;
    private String field;
    private Integer index;
    
    private boolean hasPTitle;
    private Integer titleLevel;
    private String format;

    private List<TitleInfo> children;

    public TitleInfo() {

    }

    /**
     * Sets only field and name; every other member keeps its default.
     */
    public TitleInfo(String field, String name) {
        this.name = name;
        this.field = field;
    }

    /**
     * An explicitly set level always wins; otherwise a heading flagged hasPTitle reports 1 and any
     * other heading reports 0.
     */
    public Integer getTitleLevel() {
        return titleLevel==null?(hasPTitle?1:0):titleLevel;
    }

    /**
     * The list is created lazily, so getChildren returns null until the first child is added.
     */
    public void addChild(TitleInfo tileInfo){
        if (this.children==null){
            this.children = new ArrayList<TitleInfo>();
        }
        this.children.add(tileInfo);
    }

    /**
     * A heading with children ignores its own place and returns the sum of its children's places,
     * recursing down the tree. For example, leaves with places 1 and 2 under one parent give 3. A
     * leaf returns its stored place, which may be null.
     */
    public Integer getPlace(){
        if (this.children!=null && this.children.size()>0){
            Integer place = 0;
            for (TitleInfo titleInfo:children){
                place+=titleInfo.getPlace();
            }
            return place;
        }else {
            return this.place;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public void setPlace(Integer place) {
        this.place = place;
    }

    public void setField(String field) {
        this.field = field;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public void setHasPTitle(boolean hasPTitle) {
        this.hasPTitle = hasPTitle;
    }

    public void setTitleLevel(Integer titleLevel) {
        this.titleLevel = titleLevel;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getName() {
        return name;
    }

    public Integer getSize() {
        return size;
    }

    public String getField() {
        return field;
    }

    public Integer getIndex() {
        return index;
    }

    public boolean isHasPTitle() {
        return hasPTitle;
    }

    public String getFormat() {
        return format;
    }

    public List<TitleInfo> getChildren() {
        return children;
    }
}
