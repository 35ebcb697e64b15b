/*
 * Custom fastjson deserializer that builds ListData and its subclasses. It picks the concrete list
 * class from the requested type, creates it, and fills it from the JSON array using the list's
 * item class. If any step fails, it prints the error and parses the array as a plain list of
 * JSONObject.
 */
package cn.fenrovex.agp.service.model.logicservice;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ListDataDeserializer implements ObjectDeserializer {
    /**
     * Shared instance for registering with fastjson.
     */
    public static ListDataDeserializer instance = new ListDataDeserializer();

    /**
     * Map from full class name to class, filled by registerType. It is a ConcurrentHashMap, so
     * registration from several threads is allowed.
     */
    private static Map<String, Class> classMap = new ConcurrentHashMap<String, Class>();

    @Override
    public <T> T deserialze(DefaultJSONParser defaultJSONParser, Type type, Object fieldName) {
        try {
            Class fieldCls;
            // A raw ListData class is used directly. Any other type, such as a parameterized type,
            // is loaded by its type name with Class.forName.
            if (type instanceof Class && ListData.class.isAssignableFrom((Class<?>) type)) {
                fieldCls = (Class<?>) type;
            } else {
                fieldCls = Class.forName(type.getTypeName());
            }

            // Fails with ClassCastException if the class is not a ListData, or when it cannot be
            // instantiated, and both cases go to the fallback.
            ListData list = (ListData) fieldCls.newInstance();
            Class tp = list.getItemClassType();
            if (null != tp) {
                // Items are parsed as the list's item class, which is Object in the base ListData.
                defaultJSONParser.parseArray(tp, list);
            } else {
                defaultJSONParser.parseArray(JSONObject.class, list);
            }
            return (T) list;
        } catch (Exception e) {
            // 构造数组
            e.printStackTrace();
            // The fallback returns a plain list, not a ListData, so callers expecting ListData get
            // a different type.
            return (T) defaultJSONParser.parseArray(JSONObject.class);
        }
    }

    @Override
    public int getFastMatchToken() {
        return 0;
    }

    public void registerType(Class cls){
        // Keyed by getName, the same name form that Class.forName accepts.
        classMap.put(cls.getName(), cls);
    }
}
