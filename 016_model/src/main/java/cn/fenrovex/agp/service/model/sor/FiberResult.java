/*
 * Result entity for one fiber trace: loss totals and averages for the probed range and for the
 * whole run, test settings, upload time and a detail link. Each field is set and read as is, with
 * nothing derived here.
 */
package cn.fenrovex.agp.service.model.sor;

import cn.fenrovex.agp.platform.core.data.StructalEntity;

public class FiberResult extends StructalEntity {
	 /**
	  * Java serialization compares this value when reading, so changing it stops earlier
	  * serialized instances from being read.
	  */
	 private static final long serialVersionUID = 1L;
	/**
	 * The measurements use boxed Double and Integer, so each can be null when never set, unlike
	 * deltailType, which defaults to 0.
	 */
	private Double rangeTotal;//探测范围内总长度
	private Double rangeAverage;//探测范围内的平均损耗
	private Double allTotal;//全程总损耗
	private Double allAverage;//全程平均损耗
	/**
	 * testTime and upTime are kept as strings, so no time format is enforced here.
	 */
	private String testTime;//测试时长
	private Integer waveLength;//波长
	private Integer pulshWidth;//脉宽
	private Double mileage;//里程
	private Integer frequency;//脉冲数
	private String upTime;//最近一次上传时间
	/**
	 * Primitive int, so it is 0 until set and can never be null.
	 */
	private int deltailType;
	/**
	 * Boolean with three states: true, false, or null when never set.
	 */
	private Boolean firstUpload;
	private Double endposition;
	private String detailId;

	public void setRangeTotal(Double rangeTotal){this.rangeTotal=rangeTotal;}
	public void setRangeAverage(Double rangeAverage){this.rangeAverage=rangeAverage;}
	public void setAllTotal(Double allTotal){this.allTotal=allTotal;}
	public void setAllAverage(Double allAverage){this.allAverage=allAverage;}
	public void setTestTime(String testTime){this.testTime=testTime;}
	public void setWaveLength(Integer waveLength){this.waveLength=waveLength;}
	public void setPulshWidth(Integer pulshWidth){this.pulshWidth=pulshWidth;}
	public void setMileage(Double mileage){this.mileage=mileage;}
	public void setFrequency(Integer frequency){this.frequency=frequency;}
	public void setUpTime(String upTime){this.upTime=upTime;}
	public void setDeltailType(int deltailType){this.deltailType=deltailType;}
	public void setFirstUpload(Boolean firstUpload){this.firstUpload=firstUpload;}
	public void setEndposition(Double endposition){this.endposition=endposition;}
	public void setDetailId(String detailId){this.detailId=detailId;}
	/**
	 * order is declared among the setters but is an ordinary private field like the others.
	 */
	private Integer order;
	public void setOrder(Integer order){this.order=order;}
	public Double getRangeTotal(){return rangeTotal;}
	public Double getRangeAverage(){return rangeAverage;}
	public Double getAllTotal(){return allTotal;}
	public Double getAllAverage(){return allAverage;}
	public String getTestTime(){return testTime;}
	public Integer getWaveLength(){return waveLength;}
	public Integer getPulshWidth(){return pulshWidth;}
	public Double getMileage(){return mileage;}
	public Integer getFrequency(){return frequency;}
	public String getUpTime(){return upTime;}
	public int getDeltailType(){return deltailType;}
	public Boolean getFirstUpload(){return firstUpload;}
	public Double getEndposition(){return endposition;}
	public String getDetailId(){return detailId;}
	public Integer getOrder(){return order;}

}
