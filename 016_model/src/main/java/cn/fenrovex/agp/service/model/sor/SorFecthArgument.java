/*
 * Holds the inputs of a fetch call: selector ids, a split count, a file path, a type tag, two
 * dictionaries, a nested analysis-parameter bean, a graph object and a URL string. It is a mutable
 * holder with one derived value, the partInsId entry, which is read from inputArgument on demand
 * rather than stored, so it follows whatever that dictionary holds at call time.
 */
package cn.fenrovex.agp.service.model.sor;

import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.platform.core.data.StructalEntity;
import cn.fenrovex.agp.service.model.otdr.BusiOTDRGraph;

public class SorFecthArgument extends StructalEntity {
    private static final long serialVersionUID = 1L;
    /**
     * Package-private like uiOTDR and dsurl, so same-package code can set these three without
     * going through the setters.
     */
    SorDefaultAnalysisParameterArgument defaultAnalysisParameterArgument;
    private String pointId;                   //选择查询点位
    private String missionId;                 //选择任务号
    private String segmentId;                 //选择光路
    /**
     * Boxed Integer, so an unset split count is null rather than 0; unboxing it into an int while
     * null throws NullPointerException.
     */
    private Integer splitNumber;              //分片的数
    private String filePath;                  //文件路径

    private String type;//fetch类型，根据那个ID查询

    private MobileDictionary inputArgument;
    private MobileDictionary sharedArgument;
    BusiOTDRGraph            uiOTDR;
    String                   dsurl;

    /**
     * Returns null when inputArgument is null or yields null for partInsId; otherwise the value's
     * toString, so a stored Integer 42 comes back as the string "42".
     */
    public String getPartInsid() {
        Object v=inputArgument==null?null: inputArgument.get("partInsId");
        return v==null? null: v.toString();

    }

    public void setDefaultAnalysisParameterArgument(SorDefaultAnalysisParameterArgument defaultAnalysisParameterArgument) {
        this.defaultAnalysisParameterArgument = defaultAnalysisParameterArgument;
    }

    public void setPointId(String pointId) {
        this.pointId = pointId;
    }

    public void setMissionId(String missionId) {
        this.missionId = missionId;
    }

    public void setSegmentId(String segmentId) {
        this.segmentId = segmentId;
    }

    public void setSplitNumber(Integer splitNumber) {
        this.splitNumber = splitNumber;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setInputArgument(MobileDictionary inputArgument) {
        this.inputArgument = inputArgument;
    }

    public void setSharedArgument(MobileDictionary sharedArgument) {
        this.sharedArgument = sharedArgument;
    }

    public void setUiOTDR(BusiOTDRGraph uiOTDR) {
        this.uiOTDR = uiOTDR;
    }

    public void setDsurl(String dsurl) {
        this.dsurl = dsurl;
    }

    public SorDefaultAnalysisParameterArgument getDefaultAnalysisParameterArgument() {
        return defaultAnalysisParameterArgument;
    }

    public String getPointId() {
        return pointId;
    }

    public String getMissionId() {
        return missionId;
    }

    public String getSegmentId() {
        return segmentId;
    }

    public Integer getSplitNumber() {
        return splitNumber;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getType() {
        return type;
    }

    public MobileDictionary getInputArgument() {
        return inputArgument;
    }

    public MobileDictionary getSharedArgument() {
        return sharedArgument;
    }

    public BusiOTDRGraph getUiOTDR() {
        return uiOTDR;
    }

    public String getDsurl() {
        return dsurl;
    }
}
