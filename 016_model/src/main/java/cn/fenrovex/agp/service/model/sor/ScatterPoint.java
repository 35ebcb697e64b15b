/*
 * One event point on a fiber trace: position x, attenuation value, type code and label, slope,
 * reflection loss, and the start and end positions around the event. It is a plain mutable holder
 * whose toString lists every field for logging.
 */
package cn.fenrovex.agp.service.model.sor;

public class ScatterPoint {

	private double x;
	private double value;// 衰减
	/**
	 * type is an int code while typeString holds its label; nothing here keeps the two in step.
	 */
	private int type;// 类型
	private String unit;
	private double slope;
	private String comments;
	/**
	 * endOfPrev and endOfCurr share the same comment; by name, the first belongs to the previous
	 * event and the second to this one.
	 */
	private double endOfPrev;// 事件结束点
	private double reflLoss;// 反射-反射式的反射损耗，衰减式的衰减差
	private double startOfNext;// 衰减式下一个事件的起始坐标点
	private double endOfCurr;// 事件结束点
	private double peak;
	private String typeString;// 中文描述
	private double startOfCurr;// 起始坐标
    private String detailid;
            /**
             * Builds a ScatterPoint{...} string listing every field. type is wrapped in quotes
             * even though it is an int, and unset strings print as null; for example, x=1.5, type
             * 2 and no unit give "x=1.5, ..., type='2', unit='null'".
             */
            @Override
    public String toString() {
        return "ScatterPoint{" +
                "x=" + x +
                ", value=" + value +
                ", type='" + type + '\'' +
                ", unit='" + unit + '\'' +
                ", slope=" + slope +
                ", comments='" + comments + '\'' +
                ", endOfPrev=" + endOfPrev +
                ", reflLoss=" + reflLoss +
                ", startOfNext=" + startOfNext +
                ", endOfCurr=" + endOfCurr +
                ", peak=" + peak +
                ", typeString='" + typeString + '\'' +
                ", startOfCurr=" + startOfCurr +
                ", detailid='" + detailid + '\'' +
                '}';
    }
    public void setX(double x){this.x=x;}
	public void setValue(double value){this.value=value;}
	public void setType(int type){this.type=type;}
	public void setUnit(String unit){this.unit=unit;}
	public void setSlope(double slope){this.slope=slope;}
	public void setComments(String comments){this.comments=comments;}
	public void setEndOfPrev(double endOfPrev){this.endOfPrev=endOfPrev;}
	public void setReflLoss(double reflLoss){this.reflLoss=reflLoss;}
	public void setStartOfNext(double startOfNext){this.startOfNext=startOfNext;}
	public void setEndOfCurr(double endOfCurr){this.endOfCurr=endOfCurr;}
	public void setPeak(double peak){this.peak=peak;}
	public void setTypeString(String typeString){this.typeString=typeString;}
	public void setStartOfCurr(double startOfCurr){this.startOfCurr=startOfCurr;}
	public void setDetailid(String detailid){this.detailid=detailid;}
	public double getX(){return x;}
	public double getValue(){return value;}
	public int getType(){return type;}
	public String getUnit(){return unit;}
	public double getSlope(){return slope;}
	public String getComments(){return comments;}
	public double getEndOfPrev(){return endOfPrev;}
	public double getReflLoss(){return reflLoss;}
	public double getStartOfNext(){return startOfNext;}
	public double getEndOfCurr(){return endOfCurr;}
	public double getPeak(){return peak;}
	public String getTypeString(){return typeString;}
	public double getStartOfCurr(){return startOfCurr;}
	public String getDetailid(){return detailid;}

}
