/*
 * Bundled SOR query result: a data list, the greatest distance, a fiber count and an
 * analysis-parameter argument, each stored and returned as given.
 */
package cn.fenrovex.agp.service.model.sor;

import cn.fenrovex.agp.platform.core.data.StructalEntity;

import java.util.List;

public class SorAllInfoResult extends StructalEntity {
	 private static final long serialVersionUID = 1L;
	/**
	 * data is a raw List, so element types are not checked at compile time and callers must cast
	 * each item.
	 */
	private List data;
	private double maxDistance;
	private int fiberNum;
	private SorDefaultAnalysisParameterArgument analysisParameterArgument;
	
	public void setData(List data){this.data=data;}
	public void setMaxDistance(double maxDistance){this.maxDistance=maxDistance;}
	public void setFiberNum(int fiberNum){this.fiberNum=fiberNum;}
	public void setAnalysisParameterArgument(SorDefaultAnalysisParameterArgument analysisParameterArgument){this.analysisParameterArgument=analysisParameterArgument;}
	public List getData(){return data;}
	public double getMaxDistance(){return maxDistance;}
	public int getFiberNum(){return fiberNum;}
	public SorDefaultAnalysisParameterArgument getAnalysisParameterArgument(){return analysisParameterArgument;}


}
