/*
 * Serializable yes/no holder for the client; the shared TRUE instance throws on setData, and every
 * other instance is freely mutable.
 */
package cn.fenrovex.agp.platform.core.data;

import java.io.Serializable;

/**
 * A yes/no result returned to the client as {data}.
 */
public class MobileBoolean implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final MobileBoolean TRUE = new MobileBoolean(true);

    private boolean data;

    public MobileBoolean() {
    }

    public MobileBoolean(boolean data) {
        this.data = data;
    }

    public boolean isData() {
        return data;
    }

    public void setData(boolean data) {
        // The check is by identity, so a separate new MobileBoolean(true), or a deserialized copy
        // of TRUE, stays writable.
        if (this == TRUE) {
            throw new UnsupportedOperationException("MobileBoolean.TRUE is read-only");
        }
        this.data = data;
    }
}
