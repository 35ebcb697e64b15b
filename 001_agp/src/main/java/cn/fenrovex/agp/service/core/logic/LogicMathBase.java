package cn.fenrovex.agp.service.core.logic;

import cn.fenrovex.agp.platform.utils.Arith;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public interface LogicMathBase {

    /**
     * The cast makes the compiler bind the List overload instead of recursing into this one. A
     * non-list value becomes a one-element list, whose variance is 0.
     */
    default Double variance(Object val) {
        if (val instanceof List) {
            return variance((List) val);
        } else {
            return variance(Collections.singletonList(val));
        }
    }

    /**
     * Flattens exactly one level: list arguments contribute their elements and anything else is
     * added as one value, so variance(1, List.of(2, 3)) works on [1, 2, 3].
     */
    default Double variance(Object... vals) {
        List list = new ArrayList();
        for (Object val : vals) {
            if (val instanceof List) {
                list.addAll((List) val);
            } else {
                list.add(val);
            }
        }
        return variance(list);
    }

    /**
     * Pulls valueKey from every row in order; a null list gives an empty list and so a result of
     * 0.
     */
    default Double variance(List<Map> list, String valueKey) {
        List<Object> vals = new ArrayList<>();
        if (list != null) {
            for (Map o : list) {
                vals.add(o.get(valueKey));
            }
        }
        return variance(vals);
    }

    /**
     * Population variance: the squared deviations are divided by n, not n - 1. The first pass
     * finds the mean and the second the deviations, so each element is converted twice. Example:
     * [1, 2, 3] has mean 2 and squared deviations 1, 0, 1, totalling 2, so the result is 2 / 3 ≈
     * 0.667. A null or empty list returns 0 before any division by the size.
     */
    default Double variance(List vals) {
        if (vals == null || vals.isEmpty()) {
            return 0D;
        }
        int len = vals.size();
        double sum = 0D;
        for(Object val : vals){
            sum += Convert.todouble(val);
        }
        double avg = sum / len;
        double var = 0D;
        for(Object val : vals){
            var += Math.pow(Convert.todouble(val)-avg, 2);
        }
        return var/len;
    }

    /**
     * Dispatches like variance(Object): a list is summed element by element, any other value as a
     * single element.
     */
    default Double sum(Object val) {
        if (val instanceof List) {
            return sum((List) val);
        } else {
            return sum(Collections.singletonList(val));
        }
    }

    default Double sum(Object... vals) {
        List list = new ArrayList();
        for (Object val : vals) {
            if (val instanceof List) {
                list.addAll((List) val);
            } else {
                list.add(val);
            }
        }
        return sum(list);
    }

    default Double sum(List<Map> list, String valueKey) {
        List<Object> vals = new ArrayList<>();
        if (list != null) {
            for (Map o : list) {
                vals.add(o.get(valueKey));
            }
        }
        return sum(vals);
    }

    /**
     * Null and empty lists both give 0 rather than an exception, because the loop never runs.
     */
    default Double sum(List vals) {
        double sum = 0D;
        if (vals != null) {

            for (Object val : vals) {
                sum += (Convert.todouble(val));
            }
        }
        return sum;
    }

    default Double avg(Object val) {
        if (val instanceof List) {
            return avg((List) val);
        } else {
            return avg(Collections.singletonList(val));
        }
    }

    default Double avg(Object... vals) {
        List list = new ArrayList();
        for (Object val : vals) {
            if (val instanceof List) {
                list.addAll((List) val);
            } else {
                list.add(val);
            }
        }
        return avg(list);
    }

    /**
     * Every row adds an entry even when its value is missing, so the divisor used by avg(List) is
     * the row count.
     */
    default Double avg(List<Map> list, String valueKey) {
        List<Object> vals = new ArrayList<>();
        if (list != null) {
            for (Map o : list) {
                vals.add(o.get(valueKey));
            }
        }
        return avg(vals);
    }

    /**
     * Divides by vals.size(), so [2, 4] gives 6 / 2 = 3. Null or empty lists return 0 instead of
     * the NaN that 0 / 0 would produce.
     */
    default Double avg(List vals) {
        double sum = 0D;
        double avg = 0;
        if ((vals != null) && (vals.size() > 0)) {
            for (Object val : vals) {
                sum += (Convert.todouble(val));
            }
            avg = sum / vals.size();
        }
        return avg;
    }

    /**
     * Every add overload counts a null operand as 0. Integer results use int arithmetic, so
     * overflow wraps: Integer.MAX_VALUE + 1 gives Integer.MIN_VALUE.
     */
    default Integer add(Integer value1, Integer value2) {
        int a = value1 == null ? 0 : value1;
        int b = value2 == null ? 0 : value2;
        return a + b;
    }

    default Double add(Integer value1, Double value2) {
        int a = value1 == null ? 0 : value1;
        double b = value2 == null ? 0D : value2;
        return a + b;
    }

    default Long add(Integer value1, Long value2) {
        int a = value1 == null ? 0 : value1;
        long b = value2 == null ? 0 : value2;
        return a + b;
    }

    default Long add(Long value1, Long value2) {
        long a = value1 == null ? 0 : value1;
        long b = value2 == null ? 0 : value2;
        return a + b;
    }

    default Double add(Long value1, Double value2) {
        long a = value1 == null ? 0 : value1;
        double b = value2 == null ? 0D : value2;
        return a + b;
    }

    default Long add(Long value1, Integer value2) {
        long a = value1 == null ? 0 : value1;
        int b = value2 == null ? 0 : value2;
        return a + b;
    }

    default Double add(Double value1, Double value2) {
        double a = value1 == null ? 0 : value1;
        double b = value2 == null ? 0 : value2;
        return a + b;
    }

    default Double add(Double value1, Integer value2) {
        double a = value1 == null ? 0 : value1;
        int b = value2 == null ? 0 : value2;
        return a + b;
    }

    default Double add(Double value1, Long value2) {
        double a = value1 == null ? 0 : value1;
        long b = value2 == null ? 0 : value2;
        return a + b;
    }

    /**
     * Catch-all for mixed Number types such as BigDecimal or Float. Both sides go through
     * doubleValue, so any precision beyond a double is lost.
     */
    default Double add(Number value1, Number value2) {
        double a = value1 == null ? 0 : value1.doubleValue();
        double b = value2 == null ? 0 : value2.doubleValue();
        return a + b;
    }

    /**
     * The operands are added arithmetically only when both are Numbers. In every other case,
     * including one Number and one String, the two Convert.toString results are concatenated, so
     * the outcome is text.
     */
    default Object add(Object a, Object b) {
        if ((a instanceof Number) && (b instanceof Number))
            return add((Number) a, (Number) b);
        else {
            return Convert.toString(a) + Convert.toString(b);
        }
    }

    /**
     * subtract keeps the same null-as-zero rule and result widening as add, and its int and long
     * results can overflow and wrap.
     */
    default Integer subtract(Integer value1, Integer value2) {
        int a = value1 == null ? 0 : value1;
        int b = value2 == null ? 0 : value2;
        return a - b;
    }

    default Double subtract(Integer value1, Double value2) {
        int a = value1 == null ? 0 : value1;
        double b = value2 == null ? 0D : value2;
        return a - b;
    }

    default Long subtract(Integer value1, Long value2) {
        int a = value1 == null ? 0 : value1;
        long b = value2 == null ? 0 : value2;
        return a - b;
    }

    default Long subtract(Long value1, Long value2) {
        long a = value1 == null ? 0 : value1;
        long b = value2 == null ? 0 : value2;
        return a - b;
    }

    default Double subtract(Long value1, Double value2) {
        long a = value1 == null ? 0 : value1;
        double b = value2 == null ? 0D : value2;
        return a - b;
    }

    default Long subtract(Long value1, Integer value2) {
        long a = value1 == null ? 0 : value1;
        int b = value2 == null ? 0 : value2;
        return a - b;
    }

    default Double subtract(Double value1, Double value2) {
        double a = value1 == null ? 0 : value1;
        double b = value2 == null ? 0 : value2;
        return a - b;
    }

    default Double subtract(Double value1, Integer value2) {
        double a = value1 == null ? 0 : value1;
        int b = value2 == null ? 0 : value2;
        return a - b;
    }

    default Double subtract(Double value1, Long value2) {
        double a = value1 == null ? 0 : value1;
        long b = value2 == null ? 0 : value2;
        return a - b;
    }

    /**
     * The product keeps the operand type. Two Integers give an int product that wraps on overflow,
     * while any Double operand makes the product a Double.
     */
    default Integer multiply(Integer value1, Integer value2) {
        int a = value1 == null ? 0 : value1;
        int b = value2 == null ? 0 : value2;
        return a * b;
    }

    default Double multiply(Integer value1, Double value2) {
        int a = value1 == null ? 0 : value1;
        double b = value2 == null ? 0D : value2;
        return a * b;
    }

    default Long multiply(Integer value1, Long value2) {
        int a = value1 == null ? 0 : value1;
        long b = value2 == null ? 0 : value2;
        return a * b;
    }

    default Double multiply(Double value1, Double value2) {
        double a = value1 == null ? 0 : value1;
        double b = value2 == null ? 0 : value2;
        return a * b;
    }

    default Double multiply(Double value1, Integer value2) {
        double a = value1 == null ? 0 : value1;
        int b = value2 == null ? 0 : value2;
        return a * b;
    }

    default Double multiply(Double value1, Long value2) {
        double a = value1 == null ? 0 : value1;
        long b = value2 == null ? 0 : value2;
        return a * b;
    }

    default Long multiply(Long value1, Long value2) {
        long a = value1 == null ? 0 : value1;
        long b = value2 == null ? 0 : value2;
        return a * b;
    }

    default Double multiply(Long value1, Double value2) {
        long a = value1 == null ? 0 : value1;
        double b = value2 == null ? 0D : value2;
        return a * b;
    }

    default Long multiply(Long value1, Integer value2) {
        long a = value1 == null ? 0 : value1;
        int b = value2 == null ? 0 : value2;
        return a * b;
    }

    /**
     * Every divide overload converts both operands to double first, so 7 / 2 yields 3.5 rather
     * than 3. A null or zero divisor gives Infinity, -Infinity or NaN (for 0 / 0) rather than
     * throwing.
     */
    default Double divide(Integer value1, Integer value2) {
        double a = value1 == null ? 0 : value1;
        double b = value2 == null ? 0 : value2;
        return a / b;
    }

    default Double divide(Integer value1, Double value2) {
        double a = value1 == null ? 0 : value1;
        double b = value2 == null ? 0 : value2;
        return a / b;
    }

    default Double divide(Integer value1, Long value2) {
        double a = value1 == null ? 0 : value1;
        double b = value2 == null ? 0 : value2;
        return a / b;
    }

    default Double divide(Double value1, Double value2) {
        double a = value1 == null ? 0 : value1;
        double b = value2 == null ? 0 : value2;
        return a / b;
    }

    default Double divide(Double value1, Long value2) {
        double a = value1 == null ? 0 : value1;
        double b = value2 == null ? 0 : value2;
        return a / b;
    }

    default Double divide(Double value1, Integer value2) {
        double a = value1 == null ? 0 : value1;
        double b = value2 == null ? 0 : value2;
        return a / b;
    }

    default Double divide(Long value1, Long value2) {
        double a = value1 == null ? 0 : value1;
        double b = value2 == null ? 0 : value2;
        return a / b;
    }

    default Double divide(Long value1, Double value2) {
        double a = value1 == null ? 0 : value1;
        double b = value2 == null ? 0 : value2;
        return a / b;
    }

    default Double divide(Long value1, Integer value2) {
        double a = value1 == null ? 0 : value1;
        double b = value2 == null ? 0 : value2;
        return a / b;
    }

    /**
     * Integer and long modulo throw ArithmeticException when the divisor is zero or null, since
     * null becomes 0. The result takes the sign of the dividend, e.g. -7 % 3 is -1. Overloads with
     * a double operand yield NaN instead of throwing.
     */
    default Integer modulo(Integer value1, Integer value2) {
        int a = value1 == null ? 0 : value1;
        int b = value2 == null ? 0 : value2;
        return a % b;
    }

    default Double modulo(Integer value1, Double value2) {
        int a = value1 == null ? 0 : value1;
        double b = value2 == null ? 0D : value2;
        return a % b;
    }

    default Long modulo(Integer value1, Long value2) {
        int a = value1 == null ? 0 : value1;
        long b = value2 == null ? 0 : value2;
        return a % b;
    }

    default Double modulo(Double value1, Double value2) {
        double a = value1 == null ? 0 : value1;
        double b = value2 == null ? 0 : value2;
        return a % b;
    }

    default Double modulo(Double value1, Integer value2) {
        double a = value1 == null ? 0 : value1;
        int b = value2 == null ? 0 : value2;
        return a % b;
    }

    default Double modulo(Double value1, Long value2) {
        double a = value1 == null ? 0 : value1;
        long b = value2 == null ? 0 : value2;
        return a % b;
    }

    default Long modulo(Long value1, Long value2) {
        long a = value1 == null ? 0 : value1;
        long b = value2 == null ? 0 : value2;
        return a % b;
    }

    default Double modulo(Long value1, Double value2) {
        long a = value1 == null ? 0 : value1;
        double b = value2 == null ? 0D : value2;
        return a % b;
    }

    default Long modulo(Long value1, Integer value2) {
        long a = value1 == null ? 0 : value1;
        int b = value2 == null ? 0 : value2;
        return a % b;
    }

    /**
     * The abs, max, min, math and rounding wrappers from here on do not replace null: unboxing a
     * null Integer, or calling doubleValue on a null Number, throws NullPointerException.
     * Math.abs(Integer.MIN_VALUE) stays negative, because its magnitude has no int representation.
     */
    default Integer abs(Integer value) {
        return Math.abs(value);
    }

    default Double abs(Double value) {
        return Math.abs(value);
    }

    default Long abs(Long value) {
        return Math.abs(value);
    }

    default Double asin(Number value) {
        return Math.asin(value.doubleValue());
    }

    default Double acos(Number value) {
        return Math.acos(value.doubleValue());
    }

    default Double atan(Number value) {
        return Math.atan(value.doubleValue());
    }

    default Double atan2(Number a, Number b) {
        return Math.atan2(a.doubleValue(), b.doubleValue());
    }

    /**
     * ceil rounds up and then narrows to int, so values outside the int range clamp to
     * Integer.MAX_VALUE or Integer.MIN_VALUE. For example, ceil(2.1) is 3 and ceil(-2.1) is -2,
     * while floor(-2.1) is -3.
     */
    default Integer ceil(Number value) {
        return (int) Math.ceil(value.doubleValue());
    }

    default Double cos(Number value) {
        return Math.cos(value.doubleValue());
    }

    default Double exp(Number value) {
        return Math.exp(value.doubleValue());
    }

    default Integer floor(Number value) {
        return (int) Math.floor(value.doubleValue());
    }

    /**
     * Any Number answers 1 at once; every other value, including a numeric-looking string, is
     * judged by StringUtils.isNumber.
     */
    default Integer isNumber(Object value) {
        if (value instanceof Number) return 1;
        return StringUtils.isNumber(value);
    }

    /**
     * The value is truncated to int first, so 7.9 is tested as 7.
     */
    default boolean isPrime(Number value) {
        return Arith.isPrime(value.intValue());
    }

    default Double log(Number value) {
        return Math.log(value.doubleValue());
    }

    default Integer max(Integer a, Integer b) {
        return Math.max(a, b);
    }

    default Long max(Long a, Long b) {
        return Math.max(a, b);
    }

    /**
     * Chosen when the two arguments are not both Integer or both Long. The result is always a
     * Double, e.g. max(3, 2.5) returns 3.0.
     */
    default Double max(Number a, Number b) {
        return Math.max(a.doubleValue(), b.doubleValue());
    }

    /**
     * Uses a's compareTo when a is Comparable, otherwise b's compareTo with the sign flipped. When
     * neither is Comparable the result stays 0 and a is returned, and ties also return a. A
     * ClassCastException from compareTo on unrelated types propagates.
     */
    default Object max(Object a, Object b) {
        int res = 0;
        if (a instanceof Comparable) {
            res = ((Comparable) a).compareTo(b);
        } else if (b instanceof Comparable) {
            res = -((Comparable) b).compareTo(a);
        }
        if (res >= 0) {
            return a;
        }
        return b;
    }

    default Integer min(Integer a, Integer b) {
        return Math.min(a, b);
    }

    default Long min(Long a, Long b) {
        return Math.min(a, b);
    }

    default Double min(Number a, Number b) {
        return Math.min(a.doubleValue(), b.doubleValue());
    }

    /**
     * Mirrors max(Object, Object): ties and pairs where neither is Comparable return a.
     */
    default Object min(Object a, Object b) {
        int res = 0;
        if (a instanceof Comparable) {
            res = ((Comparable) a).compareTo(b);
        } else if (b instanceof Comparable) {
            res = -((Comparable) b).compareTo(a);
        }
        if (res <= 0) {
            return a;
        }
        return b;
    }

    default Double pi() {
        return Math.PI;
    }

    default Double pow(Number a, Number b) {
        return Math.pow(a.doubleValue(), b.doubleValue());
    }

    /**
     * Returns an integer in the inclusive range [a, b]. Math.random() lies in [0, 1), so for a = 1
     * and b = 6 the scaled value lies in [1, 7) and floor yields 1 through 6.
     */
    default Integer random(Integer a, Integer b) {
        return floor(Math.random() * (b - a + 1) + a);
    }

    /**
     * Math.round rounds halves upward, so 2.5 gives 3 and -2.5 gives -2. Its long result is
     * narrowed to int, keeping only the low 32 bits when it is out of range.
     */
    default Integer round(Number value) {
        return (int) Math.round(value.doubleValue());
    }

    default Double round(Number value, Integer bits) {
        return Convert.round(value.doubleValue(), bits);
    }

    default Double sin(Number value) {
        return Math.sin(value.doubleValue());
    }

    default Double sqrt(Number value) {
        return Math.sqrt(value.doubleValue());
    }

    default Double tan(Number value) {
        return Math.tan(value.doubleValue());
    }

    default Double toFloat(Object value) {
        return Convert.todouble(value);
    }

    default Integer toInt(Object value) {
        return Convert.toInt(value);
    }
}
