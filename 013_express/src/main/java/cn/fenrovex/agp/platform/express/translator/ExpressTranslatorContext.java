/*
 * Holds translation state shared by the visitors: a stack of the nodes being visited, a flag that
 * forbids translation, a table-info provider and a case-insensitive cache of resolved table info.
 * Strict mode is turned on at construction. The stack and the cache are created lazily on their
 * first write.
 */
package cn.fenrovex.agp.platform.express.translator;

import cn.fenrovex.agp.platform.express.ExpressNode;
import cn.fenrovex.agp.platform.express.Utils.StringBucket;
import cn.fenrovex.agp.platform.express.Utils.StringCompare;
import cn.fenrovex.agp.platform.express.calculate.ExpressCalculateContext;

import java.util.Stack;

public class ExpressTranslatorContext extends ExpressCalculateContext
{
    private Stack<ExpressNode> currentStack;
    private boolean forbidTranslator;
    private PhysicalTableInfoProvider tableProvider;

    public ExpressTranslatorContext()
    {
        this.setStrict(true);
    }

    private StringBucket<PhysicalTableInfo> tableInfos = null;

    private boolean reparent = false;

    /**
     * This overloads the method below: the form with an argument stores the flag, and the
     * no-argument form reads it.
     */
    public void enableReParent(boolean reparent)
    {
        this.reparent = reparent;
    }

    public boolean enableReParent()
    {
        return reparent;
    }

    /**
     * Returns null when nothing has been pushed, which gives the root node a null parent.
     */
    ExpressNode getCurrent()
    {
        return currentStack != null && currentStack.size() > 0 ? currentStack.peek() : null;
    }

    void setCurrent(ExpressNode node)
    {
        if (currentStack == null)
        {
            currentStack = new Stack<>();
        }
        currentStack.push(node);
    }

    /**
     * Must follow a matching setCurrent call.
     */
    void restoreCurrent()
    {
        currentStack.pop();
    }

    public boolean isForbidTranslator()
    {
        return forbidTranslator;
    }

    public void setForbidTranslator(boolean forbidTranslator)
    {
        this.forbidTranslator = forbidTranslator;
    }

    public PhysicalTableInfoProvider getTableProvider()
    {
        return tableProvider;
    }

    public void setTableProvider(PhysicalTableInfoProvider tableProvider)
    {
        this.tableProvider = tableProvider;
    }

    public PhysicalTableInfo getPhysicalTableInfo(String name)
    {
        // A null or empty name never matches anything, so a table with such a name is never
        // cached.
        if (name == null || name.isEmpty())
        {
            return null;
        }
        if (tableInfos == null)
        {
            return null;
        }
        return tableInfos.get(name);
    }

    public void setPhysicalTableInfo(String name, PhysicalTableInfo info)
    {
        if (name == null || name.isEmpty())
        {
            return;
        }
        if (tableInfos == null)
        {
            // Names compare ignoring case, so "Sales.Orders" and "sales.orders" share one entry.
            tableInfos = new StringBucket<>(StringCompare.OrdinalIgnoreCase);
        }
        tableInfos.put(name, info);
    }
}
