/*
 * Walks an expression tree to rebuild parent links and gather table information before
 * translation. Each node is pushed onto the context's current-node stack in preVisit and popped in
 * postVisit, so a node's parent is whatever sat on top of the stack when the node was entered.
 * Table nodes are resolved through the context's provider, cached, and renamed to their physical
 * names when translation is on. One node type switches translation off for the whole context.
 */
package cn.fenrovex.agp.platform.express.translator;

import cn.fenrovex.agp.platform.express.ExpressNode;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.schema.Table;

public class AbstractInformation extends TraversalVisitor<ExpressTranslatorContext>
{

    @Override
    public void preVisit(ExpressNode expressNode, ExpressTranslatorContext context)
    {
        // This must run before setCurrent: reading the top after the push would make each node its
        // own parent. The root node gets a null parent because the stack is still empty.
        expressNode.setParent(context.getCurrent());
        context.setCurrent(expressNode);

        switch (expressNode.getNodeType())
        {
            // table node
            case 71:
            {
                Table table = (Table) expressNode;
                handleTable(table, context);
                break;
            }
            // nodes of this type disable translation
            case 120:
            {
                // Nothing in this visitor clears the flag, so one such node anywhere in the tree
                // affects the whole context.
                context.setForbidTranslator(true);
                break;
            }
            default:
            {
                break;
            }
        }
    }

    @Override
    public void postVisit(ExpressNode expressNode, ExpressTranslatorContext context)
    {
        // Pops the node pushed in preVisit. The two hooks must stay paired, or later nodes get the
        // wrong parent.
        context.restoreCurrent();
    }

    protected void handleTable(Table table, ExpressTranslatorContext context)
    {
        String name = table.getFullyQualifiedName();
        // A name already cached is resolved once only; later tables with the same name, ignoring
        // case, reuse the earlier info and are renamed the same way.
        PhysicalTableInfo cached = context.getPhysicalTableInfo(name);
        if (cached != null)
        {
            if (context.isNeedTranslate())
            {
                table.setName(cached.getTableName());
            }
            return;
        }
        PhysicalTableInfoProvider provider = context.getTableProvider();
        // When there is no provider or no result, nothing is cached and the table keeps its name,
        // so a later table with the same name asks the provider again.
        if (provider == null)
        {
            return;
        }
        PhysicalTableInfo info = provider.getTableInfo(table.getSchemaName(), table.getDatabase().getDatabaseName(), table.getName());
        if (info == null)
        {
            return;
        }
        context.setPhysicalTableInfo(name, info);
        if (context.isNeedTranslate())
        {
            table.setName(info.getTableName());
        }
    }
}
