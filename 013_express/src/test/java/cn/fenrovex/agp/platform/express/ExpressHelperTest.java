/*
 * Tests the expression facade end to end with two kinds of arguments: a bean whose getters give
 * no, qty, price and a customer map, and a map row with a state, a name containing an apostrophe
 * and a null memo. Each test calls one public job (computing formulas, filling @@name@@
 * placeholders, writing values into SQL text, turning placeholders into query parameters,
 * classifying strings) and checks both the boolean result and the value left in the RefObject out
 * parameter.
 */
package cn.fenrovex.agp.platform.express;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.platform.express.Utils.StringUtils;
import cn.fenrovex.agp.platform.express.expression.LongValue;
import cn.fenrovex.agp.platform.express.expression.operators.arithmetic.Addition;
import cn.fenrovex.agp.platform.utils.RefObject;

/**
 * The facade's jobs as its callers use them: formulas, placeholders, SQL commands.
 */
class ExpressHelperTest {
    /**
     * Bean argument; placeholders read its getters by property name, and customer.name reaches
     * into the returned map.
     */
    public static class Order {
        public String getNo() { return "SO-1"; }
        public int getQty() { return 3; }
        public BigDecimal getPrice() { return new BigDecimal("2.50"); }
        public Map<String, Object> getCustomer() { return Collections.singletonMap("name", "Ann"); }
    }

    /**
     * Map argument shared by all tests; memo is present with a null value, which is not the same
     * as a missing key.
     */
    private final Map<String, Object> row = new HashMap<>();

    ExpressHelperTest() {
        row.put("state", 2);
        row.put("name", "O'Neil");
        row.put("memo", null);
    }

    @Test
    void calculateExpressEvaluatesFormulasAndConditionsAgainstTheArguments() {
        RefObject<Object> out = new RefObject<>();
        // Example: qty 3 times price 2.50 gives 7.50, plus 1 gives the decimal 8.50 with scale
        // two.
        assertTrue(ExpressHelper.calculateExpress("@@qty@@ * @@price@@ + 1", out, new Order()));
        assertEquals(new BigDecimal("8.50"), out.argValue);
        assertTrue(ExpressHelper.calculateExpress("@@state@@ = 2 AND @@name@@ LIKE 'O%'", out, row));
        assertEquals(true, out.argValue);
        // the first argument that knows a name gives its value
        assertEquals(5, ExpressHelper.calculateExpress("@@qty@@ + @@state@@", new Object[]{new Order(), row}));
        // qty 3 is above 2, so the CASE gives 'high'; on the next line a placeholder inside a
        // quoted literal is filled in as text.
        assertEquals("high", ExpressHelper.calculateExpress("CASE WHEN @@qty@@ > 2 THEN 'high' ELSE 'low' END", new Object[]{new Order()}));
        assertEquals("no SO-1", ExpressHelper.calculateExpress("'no @@no@@'", new Object[]{new Order()}));
        // An unknown name makes the call return false and leaves null in the out value; a SELECT
        // statement is also rejected as a formula.
        assertFalse(ExpressHelper.calculateExpress("@@missing@@ + 1", out, row));
        assertNull(out.argValue);
        assertFalse(ExpressHelper.calculateExpress("select 1 from t", out, row));
    }

    @Test
    void replaceFillsPlaceholdersAndTellsWhenOneStaysOpen() {
        RefObject<String> out = new RefObject<>();
        assertTrue(ExpressHelper.replace("Order @@no@@ for @@customer.name@@", out, new Order()));
        assertEquals("Order SO-1 for Ann", out.argValue);
        // replace returns false while any placeholder stays unresolved and keeps it in the text;
        // replaceWithBlank drops it and returns true.
        assertFalse(ExpressHelper.replace("@@no@@/@@missing@@", out, new Order()));
        assertEquals("SO-1/@@missing@@", out.argValue);
        assertTrue(ExpressHelper.replaceWithBlank("@@no@@/@@missing@@", out, new Order()));
        assertEquals("SO-1/", out.argValue);
        // The [ifnull=none] option supplies the text used when the value is null.
        assertTrue(ExpressHelper.replace("[@@[ifnull=none]memo@@]", out, row));
        assertEquals("[none]", out.argValue);
        // With this dictionary, orderid finds the key OrderId, so lookups through it ignore case.
        MobileDictionary arg = new MobileDictionary(true);
        arg.put("OrderId", 42);
        assertTrue(ExpressHelper.replace("id=@@orderid@@", out, arg));
        assertEquals("id=42", out.argValue);
    }

    @Test
    void replaceCommandWritesValuesIntoTheSqlText() {
        // The apostrophe is doubled inside the quoted value and the null memo becomes empty text.
        assertEquals("select * from t where name='O''Neil' and state=2 and memo=",
                ExpressHelper.replaceCommand(row, "select * from t where name='@@name@@' and state=@@state@@ and memo=@@memo@@"));
    }

    @Test
    void parseCommandTurnsPlaceholdersIntoParametersOfTheQueryLayer() {
        RefObject<String> sql = new RefObject<>();
        RefObject<Map> params = new RefObject<>();
        assertTrue(ExpressHelper.parseCommand("select ID from T where NAME='@@name@@' and STATE<>@@state@@ and MEMO like '%@@name@@%'",
                sql, params, new Object[]{row}));
        // #{name} is the holder IDB.buildParamHolder gives the query layer
        assertEquals("select ID from T where NAME=#{a0_} and STATE<>#{a1_} and MEMO like '%O''Neil%'", sql.argValue);
        Map<String, Object> expected = new HashMap<>();
        expected.put("a0_", "O'Neil");
        expected.put("a1_", 2);
        assertEquals(expected, params.argValue);
        assertFalse(ExpressHelper.parseCommand("select 1 from T where A=@@missing@@", sql, params, new Object[]{row}));
    }

    @Test
    void isExpressTellsFormulasAndPlaceholdersFromConstants() {
        for (String exp : new String[]{"@@a@@", "@@a@@ + 1", "'x @@a@@'", "select a from t", "nvl(@@a@@, 0)"}) {
            assertTrue(ExpressHelper.isExpress(exp), exp);
        }
        for (String exp : new String[]{"abc", "'abc'", "2020-01-01", "", "Please update the list"}) {
            assertFalse(ExpressHelper.isExpress(exp), exp);
        }
        RefObject<Object> out = new RefObject<>();
        // A date written with year, month and day markers counts as a date constant and comes back
        // as a quoted date with dashes in the out value.
        assertEquals(StringUtils.ExpType_ConstDate, ExpressHelper.getExpressType("2020年1月2日", out));
        assertEquals("'2020-1-2'", out.argValue);
        assertEquals(StringUtils.ExpType_SimpleExpress, ExpressHelper.getExpressType("@@a@@", null));
        // a function the engine does not know makes a constant, also inside an operation
        assertEquals(StringUtils.ExpType_CompExpress, ExpressHelper.getExpressType("1 + upper('a')", null));
        assertEquals(StringUtils.ExpType_ConstString, ExpressHelper.getExpressType("1 + foo(2)", null));
        // a literal stands without brackets, an operation does not
        assertFalse(cn.fenrovex.agp.platform.express.Utils.ExpressHelper.needBracket(new LongValue(1)));
        assertTrue(cn.fenrovex.agp.platform.express.Utils.ExpressHelper.needBracket(new Addition()));
        // a timestamp or a time given as a value keeps its time
        assertEquals("{ts '2024-05-06 07:08:09.0'}", cn.fenrovex.agp.platform.express.Utils.ExpressHelper.value((Object) Timestamp.valueOf("2024-05-06 07:08:09")).toString());
        assertEquals("{t '07:08:09'}", cn.fenrovex.agp.platform.express.Utils.ExpressHelper.value((Object) Time.valueOf("07:08:09")).toString());
    }
}
