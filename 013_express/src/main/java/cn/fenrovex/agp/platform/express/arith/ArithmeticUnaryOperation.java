/*
 * Sends one operand to a type-specific handle overload, chosen by the TypeInfo index of its
 * runtime class. The overloads cover booleans, the numeric types, strings and the date and time
 * classes. Subclasses implement all thirteen overloads. An operand that isNull rejects, a class
 * with no TypeInfo, or an index without a case all give null. Unlike the binary path there is no
 * promotion, so a Byte reaches handle(Byte).
 */
package cn.fenrovex.agp.platform.express.arith;

import cn.fenrovex.agp.platform.express.calculate.ExpressCalculateContext;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;

public abstract class ArithmeticUnaryOperation extends UnaryOperation {



    @Override
    public Object handle(Object o, ExpressCalculateContext context) {

        // isNull is given the context, so what counts as null is decided there, not only by a Java
        // null reference.
        if (isNull(o, context)) {
            return null;
        }
        TypeInfo info = TypeInfo.getTypeInfo(o.getClass());
        if (info == null) {
            return null;
        }
        switch (info.getTypeIndex()){
            case TypeInfo.BooleanIndex:
                return handle((Boolean)o, context);
            case TypeInfo.ByteIndex:
                return handle((Byte)o, context);
            case TypeInfo.ShortIndex:
                return handle((Short)o, context);
            case TypeInfo.IntegerIndex:
                return handle((Integer)o, context);
            case TypeInfo.LongIndex:
                return handle((Long)o, context);
            case TypeInfo.FloatIndex:
                return handle((Float)o, context);
            case TypeInfo.DoubleIndex:
                return handle((Double)o, context);
            case TypeInfo.BigIntegerIndex:
                return handle((BigInteger)o, context);
            case TypeInfo.BigDecimalIndex:
                return handle((BigDecimal)o, context);
            case TypeInfo.StringIndex:
                return handle((String)o, context);
            // Time and Timestamp extend Date, so the TypeInfo index, not an instanceof test, keeps
            // them in their own overloads.
            case TypeInfo.DateIndex:
                return handle((Date)o, context);
            case TypeInfo.TimeIndex:
                return handle((Time)o, context);
            case TypeInfo.TimestampIndex:
                return handle((Timestamp)o, context);
        }
        // Type indexes without a case arrive here and give null.
        return null;
    }
    protected abstract Object handle(Boolean o,ExpressCalculateContext context);
    protected abstract Object handle(Byte o,ExpressCalculateContext context);
    protected abstract Object handle(Short o,ExpressCalculateContext context);
    protected abstract Object handle(Integer o,ExpressCalculateContext context);
    protected abstract Object handle(Long o,ExpressCalculateContext context);
    protected abstract Object handle(Float o,ExpressCalculateContext context);
    protected abstract Object handle(Double o,ExpressCalculateContext context);
    protected abstract Object handle(BigInteger o,ExpressCalculateContext context);
    protected abstract Object handle(BigDecimal o,ExpressCalculateContext context);
    protected abstract Object handle(Date o,ExpressCalculateContext context);
    protected abstract Object handle(Time o,ExpressCalculateContext context);
    protected abstract Object handle(Timestamp o,ExpressCalculateContext context);
    /**
     * The String overload lets a subclass parse the text and dispatch again, as InvertOperation
     * and NegativeOperation do.
     */
    protected abstract Object handle(String o,ExpressCalculateContext context);
}
