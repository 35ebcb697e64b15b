/*
 * Keeps one static registry of FunctionInfo entries, keyed by name and compared with
 * StringCompare.OrdinalIgnoreCase. It is filled once when the class loads, first by the Oracle
 * registrar, then MySQL, then SQL Server. Functions with the same name from other vendors hang off
 * the first entry through its next link. getFunInfo walks that chain to pick an entry, and
 * register uses the same lookup to decide whether to append or start a new chain.
 */
package cn.fenrovex.agp.platform.express.functions;

import cn.fenrovex.agp.platform.express.Utils.StringBucket;
import cn.fenrovex.agp.platform.express.Utils.StringCompare;

public class Functions{
    //region Property

    static final StringBucket<FunctionInfo> functions = new StringBucket<FunctionInfo>(StringCompare.OrdinalIgnoreCase);

    static{
        OracleFunctions.registerAll();
        MySqlFunctions.registerAll();
        SqlServerFunctions.registerAll();
    }

    //endregion Property
    //region Method

    public static void registerAll(FunctionInfo[] infos)
    {
        for(FunctionInfo info : infos){
            register(info);
        }
    }

    public static void register(FunctionInfo info)
    {
        // When a match is found, info goes at the tail of that chain, even if the vendor repeats.
        // Because a lone entry matches any vendor, a second vendor's function joins it here.
        FunctionInfo parent = getFunInfo(info.name, info.vendor);
        if (parent != null)
        {
            while(parent != null){
                if(parent.next == null){
                    parent.next = info;
                    break;
                }
                parent = parent.next;
            }
        }
        else
        {
            functions.put(info.name, info);
        }
    }

    /**
     * 查找函数信息
     * @param name 函数名
     * @param vendor 提供商
     * @return
     */
    public static FunctionInfo getFunInfo(String name, int vendor)
    {
        FunctionInfo info = functions.get(name);
        if (info == null)
        {
            return null;
        }
        else if (info.next == null || info.vendor == vendor)
        {
            return info;
        }
        else
        {
            // Otherwise the chain is searched in registration order, and null comes back when no
            // entry has that vendor.
            while(info != null){
                if(info.vendor == vendor){
                    return info;
                }
                info = info.next;
            }
        }
        return null;
    }

    //endregion Method
}
