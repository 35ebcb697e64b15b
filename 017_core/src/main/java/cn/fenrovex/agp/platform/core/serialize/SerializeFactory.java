package cn.fenrovex.agp.platform.core.serialize;

import cn.fenrovex.agp.platform.core.app.AppException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 * JSON (fastjson) and binary (Java serialization) conversion of objects.
 */
public class SerializeFactory {

    /**
     * Repeated references are written out in full instead of as "$ref" paths, so an object graph
     * with a cycle cannot be written.
     */
    public static String toJson(Object obj) {
        return JSON.toJSONString(obj, SerializerFeature.DisableCircularReferenceDetect);
    }

    public static String toJson(Object obj, boolean pretty) {
        if (!pretty)
            return toJson(obj);
        return JSON.toJSONString(obj, SerializerFeature.DisableCircularReferenceDetect, SerializerFeature.PrettyFormat);
    }

    /**
     * JSON with every property, null ones included.
     */
    public static String toFullJson(Object obj) {
        // Without WriteMapNullValue, null properties are left out.
        return JSON.toJSONString(obj, SerializerFeature.DisableCircularReferenceDetect, SerializerFeature.WriteMapNullValue);
    }

    /**
     * Parses any JSON text into JSONObject, JSONArray or a plain value.
     */
    public static Object parseJson(String json) {
        return json == null ? null : JSON.parse(json);
    }

    public static <T> T parseJson(String json, Class<T> cls) {
        return json == null ? null : JSON.parseObject(json, cls);
    }

    public static <T> List<T> parseArray(String json, Class<T> cls) {
        return json == null ? null : JSON.parseArray(json, cls);
    }

    /**
     * Deep copy through JSON into the given class; a collection given with an element class gives
     * a List of that class.
     */
    @SuppressWarnings("unchecked")
    public static <T> T clone(Object obj, Class<T> cls) {
        if (obj == null)
            return null;
        String json = toJson(obj);
        // e.g. a List of beans with cls = Bean.class gives a List<Bean>. A collection or array cls
        // goes through parseObject.
        if (obj instanceof Collection && cls != null && !Collection.class.isAssignableFrom(cls) && !cls.isArray())
            return (T) JSON.parseArray(json, cls);
        return JSON.parseObject(json, cls);
    }

    /**
     * Deep copy of an object of the same class: Java serialization when it is Serializable,
     * otherwise through JSON.
     */
    @SuppressWarnings("unchecked")
    public static <T> T clone(T obj) {
        if (obj == null)
            return null;
        if (obj instanceof Serializable) {
            try {
                // objectToByte wraps NotSerializableException (an IOException) in AppException,
                // which is caught here to fall back to JSON.
                return (T) byteToObject(objectToByte((Serializable) obj), obj.getClass());
            } catch (AppException e) {
                // not serializable after all (a member is not): fall back to JSON
            }
        }
        return (T) clone(obj, obj.getClass());
    }

    public static byte[] objectToByte(Serializable obj) {
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream();
             ObjectOutputStream out = new ObjectOutputStream(bos)) {
            out.writeObject(obj);
            // Flushed so the buffered block data is in bos before toByteArray(). The close comes
            // only after the return value is taken.
            out.flush();
            return bos.toByteArray();
        } catch (IOException e) {
            throw new AppException(e);
        }
    }

    public static <T> T byteToObject(byte[] data, Class<T> cls) {
        if (data == null)
            return null;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data)) {
            @Override
            protected Class<?> resolveClass(java.io.ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                try {
                    // Tries the context class loader first so application classes resolve, without
                    // running static initializers. Falls back to the default lookup.
                    return Class.forName(desc.getName(), false, Thread.currentThread().getContextClassLoader());
                } catch (ClassNotFoundException e) {
                    return super.resolveClass(desc);
                }
            }
        }) {
            // A stream holding another type throws ClassCastException, which is not wrapped.
            return cls.cast(in.readObject());
        } catch (IOException | ClassNotFoundException e) {
            throw new AppException(e);
        }
    }
}
