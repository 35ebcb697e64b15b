/*
 * Exercises DBService's SQL service against the live database inside a Spring Boot context:
 * statements with named parameters, a stored procedure with an out parameter, nested transaction
 * scopes alone and inside a Spring transaction, a list of maps joined as a temporary table, and
 * table metadata. Rows are built with row(), read back through nameOf(), and every test uses IDs
 * starting with T, so cleanUp() can delete whatever a test left behind.
 */
package cn.fenrovex.agp.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.core.db.TableSchema;
import cn.fenrovex.agp.platform.core.db.transaction.DataSourceTransactionScope;
import cn.fenrovex.agp.service.core.DBService;

import java.sql.Types;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * DBService's SqlService on MariaDB through IDB, MyBatisQuery and the full-SQL mapper.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SqlServiceTest {

    @Autowired
    DBService dbService;

    @Autowired
    PlatformTransactionManager transactionManager;

    private DBService.SqlService sql() {
        return dbService.getSqlService();
    }

    /**
     * Keys are the upper-case column names of customer; update is given the same shape of map,
     * with ID picking the row and NAME and GRADE as the new values.
     */
    static Map<String, Object> row(String id, String name, int grade) {
        Map<String, Object> row = new HashMap<>();
        row.put("ID", id);
        row.put("NAME", name);
        row.put("GRADE", grade);
        return row;
    }

    /**
     * Returns null when no row has the ID, which the delete and rollback assertions rely on.
     */
    private Object nameOf(String id) {
        return sql().executeScalar(null, "select NAME from customer where ID = :id", Collections.singletonMap("id", id));
    }

    @AfterEach
    void cleanUp() {
        // Runs after every test, failed ones included, and deletes only IDs starting with T, so
        // any row a test adds must use such an ID or it stays in the table.
        sql().executeUpdate(null, "delete from customer where ID like 'T%'", null);
    }

    @Test
    void selectInsertUpdateDeleteAndScalar() {
        // insert answers with the affected row count, 1 for one map.
        assertEquals(1, sql().insert(null, row("T1", "Alpha", 1), "customer"));
        assertEquals(1, sql().insert(null, row("T2", "Beta", 0), "customer"));
        // The :p and :grade placeholders are bound from the map by name; of the two rows only T1
        // has grade 1, so one row comes back.
        List<Map<String, Object>> rows = sql().selectMaps("Default",
            "select ID, NAME from customer where ID like :p and GRADE = :grade order by ID", Map.of("p", "T%", "grade", 1));
        assertEquals(1, rows.size());
        assertEquals("Alpha", rows.get(0).get("name"));

        assertEquals(1, sql().update(null, row("T1", "Alpha2", 1), "customer"));
        assertEquals("Alpha2", nameOf("T1"));
        // a name inside quotes is text, not a parameter
        assertEquals(1, sql().executeUpdate(null, "update customer set NAME = concat(:n, ' :id') where ID = :id", new HashMap<>(Map.of("n", "x", "id", "T2"))));
        assertEquals("x :id", nameOf("T2"));

        // The map gives the key column and value that select the rows to delete.
        assertEquals(1, sql().delete(null, "customer", Collections.singletonMap("ID", "T2")));
        assertNull(nameOf("T2"));
        // The count's Number type depends on the driver, so it is compared through longValue; only
        // T1 is left.
        assertEquals(1L, ((Number) sql().executeScalar(null, "select count(1) from customer where ID like 'T%'", null)).longValue());
        // An unknown column comes out as an unchecked exception from selectMaps.
        assertThrows(RuntimeException.class, () -> sql().selectMaps(null, "select NOPE from customer", null));
    }

    @Test
    void procedureWithOutParameter() {
        // Dropping first lets the create succeed even if the procedure exists from an earlier run.
        sql().executeNonQuery(null, "drop procedure if exists agp_count_grade", null);
        sql().executeNonQuery(null, "create procedure agp_count_grade(in g int, out n int) begin select count(1) into n from customer where GRADE = g; end", null);
        sql().insert(null, row("T3", "Gamma", 7), "customer");
        Map<String, Object> in = new HashMap<>();
        in.put("g", 7);
        // In values are bound from the map by name, and the out map names n with its JDBC type;
        // the result maps n to the value the procedure set, 1 when T3 is the only grade-7 row.
        Map<String, Object> out = sql().executeProcedure(null, "call agp_count_grade(:g, :n)", in, Collections.singletonMap("n", Types.INTEGER));
        assertEquals(1, ((Number) out.get("n")).intValue());
    }

    @Test
    void transactionScopeCommitsAndRollsBack() {
        try (DataSourceTransactionScope scope = new DataSourceTransactionScope()) {
            sql().insert(null, row("T4", "Kept", 0), "customer");
            scope.commit();
        }
        try (DataSourceTransactionScope scope = new DataSourceTransactionScope()) {
            sql().insert(null, row("T5", "Dropped", 0), "customer");
            sql().executeUpdate(null, "update customer set NAME = 'Changed' where ID = 'T4'", null);
            try (DataSourceTransactionScope inner = new DataSourceTransactionScope()) {
                sql().insert(null, row("T6", "Inner", 0), "customer");
                inner.commit();
            }
            // closed without commit: everything since the scope opened is undone, the inner scope's
            // committed part too
        }
        // The update to Changed was made in the scope that closed without commit, so T4 keeps
        // Kept.
        assertEquals("Kept", nameOf("T4"));
        assertNull(nameOf("T5"));
        assertNull(nameOf("T6"));
        // an inner scope that reaches another database first takes it into the outer transaction
        try (DataSourceTransactionScope scope = new DataSourceTransactionScope()) {
            try (DataSourceTransactionScope inner = new DataSourceTransactionScope()) {
                sql().insert("ConfigDatabase", row("T11", "Config", 0), "customer");
                inner.commit();
            }
        }
        // The outer scope never committed, so the inner commit does not keep T11.
        assertNull(nameOf("T11"));

        // the transaction of @Transactional holds the statements, and a scope inside it joins it
        new TransactionTemplate(transactionManager).executeWithoutResult(status -> {
            sql().insert(null, row("T9", "Held", 0), "customer");
            try (DataSourceTransactionScope scope = new DataSourceTransactionScope()) {
                sql().insert(null, row("T10", "Joined", 0), "customer");
                scope.commit();
            }
            // Rolling back after the scope's commit shows that the scope joined the template's
            // transaction: T9 and T10 are both undone when the template ends.
            status.setRollbackOnly();
        });
        assertNull(nameOf("T9"));
        assertNull(nameOf("T10"));
    }

    @Test
    void rowsPassedAsATemporaryTable() {
        sql().insert(null, row("T7", "Seven", 2), "customer");
        sql().insert(null, row("T8", "Eight", 2), "customer");
        Map<String, Object> params = new HashMap<>();
        // The list under the TEMPTABLE_DATA_ key becomes the table PICKED that the query joins,
        // with columns ID and N from the map keys.
        params.put("TEMPTABLE_DATA_PICKED", List.of(Map.of("ID", "T8", "N", 1), Map.of("ID", "T7", "N", 2)));
        params.put("grade", 2);
        try (DataSourceTransactionScope scope = new DataSourceTransactionScope()) {
            List<Map<String, Object>> rows = sql().selectMaps(null,
                "select c.NAME from customer c join PICKED p on p.ID = c.ID where c.GRADE = :grade order by p.N", params);
            // Ordering by p.N gives T8 (N 1) before T7 (N 2), so the order comes from the passed
            // rows, not from the customer IDs.
            assertEquals(List.of("Eight", "Seven"), rows.stream().map(r -> r.get("NAME")).toList());
            scope.commit();
        }
    }

    @Test
    void tableAndFieldMetadata() {
        assertTrue(sql().hasTable(null, "customer"));
        assertFalse(sql().hasTable(null, "NO_SUCH_TABLE"));
        assertTrue(sql().hasField(null, "SYS_USERS", "loginword"));
        assertFalse(sql().hasField(null, "SYS_USERS", "NOPE"));
        TableSchema schema = sql().getTableSchema(null, "SYS_ROLE2POST");
        // Key names come back in key order, ROLEID then POSTID.
        assertEquals(List.of("ROLEID", "POSTID"), schema.getKeyNames());
        // Fields are looked up by lower-case name here; POSTID is expected to be 64 long.
        assertEquals(64, schema.getFields().get("postid").getFieldLen());
        IDB db = DBService.createDB(null);
        assertEquals(IDB.VendorType.MySql, db.getDbVendor());
        // The database clock must be within 60 seconds of the test machine's, either ahead or
        // behind.
        assertTrue(Math.abs(db.getDbTime().getTime() - System.currentTimeMillis()) < 60_000);
    }
}
