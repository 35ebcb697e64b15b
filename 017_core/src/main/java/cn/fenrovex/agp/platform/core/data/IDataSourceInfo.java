package cn.fenrovex.agp.platform.core.data;

/**
 * A UI data source: a column owner bound to a resource dictionary, possibly fetched by a
 * configured SQL statement.
 */
public interface IDataSourceInfo extends IColumnInfoOwner {

    IResDataDict getDict();

    String getKeyColumnName();

    /**
     * 2 means the rows come from the SQL statement named by getGetsqlid.
     */
    Integer getFetchDataMode();

    /**
     * Used with fetch mode 2, where it names the configured SQL statement.
     */
    String getGetsqlid();
}
