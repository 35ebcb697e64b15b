package cn.fenrovex.agp.platform.core.data;

import java.io.Serializable;

/**
 * An action instance pushed to the client at start-up, grouped by event name in the app's init
 * result.
 */
public class PushActInsData implements Serializable {
    /**
     * Fixed stream version; this class declares no fields of its own.
     */
    private static final long serialVersionUID = 1L;
}
