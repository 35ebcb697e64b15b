/*
 * Pairs summary figures, a point-id string, a maximum distance and a fiber count, with an
 * analysis-parameter bean in one mutable holder.
 */
package cn.fenrovex.agp.service.model.sor;

import cn.fenrovex.agp.platform.core.data.StructalEntity;

public class SorInfoResult extends StructalEntity {
  private static final long      serialVersionUID=1L;
  /**
   * pointIds is one String; this class neither splits nor validates it.
   */
  private String    pointIds;
  private double    maxDistance;
  private int    fiberNum;
  /**
   * Held by reference, so changes made through getAnalysisParameterArgument alter the same bean
   * this result points at.
   */
  private SorDefaultAnalysisParameterArgument analysisParameterArgument;




  public void setPointIds(String pointIds) {
    this.pointIds = pointIds;
  }

  public void setMaxDistance(double maxDistance) {
    this.maxDistance = maxDistance;
  }

  public void setFiberNum(int fiberNum) {
    this.fiberNum = fiberNum;
  }

  public void setAnalysisParameterArgument(SorDefaultAnalysisParameterArgument analysisParameterArgument) {
    this.analysisParameterArgument = analysisParameterArgument;
  }

  public String getPointIds() {
    return pointIds;
  }

  public double getMaxDistance() {
    return maxDistance;
  }

  public int getFiberNum() {
    return fiberNum;
  }

  public SorDefaultAnalysisParameterArgument getAnalysisParameterArgument() {
    return analysisParameterArgument;
  }
}
