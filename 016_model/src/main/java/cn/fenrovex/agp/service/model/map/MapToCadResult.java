/*
 * Holds two strings, a file name and a result status, written and read through plain accessors;
 * both are null in a new instance.
 */
package cn.fenrovex.agp.service.model.map;

public class MapToCadResult {

    private String fileName;
    private String resultStatus;
    public String getFileName() {
        return fileName;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setResultStatus(String resultStatus) {
        this.resultStatus = resultStatus;
    }


}
