/*
 * Stand-in for Aspose.Diagram's com.aspose.diagram.ItemCollection (not served): a read-only list of items with a count, used for every collection the callers walk.
 */
package com.aspose.diagram;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ItemCollection<T> implements Iterable<T> {
    private final List<T> items;

    ItemCollection(List<T> items) {
        this.items = items == null ? new ArrayList<>() : items;
    }

    public int getCount() {
        return items.size();
    }

    public T get(int index) {
        return items.get(index);
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }
}
