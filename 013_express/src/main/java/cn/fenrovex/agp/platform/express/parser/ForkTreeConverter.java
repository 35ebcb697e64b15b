/*
 * Rebuilds a tree produced by the base parser as a tree of same-named classes under FORK_PACKAGE,
 * using reflection throughout. convert wraps convertValue, which recurses through enums,
 * collections and nodes. Each base node is first offered to convertSpecial for the bind, boolean
 * and INTERVAL cases; otherwise it is instantiated, registered in the identity map, filled by
 * copyProperties and then adjusted by finish. Hidden fragments are parsed again through parseInner
 * and run through this same converter, so they share the source's side tables and the identity
 * map, which is never cleared, so one instance serves one tree.
 */
package cn.fenrovex.agp.platform.express.parser;

import cn.fenrovex.agp.platform.express.ExpressNode;
import cn.fenrovex.agp.platform.express.expression.BooleanValue;
import cn.fenrovex.agp.platform.express.expression.Expression;
import cn.fenrovex.agp.platform.express.expression.IntervalExpression;
import cn.fenrovex.agp.platform.express.expression.UserVariableBind;
import cn.fenrovex.agp.platform.express.schema.Table;
import cn.fenrovex.agp.platform.express.statement.select.PlainSelect;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts a tree of the base parser (package net.sf.jsqlparser) into the fork's node classes,
 * which keep the base class names and properties under cn.fenrovex.agp.platform.express. Each node
 * is created through its no-argument constructor (or the constructor the base class offers) and
 * gets every property the base node carries through the setter of the same name. Fork syntax
 * hidden by {@link ForkSqlText} is mapped back: bind placeholders become UserVariableBind, TRUE and
 * FALSE become BooleanValue, INTERVAL markers become the parameter expression, and FOR XML PATH
 * markers become PlainSelect.xmlPathExpress.
 */
final class ForkTreeConverter {
    /**
     * Only classes and enums whose names start with this prefix are converted; everything else,
     * such as strings, numbers and other libraries' types, passes through unchanged.
     */
    private static final String BASE_PACKAGE = "net.sf.jsqlparser.";
    private static final String FORK_PACKAGE = "cn.fenrovex.agp.platform.express.";

    /** constructor arguments (base getters) for node classes that have no no-argument constructor */
    private static final Map<String, String[]> ctorGetters = new HashMap<>();

    static {
        // Keys are base simple names, so any base class with the same simple name shares an entry.
        // Each array lists base getters in the order of the target constructor's parameters, and
        // every result is converted before it is passed.
        ctorGetters.put("Alias", new String[]{"getName", "isUseAs"});
        ctorGetters.put("AllComparisonExpression", new String[]{"getSubSelect"});
        ctorGetters.put("AnyComparisonExpression", new String[]{"getAnyType", "getSubSelect"});
        ctorGetters.put("DateValue", new String[]{"getValue"});
        ctorGetters.put("DoubleValue", new String[]{"getValue"});
        ctorGetters.put("LongValue", new String[]{"getValue"});
        ctorGetters.put("HexValue", new String[]{"getValue"});
        ctorGetters.put("NotExpression", new String[]{"getExpression"});
        ctorGetters.put("SignedExpression", new String[]{"getSign", "getExpression"});
        ctorGetters.put("TimeKeyExpression", new String[]{"getStringValue"});
        ctorGetters.put("AndExpression", new String[]{"getLeftExpression", "getRightExpression"});
        ctorGetters.put("OrExpression", new String[]{"getLeftExpression", "getRightExpression"});
        ctorGetters.put("JsonOperator", new String[]{"getStringExpression"});
        ctorGetters.put("RegExpMatchOperator", new String[]{"getOperatorType"});
        ctorGetters.put("RegExpMySQLOperator", new String[]{"getOperatorType"});
        ctorGetters.put("Database", new String[]{"getServer", "getDatabaseName"});
        ctorGetters.put("Server", new String[]{"getServerName", "getInstanceName"});
        ctorGetters.put("SetStatement", new String[]{"getName", "getExpression"});
        ctorGetters.put("UseStatement", new String[]{"getName"});
        ctorGetters.put("ValuesStatement", new String[]{"getExpressions"});
    }

    /**
     * Supplies the side tables of the pre-processed text that this class reads: bind indexes and
     * names, hidden INTERVAL parameters and FOR XML PATH fragments.
     */
    private final ForkSqlText source;
    /** keeps shared base nodes shared in the converted tree */
    private final IdentityHashMap<Object, Object> converted = new IdentityHashMap<>();

    ForkTreeConverter(ForkSqlText source) {
        this.source = source;
    }

    /**
     * Single entry point. Reflective and runtime failures are wrapped in JSQLParserException, and
     * InvocationTargetException is unwrapped so the message names what the invoked constructor,
     * getter or setter threw. A JSQLParserException raised inside passes through unchanged.
     */
    Object convert(Object baseNode) throws JSQLParserException {
        try {
            return convertValue(baseNode);
        } catch (JSQLParserException e) {
            throw e;
        } catch (RuntimeException | ReflectiveOperationException e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            throw new JSQLParserException("cannot convert parsed tree: " + cause, cause);
        }
    }

    /**
     * Dispatches by kind. null stays null, and base enums map by constant name. Any collection, a
     * set included, becomes a new ArrayList of converted items in iteration order. Non-base
     * objects are returned as they are, and base nodes are converted once and cached by identity.
     */
    private Object convertValue(Object value) throws JSQLParserException, ReflectiveOperationException {
        if (value == null) {
            return null;
        }
        if (value instanceof Enum) {
            Enum<?> e = (Enum<?>) value;
            Class<?> enumClass = e.getDeclaringClass();
            if (!enumClass.getName().startsWith(BASE_PACKAGE)) {
                return value;
            }
            return enumConstant(forkClass(enumClass), e.name());
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>(((Collection<?>) value).size());
            for (Object item : (Collection<?>) value) {
                list.add(convertValue(item));
            }
            return list;
        }
        if (!value.getClass().getName().startsWith(BASE_PACKAGE)) {
            return value;
        }
        // The lookup is by identity, so a base node referenced from several places yields one
        // shared target node rather than copies, while equal but distinct nodes stay distinct.
        Object done = converted.get(value);
        if (done != null) {
            return done;
        }
        // Special nodes are built completely by convertSpecial and skip the generic copy; a null
        // answer means the node is ordinary.
        Object node = convertSpecial(value);
        if (node == null) {
            node = instantiate(value);
            // The node is registered before its properties are copied. A path that reaches the
            // same base node again during copyProperties then gets this in-progress object instead
            // of recursing into a fresh copy.
            converted.put(value, node);
            copyProperties(value, node);
            finish(value, node);
        }
        // This put is what caches special results; for ordinary nodes it repeats the earlier put
        // with the same pair.
        converted.put(value, node);
        return node;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumConstant(Class<?> enumClass, String name) throws JSQLParserException {
        try {
            // The raw cast satisfies the bound of Enum.valueOf. A constant the target enum lacks
            // raises IllegalArgumentException, which is reported as unsupported.
            return Enum.valueOf((Class) enumClass, name);
        } catch (IllegalArgumentException e) {
            throw new JSQLParserException("unsupported: " + enumClass.getSimpleName() + "." + name, e);
        }
    }

    private static Class<?> forkClass(Class<?> baseClass) throws JSQLParserException {
        // Keeps everything after the base prefix, so net.sf.jsqlparser.expression.LongValue
        // becomes cn.fenrovex.agp.platform.express.expression.LongValue.
        String name = FORK_PACKAGE + baseClass.getName().substring(BASE_PACKAGE.length());
        try {
            // Loads and initialises the class through this converter's own class loader; a base
            // class with no counterpart is reported as unsupported.
            return Class.forName(name, true, ForkTreeConverter.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new JSQLParserException("unsupported: " + baseClass.getSimpleName(), e);
        }
    }

    /**
     * Nodes that carry fork syntax: bind placeholders (as column or table), TRUE/FALSE (parsed as
     * columns) and INTERVAL, whose parameter is an expression in the fork.
     */
    private Object convertSpecial(Object value) throws JSQLParserException, ReflectiveOperationException {
        if (value instanceof net.sf.jsqlparser.schema.Column) {
            net.sf.jsqlparser.schema.Column column = (net.sf.jsqlparser.schema.Column) value;
            net.sf.jsqlparser.schema.Table table = column.getTable();
            // Only unqualified columns can be binds or booleans: those with no table, or with a
            // table that has neither name nor schema. A qualified a.true stays an ordinary column.
            if (table == null || (table.getName() == null && table.getSchemaName() == null)) {
                String name = column.getColumnName();
                // Binds are tried before the boolean words, so a name the source registers as a
                // bind wins even if it reads true or false.
                UserVariableBind bind = bindOf(name);
                if (bind != null) {
                    return bind;
                }
                if ("true".equalsIgnoreCase(name) || "false".equalsIgnoreCase(name)) {
                    // Case is ignored, so TRUE, True and true all give a BooleanValue holding
                    // true.
                    return new BooleanValue(Boolean.parseBoolean(name.toLowerCase()));
                }
            }
            return null;
        }
        if (value instanceof net.sf.jsqlparser.schema.Table) {
            net.sf.jsqlparser.schema.Table table = (net.sf.jsqlparser.schema.Table) value;
            // A table with a schema or a database name is a real table. Otherwise its name may be
            // a bind placeholder, and a null from bindOf sends it down the generic path.
            if (table.getSchemaName() == null
                    && (table.getDatabase() == null || table.getDatabase().getDatabaseName() == null)) {
                return bindOf(table.getName());
            }
            return null;
        }
        if (value instanceof net.sf.jsqlparser.expression.IntervalExpression) {
            net.sf.jsqlparser.expression.IntervalExpression interval = (net.sf.jsqlparser.expression.IntervalExpression) value;
            IntervalExpression node = new IntervalExpression();
            String parameter = interval.getParameter();
            if (parameter != null) {
                // The parameter text is a key into the hidden INTERVAL fragments; when nothing is
                // stored under it, the parameter itself is parsed as the expression.
                String hidden = source.getIntervals().get(parameter);
                node.setParameter(parseInner(hidden == null ? parameter : hidden));
            }
            // Only the parameter and the interval type are carried over to the new node; no other
            // property of the base node is copied.
            node.setIntervalType(interval.getIntervalType());
            return node;
        }
        return null;
    }

    private UserVariableBind bindOf(String name) {
        // A negative index means the name is not a bind placeholder.
        int index = source.getBindIndex(name);
        if (index < 0) {
            return null;
        }
        UserVariableBind bind = new UserVariableBind();
        // The name the bind table stores for this placeholder is set together with its index.
        bind.setName(source.getBinds().get(name), index);
        return bind;
    }

    /** parses a text fragment hidden inside a node, keeping this text's bind table */
    private Expression parseInner(String text) throws JSQLParserException, ReflectiveOperationException {
        net.sf.jsqlparser.expression.Expression expression;
        try {
            // Passing false disallows partial parsing, so trailing text the grammar cannot place
            // fails instead of being dropped.
            expression = net.sf.jsqlparser.parser.CCJSqlParserUtil.parseExpression(text, false);
        } catch (net.sf.jsqlparser.JSQLParserException e) {
            // Rewraps the base parser's exception, keeping its message and using its underlying
            // cause when it has one.
            throw new JSQLParserException(e.getMessage(), e.getCause() == null ? e : e.getCause());
        }
        // Converting with this same instance resolves binds in the fragment against the same
        // source and reuses the identity map.
        return (Expression) convertValue(expression);
    }

    private Object instantiate(Object value) throws JSQLParserException, ReflectiveOperationException {
        Class<?> target = forkClass(value.getClass());
        // An abstract class or an interface cannot be instantiated, so a base node whose
        // counterpart is one is unsupported.
        if (Modifier.isAbstract(target.getModifiers()) || target.isInterface()) {
            throw new JSQLParserException("unsupported: " + target.getSimpleName());
        }
        try {
            // A public no-argument constructor is preferred, and copyProperties then fills the
            // properties.
            return target.getConstructor().newInstance();
        } catch (NoSuchMethodException ignored) {
            // no public no-argument constructor: use the one the base class offers
        }
        // Argument sets are tried in the order they are added: the ctorGetters values first, then
        // the literal text forms. The first set that some public constructor accepts wins.
        List<Object[]> candidates = new ArrayList<>();
        String simpleName = value.getClass().getSimpleName();
        String[] getters = ctorGetters.get(simpleName);
        if (getters != null) {
            Object[] args = new Object[getters.length];
            for (int i = 0; i < getters.length; i++) {
                // Each getter result is converted, so a base child such as the operand of
                // NotExpression arrives as a target node.
                args[i] = convertValue(value.getClass().getMethod(getters[i]).invoke(value));
            }
            candidates.add(args);
        }
        // literal nodes can also be built from their SQL text
        switch (simpleName) {
            case "StringValue":
            case "DoubleValue":
            case "LongValue":
            case "HexValue":
                // The toString of a literal node is its SQL text, which is offered to a
                // constructor taking one String.
                candidates.add(new Object[]{value.toString()});
                break;
            case "TimeValue":
            case "TimestampValue":
            case "DateValue":
                Object v = value.getClass().getMethod("getValue").invoke(value);
                // The value is offered in two forms: wrapped in single quotes as SQL text, which
                // is tried first, and then raw, for a constructor taking the typed value.
                candidates.add(new Object[]{"'" + v + "'"});
                candidates.add(new Object[]{v});
                break;
            case "MySQLIndexHint":
                // This node's constructor arguments are read from private fields of the base class
                // rather than through getters.
                candidates.add(new Object[]{field(value, "actionKeyword"), field(value, "indexQualifier"), field(value, "indexNames")});
                break;
            default:
                break;
        }
        for (Object[] args : candidates) {
            Constructor<?> ctor = findConstructor(target, args);
            if (ctor != null) {
                return ctor.newInstance(args);
            }
        }
        throw new JSQLParserException("unsupported: no constructor for " + target.getSimpleName());
    }

    private static Object field(Object value, String name) throws ReflectiveOperationException {
        // getDeclaredField searches only the runtime class itself, so a field declared in a
        // superclass is not found, and the NoSuchFieldException surfaces through convert.
        Field f = value.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(value);
    }

    private static Constructor<?> findConstructor(Class<?> target, Object[] args) {
        // Returns the first public constructor the arguments fit. When several fit, the winner
        // depends on the order getConstructors reports, which Java does not specify.
        for (Constructor<?> ctor : target.getConstructors()) {
            if (accepts(ctor.getParameterTypes(), args)) {
                return ctor;
            }
        }
        return null;
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        // Arity must match exactly; varargs are not expanded.
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (!accepts(types[i], args[i])) {
                return false;
            }
        }
        return true;
    }

    private static boolean accepts(Class<?> type, Object arg) {
        // null fits any reference parameter but never a primitive one.
        if (arg == null) {
            return !type.isPrimitive();
        }
        // Primitive parameters are compared through their wrappers without widening, so a Long
        // fits long but an Integer does not.
        return box(type).isInstance(arg);
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == boolean.class) return Boolean.class;
        if (type == char.class) return Character.class;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        // Only void is left here, and it is returned unchanged.
        return type;
    }

    /**
     * Copies every property of the base node that has a setter there (or is a list) to the fork
     * node. A property the fork node cannot take is an error unless it holds only a default.
     */
    private void copyProperties(Object value, Object node) throws JSQLParserException, ReflectiveOperationException {
        Class<?> baseClass = value.getClass();
        // Walks every public method, inherited ones included. Methods with parameters, static
        // methods and those declared by Object, such as getClass, are skipped.
        for (Method getter : baseClass.getMethods()) {
            if (getter.getParameterCount() != 0 || getter.getDeclaringClass() == Object.class
                    || Modifier.isStatic(getter.getModifiers())) {
                continue;
            }
            String name = getter.getName();
            String prop;
            if (name.startsWith("get") && name.length() > 3) {
                prop = name.substring(3);
            } else if (name.startsWith("is") && name.length() > 2
                    && (getter.getReturnType() == boolean.class || getter.getReturnType() == Boolean.class)) {
                // The is prefix counts only for boolean results, so isUseAs maps to the property
                // UseAs.
                prop = name.substring(2);
            } else {
                continue;
            }
            // The base node's link to its parser-tree node is not carried over.
            if ("ASTNode".equals(prop)) {
                continue;
            }
            // Read-only properties are skipped, except lists, which the target may expose only
            // through a getter returning its own list.
            boolean settable = hasMethod(baseClass, "set" + prop);
            if (!settable && !List.class.isAssignableFrom(getter.getReturnType())) {
                continue;
            }
            Object raw;
            try {
                raw = getter.invoke(value);
            } catch (InvocationTargetException e) {
                continue;
            }
            Object v = convertValue(raw);
            // settable decides whether a value the target cannot accept is an error; a getter-only
            // list that cannot be applied is dropped silently.
            applyProperty(node, prop, v, settable);
            // Parent links are set right after each property, so the first holder copied becomes
            // the parent of a shared child.
            linkParent(node, v);
        }
    }

    private static boolean hasMethod(Class<?> cls, String name) {
        for (Method m : cls.getMethods()) {
            // Zero-argument setters count too, so a flag set through a bare setX() makes the
            // property settable.
            if (m.getName().equals(name) && m.getParameterCount() <= 1) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void applyProperty(Object node, String prop, Object v, boolean required)
            throws JSQLParserException, ReflectiveOperationException {
        Class<?> cls = node.getClass();
        for (Method m : cls.getMethods()) {
            // Strategies run in order: a one-argument setter whose parameter fits the value, a
            // no-argument setter when the value is TRUE, refilling the list returned by the
            // getter, and finally dropping the value when allowed or else failing.
            if (m.getName().equals("set" + prop) && m.getParameterCount() == 1 && accepts(m.getParameterTypes()[0], v)) {
                m.invoke(node, v);
                return;
            }
        }
        // A TRUE flag with no fitting one-argument setter is applied by calling setX() with no
        // arguments.
        if (Boolean.TRUE.equals(v)) {
            Method m = method(cls, "set" + prop);
            if (m != null) {
                m.invoke(node);
                return;
            }
        }
        if (v instanceof List) {
            Method m = method(cls, "get" + prop);
            if (m != null && List.class.isAssignableFrom(m.getReturnType())) {
                List list = (List) m.invoke(node);
                if (list != null) {
                    // The same instance is left untouched, since clearing it first would empty the
                    // very value being copied.
                    if (list != v) {
                        list.clear();
                        list.addAll((List) v);
                    }
                    return;
                }
            }
        }
        // Getter-only properties, and default values (null, FALSE or an empty collection), are
        // dropped silently when nothing could take them.
        if (!required || isDefault(v)) {
            return;
        }
        // a value the constructor already gave the node needs no setter
        Method getter = method(cls, "get" + prop);
        if (getter == null) {
            getter = method(cls, "is" + prop);
        }
        // A property the constructor already set to an equal value passes. For example, a node
        // built with the value "t" whose getter returns "t" accepts an incoming "t" without a
        // setter.
        if (getter != null && v.equals(getter.invoke(node))) {
            return;
        }
        throw new JSQLParserException("unsupported: " + cls.getSimpleName() + "." + prop);
    }

    private static Method method(Class<?> cls, String name) {
        try {
            return cls.getMethod(name);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static boolean isDefault(Object v) {
        return v == null || Boolean.FALSE.equals(v) || (v instanceof Collection && ((Collection<?>) v).isEmpty());
    }

    /** a child without a parent gets the node that holds it (items of a list get the list's owner) */
    private static void linkParent(Object node, Object child) {
        // Only target nodes implementing ExpressNode take part; children that are not nodes are
        // ignored.
        if (!(node instanceof ExpressNode)) {
            return;
        }
        if (child instanceof ExpressNode) {
            ExpressNode c = (ExpressNode) child;
            // An existing parent is never replaced, and a node is never made its own parent.
            if (c.getParent() == null && c != node) {
                c.setParent((ExpressNode) node);
            }
        } else if (child instanceof Collection) {
            for (Object item : (Collection<?>) child) {
                linkParent(node, item);
            }
        }
    }

    /**
     * Fix-ups after the generic copy: the FOR XML PATH marker, the set-operation lists that the
     * base class fills through one combined setter, and MySQL's RLIKE spelling.
     */
    private void finish(Object value, Object node) throws JSQLParserException, ReflectiveOperationException {
        if (value instanceof net.sf.jsqlparser.statement.select.PlainSelect && node instanceof PlainSelect) {
            net.sf.jsqlparser.statement.select.PlainSelect select = (net.sf.jsqlparser.statement.select.PlainSelect) value;
            net.sf.jsqlparser.schema.Table marker = select.getForUpdateTable();
            // Rewrites only a FOR UPDATE whose table name is a key in the XML path table; any
            // other FOR UPDATE is kept as copied.
            if (select.isForUpdate() && marker != null && source.getXmlPaths().containsKey(marker.getName())) {
                PlainSelect plainSelect = (PlainSelect) node;
                plainSelect.setForUpdate(false);
                // The cast pins the null argument to the Table parameter type. This removes the
                // marker table the generic copy had already converted.
                plainSelect.setForUpdateTable((Table) null);
                // The stored path text is parsed and converted like any expression. Its parent is
                // set explicitly because it bypasses copyProperties.
                Expression path = parseInner(source.getXmlPaths().get(marker.getName()));
                plainSelect.setXmlPathExpress(path);
                linkParent(node, path);
            }
        } else if (value instanceof net.sf.jsqlparser.statement.select.SetOperationList) {
            net.sf.jsqlparser.statement.select.SetOperationList list = (net.sf.jsqlparser.statement.select.SetOperationList) value;
            // Each list is converted through the cache, so entries already built during the
            // generic copy come back as the same objects.
            Object brackets = convertValue(list.getBrackets());
            Object selects = convertValue(list.getSelects());
            Object operations = convertValue(list.getOperations());
            for (Method m : node.getClass().getMethods()) {
                if (m.getName().equals("setBracketsOpsAndSelects") && m.getParameterCount() == 3) {
                    // All three lists go in one call. linkParent then covers selects and
                    // operations, but not brackets.
                    m.invoke(node, brackets, selects, operations);
                    linkParent(node, selects);
                    linkParent(node, operations);
                    return;
                }
            }
            throw new JSQLParserException("unsupported: SetOperationList.setBracketsOpsAndSelects");
        } else if (value instanceof net.sf.jsqlparser.expression.operators.relational.RegExpMySQLOperator) {
            // The RLIKE spelling is replayed by calling the target's no-argument useRLike, and
            // only when the base node used it.
            if (((net.sf.jsqlparser.expression.operators.relational.RegExpMySQLOperator) value).isUseRLike()) {
                Method m = method(node.getClass(), "useRLike");
                if (m == null) {
                    throw new JSQLParserException("unsupported: RegExpMySQLOperator.useRLike");
                }
                m.invoke(node);
            }
        }
    }
}
