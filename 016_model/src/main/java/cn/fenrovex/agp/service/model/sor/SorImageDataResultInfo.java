/*
 * Collects the outputs of one image-data result: curve and scatter point series, an ordering
 * number, a summary result, per-key results and scatter series, a detail id, and the curve data
 * again as a string and as raw bytes. Every setter stores the reference it receives and every
 * getter returns it unchanged, so the Vectors, Maps and byte array are shared with callers and
 * edits on either side show up in both.
 */
package cn.fenrovex.agp.service.model.sor;

import cn.fenrovex.agp.platform.core.data.StructalEntity;

import java.util.Map;
import java.util.Vector;

public class SorImageDataResultInfo extends StructalEntity {
    private static final long serialVersionUID = 1L;

    private Vector<CurvePoint> curves;
    private Vector<ScatterPoint> scatters;

    /**
     * An int, so an unset order reads as 0.
     */
    private int order;

    // sor 摘要
    private FiberResult fiberResult;

    // 每一光纤的结果
    private Map<String, FiberResult> mapFiberResultList;

    // 每一光纤的散点
    private Map<String, Vector<ScatterPoint>> mapScatterPoints;

    private String detailId;

    /**
     * curves, curvesStr and byteCurves are set independently; nothing here keeps the three forms
     * in step, so updating one leaves the others as they were.
     */
    private String curvesStr;

    private byte[] byteCurves;

    public void setCurves(Vector<CurvePoint> curves) {
        this.curves = curves;
    }

    public void setScatters(Vector<ScatterPoint> scatters) {
        this.scatters = scatters;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setFiberResult(FiberResult fiberResult) {
        this.fiberResult = fiberResult;
    }

    public void setMapFiberResultList(Map<String, FiberResult> mapFiberResultList) {
        this.mapFiberResultList = mapFiberResultList;
    }

    public void setMapScatterPoints(Map<String, Vector<ScatterPoint>> mapScatterPoints) {
        this.mapScatterPoints = mapScatterPoints;
    }

    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }

    public void setCurvesStr(String curvesStr) {
        this.curvesStr = curvesStr;
    }

    public void setByteCurves(byte[] byteCurves) {
        this.byteCurves = byteCurves;
    }

    public Vector<CurvePoint> getCurves() {
        return curves;
    }

    public Vector<ScatterPoint> getScatters() {
        return scatters;
    }

    public int getOrder() {
        return order;
    }

    public FiberResult getFiberResult() {
        return fiberResult;
    }

    public Map<String, FiberResult> getMapFiberResultList() {
        return mapFiberResultList;
    }

    public Map<String, Vector<ScatterPoint>> getMapScatterPoints() {
        return mapScatterPoints;
    }

    public String getDetailId() {
        return detailId;
    }

    public String getCurvesStr() {
        return curvesStr;
    }

    public byte[] getByteCurves() {
        return byteCurves;
    }
}
