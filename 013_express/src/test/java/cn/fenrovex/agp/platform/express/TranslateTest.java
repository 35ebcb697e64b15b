/*
 * Checks three translation paths over parsed SQL. FunctionTranslate.translateSql rewrites the
 * platform functions for a dialect chosen by an integer code, and the results are compared with
 * expected text; the SQL for code 6 is also run on an in-memory SQLite database. A pipeline
 * context runs two pipelines that fold constants, drop always-true terms and rename tables through
 * a provider. JavaTranslate turns an expression tree into Java source that calls runtime helpers.
 */
package cn.fenrovex.agp.platform.express;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import cn.fenrovex.agp.platform.express.parser.CCJSqlParserUtil;
import cn.fenrovex.agp.platform.express.translator.CompatibilityTranslator;
import cn.fenrovex.agp.platform.express.translator.ExpressTranslatorContext;
import cn.fenrovex.agp.platform.express.translator.FunctionTranslate;
import cn.fenrovex.agp.platform.express.translator.PhysicalTableInfo;
import cn.fenrovex.agp.platform.express.translator.PhysicalTableInfoProvider;
import cn.fenrovex.agp.platform.express.translator.pipeline.ExpressPipeLineContext;
import cn.fenrovex.agp.platform.express.translator.pipeline.Impl.AbstractPipeLine;
import cn.fenrovex.agp.platform.express.translator.pipeline.Impl.CompatibilityPipeLine;
import cn.fenrovex.agp.platform.express.translator.lan.JavaTranslate;
import cn.fenrovex.agp.platform.express.translator.lan.JavaTranslateContext;

/**
 * Dialect translation of the platform functions, the reducing translator and the Java translation.
 */
class TranslateTest {
    /**
     * Four platform functions plus nowdate() appear here, so each dialect assertion covers year,
     * year-month as a number, null replacement, integer conversion and the current date together.
     */
    private static final String SQL = "SELECT sysyear(d), sysyearmonth(d), isnull(a, 0), toint(b) FROM t WHERE d < nowdate()";

    @Test
    void translateSqlWritesEachVendorsFunctions() {
        // Code 1 writes sysyearmonth as a zero-month date_add, then formats it '%Y%m' and casts it
        // to signed.
        assertEquals("SELECT year(d), CAST(date_format(date_add(d, INTERVAL 0 MONTH), '%Y%m') AS signed), ifnull(a, 0), CAST(b AS signed) FROM t WHERE d < now()",
                FunctionTranslate.translateSql(1, SQL).toString());
        // Code 2 writes nowdate() as sysdate with no parentheses, and toint as
        // round(to_number(...)).
        assertEquals("SELECT EXTRACT(year FROM d), to_number(to_char(add_months(d, 0), 'YYYYMM')), nvl(a, 0), round(to_number(b)) FROM t WHERE d < sysdate",
                FunctionTranslate.translateSql(2, SQL).toString());
        // Code 3 keeps isnull unchanged; the year-month is cut to a six-character varchar and then
        // converted to int.
        assertEquals("SELECT DatePart(Yy, d), convert(int, convert(varchar(6), dateadd(MONTH, 0, d), 112)), isnull(a, 0), CAST(b AS int) FROM t WHERE d < getdate()",
                FunctionTranslate.translateSql(3, SQL).toString());
        assertEquals("SELECT STRFTIME('%Y', d), STRFTIME('%Y%m', date(d, '0 months')), IFNULL(a, 0), CAST(b AS INT) FROM t WHERE d < date('now')",
                FunctionTranslate.translateSql(6, SQL).toString());
        // An unknown code leaves the statement text exactly as parsed.
        assertEquals(SQL, FunctionTranslate.translateSql(99, SQL).toString());
        // Translation reaches UPDATE assignments too, and under code 2 an instr on constants is
        // evaluated: the first 'c' in 'abcabc', searching from position 1, is at 1-based position
        // 3.
        assertEquals("UPDATE t SET a = sysdate, b = 3 WHERE id = 1",
                FunctionTranslate.translateSql(2, "UPDATE t SET a = nowdate(), b = instr('abcabc', 'c', 1, 1) WHERE id = 1").toString());
    }

    @Test
    void sqliteQuartersRunOnSqlite() throws Exception {
        // sysquatumn and sysyearquatumn are platform functions; the SQLite translation is executed
        // rather than compared as text.
        String sql = FunctionTranslate.translateSql(6, "SELECT m, sysquatumn(d), sysyearquatumn(d, 1) FROM t ORDER BY m").toString();
        // The in-memory database exists only for this connection, and the SQLite JDBC driver must
        // be on the test classpath.
        try (java.sql.Connection db = java.sql.DriverManager.getConnection("jdbc:sqlite::memory:"); java.sql.Statement st = db.createStatement()) {
            st.execute("CREATE TABLE t (m INT, d TEXT)");
            for (int m = 1; m <= 12; m++)
                st.execute(String.format("INSERT INTO t VALUES (%d, '2024-%02d-15')", m, m));
            // ORDER BY m returns the rows in month order, so row number m matches loop variable m.
            java.sql.ResultSet rs = st.executeQuery(sql);
            for (int m = 1; m <= 12; m++) {
                assertTrue(rs.next());
                // Quarter is (m + 2) / 3 by integer division: m = 5 gives 2 and m = 12 gives 4.
                // Column 3 is checked as a boxed Integer: m = 5 gives 20240 + 7 % 12 / 3 + 1 =
                // 20243, and m = 11 rolls into 2025 as 20250 + 0 + 1 = 20251.
                assertEquals((m + 2) / 3, rs.getInt(2), sql);
                // a quarter later: three months on, with its year
                assertEquals((m > 9 ? 20250 : 20240) + (m + 2) % 12 / 3 + 1, rs.getObject(3), sql);
            }
        }
    }

    @Test
    void compatibilityTranslatorReducesConstantsAndRenamesTables() throws Exception {
        // Expected folding: 1 + 2 becomes 3, 1 = 1 leaves the AND, 2 * 3 becomes 6, 1 = 0 OR ...
        // keeps only the IN term inside its parentheses, and 2 + 1 becomes 3. The leading options
        // comment supplies the app id and is absent from the output.
        String sql = "/*STARTOPTIONS appid=crm ENDOPTIONS*/ SELECT o.a, 1 + 2 FROM orders o WHERE 1 = 1 AND o.b = 2 * 3 AND (1 = 0 OR o.c IN (1, 2 + 1))";
        ExpressPipeLineContext context = new ExpressPipeLineContext();
        context.setRawString(sql);
        context.setNeedTranslate(true);
        context.setRoot((ExpressNode) CCJSqlParserUtil.parse(sql));
        // This stub reports every field as present and the table as not big.
        PhysicalTableInfo info = new PhysicalTableInfo() {
            public String getTableName() { return "T_ORDERS_2021"; }
            public boolean hasField(String fieldName) { return true; }
            public boolean isBigTable() { return false; }
            public String getKeyFieldName() { return "ID"; }
        };
        // The provider answers only for the name orders and returns null for any other name; the
        // alias o survives while the table name becomes T_ORDERS_2021.
        context.setTableProvider(new PhysicalTableInfoProvider() {
            public PhysicalTableInfo getTableInfo(String schema, String db, String name) { return "orders".equals(name) ? info : null; }
        });
        context.addPipeLine(AbstractPipeLine.instance);
        context.addPipeLine(CompatibilityPipeLine.instance);
        context.runPipeLine();
        assertEquals("SELECT o.a, 3 FROM T_ORDERS_2021 o WHERE o.b = 6 AND (o.c IN (1, 3))", context.getRoot().toString());
        assertEquals("crm", context.getAppId());

        // CompatibilityTranslator is also called directly through accept, with a bare context and
        // no table provider.
        ExpressTranslatorContext plain = new ExpressTranslatorContext();
        plain.setNeedTranslate(true);
        ExpressNode where = (ExpressNode) CCJSqlParserUtil.parseCondExpression("2 > 1 AND b = 1 + 1");
        // 2 > 1 is true, so it drops out of the AND, and 1 + 1 folds to 2.
        assertEquals("b = 2", where.accept(new CompatibilityTranslator(), plain).toString());
    }

    @Test
    void javaTranslateWritesCallsOfTheRuntimeHelpers() throws Exception {
        // In the expected source the ELSE value comes first, followed by an array of when/then
        // pairs. @@x@@ becomes getVariableBind for "x", column names become resolve, integer
        // literals are boxed as Long, and upper becomes call with its arguments in an array.
        ExpressNode node = (ExpressNode) CCJSqlParserUtil.parseExpression("CASE WHEN @@x@@ > 1 AND a IS NULL THEN upper(b) ELSE 'n' END", false);
        assertEquals("caseWhen(context,\"n\",array(and(context,false,great(context,false,getVariableBind(context,null,null,\"x\",null),"
                        + "Long.valueOf((long)1)),isNull(context,resolve(context,\"a\",null))),call(context,\"upper\",array(resolve(context,\"b\",null)))))",
                JavaTranslate.instance.visit(node, new JavaTranslateContext()));
        // The decimal 1.5 is written bare while integers are boxed as Long, and the parentheses
        // around the inner add are kept.
        node = (ExpressNode) CCJSqlParserUtil.parseExpression("(1 + 2) * 1.5", false);
        assertEquals("multiply(context,false,(add(context,false,Long.valueOf((long)1),Long.valueOf((long)2))),1.5)",
                JavaTranslate.instance.visit(node, new JavaTranslateContext()));
    }
}
