/*
 * Serializable bean carrying one string result to the client; data is null after the no-arg
 * constructor, and setData accepts any value, including null.
 */
package cn.fenrovex.agp.platform.core.data;

import java.io.Serializable;

/**
 * A text result returned to the client as {data}.
 */
public class MobileString implements Serializable {
    private static final long serialVersionUID = 1L;

    private String data;

    public MobileString() {
    }

    public MobileString(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
