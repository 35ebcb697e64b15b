package cn.fenrovex.agp.platform.express.functions;

/**
 * 函数的参数的数据类型
 */
public enum ArgumentDataType{
    /**
     * 任意类型
     */
    Any,
    String,//字符串
    Long,//整型
    Double,//浮点型
    Date,//日期
    DateTime//日期加时间
}
