package cn.fenrovex.agp.platform.core.data;

import java.util.ArrayList;

/**
 * Serializable base of entity result lists.
 */
public class EntityList<T> extends ArrayList<T> {
    /**
     * Fixed stream version; this class adds no state to ArrayList.
     */
    private static final long serialVersionUID = 1L;
}
