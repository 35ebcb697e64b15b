package cn.fenrovex.agp.service.model.batch;

/**
 * 批量新增的资源定义。 参考BatchCreateDefault
 * 
 *
 */
class BatchCreateResDefine {
	//管
	public static final String PIPESEG = "PIPESEG";
	//槽道
	public static final String HLINESEG = "HLINESEG";
	//手井
	public static final String CABLEHOLE = "CABLEHOLE";
	//机房
	public static final String CABLEROOM = "CABLEROOM";
	//墙洞
	public static final String CABLENAIL = "CABLENAIL";
	//电线杆
	public static final String CABLEPOLE = "CABLEPOLE";
	//局站
	public static final String STATION = "STATION";
}
