/*
 * Converts values between loosely typed forms: boxed numbers, numeric or hex text, booleans,
 * dates, enums, byte arrays, JSON and maps. Most converters return null instead of throwing when
 * the input can't be read. toObject is the central dispatcher: it tests the requested class in a
 * fixed order and hands off to one target-specific converter such as toInteger, toDate or toEnum;
 * toObj and the three-argument toObject wrap it. Most numeric converters share one path: a Number
 * shortcut, then the hex pattern through toHexLong, then a decimal parse that truncates.
 * Serialization cloning, Base64, colour parsing and several double rounding or formatting variants
 * sit alongside.
 */
package cn.fenrovex.agp.platform.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Blob;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 实现简单的类型转换工具
 */
public class Convert {
    /**
     * Falls back only on null, so an empty string or zero passes through unchanged; behaves the
     * same as toNotNull(T, T).
     */
    public static <T> T defaultIfNull(T object, T defaultValue) {
        return null != object ? object : defaultValue;
    }

    /**
     * 实现对象的克隆，防止潜在引用问题的出现
     */
    public static <T> T clone(Object obj, Class<T> targetClass) throws Exception {
        // Deep copy by a Java serialization round trip, so obj and everything it reaches must be
        // Serializable. Both helpers print and swallow their own errors, so a failed copy comes
        // back as null rather than an exception.
        return byteToObject(objectToByte(obj),targetClass);
    }
    /**
     * Serializes obj into an in-memory buffer; on any failure the stack trace is printed and null
     * is returned.
     */
    public static byte[] objectToByte(Object obj) {

        byte[] bytes = null;

        try (ByteArrayOutputStream byteOut = new ByteArrayOutputStream();

             ObjectOutputStream oos = new ObjectOutputStream(byteOut))
        {
            oos.writeObject(obj);

            bytes = byteOut.toByteArray();

        } catch (Exception e) {

            e.printStackTrace();

        }

        return bytes;

    }
    /**
     * Null input gives null, and a read failure is printed and also gives null. The cast to T is
     * unchecked and clz is never consulted, so a type mismatch only shows up as a
     * ClassCastException where the caller assigns the result.
     */
    public static <T>T  byteToObject(byte[] bytes,Class<T> clz) {

        Object obj = null;

        if (bytes == null) {

            return null;

        }

        try (ByteArrayInputStream bis = new ByteArrayInputStream(bytes);

             ObjectInputStream ois = new ObjectInputStream(bis))
        {
            obj = ois.readObject();

        } catch (Exception e) {

            e.printStackTrace();

        }

        return (T) obj;

    }

    /**
     * Each single-argument toNotNull replaces null with that type's zero or with the empty string,
     * through the generic overload below.
     */
    public static Integer toNotNull(Integer value){
        return toNotNull(value,0);
    }
    public static Float toNotNull(Float value){ return toNotNull(value,0F); }
    public static Double toNotNull(Double value){ return toNotNull(value,0D); }
    public static Long toNotNull(Long value){ return toNotNull(value,0L); }
    public static String toNotNull(String value){ return toNotNull(value,""); }
    public static <T>T toNotNull(T value,T def){
        if(value==null) return def;
        return value;
    }
    /**
     * Unlike referenceEquals, two nulls compare as false here. Otherwise both use equals rather
     * than identity.
     */
    public static boolean equals(Object o1,Object o2){
        if(o1==null||o2==null) return false;
        return o1.equals(o2);
    }
    /**
     * A new SimpleDateFormat is built on every call, so concurrent callers share no formatter
     * state. It parses leniently from the start of v and may ignore trailing text. Parse errors
     * are printed and give null.
     */
    public static Date toDate(String v, String format) {
        if(StringUtils.isEmpty(v)||StringUtils.isEmpty(format)) return null;
        //注意格式
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        Date date = null;
        try {
            date = dateFormat.parse(v);
        } catch (ParseException e) {
            System.out.println(e.getMessage());
            date=null;
        }
        return date;
    }

    /**
     * Copies into a new ArrayList and keeps null elements; a null array gives null rather than an
     * empty list.
     */
    public static <T>List<T> toList(T[] v){
        if(v==null) return null;
        List<T> list=new ArrayList<T>();
        for(T t:v){
            list.add(t);
        }
        return list;
    }
    /**
     * Drops nulls and any element whose toString is blank according to StringUtils.isNotBlank, so
     * {"a", null} gives ["a"].
     */
    public static <T>List<T> toListRemoveEmptyElements(T[] values){
        if(values==null) return null;
        List<T> list=new ArrayList<T>();
        for(T val:values){
            if(val!=null && StringUtils.isNotBlank(val.toString())){
                list.add(val);
            }
        }
        return list;
    }

    public static <T>T[] toArray(List<T> v){
        if(v==null) return null;
        // The runtime array takes the nearest class that all non-null items share, so a list of
        // strings gives a String[]; a list without items gives Object[].
        Class<?> type=null;
        for(T val:v){
            while(val!=null && type!=null && !type.isInstance(val)) type=type.getSuperclass();
            if(val!=null && type==null) type=val.getClass();
        }
        // Passing a zero-length typed array lets toArray allocate a result of the right size and
        // runtime type.
        return v.toArray((T[]) Array.newInstance(type==null?Object.class:type, 0));
    }

    public static boolean referenceEquals(Object o1,Object o2){
        if(o1==null&&o2==null) return true;
        if(o1==null||o2==null) return false;
        return o1.equals(o2);
    }

    /**
     * Performs no conversion: bean is returned only if it already is a clazz instance, otherwise
     * null. Use toObj to convert.
     */
    public static <T> T asObj(Object bean, Class<T> clazz)
    {
        if ((bean == null)) {
            return  null;
        }
        if (clazz.isAssignableFrom(bean.getClass())){
            return (T)bean;
        }
        return null;
    }

    /**
     * Delegates to toObject. Because toObject can return its input unconverted, the unchecked cast
     * may hand back an object of another type.
     */
    public static <T>T toObj(Object obj,Class<T> clazz){
        Object o=toObject(obj,clazz);
        if(o==null) return null;
        return (T)o;
    }

    /**
     * Boxes the int so the Integer path of toObject is used.
     */
    public  static <T>T toObj(int obj,Class<T> clazz)
    {
        return toObj(Integer.valueOf(obj),clazz);
    }

    /**
     * Maps java.sql.Types codes to Java classes. BIT becomes Integer, DECIMAL becomes Long while
     * NUMERIC becomes Double, and CLOB joins the binary types as byte[]. Unlisted codes give
     * Object.
     */
    public static Class getSqlClass(int type){
        switch (type) {
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.CHAR:
                return String.class;

            case Types.INTEGER:
            case Types.TINYINT:
            case Types.BIT:
                return Integer.class;
            case Types.BIGINT:
            case Types.DECIMAL:
                return Long.class;

            case Types.FLOAT:
            case Types.DOUBLE:
            case Types.NUMERIC:
                return Double.class;

            case Types.TIMESTAMP:
            case Types.DATE:
            case Types.TIME:
                return Date.class;

            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.BINARY:
            case Types.CLOB:
            case Types.BLOB:
                return byte[].class;
            default:
                return Object.class;

        }
    }
    /**
     * defaultValue covers null input, unreadable text and any converter that yields null.
     */
    public static <T>T toObject(Object obj,Class<T> clazz,T defaultValue)
    {
        Object o=toObject(obj,clazz);
        if(o==null) return defaultValue;
        return (T)o;
    }

    public static Object toObject(Object obj,Class clazz)
    {
        // A null value or a null target class passes through untouched.
        if(obj==null||clazz==null) return obj;
        // An object that already fits is returned as the same instance, not a copy.
        if(clazz.isAssignableFrom(obj.getClass())) return obj;
        // The checks run in this order and the first match wins, so the String target is handled
        // before the Enum, Boolean and numeric targets.
        if(String.class.isAssignableFrom(clazz)) return toString(obj);
        if(Enum.class.isAssignableFrom(clazz)) return toEnum(obj,clazz);
        if(Boolean.class.isAssignableFrom(clazz)||boolean.class.isAssignableFrom(clazz)) return toBoolean(obj);
        if(Integer.class.isAssignableFrom(clazz)||int.class.isAssignableFrom(clazz)) return toInteger(obj);
        if(Date.class.isAssignableFrom(clazz)) return toDate(obj);
        if(Double.class.isAssignableFrom(clazz)||double.class.isAssignableFrom(clazz)) return toDouble(obj);
        if(Long.class.isAssignableFrom(clazz)||long.class.isAssignableFrom(clazz)) return toLong(obj);
        if(Short.class.isAssignableFrom(clazz)||short.class.isAssignableFrom(clazz)) return toShort(obj);
        if(Float.class.isAssignableFrom(clazz)||float.class.isAssignableFrom(clazz)) return toFloat(obj);
        if(Byte.class.isAssignableFrom(clazz)||byte.class.isAssignableFrom(clazz)) return toByte(obj);
        if(BigDecimal.class.isAssignableFrom(clazz)) return toDouble(obj);
        if(byte[].class.equals(clazz)||Byte[].class.equals(clazz)) return toByteArray(obj);

        // A fastjson JSON value is turned back into text and parsed into clazz, which is how JSON
        // objects become beans.
        if(JSON.class.isAssignableFrom(obj.getClass())) return JSON.parseObject(((JSON)obj).toJSONString(),clazz);
        if(JSON.class.isAssignableFrom(clazz))
        {
            // Text is parsed as JSON object text; any other object is first serialized by
            // fastjson, then parsed.
            if(obj instanceof String) return JSON.parseObject(obj.toString());
            else return JSON.parseObject(JSON.toJSONString(obj));
        }
        // Both sides are cast to Object[], so both must be reference-type arrays. A new array of
        // the target component type receives the elements.
        if(obj.getClass().isArray()&&clazz.isArray()){
            Object[] objs=(Object[])obj;
            Object[] newArray=(Object[])Array.newInstance(clazz.getComponentType(),objs.length);
            CollectionUtil.arrayCopy(objs,0,newArray,0,objs.length);
            return newArray;
        }
        // clazz needs a public no-arg constructor, for example a TreeMap copied into a HashMap. If
        // instantiation fails, the source map is returned unchanged.
        if(Map.class.isAssignableFrom(clazz)&&obj instanceof Map) {
            try {
                Map ins=(Map)clazz.newInstance();
                ins.putAll((Map) obj);
                return ins;
            } catch (Exception e) {
                return obj;
            }
        }
        // Any pairing not handled above returns the input unconverted.
        return obj;
    }
    /**
     * Objects whose toString begins with a particular class-name prefix get their bytes through a
     * reflective getBytes call. Existing byte[] or Byte[] values are returned as they are, and a
     * JDBC Blob is read whole. All failures are printed and end in null.
     */
    private static Object toByteArray(Object obj) {
        if(obj==null) return null;
        if(obj.toString().startsWith("oracle.sql.BLOB")) {
            try {
                return ReflectUtils.invoke(obj,"getBytes");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(obj.getClass().equals(byte[].class)||obj.getClass().equals(Byte[].class))return obj;
        else if(obj instanceof Blob) {
            try {
                // Blob 的位置从 1 开始
                return ((Blob)obj).getBytes(1,(int)((Blob)obj).length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }
    /**
     * Boxes each byte into a new Byte[] of the same length.
     */
    public static Byte[] toByteArray(byte[] bts) {
        if(bts==null) return null;
        Byte[] bbs=new Byte[bts.length];
        for (int i=0;i<bts.length;i++){
            bbs[i]=bts[i];
        }
        return bbs;
    }
    /**
     * A null element makes the unboxing throw. That is caught and printed, and an empty array is
     * returned instead of null.
     */
    public static byte[] toByteArray(Byte[] bts) {
        try {
            if(bts==null) return null;
            byte[] bbs=new byte[bts.length];
            for (int i=0;i<bts.length;i++){
                bbs[i]=bts[i];
            }
            return bbs;
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return new byte[]{};

    }
    /**
     * Primitive classes are first mapped to their wrappers, so int counts like Integer. Date is
     * compared with equals, so subclasses such as java.sql.Timestamp do not count. Character and
     * BigDecimal are not included.
     */
    public static boolean isSimpleClass(Class cls){
        Class c=Convert.toObjClass(cls);
        return    c.equals(String.class)
                ||c.equals(Integer.class)
                ||c.equals(Boolean.class)
                ||c.equals(Short.class)
                ||c.equals(Long.class)
                ||c.equals(Double.class)
                ||c.equals(Float.class)
                ||c.equals(Byte.class)
                ||c.equals(Date.class)
                ||c.isEnum();
    }
    /**
     * isAssignableFrom on a primitive class matches only that exact class, so this maps primitives
     * to wrappers. char, void and all other classes are returned unchanged.
     */
    public static Class toObjClass(Class c){
        if(int.class.isAssignableFrom(c)) return Integer.class;
        if(boolean.class.isAssignableFrom(c)) return Boolean.class;
        if(short.class.isAssignableFrom(c)) return Short.class;
        if(long.class.isAssignableFrom(c)) return Long.class;
        if(double.class.isAssignableFrom(c)) return Double.class;
        if(float.class.isAssignableFrom(c)) return Float.class;
        if(byte.class.isAssignableFrom(c)) return Byte.class;
        return c;
    }
    //此toDate也可以用于解析unix时间戳
    public static Date toDate(Object obj)
    {
        // java.sql.Date is itself a Date, so it is returned as is.
        if(obj==null) return  null;
        if(obj instanceof java.sql.Date) return  (Date) obj;
        // Numbers and numeric text are classified by their digit count after truncation to a long.
        // Four digits are taken as a year and give the start of its January 1 in the default time
        // zone. Fewer than 11 digits are read as epoch seconds, for example 86400 becomes one day
        // after the epoch. Longer values are epoch milliseconds.
        if(Convert.isNum(obj)){
            long time=Convert.toLong(obj);
            String str=time+"";
            if(str.length()==4){
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                calendar.set((int)time, 0, 1, 0, 0, 0);
                return calendar.getTime();
            }else if(str.length()<11){
                return new Date(time*1000);
            }else return new Date(time);
        }
        // Timestamp is checked after the number test because isNum is false for it; it becomes a
        // plain Date with the same millisecond value.
        if(obj instanceof Timestamp) return new Date(((Timestamp)obj).getTime());
        else
            try {
                // All remaining input is handed to DateUtil.stringToDate as text, and failures are
                // printed and give null.
                return DateUtil.stringToDate(obj.toString());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
    }

    /**
     * Repeats str count times with no separator, so join("?,", 3) gives "?,?,?,". A count of zero
     * or less gives "".
     */
    public static String join(String str,int count){
        StringBuilder sb=new StringBuilder();
        for(int i=0;i<count;i++){
            sb.append(str);
        }
        return sb.toString();
    }
    /**
     * Same as toDate(Object), except numeric input gives null, and text goes through the
     * deprecated Date(String) constructor instead of DateUtil.
     */
    public static Date toDateNotLong(Object obj)
    {
        if(obj==null) return  null;
        if(obj instanceof java.sql.Date) return  (Date) obj;
        if(Convert.isNum(obj)) return null;
        if(obj instanceof Timestamp) return new Date(((Timestamp)obj).getTime());
        else
            try {
                return new Date(obj.toString());
            } catch (Exception ee) {
                ee.printStackTrace();
                return null;
            }
    }
    /**
     * Numeric input is looked up through EnumUtil by its integer value, and anything else by its
     * text.
     */
    public static Enum toEnum(Object obj, Class c) {
        if(isNum(obj)) return (Enum)EnumUtil.valueOf(c,toInteger(obj));
        else return (Enum)EnumUtil.valueOf(c,obj.toString());
    }
    /**
     * Null counts as false and any nonzero value as true.
     */
    public static boolean toBoolean(Integer i){
        if(i==null) return false;
        return (i!=0);
    }
    public static boolean toBoolean(Object i)
    {
        if(i==null)return false;
        if(i.getClass().equals(boolean.class)||Boolean.class.isAssignableFrom(i.getClass()))
            return ((Boolean)i);
        // "1" and "0" are matched first. Other numbers are truncated, so 0.5 gives false. Anything
        // else is true only for "true" in any case, so "yes" gives false.
        if(i.toString().equals("1"))return true;
        if(i.toString().equals("0"))
            return false;
        if(isNum(i))
            return toInteger(i)!=0;
        return Boolean.parseBoolean(i.toString());
    }
    /**
     * Goes through toLong, so the fraction is dropped: 2.75 becomes 2.
     */
    public static BigDecimal toBigDecimal(Object i)
    {
        if(i==null)return null;
        return BigDecimal.valueOf(toLong(i));
    }

    //BigDecimal 用 toPlainString() 输出，避免科学计数法
    public static String toString(Object str)
    {
        if(str==null) return null;
        if(str instanceof String || isBaseType(str)) {
            String result=str.toString();
            // Double.toString switches to E notation at 1e7 and above, and below 1e-3. In that
            // case BigDecimal.valueOf(double) prints the same decimal value in plain digits, for
            // example 1.0E7 becomes "10000000".
            if(str instanceof Double && result.contains("E")){
                result=BigDecimal.valueOf(((Double)str).doubleValue()).stripTrailingZeros().toPlainString();
            }
            return result;
        }
        // fastjson JSON values print their own JSON text. Maps, lists and arrays are serialized
        // with WriteMapNullValue, so keys mapped to null stay in the output.
        if(JSON.class.isAssignableFrom(str.getClass())) return ((JSON)str).toJSONString();
        if(str instanceof Map || str instanceof List || str.getClass().isArray()) return JSON.toJSONString(str, SerializerFeature.WriteMapNullValue);
        if(str instanceof BigDecimal) return ((BigDecimal) str).toPlainString();
        return str.toString();
    }
    /**
     * Same as toString, but gives "" for null.
     */
    public static String toNotNullString(Object str){
        if(str==null) return "";
        return toString(str);
    }
    public static Long toLong(Object str)
    {
        // instanceof is false for null, so testing Number before null is harmless. longValue
        // truncates fractions and wraps larger values.
        if(str instanceof Number) return ((Number)str).longValue();
        if(str==null) return null;
        String i=str.toString();
        if(i.isEmpty()) return null;
        Long v=toHexLong(i);
        if(v!=null) return v;
        // Decimal text is parsed as a double, then truncated: "12.9" gives 12. Integers above 2^53
        // written in decimal text come back rounded to the nearest double.
        if(!StringUtils.isNum(i)) return null;
        Double d=Double.parseDouble(str.toString());
        return d.longValue();
    }
    public static Double toDouble(Object str,double defaultValue)
    {
        Double d=toDouble(str);
        if(d==null) d=defaultValue;
        return d;
    }
    public static Double toDouble(Object str)
    {
        // Hex text is converted through a long, so "0x10" gives 16.0.
        if(str instanceof Number) return ((Number)str).doubleValue();
        if(str==null) return null;
        String i=str.toString();
        if(i.isEmpty()) return null;
        Long v=toHexLong(i);
        if(v!=null) return v.doubleValue();
        if(!StringUtils.isNum(i)) return null;
        return Double.parseDouble(str.toString());
    }
    public static Float toFloat(Object str)
    {
        if(str instanceof Number) return ((Number)str).floatValue();
        if(str==null) return null;
        String i=str.toString();
        if(i.isEmpty()) return null;
        Long v=toHexLong(i);
        if(v!=null) return v.floatValue();
        if(!StringUtils.isNum(i)) return null;
        Double d=Double.parseDouble(str.toString());
        return d.floatValue();
    }
    public static Byte toByte(Object str)
    {
        // There is no Number shortcut here. Every value goes through its text, and decimal text
        // is truncated toward zero. Values wrap to a byte: "300" gives 44.
        if(str==null || str.toString().isEmpty()) return null;
        String i=str.toString();
        if(i.isEmpty()) return null;
        Long v=toHexLong(i);
        if(v!=null) return v.byteValue();
        if(!StringUtils.isNum(i)) return null;
        v=Double.valueOf(i).longValue();
        return v.byteValue();
    }
    public static Short toShort(Object str)
    {
        // shortValue and the narrowing of the parsed double both wrap out-of-range values into the
        // short range.
        if(str instanceof Number) return ((Number)str).shortValue();
        if(str==null) return null;
        String i=str.toString();
        if(i.isEmpty()) return null;
        Long v=toHexLong(i);
        if(v!=null) return v.shortValue();
        if(!StringUtils.isNum(i)) return null;
        Double d=Double.parseDouble(str.toString());
        return d.shortValue();
    }

    /**
     * Accepts only a 0x or 0X prefix followed by hex digits, with optional surrounding whitespace.
     * There is no sign, so "-0x10" is not taken as hex.
     */
    static final Pattern binPattern = Pattern.compile("^\\s*(0(x|X))([a-fA-F0-9]+)\\s*$");
    private static Long toHexLong(String value) {
        Matcher m = binPattern.matcher(value);
        if(m.find()){
            value=m.group(3);
            // Values above Long.MAX_VALUE, such as sixteen F digits, throw NumberFormatException,
            // which none of the numeric converters catch.
            return Long.parseLong(value, 16);
        }
        return null;
    }
    public static Integer toInteger(Object str)
    {
        // intValue wraps large longs. Text such as "0x1F" gives 31, and "3.99" gives 3.
        if(str instanceof Number) return ((Number)str).intValue();
        if(str==null) return null;
        String i=str.toString();
        if(i.isEmpty()) return null;
        Long v=toHexLong(i);
        if(v!=null) return v.intValue();
        if(!StringUtils.isNum(i)) return null;
        Double d=Double.parseDouble(str.toString());
        return d.intValue();
    }
    /**
     * toInt and toint are identical and turn an unreadable value into 0.
     */
    public static int toInt(Object str)
    {
        Integer i=toInteger(str);
        return i==null?0:i.intValue();
    }
    public static int toint(Object str)
    {
        Integer i=toInteger(str);
        return i==null?0:i.intValue();
    }
    /**
     * Each lowercase variant below unwraps its converter's result and turns null into zero.
     */
    public static short toshort(Object str)
    {
        Short i=toShort(str);
        return i==null?(short)0:i.shortValue();
    }
    public static long tolong(Object str)
    {
        Long i=toLong(str);
        return i==null?(long)0:i.longValue();
    }
    public static float tofloat(Object str)
    {
        Float i=toFloat(str);
        return i==null?(float)0:i.floatValue();
    }
    public static double todouble(Object str)
    {
        Double i=toDouble(str);
        return i==null?(double)0:i.doubleValue();
    }
    public static boolean isNum(Object obj)
    {
        // Real numbers are true. String, wrapper and primitive-type values are true only if their
        // text passes StringUtils.isNum. Every other type is false.
        if(obj==null) return false;
        if(isBaseNum(obj)) return true;
        if(isBaseType(obj)) return StringUtils.isNum(obj.toString());
        return false;
    }

    /**
     * Matches by exact class name, so Number subclasses such as BigInteger or AtomicLong are
     * false, while BigDecimal is true.
     */
    public static boolean isBaseNum(Object obj)
    {
        if(obj==null) return false;
        String className=obj.getClass().getName();
        if(className.equals(int.class.getName())||className.equals(Integer.class.getName())||
                className.equals(long.class.getName())||className.equals(Long.class.getName())||
                className.equals(double.class.getName())||className.equals(Double.class.getName())||
                className.equals(float.class.getName())||className.equals(Float.class.getName())||
                className.equals(byte.class.getName())||className.equals(Byte.class.getName())||
                className.equals(short.class.getName())||className.equals(Short.class.getName())||
                className.equals(BigDecimal.class.getName())){
            return true;
        }
        else {
            return false;
        }


    }
    public static Double Round2(Double d,int i)
    {
        // The int multiplier saturates at Integer.MAX_VALUE for i of 10 or more. Binary doubles
        // can round down, since 1.005 * 100 evaluates to 100.49999999999999, so Round2(1.005, 2)
        // gives 1.0.
        int t=(int)Math.pow(10, i);
        return  (double)Math.round(d*t)/t;
    }
    public static Double Round(Double d, int digits)
    {
        // new BigDecimal(d) takes the exact binary value of d, so 1.005 rounds half up to 1.0, not
        // 1.01. A null d throws on unboxing.
        return new java.math.BigDecimal(d).setScale(digits,java.math.BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static BigDecimal toBigDecimal(String str)
    {
        // Invalid or null text throws instead of returning null.
        return  new BigDecimal(str);
    }

    /**
     * 根据前台传递过来的颜色值字符串，转换成color对象
     */
    public static Color toColorFromString(String colorStr) {
        // Drops the first character whatever it is, then parses the remaining hex as RGB:
        // "#FF8000" gives Color(255, 128, 0), fully opaque. Null or empty input throws.
        colorStr = colorStr.substring(1); //去掉 # 号
        int i = Integer.parseInt(colorStr, 16);
        return new Color(i);
    }

    public static byte[] fromBase64String(String tokens) {
        // Uses the basic Base64 alphabet with no line breaks; invalid characters make decode throw
        // IllegalArgumentException.
        Base64.Decoder decoder = Base64.getDecoder();
        return decoder.decode(tokens);
    }

    /**
     * Boxes bytes exactly like toByteArray(byte[]).
     */
    public static Byte[] packByteArray(byte[] bytes){
        if(bytes == null) return null;
        Byte[] result = new Byte[bytes.length];
        for (int i = 0; i < bytes.length; i++){
            result[i] = bytes[i];
        }
        return result;
    }

    public static String toBase64String(byte[] bys) {
        // Encodes with the basic alphabet and padding, without line breaks.
        Base64.Encoder encoder = Base64.getEncoder();
        return encoder.encodeToString(bys);
    }

    /**
     * Gives the same result as Round, including the exact-binary behaviour for values like 1.005.
     */
    public static Double round(Double d, int scale) {
        return new BigDecimal(d).setScale(scale,BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Compares names, so both primitive names like "int" and wrapper names like
     * "java.lang.Integer" match. Unlike isBaseType, it includes char and boolean by name, and it
     * excludes BigDecimal.
     */
    public static boolean isBaseTypeByClass(String className) {
        if(     className.equals(int.class.getName())||
                className.equals(Integer.class.getName())||
                className.equals(byte.class.getName())||
                className.equals(Byte.class.getName())||
                className.equals(long.class.getName())||
                className.equals(Long.class.getName())||
                className.equals(double.class.getName())||
                className.equals(Double.class.getName())||
                className.equals(float.class.getName())||
                className.equals(Float.class.getName())||
                className.equals(char.class.getName())||
                className.equals(Character.class.getName())||
                className.equals(short.class.getName())||
                className.equals(Short.class.getName())||
                className.equals(boolean.class.getName())||
                className.equals(Boolean.class.getName())||
                className.equals(String.class.getName())
                ){
            return true;
        }
        return false;
    }

    public static boolean isBaseType(Object object) {
        // object must not be null, because getClass is called on it.
        Class clazz = object.getClass();
        return isBaseType(clazz);
    }

    /**
     * Primitives, the eight wrappers and String qualify. BigDecimal does not, which is why
     * toString handles it separately.
     */
    public static boolean isBaseType(Class clazz) {
        Class className = clazz;
        if(className.isPrimitive()){
            return true;
        }
        if(     className.equals(Integer.class)||
                className.equals(Boolean.class)||
                className.equals(Byte.class)||
                className.equals(Long.class)||
                className.equals(Double.class)||
                className.equals(Float.class)||
                className.equals(Character.class)||
                className.equals(Short.class)||
                className.equals(String.class)
                ){
            return true;
        }
        return false;
    }

    /**
     * Same approach as Round2, but the long multiplier keeps larger scales from saturating.
     */
    public static double formatDouble1(double d,int scale) {
        //此种办法是在Math.round方法中加入放大倍数值，计算结束后再缩小到原来的倍数（似乎并没有截取，而是四舍五入）
        long toolNum = 1;
        for (int i = 0; i < scale; i++) {
            toolNum = toolNum * 10;
        }
        return (double) Math.round(d * toolNum) / toolNum;

    }
    public static double formatDouble2(double d,int scale){
        // valueOf uses the shortest decimal text of d, and UP rounds away from zero, so 1.001 at
        // scale 2 gives 1.01.
        BigDecimal bg = BigDecimal.valueOf(d).setScale(scale, RoundingMode.UP);
        return bg.doubleValue();
    }

    public static String formatDouble3(double d,int scale){
        //此种方法是使用jdk中现成的工具类
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(scale);
        nf.setRoundingMode(RoundingMode.UP);
        return nf.format(d);
    }

    public static String formatDouble4(double d,int scale){
        //通过工具类DecimaFormat进行精确
        StringBuffer stringBuffer = new StringBuffer("#.");
        for (int i = 0; i < scale; i++) {
            stringBuffer.append("0");
        }
        DecimalFormat df = new DecimalFormat(stringBuffer.toString());
        return df.format(d);
    }

    /**
     * String.format rounds half up and uses the default locale's decimal mark.
     */
    public static String formatDouble5(double d){
        //保留两位小数
        return String.format("%.2f",d);
    }

}
