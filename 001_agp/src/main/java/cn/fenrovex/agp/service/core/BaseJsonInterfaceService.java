/*
 * Converts JSON from external HTTP services into flat records, and supplies the HTTP calls that
 * fetch that JSON. A caller builds a list of field handlers with the static add helpers. It then
 * passes a JSON object or array to abstractJsonData, which creates one MobileDictionary per
 * object, appends it to the SelectResult and runs every handler on it. A handler with a blank
 * destination recurses into a nested object or array, so child records are produced and can copy
 * values from their parent. Subclasses fetch data with doGet or doPost, which share
 * createConnection and doQuery for headers, cookie forwarding and response parsing.
 */
package cn.fenrovex.agp.service.core;

import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.platform.core.rest.WebHelper;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.datasource.SelectResult;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 平台的一个基础接口服务
 */
public abstract class BaseJsonInterfaceService {


    /**
     * Shared zero-length path for helpers called without one, so the handlers they build never
     * hold a null path and skip the descent loop.
     */
    private static final String[] emptyArray = new String[0];

    /**
     * The argument order here is destination first, but the constructor takes the JSON name first.
     * isKey becomes the handler's defaultValue: it is written when the field is absent, and a
     * Boolean true also makes the handler copy every source field into the record.
     */
    public static void addDefaultFieldHandler(List list, String dstFieldName, String jsonFieldName, Object isKey) {
        NormalKeyAbstractHandler _handler = new NormalKeyAbstractHandler(jsonFieldName, dstFieldName, emptyArray, isKey);
        list.add(_handler);
    }

    /**
     * paths lists the keys to descend before reading the field; null is treated as no path.
     */
    public static void addDefaultFieldHandler(List list, String dstFieldName, String jsonFieldName, String[] paths, Object isKey) {
        if (paths == null) paths = emptyArray;
        NormalKeyAbstractHandler _handler = new NormalKeyAbstractHandler(jsonFieldName, dstFieldName, paths, isKey);
        list.add(_handler);
    }

    /**
     * Writes the fixed value dv under dstFieldName in each record whose source object is present.
     */
    public static void addConstantFieldHandler(List list, String dstFieldName, Object dv) {
        ConstantAbstractHandler _handler = new ConstantAbstractHandler(dstFieldName, emptyArray, dv);
        list.add(_handler);
    }

    public static void addConstantFieldHandler(List list, String dstFieldName, Object dv, String[] paths) {
        if (paths == null) paths = emptyArray;
        ConstantAbstractHandler _handler = new ConstantAbstractHandler(dstFieldName, paths, dv);
        list.add(_handler);
    }

    /**
     * Copies parentField from the object that contains the current one; a record processed with a
     * null parent gets nothing from this handler.
     */
    public static void addParentFieldHandler(List list, String dstFieldName, String parentField) {
        ParentAbstractHandler _handler = new ParentAbstractHandler(dstFieldName, parentField, emptyArray);
        list.add(_handler);
    }

    public static void addParentFieldHandler(List list, String dstFieldName, String parentField, String[] paths) {
        if (paths == null) paths = emptyArray;
        ParentAbstractHandler _handler = new ParentAbstractHandler(dstFieldName, parentField, paths);
        list.add(_handler);

    }


    // region 数据字段处理器
    public interface AbstractJsonFieldHandler {
        /**
         * resultObject is the record built for srcObject, and parentObject is the object that held
         * srcObject. fieldHandlers and result are passed so a handler can start a nested
         * extraction that adds further records.
         */
        void handleValue(Map resultObject, JSONObject srcObject, JSONObject parentObject, List<AbstractJsonFieldHandler> fieldHandlers, SelectResult result);

        void clearJsonValue(Map map);
    }

    public static class NormalKeyAbstractHandler implements AbstractJsonFieldHandler {
        private String fieldName;
        private String dstFieldName;
        /**
         * Also acts as a flag: a Boolean true copies the whole source object into the record
         * before the mapped value.
         */
        private Object defaultValue;
        private String[] path;

        public NormalKeyAbstractHandler(String jsonFieldName, String dstFieldName, String[] path, Object defaultValue) {
            fieldName = jsonFieldName;
            this.dstFieldName = dstFieldName;
            this.defaultValue = defaultValue;
            this.path = path;
        }

        @Override
        public void handleValue(Map resultObject, JSONObject srcObject, JSONObject parentObject, List<AbstractJsonFieldHandler> fieldHandlers, SelectResult result) {
            // Each path key must lead to a nested map. Otherwise the handler returns without
            // touching the record, not even with the default value. Reassigning srcObject only
            // changes the local reference.
            if (path != null && path.length > 0) {
                for (String p : path) {
                    Object child = srcObject.get(p);
                    if (child instanceof Map) {
                        srcObject = (JSONObject) child;
                    } else return;
                }
            }
            Object val = srcObject.get(fieldName);
            // A missing or JSON-null field stores the default, so a set destination key always
            // exists once the path resolves; with a blank destination nothing happens.
            if (val == null) {
                if (!StringUtils.isBlank(dstFieldName)) {
                    resultObject.put(dstFieldName, defaultValue);
                }
                return;
            }
            if (!StringUtils.isBlank(dstFieldName)) {
                // putAll runs before the put below, so the mapped value wins on a key clash.
                // Example: source {"id":7,"name":"x"}, JSON field id, destination Key, default
                // true gives {id:7, name:x, Key:7}.
                if (defaultValue instanceof Boolean && (Boolean) defaultValue) {
                    resultObject.putAll(srcObject);
                }
                //值不空的情况
                resultObject.put(dstFieldName, val);
            } else {
                // Blank destination: a nested object or array yields new records through
                // abstractJsonData. The path-resolved object is their parent, and the same handler
                // list runs on them; scalar values are ignored.
                if (val instanceof JSONObject) {
                    abstractJsonData((JSONObject) val, srcObject, fieldHandlers, result);
                } else if (val instanceof JSONArray) {
                    abstractJsonData((JSONArray) val, srcObject, fieldHandlers, result);
                }
            }


        }

        @Override
        public void clearJsonValue(Map map) {
            // Keeps the key when the JSON and destination names match ignoring case; otherwise it
            // removes the JSON name, for example a key copied in by putAll.
            if (fieldName.equalsIgnoreCase(dstFieldName))
                return;
            map.remove(fieldName);
        }

        public String getFieldName() {
            return fieldName;
        }

        public String getDstFieldName() {
            return dstFieldName;
        }

        public Object getDefaultValue() {
            return defaultValue;
        }

        public String[] getPath() {
            return path;
        }

        public void setFieldName(String fieldName) {
            this.fieldName = fieldName;
        }

        public void setDstFieldName(String dstFieldName) {
            this.dstFieldName = dstFieldName;
        }

        public void setDefaultValue(Object defaultValue) {
            this.defaultValue = defaultValue;
        }

        public void setPath(String[] path) {
            this.path = path;
        }
    }

    public static class ConstantAbstractHandler implements AbstractJsonFieldHandler {
        private String fieldName;
        private Object defaultValue;
        private String[] path;

        /**
         * jsonFieldName is used as the destination key in the record.
         */
        public ConstantAbstractHandler(String jsonFieldName, String[] path, Object defaultValue) {
            this.fieldName = jsonFieldName;
            this.path = path;
            this.defaultValue = defaultValue;
        }

        @Override
        public void handleValue(Map resultObject, JSONObject srcObject, JSONObject parentObject, List<AbstractJsonFieldHandler> fieldHandlers, SelectResult result) {
            if (path != null && path.length > 0) {
                for (String p : path) {
                    Object child = srcObject.get(p);
                    if (child instanceof Map) {
                        srcObject = (JSONObject) child;
                    } else return;
                }
            }
            // A null source or a blank key writes nothing.
            if (srcObject == null || StringUtils.isBlank(fieldName)) return;
            resultObject.put(fieldName, this.defaultValue);
        }

        @Override
        public void clearJsonValue(Map map) {
            map.remove(fieldName);
        }

        public String getFieldName() {
            return fieldName;
        }

        public Object getDefaultValue() {
            return defaultValue;
        }

        public String[] getPath() {
            return path;
        }

        public void setFieldName(String fieldName) {
            this.fieldName = fieldName;
        }

        public void setDefaultValue(Object defaultValue) {
            this.defaultValue = defaultValue;
        }

        public void setPath(String[] path) {
            this.path = path;
        }
    }

    public static class ParentAbstractHandler implements AbstractJsonFieldHandler {
        private String fieldName;
        private String parentField;
        private String[] path;

        public ParentAbstractHandler(String fieldName, String parentField, String[] path) {
            this.fieldName = fieldName;
            this.parentField = parentField;
            this.path = path;
        }

        @Override
        public void handleValue(Map resultObject, JSONObject srcObject, JSONObject parentObject, List<AbstractJsonFieldHandler> fieldHandlers, SelectResult result) {
            if (path != null && path.length > 0) {
                for (String p : path) {
                    Object child = srcObject.get(p);
                    if (child instanceof Map) {
                        srcObject = (JSONObject) child;
                    } else return;
                }
            }
            // The path must still resolve in srcObject even though the value is read from the
            // parent, and a null parent writes nothing.
            if (srcObject == null || StringUtils.isBlank(fieldName) || StringUtils.isBlank(parentField) || parentObject == null)
                return;
            resultObject.put(fieldName, parentObject.get(parentField));
        }

        @Override
        public void clearJsonValue(Map map) {
            map.remove(fieldName);
        }

        public String getFieldName() {
            return fieldName;
        }

        public String getParentField() {
            return parentField;
        }

        public String[] getPath() {
            return path;
        }

        public void setFieldName(String fieldName) {
            this.fieldName = fieldName;
        }

        public void setParentField(String parentField) {

            this.parentField = parentField;
        }

        public void setPath(String[] path) {
            this.path = path;
        }
    }
    // endregion

    public static void abstractJsonData(JSONObject o, JSONObject parent, List<AbstractJsonFieldHandler> fieldHandlers, SelectResult result) {
        if (o == null) return;
        // The record is appended before the handlers run, so a parent always precedes the records
        // made from its nested data. Example: handlers a->A (default null), blank->items and
        // P<-parent a, applied to {"a":1,"items":[{"b":2}]}, give [{A:1}, {A:null, P:1}], because
        // the same handlers also run on the child.
        MobileDictionary dict = new MobileDictionary();
        //更新到结果集中
        result.getResult().add(dict);
        // Handlers run in list order, and a nested record finishes all handlers before the next
        // handler runs on its parent.
        for (AbstractJsonFieldHandler handler : fieldHandlers) {
            handler.handleValue(dict, o, parent, fieldHandlers, result);
        }
    }

    public static void abstractJsonData(JSONArray o, JSONObject parent, List<AbstractJsonFieldHandler> fieldHandlers, SelectResult result) {
        if (o == null) return;
        // Each element is cast to JSONObject; all records go into the same result in array order,
        // and null elements add none.
        for (Object json : o) {
            abstractJsonData((JSONObject) json, parent, fieldHandlers, result);
        }
    }


    /**
     * 依据路径获取对象
     *
     * @param array    开始对象
     * @param key      要获取的key
     * @param paths    路径
     */
    public static Object getPathObjectValueByKey(JSONArray array, String key, String ... paths) {
        // Only the first element is examined; a null or empty array yields null.
        if (array != null) {
            Iterator iterator = array.iterator();
            if (iterator.hasNext()) {
                Object o = iterator.next();
                return getPathObjectValueByKey((JSONObject) o, key, paths);
            }
        }
        return null;
    }

    /**
     * 依据路径获取对象
     *
     * @param o        开始对象
     * @param key      要获取的key
     * @param paths    路径
     */
    public static Object getPathObjectValueByKey(JSONObject o, String key, String ... paths) {
        if (paths == null || paths.length == 0)
            return o.get(key);
        // Each path key must name a nested JSONObject, and any other value stops with null.
        // Example: {"a":{"b":{"k":5}}} with key k and paths a, b returns 5, while paths a, k
        // returns null.
        for (String p : paths) {
            Object child = o.get(p);
            if (child instanceof JSONObject) {
                o = (JSONObject) child;
            } else {
                return null;
            }
        }
        return o.get(key);
    }

    /**
     * 依据路径获取对象
     *
     * @param array    开始对象
     * @param paths    路径
     */
    public static Object getPathObjectValueNoKey(JSONArray array, String ... paths) {
        if (array != null) {
            Iterator iterator = array.iterator();
            if (iterator.hasNext()) {
                Object o = iterator.next();
                return getPathObjectValueNoKey((JSONObject) o,  paths);
            }
        }
        return null;
    }

    /**
     * 依据路径获取对象
     *
     * @param o        开始对象
     * @param paths    路径
     */
    public static Object getPathObjectValueNoKey(JSONObject o,  String ... paths) {
        if (paths == null || paths.length == 0) {
            return null;
        }
        // The last entry is the key and the earlier ones are descended, so {"a":{"k":5}} with
        // paths a, k returns 5.
        String key = paths[paths.length - 1];
        if (paths.length == 1) {
            return o.get(key);
        }
        int len = paths.length - 1;
        for (int i = 0; i < len; i++) {
            String p = paths[i];
            Object child = o.get(p);
            if (child instanceof JSONObject) {
                o = (JSONObject) child;
            } else {
                return null;
            }
        }
        return o.get(key);
    }

    /**
     * A Map input becomes query parameters, with keys and values URL-encoded as UTF-8 and null
     * values left empty. Example: a URL ending ?a=1 plus {b:"c d"} gives ?a=1&b=c+d. Any other
     * input adds nothing to the URL.
     */
    protected Object doGet(String urlStr, Object input, Map header) throws Exception {
        StringBuilder sb = new StringBuilder(urlStr);
        if (input instanceof Map) {
            Map map = (Map) input;
            if (urlStr.contains("?")) {
                sb.append("&");
            } else {
                sb.append("?");
            }
            // first suppresses the leading ampersand; an empty map leaves a bare separator at the
            // end of the URL.
            boolean first = true;
            for (Object key : map.keySet()) {
                if (first) first = false;
                else
                    sb.append("&");
                Object value = map.get(key);
                sb.append(URLEncoder.encode(String.valueOf(key), "UTF-8")).append("=").append(value == null ? "" : URLEncoder.encode(value.toString(), "UTF-8"));
            }
        }
        URL url = new URL(sb.toString());
        HttpURLConnection connection = createConnection(url, "GET");
        return doQuery(connection, input, header);
    }

    protected Object doPost(String urlStr, Object input, Map header) throws Exception {
        URL url = new URL(urlStr);
        HttpURLConnection connection = createConnection(url, "POST");
        // Replaces the form content type set by createConnection; doQuery then writes input
        // serialized as JSON.
        connection.setRequestProperty("Content-Type", "application/json");
        return doQuery(connection, input, header);
    }

    /**
     * Caller headers are applied first, then Accept and, when the current servlet request has one,
     * its Cookie header override them. Any exception while sending or reading is printed and ends
     * in a null return; this includes the IOException HttpURLConnection raises for error status
     * codes.
     */
    protected Object doQuery(HttpURLConnection connection, Object input, Map header) throws Exception {
        if (header != null) {
            for (Object o : header.entrySet()) {
                Map.Entry ent = (Map.Entry<Object, Object>) o;
                connection.setRequestProperty(ent.getKey().toString(), ent.getValue() == null ? "" : ent.getValue().toString());
            }
        }
        connection.setRequestProperty("Accept", "application/json, text/plain, */*");
        //将当前请求的Cookie转发给外部服务器
        HttpServletRequest request = WebHelper.getCurrentRequest();
        if (request != null) {
            String _setCookie = request.getHeader("Cookie");
            if (StringUtils.isNotBlank(_setCookie)) {
                connection.setRequestProperty("Cookie", _setCookie);
            }
        }
        try {
            // A body is written only for non-GET methods. A write failure is printed, and the
            // method still tries to read the response.
            if (!"GET".equalsIgnoreCase(connection.getRequestMethod())) {
                OutputStreamWriter outputStream = null;
                try {
                    outputStream = new OutputStreamWriter(connection.getOutputStream());
                    outputStream.write(JSON.toJSONString(input));
                    outputStream.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                }
            }
            //获取响应
            StringBuilder output = new StringBuilder();
            InputStream inputStream = connection.getInputStream();
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String line;
                while ((line = in.readLine()) != null) {
                    output.append(line);
                }
                String _result = output.toString();
                // A body that starts with [ and ends with ] is parsed as a JSONArray; anything
                // else goes to parseObject.
                if (StringUtils.isNotBlank(_result) && _result.startsWith("[") && _result.endsWith("]")) {
                    return JSON.parseArray(_result);
                }
                return JSON.parseObject(_result);
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            connection.disconnect();
        }
        // Reached only after an exception was caught.
        return null;
    }

    /**
     * Both input and output are enabled and caching is off, with a 10 second connect timeout and a
     * 30 second read timeout. The default Accept, token and form Content-Type headers can be
     * replaced by doPost or by caller headers in doQuery.
     */
    protected HttpURLConnection createConnection(URL url, String method) throws Exception {

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(method);
        //可以获得输入流
        connection.setDoInput(true);
        //可以获得输出流
        connection.setDoOutput(true);
        //取消缓存
        connection.setUseCaches(false);
        //读取超时
        connection.setReadTimeout(30000);
        //连接超时
        connection.setConnectTimeout(10000);
        connection.setRequestProperty("Accept", "application/json, text/plain, */*");
        connection.setRequestProperty("token", "TOKEN_PLACEHOLDER");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        return connection;
    }
}
