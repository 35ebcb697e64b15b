/*
 * Plain bean for one parameter: name, value, order, label and read-only flag.
 */
package cn.fenrovex.agp.service.model.datasource;

public class ActInsPara {
    private String paraname;
    private String paravalue;
    /**
     * The boxed Integer and Boolean fields stay null until set, so callers must treat null as
     * unset rather than as 0 or false.
     */
    private Integer paraorder;
    private String paralabel;
    private Boolean readonly;

    public String getParaname() {
        return paraname;
    }

    public String getParavalue() {
        return paravalue;
    }

    public Integer getParaorder() {
        return paraorder;
    }

    public String getParalabel() {
        return paralabel;
    }

    public Boolean getReadonly() {
        return readonly;
    }

    public void setParaname(String paraname) {
        this.paraname = paraname;
    }

    public void setParavalue(String paravalue) {
        this.paravalue = paravalue;
    }

    public void setParaorder(Integer paraorder) {
        this.paraorder = paraorder;
    }

    public void setParalabel(String paralabel) {
        this.paralabel = paralabel;
    }

    public void setReadonly(Boolean readonly) {
        this.readonly = readonly;
    }
}
