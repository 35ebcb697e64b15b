/*
 * Checks the parser and the two formats against each other: each sample statement must print back
 * to its exact input, give the same text from SingleFormat once extra blanks are squeezed out, and
 * parse again from MultiLineFormat output to the same printed text. Further tests pin the
 * multi-line layout, the @@name@@ binds, error cases and splitting of a script into statements.
 */
package cn.fenrovex.agp.platform.express;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.format.MultiLineFormat;
import cn.fenrovex.agp.platform.express.format.SingleFormat;
import cn.fenrovex.agp.platform.express.parser.CCJSqlParserUtil;
import cn.fenrovex.agp.platform.express.parser.JSQLParserException;
import cn.fenrovex.agp.platform.express.statement.Statement;

/**
 * Parse, print and format: the text each gives parses again to the same tree.
 */
class SqlParseFormatTest {
    /**
     * Writes the node into the given format, flushes it so pending text reaches the builder, and
     * returns the builder's text; every caller passes a new format.
     */
    private static String format(ExpressFormat format, ExpressNode node) {
        format.append(node);
        format.flush();
        return format.getBuilder().toString();
    }

    @ParameterizedTest
    @ValueSource(strings = {
            "SELECT t.a AS x, s.b FROM crm.t1 t INNER JOIN t2 s ON t.id = s.id LEFT OUTER JOIN t3 ON t3.k = s.k CROSS JOIN t4",
            "SELECT * FROM (SELECT a, b FROM t) sub WHERE sub.a IN (SELECT a FROM u WHERE u.c = 1) AND EXISTS (SELECT 1 FROM v WHERE v.a = sub.a)",
            "SELECT a FROM t WHERE b NOT IN (1, 2) AND c NOT BETWEEN 1 AND 2 AND d NOT LIKE 'x%' AND e IS NOT NULL AND (f = 1 OR g <> 2)",
            "SELECT count(DISTINCT a), coalesce(c, 0), CASE a WHEN 1 THEN 'one' ELSE 'many' END FROM t GROUP BY f HAVING sum(b) > 10 ORDER BY a DESC",
            "SELECT a, row_number() OVER (PARTITION BY b ORDER BY c DESC) rn FROM t1 UNION ALL SELECT a, 0 FROM t2 LIMIT 10 OFFSET 5",
            "SELECT (a + b) * c - d / e % 2, a || 'it''s' FROM t WHERE d > now() - INTERVAL 1 DAY",
            "INSERT INTO t (a, b) VALUES (1, 'x'), (2, 'y')",
            "UPDATE t SET a = 1, b = b + 1 WHERE id IN (SELECT id FROM u)",
            "DELETE FROM t WHERE id = 1"})
    void printedAndFormattedTextParsesAgain(String sql) throws Exception {
        Statement statement = CCJSqlParserUtil.parse(sql);
        assertEquals(sql, statement.toString());
        String single = format(new SingleFormat(), statement);
        // SingleFormat may pad with runs of blanks, so runs of two or more collapse to one and the
        // ends are trimmed before comparing.
        assertEquals(sql, single.replaceAll(" {2,}", " ").trim());
        // MultiLine output is not compared directly; parsing it again and printing it must give
        // the input back.
        assertEquals(sql, CCJSqlParserUtil.parse(format(new MultiLineFormat(), statement)).toString());
    }

    @Test
    void multiLineFormatPutsEachClauseOnItsOwnLine() throws Exception {
        Statement statement = CCJSqlParserUtil.parse("select a, b from t where a = 1 and b = 2 order by a");
        // Clause keywords are right-aligned to a common edge and the AND continues under the first
        // condition; trailing blanks before each newline are removed before comparing.
        assertEquals("SELECT a, b\n  FROM t\n WHERE a = 1\n       AND b = 2\nORDER BY a",
                format(new MultiLineFormat(), statement).replaceAll(" +\n", "\n"));
    }

    @Test
    void forkSyntaxSurvivesTheRoundTrip() throws Exception {
        String sql = "SELECT a FROM t WHERE id = @@[U]userid@@ AND d > date_add(now(), INTERVAL (@@n@@) DAY) AND name = '@@x@@'";
        Statement statement = CCJSqlParserUtil.parse(sql);
        assertEquals(sql, statement.toString());
        // formats write binds as parameters: ":name", or "@name" for SQL Server
        assertEquals("SELECT a FROM t WHERE id = :a0_ AND d > date_add(now(), INTERVAL (:a1_) DAY) AND name = '@@x@@'",
                format(new SingleFormat(), statement).replaceAll(" {2,}", " ").replace(" )", ")"));
        SingleFormat sqlServer = new SingleFormat();
        sqlServer.setVendorType(3);
        assertTrue(format(sqlServer, statement).contains("id = @a0_"));
        String xml = "SELECT ',' + name FROM t FOR XML PATH('')";
        assertEquals(xml, CCJSqlParserUtil.parse(xml).toString());
    }

    @Test
    void badTextAndScripts() throws Exception {
        assertThrows(JSQLParserException.class, () -> CCJSqlParserUtil.parse("SELEC a FROM t"));
        assertThrows(JSQLParserException.class, () -> CCJSqlParserUtil.parseCondExpression("a = = 1", false));
        // The semicolon splits the script, giving two statements.
        assertEquals(2, CCJSqlParserUtil.parseStatements("SELECT 1 FROM a; DELETE FROM b").getStatements().size());
    }
}
