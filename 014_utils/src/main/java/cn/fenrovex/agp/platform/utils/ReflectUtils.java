package cn.fenrovex.agp.platform.utils;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 反射工具类
 */
public class ReflectUtils {

    /**
     * 调用实例方法；按方法名、参数个数与参数类型在类层次中查找
     */
    @SuppressWarnings("unchecked")
    public static <T> T invoke(Object obj, String methodName, Object... args) {
        return (T) invoke(obj.getClass(), obj, methodName, args);
    }

    /**
     * 调用类的静态方法
     */
    @SuppressWarnings("unchecked")
    public static <T> T invoke(Class<?> clazz, String methodName, Object... args) {
        return (T) invoke(clazz, null, methodName, args);
    }

    private static Object invoke(Class<?> clazz, Object target, String methodName, Object[] args) {
        Object[] params = args == null ? new Object[0] : args;
        Method method = findMethod(clazz, methodName, params);
        if (method == null) {
            throw new IllegalArgumentException("method not found: " + clazz.getName() + "." + methodName);
        }
        try {
            method.setAccessible(true);
            return method.invoke(Modifier.isStatic(method.getModifiers()) ? null : target, params);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException)
                throw (RuntimeException) cause;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Method findMethod(Class<?> clazz, String methodName, Object[] args) {
        List<Method> candidates = new ArrayList<>(getMethods(clazz).values());
        candidates.addAll(Arrays.asList(Object.class.getMethods()));
        for (Method m : candidates) {
            if (!m.getName().equals(methodName) || m.getParameterCount() != args.length)
                continue;
            Class<?>[] types = m.getParameterTypes();
            boolean match = true;
            for (int i = 0; i < types.length && match; i++) {
                if (args[i] == null)
                    match = !types[i].isPrimitive();
                else
                    match = box(types[i]).isInstance(args[i]);
            }
            if (match)
                return m;
        }
        return null;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive())
            return type;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        return Void.class;
    }

    /**
     * All methods of the class, its superclasses and interfaces, keyed by name and parameter
     * types; a subclass method hides the one it overrides. Bridge methods and the methods
     * declared by Object are left out.
     */
    public static Map<String, Method> getMethods(Class<?> clazz) {
        Map<String, Method> methods = new LinkedHashMap<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (!m.isBridge() && !m.isSynthetic())
                    methods.putIfAbsent(signature(m), m);
            }
        }
        for (Method m : clazz.getMethods()) {
            if (!m.isBridge() && !m.isSynthetic() && m.getDeclaringClass() != Object.class)
                methods.putIfAbsent(signature(m), m);
        }
        return methods;
    }

    private static String signature(Method m) {
        return m.getName() + Arrays.toString(m.getParameterTypes());
    }

    /**
     * 把类层次中带有该注解的方法加入 result
     */
    public static void getMethod(Class<?> clazz, Class<? extends Annotation> annotation, List<Method> result) {
        for (Method m : getMethods(clazz).values()) {
            if (m.isAnnotationPresent(annotation))
                result.add(m);
        }
    }

    /**
     * 在类层次中查找字段，没有时为 null
     */
    public static Field getField(Class<?> clazz, String fieldName) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(fieldName);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    /**
     * 实例字段值；字段不存在或不可读时为 null
     */
    public static Object getFieldValue(Object obj, String fieldName) {
        if (obj == null || fieldName == null)
            return null;
        return readField(getField(obj.getClass(), fieldName), obj);
    }

    /**
     * 静态字段值；字段不存在或不可读时为 null
     */
    public static Object getFieldValue(Class<?> clazz, String fieldName) {
        if (clazz == null || fieldName == null)
            return null;
        Field field = getField(clazz, fieldName);
        if (field == null || !Modifier.isStatic(field.getModifiers()))
            return null;
        return readField(field, null);
    }

    /**
     * 按类名读静态字段，值不是 type 类型或类不存在时为 null
     */
    public static <T> T getFieldValue(String className, String fieldName, Class<T> type) {
        try {
            Object v = getFieldValue(Class.forName(className), fieldName);
            return type.isInstance(v) ? type.cast(v) : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static Object readField(Field field, Object obj) {
        if (field == null)
            return null;
        try {
            field.setAccessible(true);
            return field.get(obj);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T newInstance(Class<T> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 包（含子包）下的所有类，从目录与 jar 中查找
     */
    public static Set<Class<?>> getClasses(String packageName) {
        Set<Class<?>> classes = new LinkedHashSet<>();
        String path = packageName.replace('.', '/');
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null)
            loader = ReflectUtils.class.getClassLoader();
        try {
            Enumeration<URL> urls = loader.getResources(path);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("file".equals(url.getProtocol())) {
                    String dir = URLDecoder.decode(url.getFile(), StandardCharsets.UTF_8.name());
                    findClassesInDir(packageName, new File(dir), loader, classes);
                } else {
                    URLConnection conn = url.openConnection();
                    if (conn instanceof JarURLConnection) {
                        JarFile jar = ((JarURLConnection) conn).getJarFile();
                        findClassesInJar(path, jar, loader, classes);
                    }
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return classes;
    }

    private static void findClassesInDir(String packageName, File dir, ClassLoader loader, Set<Class<?>> classes) {
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (File f : files) {
            if (f.isDirectory()) {
                findClassesInDir(packageName + "." + f.getName(), f, loader, classes);
            } else if (f.getName().endsWith(".class")) {
                String name = f.getName();
                addClass(packageName + "." + name.substring(0, name.length() - 6), loader, classes);
            }
        }
    }

    private static void findClassesInJar(String path, JarFile jar, ClassLoader loader, Set<Class<?>> classes) {
        Enumeration<JarEntry> entries = jar.entries();
        while (entries.hasMoreElements()) {
            String name = entries.nextElement().getName();
            // Spring Boot jars keep application classes under BOOT-INF/classes/
            if (name.startsWith("BOOT-INF/classes/"))
                name = name.substring("BOOT-INF/classes/".length());
            if (name.startsWith(path + "/") && name.endsWith(".class")) {
                addClass(name.substring(0, name.length() - 6).replace('/', '.'), loader, classes);
            }
        }
    }

    private static void addClass(String className, ClassLoader loader, Set<Class<?>> classes) {
        if (className.endsWith("module-info") || className.endsWith("package-info"))
            return;
        try {
            classes.add(Class.forName(className, false, loader));
        } catch (Throwable e) {
            // a class that cannot be loaded is skipped
        }
    }
}
