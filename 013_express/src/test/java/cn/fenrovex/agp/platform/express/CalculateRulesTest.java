/*
 * Evaluates expression texts against a fixed argument map in two ways: calc goes through
 * ExpressHelper.calculateExpress and requires it to succeed, while eval parses the text and runs
 * ValueCalculator directly with a chosen strict flag. @@name@@ marks read values from the map,
 * whose entries cover null, blank text, a boolean, each numeric width, and numeric and plain
 * strings. Whole-number results come back as Long, and mixed operands give the wider of their two
 * types.
 */
package cn.fenrovex.agp.platform.express;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import cn.fenrovex.agp.platform.express.calculate.HashMapResolver;
import cn.fenrovex.agp.platform.express.calculate.ValueCalculateContext;
import cn.fenrovex.agp.platform.express.calculate.ValueCalculator;
import cn.fenrovex.agp.platform.express.parser.CCJSqlParserUtil;
import cn.fenrovex.agp.platform.utils.RefObject;

/**
 * Rules the evaluator rests on: precedence, NOT, NULL in comparisons, type promotion, functions.
 */
class CalculateRulesTest {
    /**
     * n holds an explicit null, and blank holds spaces, which the null rules treat as null.
     */
    private final Map<String, Object> args = new HashMap<>();

    CalculateRulesTest() {
        args.put("n", null);
        args.put("blank", "  ");
        args.put("on", true);
        args.put("i", 7);
        args.put("l", 10L);
        args.put("f", 1.5f);
        args.put("dec", new BigDecimal("2.50"));
        args.put("big", new BigInteger("100000000000000000000"));
        args.put("num", "12");
        args.put("text", "ab");
    }

    /**
     * A failing helper fails the test, with the expression as the message; otherwise the method
     * returns the value the helper wrote into out.
     */
    private Object calc(String exp) {
        RefObject<Object> out = new RefObject<>();
        assertTrue(ExpressHelper.calculateExpress(exp, out, args), exp);
        return out.argValue;
    }

    /** straight through the calculator, for functions the text classifier does not list */
    private Object eval(String exp, boolean strict) throws Exception {
        ValueCalculateContext context = new ValueCalculateContext(new HashMapResolver(args));
        context.setStrict(strict);
        return new ValueCalculator().calculate(context, CCJSqlParserUtil.parseExpression(exp, false));
    }

    @Test
    void precedenceAndBrackets() {
        // 3 * 4 = 12, 2 + 12 = 14 and 14 - 1 = 13; 10 - 2 - 3 groups from the left to give 5, not
        // 11.
        assertEquals(13L, calc("2 + 3 * 4 - 1"));
        assertEquals(5L, calc("10 - 2 - 3"));
        assertEquals(20L, calc("(2 + 3) * 4"));
        assertEquals(2L, calc("2 * 3 % 4"));
        assertEquals(-6L, calc("-2 * 3"));
        // AND binds tighter: 3 > 2 AND 1 = 0 is false, and false OR false is false.
        assertEquals(false, calc("1 > 2 OR 3 > 2 AND 1 = 0"));
        assertEquals(true, calc("(1 > 2 OR 3 > 2) AND 1 = 1"));
    }

    @Test
    void notKeepsItsOperandInsideAndOr() {
        // NOT applies only to TRUE, giving false AND true.
        assertEquals(false, calc("NOT TRUE AND 1 = 1"));
        assertEquals(false, calc("1 = 1 AND NOT @@on@@"));
        assertEquals(true, calc("NOT @@on@@ OR 1 = 1"));
        assertEquals(false, calc("NOT (1 = 1) AND 1 = 1"));
        assertEquals(true, calc("NOT 1 = 2"));
    }

    @Test
    void nullInComparisons() throws Exception {
        // Any comparison with null is false, including <>.
        assertEquals(false, calc("@@n@@ = 1"));
        assertEquals(false, calc("@@n@@ <> 1"));
        assertEquals(false, calc("@@n@@ > 1"));
        assertEquals(true, calc("@@blank@@ IS NULL"));
        assertEquals(false, calc("@@n@@ IS NOT NULL"));
        assertEquals(false, calc("@@n@@ = 1 AND 1 = 1"));
        assertEquals(true, calc("@@n@@ = 1 OR 1 = 1"));
        assertNull(calc("'a' || @@n@@"));
        // two nulls are equal only outside strict mode
        assertEquals(true, eval("@@n@@ = @@blank@@", false));
        assertEquals(false, eval("@@n@@ = @@blank@@", true));
    }

    @Test
    void arithmeticPromotesToTheWiderType() {
        assertEquals(17L, calc("@@i@@ + @@l@@"));
        assertEquals(11.5d, calc("@@f@@ + @@l@@"));
        // 2.50 + 3.5 keeps the larger scale, two, giving 6.00.
        assertEquals(new BigDecimal("6.00"), calc("@@dec@@ + 3.5"));
        assertEquals(new BigInteger("100000000000000000001"), calc("@@big@@ + 1"));
        assertEquals(new BigDecimal("100000000000000000001.5"), calc("@@big@@ + 1.5"));
        // A numeric string is converted, so 12 + 1 = 13, while a non-numeric string is joined, so
        // ab + 1 = ab1.
        assertEquals(13L, calc("@@num@@ + 1"));
        assertEquals(true, calc("@@num@@ > 9"));
        assertEquals("ab1", calc("@@text@@ + 1"));
        // Whole-number division truncates, so 7 / 2 = 3; division by zero gives null instead of an
        // exception.
        assertEquals(3L, calc("@@i@@ / 2"));
        assertEquals(1L, calc("@@i@@ % 3"));
        assertEquals(2.5d, calc("10.0 / 4"));
        // The endless quotient 0.8333… is rounded instead of making the division fail.
        assertEquals(new BigDecimal("0.8333333333333333333333333333333333"), calc("@@dec@@ / 3"));
        assertNull(calc("@@i@@ / 0"));
        assertNull(calc("@@dec@@ / 0"));
    }

    @Test
    void functionsListsAndCases() throws Exception {
        // nvl replaces the null n with 3, so 3 + 1 = 4.
        assertEquals(4L, calc("nvl(@@n@@, 3) + 1"));
        assertEquals("c", eval("nvl2(NULL, 'b', 'c')", false));
        assertEquals(3, eval("instr('abcabc', 'c')", false));
        assertEquals(3, eval("instr('abcabc', 'c', 1, 1)", false));
        // a negative start counts from the end and searches backward
        assertEquals(2, eval("instr('CORPORATE FLOOR', 'OR', -3, 2)", false));
        assertEquals(3, eval("length('abc')", false));
        // Blank text has a null length, in line with the blank-as-null rule above.
        assertNull(eval("length('  ')", false));
        // a function outside the catalogue gives null instead of failing
        assertNull(eval("upper('x')", false));
        assertEquals(true, calc("@@i@@ IN (1, 7)"));
        assertEquals(false, calc("@@i@@ NOT IN (1, 7)"));
        assertEquals(true, calc("@@num@@ LIKE '1%'"));
        assertEquals(false, calc("@@num@@ NOT LIKE '1%'"));
        assertEquals("seven", calc("CASE @@i@@ WHEN 7 THEN 'seven' ELSE 'other' END"));
    }
}
