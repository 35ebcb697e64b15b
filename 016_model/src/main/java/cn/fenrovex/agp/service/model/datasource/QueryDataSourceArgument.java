/*
 * Abstract base that gives query arguments a data source URL and a map from string keys to
 * SelectListResult. The map is created empty for each instance. setDsDatas replaces the map
 * object, and getDsDatas returns the field itself, so callers share it.
 */
package cn.fenrovex.agp.service.model.datasource;

import cn.fenrovex.agp.platform.core.data.IParamerValueResolver;

import java.util.HashMap;

/**
 * <p> 文件描述: 加载数据参数基类。</p>
 */
public abstract class QueryDataSourceArgument implements IParamerValueResolver {

    private String dsurl;

    //不参与序列化
    private transient HashMap<String, SelectListResult> dsDatas = new HashMap<>();

    public String getDsurl() {
        return dsurl;
    }

    public void setDsurl(String dsurl) {
        this.dsurl = dsurl;
    }

    public void setDsDatas(HashMap<String, SelectListResult> dsDatas) {
        this.dsDatas = dsDatas;
    }

    public HashMap<String, SelectListResult> getDsDatas() {
        return dsDatas;
    }


}
