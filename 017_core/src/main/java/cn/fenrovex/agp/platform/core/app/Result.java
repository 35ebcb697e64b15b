/*
 * Mutable, serializable holder for a reply's data, status and message; the empty constructor and
 * setters let code or serializers fill it one field at a time.
 */
package cn.fenrovex.agp.platform.core.app;

import java.io.Serializable;

/**
 * Result envelope returned to clients: data, status and message.
 */
public class Result implements Serializable {

    private static final long serialVersionUID = 1L;

    private Object data;
    /**
     * Stays 0 until setStatus is called.
     */
    private int status;
    private String msg;

    public Result() {
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
