/*
 * Carries the outcome of a resource-code fetch: the generated codes in a dictionary, a numeric
 * status and a message, each read and written through plain accessors.
 */
package cn.fenrovex.agp.service.model.datasource;

import cn.fenrovex.agp.platform.core.data.MobileDictionary;

/**
 * <p> 文件描述: 获取资源编码的结果类,codes 按数据源名称存放生成的编码。</p>
 */
public class FetchResCodeResult {
    private MobileDictionary codes;
    /**
     * As an int, status reads 0 when never set, while codes and message stay null.
     */
    private int status;
    private String message;

    public MobileDictionary getCodes() {
        return codes;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public void setCodes(MobileDictionary codes) {
        this.codes = codes;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
