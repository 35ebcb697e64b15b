package cn.fenrovex.agp.service.model.datasource;

/**
 * <p> 文件描述: 数据单据存在判断的参数类。</p>
 */
public class DataSourceCheckDataExistArg {
}
