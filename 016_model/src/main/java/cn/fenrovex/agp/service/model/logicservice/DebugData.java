package cn.fenrovex.agp.service.model.logicservice;

/**
 * Value handed to the debugger by a logic script's debug(x).
 */
public class DebugData {
    private Object data;

    /**
     * Holds any value as given, null included; it cannot be replaced later.
     */
    public DebugData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
