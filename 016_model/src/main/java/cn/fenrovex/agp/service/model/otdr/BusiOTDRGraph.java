/*
 * Plain data holder with three string identifiers, a remark and three Float values. Each getter
 * returns the stored field and each setter overwrites it, with no validation or defaults.
 */
package cn.fenrovex.agp.service.model.otdr;

public class BusiOTDRGraph {
    private String partuicfgid;

    private String taskid;

    private String appid;

    private String remark;

    /**
     * This and the next two fields are boxed Floats, so one that was never set reads as null
     * rather than 0.
     */
    private Float redbig;

    private Float orangemiddle;

    private Float yellowsmall;

    public String getPartuicfgid() {
        return partuicfgid;
    }

    public String getTaskid() {
        return taskid;
    }

    public String getAppid() {
        return appid;
    }

    public String getRemark() {
        return remark;
    }

    public Float getRedbig() {
        return redbig;
    }

    public Float getOrangemiddle() {
        return orangemiddle;
    }

    public Float getYellowsmall() {
        return yellowsmall;
    }

    public void setPartuicfgid(String partuicfgid) {
        this.partuicfgid = partuicfgid;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRedbig(Float redbig) {
        this.redbig = redbig;
    }

    public void setOrangemiddle(Float orangemiddle) {
        this.orangemiddle = orangemiddle;
    }

    public void setYellowsmall(Float yellowsmall) {
        this.yellowsmall = yellowsmall;
    }
}
