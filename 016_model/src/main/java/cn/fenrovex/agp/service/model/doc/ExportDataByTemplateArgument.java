/*
 * Holds a request to export data through a template: which template and version to use, the output
 * file name, images keyed by string, the data to fill in, and an optional query text with its own
 * parameter dictionary.
 */
package cn.fenrovex.agp.service.model.doc;

import cn.fenrovex.agp.platform.core.data.MobileDictionary;

import java.util.Map;

public class ExportDataByTemplateArgument {

    //模板文件Id
    private String processId;


    //模板文件版本Id
    private String version;

    //文件名
    private String fileName;

    //图片集合
    private Map<String,String> images ;


    //数据
    private MobileDictionary inputData ;


    //查询条件
    private String queryBox ;

    //查询数据
    private MobileDictionary queryData ;

    public String getProcessId() {
        return processId;
    }

    public String getVersion() {
        return version;
    }

    public String getFileName() {
        return fileName;
    }

    public Map<String, String> getImages() {
        return images;
    }

    public MobileDictionary getInputData() {
        return inputData;
    }

    /**
     * Returns the query condition as plain text; the values that go with it travel separately as a
     * dictionary in queryData.
     */
    public String getQueryBox() {
        return queryBox;
    }

    /**
     * Kept apart from inputData, so query parameters and export data do not share keys.
     */
    public MobileDictionary getQueryData() {
        return queryData;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setImages(Map<String, String> images) {
        this.images = images;
    }

    public void setInputData(MobileDictionary inputData) {
        this.inputData = inputData;
    }

    public void setQueryBox(String queryBox) {
        this.queryBox = queryBox;
    }

    public void setQueryData(MobileDictionary queryData) {
        this.queryData = queryData;
    }
}
