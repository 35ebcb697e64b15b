package cn.fenrovex.agp.platform.core.data;

import cn.fenrovex.agp.platform.utils.DateUtil;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Java types for column data types, and date formatting.
 */
public class DataTypeHelper {

    public static String formatDate(Date date, String format) {
        return DateUtil.formatDate(date, format);
    }

    /**
     * The primitive (or plain) Java type of a data type; Object for null.
     */
    public static Class<?> fromDataType(DataType dataType) {
        if (dataType == null) {
            return Object.class;
        }
        // Only the five integer and double types have primitives; every other type falls through
        // to its boxed or object type.
        switch (dataType) {
            case Byte:
                return byte.class;
            case Int16:
                return short.class;
            case Int32:
                return int.class;
            case Int64:
                return long.class;
            case Double:
                return double.class;
            default:
                return NullableFromDataType(dataType);
        }
    }

    /**
     * The boxed Java type of a data type, which can hold null; Object for null.
     */
    public static Class<?> NullableFromDataType(DataType dataType) {
        if (dataType == null) {
            return Object.class;
        }
        switch (dataType) {
            case Binary:
                return byte[].class;
            case Byte:
                return Byte.class;
            case Date:
            case DateTime:
                return Date.class;
            case Decimal:
                return BigDecimal.class;
            case Double:
                return Double.class;
            case Int16:
                return Short.class;
            case Int32:
                return Integer.class;
            case Int64:
                return Long.class;
            case Guid:
            case String:
            // Guid and Geometry values are carried as text, the same as String.
            case Geometry:
                return String.class;
            // Reached by any constant without a case here, so a new DataType maps to Object until
            // one is added.
            default:
                return Object.class;
        }
    }
}
