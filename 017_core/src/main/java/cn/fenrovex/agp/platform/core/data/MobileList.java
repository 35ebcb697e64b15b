package cn.fenrovex.agp.platform.core.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A list returned to or sent by the client.
 */
public class MobileList<T> extends ArrayList<T> {
    private static final long serialVersionUID = 1L;

    public MobileList() {
        super();
    }

    /**
     * The items of this list (the list itself).
     */
    public List<T> getItems() {
        // The list itself, not a copy, so changes made through it change this list.
        return this;
    }
}
