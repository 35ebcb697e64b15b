package cn.fenrovex.agp.platform.core.data;

import java.io.Serializable;

/**
 * Serializable base of plain property beans.
 */
public class PropertyEntity implements Serializable {
    /**
     * Fixed stream version; this base adds no state, and subclasses carry the properties.
     */
    private static final long serialVersionUID = 1L;
}
