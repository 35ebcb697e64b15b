package cn.fenrovex.agp.service.model.webservice;

/**
 * Outcome of an interface call: the called url, the sent parameters, the returned data (text or
 * a map), the status (1 on success, otherwise e.g. the HTTP response code) and a message.
 */
public class WebServiceResult {
    private String url;
    private String params;
    /**
     * Object, since the data can be text or a map; check its type before use.
     */
    private Object data;
    /**
     * Status 1 marks success; other values, such as an HTTP response code, mark failure.
     */
    private int status;
    private String msg;

    public String getUrl() {
        return url;
    }

    public String getParams() {
        return params;
    }

    public Object getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
