/*
 * Looks up physical table info. The default returns null, which leaves tables unresolved.
 */
package cn.fenrovex.agp.platform.express.translator;

public interface PhysicalTableInfoProvider
{
    default PhysicalTableInfo getTableInfo(String schema, String dbName, String name)
    {
        return null;
    }
}
