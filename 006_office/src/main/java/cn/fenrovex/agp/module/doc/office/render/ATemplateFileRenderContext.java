/*
 * Abstract holder for the inputs of one template render: named list data sources, named dictionary
 * sources, a dsType for each source, plus the template path, file name, output stream, process id,
 * custom argument and template extension. The three maps are final and start empty, and their
 * getters return the live maps, so callers fill them in place. The scalar fields are
 * package-private, so classes in the render package can set them directly as well as through the
 * setters.
 */
package cn.fenrovex.agp.module.doc.office.render;

import cn.fenrovex.agp.platform.core.data.MobileDictionary;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ATemplateFileRenderContext {

    /**
     * Raw List values: the element type of each data source is not fixed here.
     */
    private final Map<String, List> mapDataSources = new HashMap<>();
    private final Map<String, MobileDictionary> mapSingleDataSources = new HashMap<>();
    /**
     * Keyed by the same source names as the two maps above.
     */
    private final Map<String, Integer> dataSourceDsType = new HashMap<>();
    String templateFile;
    String fileName; // 只有下载文件的模式才需要
    OutputStream writer; //只有下载文件的模式才需要
    String processId; // 只有文档生成才需要
    Object arg; //自定义数据
    String extName; //模板文件后缀

    /**
     * 模板中引用的表和列表数据
     */
    public Map<String, List> getMapDataSources() {
        return mapDataSources;
    }

    /**
     * 模板中引用的动态字典(键值对数据)
     */
    public Map<String, MobileDictionary> getMapSingleDataSources() {
        return mapSingleDataSources;
    }

    /**
     * 模板中引用的的数据源的dsType字典
     */
    public Map<String, Integer> getDataSourceDsType() {
        return dataSourceDsType;
    }

    /**
     * 模板文件全路径
     */
    public String getTemplateFile() {
        return templateFile;
    }

    /**
     * 文件名
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * 写入流
     */
    public OutputStream getWriter() {
        return writer;
    }

    /**
     *序列号ID<br>
     *请保证每次渲染的ID在服务器上是唯一，不与其它的渲染冲突
     */
    public String getProcessId() {
        return processId;
    }

    /**
     * 自定义参数数据
     */
    public Object getArg() {
        return arg;
    }

    public String getExtName() {
        return extName;
    }

    public void setTemplateFile(String templateFile) {
        this.templateFile = templateFile;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setWriter(OutputStream writer) {
        this.writer = writer;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public void setArg(Object arg) {
        this.arg = arg;
    }

    public void setExtName(String extName) {
        this.extName = extName;
    }
}
