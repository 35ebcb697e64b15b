/*
 * Checks that SelectBuilderWithAGPConfig builds FROM items and columns from mocked dictionary
 * objects. A table dictionary contributes its storage prefix, key column and fixed filter. A data
 * source with fetch mode 2 becomes a parenthesised subquery, whose SQL comes from the function
 * given to the constructor. Later calls must reuse existing tables and columns, reject conflicting
 * aliases and a second main table, and reject malformed conditions.
 */
package cn.fenrovex.agp.platform.express.builder;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import org.junit.jupiter.api.Test;

import cn.fenrovex.agp.platform.core.data.IColumnInfo;
import cn.fenrovex.agp.platform.core.data.IDataSourceInfo;
import cn.fenrovex.agp.platform.core.data.IResDataDict;
import cn.fenrovex.agp.platform.express.statement.select.FromItem;

class SelectBuilderWithAGPConfigTest {
    @Test
    void tablesColumnsAndFiltersComeFromTheDictionaries() {
        IResDataDict order = mock(IResDataDict.class);
        when(order.getStorageName()).thenReturn("T_ORDER");
        when(order.getStoragePrefix()).thenReturn("crm");
        when(order.getKeyColumnName()).thenReturn("ID");
        when(order.getFixedFilter()).thenReturn("o.STATE = 1");
        IDataSourceInfo customers = mock(IDataSourceInfo.class);
        when(customers.getStorageName()).thenReturn("V_CUST");
        when(customers.getFetchDataMode()).thenReturn(2);
        when(customers.getGetsqlid()).thenReturn("custs");
        IColumnInfo orderNo = mock(IColumnInfo.class);
        when(orderNo.getStorageName()).thenReturn("ORDERNO");
        when(orderNo.getColumnOwner()).thenReturn(order);
        IColumnInfo other = mock(IColumnInfo.class);
        when(other.getColumnName()).thenReturn("OTHER");

        // The function receives the data source's getsqlid value, custs here, and returns the
        // subquery text.
        SelectBuilderWithAGPConfig builder = new SelectBuilderWithAGPConfig(id -> "SELECT ID, NAME FROM T_CUST WHERE KIND = '" + id + "'");
        // The last argument marks the main table, which getMainTable returns afterwards.
        FromItem main = builder.addTable(order, null, "o", true);
        FromItem sub = builder.addTable(customers, "c", false);
        assertEquals("crm.T_ORDER AS o", main.toString());
        assertEquals("(SELECT ID, NAME FROM T_CUST WHERE KIND = 'custs') AS c", sub.toString());
        assertSame(main, builder.getMainTable());
        // Alias lookup ignores case: "O" finds the table added as "o".
        assertSame(main, builder.getTable("O"));
        // Adding the same dictionary again returns the existing item, and the new alias o2 is not
        // used.
        assertSame(main, builder.addTable(order, null, "o2", false));
        // The fixed filter is held as the first dynamic filter in the table's tag.
        assertEquals("o.STATE = 1", ((TablePartData) main.getTag()).getDynamicFilter().get(0).toString());
        assertSame(customers, ((TablePartData) sub.getTag()).getDataSourceInfo());

        assertEquals("o.ORDERNO", builder.addColumn(orderNo, "NO").toString());
        // Adding the same column under another alias returns the entry already stored under "no".
        assertSame(builder.getColumnsMap().get("no"), builder.addColumn(orderNo, "X"));
        // Alias "no" already belongs to a different column, so adding it again throws.
        assertThrows(SqlBuilderException.class, () -> builder.addColumn(other, "no"));
        IDataSourceInfo second = mock(IDataSourceInfo.class);
        when(second.getStorageName()).thenReturn("T2");
        assertThrows(SqlBuilderException.class, () -> builder.addTable(second, null, true));
        // A condition with no left operand throws, while one holding the <#filter#> placeholder
        // gives null.
        assertThrows(SqlBuilderException.class, () -> builder.handleCondExpress("= 1"));
        assertNull(builder.handleCondExpress("a = <#filter#>"));
        assertEquals(1, builder.getDynamicFilter().size());
    }
}
