package cn.fenrovex.agp.platform.core.data;

import java.util.List;

/**
 * Something that owns columns: a resource dictionary, a data source or an in-memory column set.
 */
public interface IColumnInfoOwner {

    String getResId();

    /**
     * Every column as IColumnInfo, whichever kind of owner supplies it.
     */
    List<IColumnInfo> getColumns();

    String getStorageName();

    String getViewName();

    String getStoragePrefix();
}
