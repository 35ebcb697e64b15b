/*
 * Provides the base class for logic services: a large set of helpers that logic code calls. They
 * cover list and map handling, property access through PropertyValueHelper, XML and JSON
 * conversion, status and reference lookups, debugger hooks, database batch saves and WAV
 * resampling. Static state is shared by every instance: the loop counters used by breakPoint, two
 * thread pools, the lazily found cache and calendar services, and the per-vendor SQL placeholder
 * providers. Debug calls reach the plug-in from the LogicServiceContext or, failing that, from
 * AppContext data. Batch saves read the new and deleted marks set by markNew, markDeleted and
 * removeFromList to sort rows into insert, update and delete statements.
 */
package cn.fenrovex.agp.service.core;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.cache.ICacheManager;
import cn.fenrovex.agp.platform.core.cache.IRegionCache;
import cn.fenrovex.agp.platform.core.data.CaseMap;
import cn.fenrovex.agp.platform.core.data.PropertyValueHelper;
import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.core.ioc.SpringUtil;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.core.serialize.SerializeFactory;
import cn.fenrovex.agp.platform.core.util.XmlUtil;
import cn.fenrovex.agp.platform.utils.AssertHelper;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.ExecutorServiceHelper;
import cn.fenrovex.agp.platform.utils.HostUtil;
import cn.fenrovex.agp.platform.utils.KeyValue;
import cn.fenrovex.agp.platform.utils.ReflectUtils;
import cn.fenrovex.agp.platform.utils.SoftValueHashMap;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.core.logic.LogicCacheBase;
import cn.fenrovex.agp.service.core.logic.LogicDateBase;
import cn.fenrovex.agp.service.core.logic.LogicDebugBase;
import cn.fenrovex.agp.service.core.logic.LogicGeometryBase;
import cn.fenrovex.agp.service.core.logic.LogicMathBase;
import cn.fenrovex.agp.service.core.logic.LogicObjectBase;
import cn.fenrovex.agp.service.core.logic.LogicStringBase;
import cn.fenrovex.agp.service.core.util.EncryptHelper;
import cn.fenrovex.agp.service.core.util.SysUserRangeUtils;
import cn.fenrovex.agp.service.model.datasource.ActsCallArg;
import cn.fenrovex.agp.service.model.datasource.ActsCallResult;
import cn.fenrovex.agp.service.model.datasource.FetchEntityModeArgument;
import cn.fenrovex.agp.service.model.datasource.StatusGroup;
import cn.fenrovex.agp.service.model.datasource.StatusItem;
import cn.fenrovex.agp.service.model.logicservice.DebugData;
import cn.fenrovex.agp.service.model.logicservice.ILogicPlugIn;
import cn.fenrovex.agp.service.model.logicservice.ListData;
import cn.fenrovex.agp.service.model.logicservice.ListDataDeserializer;
import cn.fenrovex.agp.service.model.logicservice.LogicServiceContext;
import cn.fenrovex.agp.service.model.logicservice.LogicUtil;
import cn.fenrovex.agp.service.model.logicservice.StructData;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.sun.media.sound.WaveFileReader;
import com.sun.media.sound.WaveFileWriter;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.util.Assert;

/**
 * 公共执行服务
 */
public abstract class BaseLogicService implements LogicService, LogicCacheBase, LogicStringBase, LogicDebugBase, LogicDateBase, LogicMathBase, LogicObjectBase, LogicGeometryBase {

    /**
     * Shared by every subclass; writeLog and the message form of debugPoint log through it.
     */
    protected static Logger log = LoggerFactory.getLogger(BaseLogicService.class);

    /**
     * Loop counters for breakPoint, keyed by the current context id plus the point name; the map
     * is static, so it is shared by all services and threads.
     */
    static Map<String, AtomicInteger> forpoints = new SoftValueHashMap();
    /**
     * Highest pass count that breakPoint allows per key before it throws.
     */
    final static int maxForCount = 10000;

    /**
     * Cached thread pool created with the label redis and held statically for all instances.
     */
    static ExecutorService executorService = ExecutorServiceHelper.newCachedThreadPool("redis");
    /**
     * Two-thread pool used by execSysActAsync.
     */
    static Executor executor = ExecutorServiceHelper.newFixedThreadPool(2, "LogicService");

    /**
     * Hands execution to the debugger plug-in when the context carries one and returns that
     * plug-in's result. With no debugger it returns false and does nothing else.
     */
    protected boolean innerStart(LogicServiceContext context) {
        ILogicPlugIn debuger = context.debugger();
        if (null == debuger) {
            return false;
        }
        return debuger.exec(this, context);
    }

    /**
     * Reads the value stored under key and, when it is a string, parses it as JSON first. It then
     * takes the idx-th element with the 1-based get(Object, int), so a stored list of 10 and 20
     * with idx 2 gives 20. A missing key gives null.
     */
    @Override
    public Object redisGet(Object key, int idx) {
        Object list = redisGet(key);
        if (list instanceof String) {
            list = SerializeFactory.parseJson(list.toString());
        }
        return list == null ? null : get(list, idx);
    }

    /**
     * 防止死循环
     *
     * @param point
     */
    public static void breakPoint(String point) {
        // Each point name keeps one counter per call (the call's context), so a call starts from
        // zero. The map holds soft values, so the entries of ended calls go under memory pressure.
        AtomicInteger count = forpoints.computeIfAbsent(AppContext.Current().getId() + "/" + point, k -> new AtomicInteger());
        // The first pass for a key yields 1, so the 10001st pass within the same context is the
        // first one to throw.
        int c = count == null ? 0 : count.incrementAndGet();
        // A point passed more than 10000 times within one call aborts with an exception.
        if (c > maxForCount)
            throw new AppException("代码疑似死循环：" + point);
    }

    /**
     * 调用内部活动
     *
     * @param actInsId
     * @param params
     * @return
     */
    public ActsCallResult execSysAct(String actInsId, Map params) {
        // Looks the activity service up on every call and runs the activity synchronously,
        // returning its result unchanged.
        IActsCallService service = ContextManager.find(IActsCallService.class);
        ActsCallArg arg = new ActsCallArg();
        arg.setActInsId(actInsId);
        arg.setParams(params);
        return service.exeActIns(arg);
    }

    /**
     * 异步执行
     *
     * @param target
     * @param actInsId
     * @param params
     */
    public void execSysActAsync(Object target, String actInsId, Map params) {
        // Only IActsCallHandler targets run; for any other target the call does nothing. The
        // caller's AppContext is captured here, on the calling thread, and set again inside the
        // task, because code on a pool thread reads the context of that thread.
        if (target instanceof IActsCallHandler) {
            IActsCallHandler handler = (IActsCallHandler) target;
            AppContext context = AppContext.Current();
            ActsCallArg arg = new ActsCallArg();
            arg.setActInsId(actInsId);
            arg.setParams(params);
            executor.execute(() -> {
                AppContext.setCurrent(context);
                handler.executeActins(arg);
            });
        }
    }

    /**
     * 保存文件
     * @param localPath 本地路径&文件名
     * @param content 文件内容
     */
    public void saveLocalFile(String localPath, String content) throws IOException {
        // Overwrites any existing file, since append mode is false, and first creates missing
        // parent directories. FileWriter writes the text with the platform default charset.
        AssertHelper.notEmpty(localPath, "文件位置不能为空");

        File local = new File(localPath);
        File parentDir = local.getParentFile();
        if(parentDir != null && !parentDir.exists()){
            parentDir.mkdirs();
        }

        FileWriter fw = null;
        BufferedWriter bw = null;
        try {
            File file = new File(localPath);
            if (!file.exists()) {
                file.createNewFile();
            }
            fw = new FileWriter(file, false);
            bw = new BufferedWriter(fw);
            bw.write(content);

        }finally {
            // Closing the BufferedWriter flushes the buffered text into the file.
            if(bw != null){
                bw.close();
            }

            if(fw != null){
                fw.close();
            }
        }
    }

    /**
     * 获取调试器
     *
     * @param context
     * @return
     */
    static ILogicPlugIn getDebugger(LogicServiceContext context) {
        // Prefers the debugger on the given context. When the context is null or has none, it
        // falls back to the object stored under _currentDebugger in the current AppContext, which
        // may itself be null.
        if (context != null && context.debugger() != null) {
            return context.debugger();
        }
        return (ILogicPlugIn) AppContext.getCurrentData("_currentDebugger");
    }

    /**
     * Pauses at a node only when a debugger is attached; otherwise it returns at once.
     */
    public static void debugPoint(LogicServiceContext context, String nodeId_no, Boolean isExpression, Object keyValues) {

        ILogicPlugIn debuger = getDebugger(context);
        if (debuger != null)
            debuger.waitForNext(context, nodeId_no, isExpression, keyValues);
    }

    /**
     * Works like the four-argument form, but also writes the message to the info log whether or
     * not a debugger is attached.
     */
    public static void debugPoint(LogicServiceContext context, String nodeId_no, Boolean isExpression, Object keyValues, String msg) {

        ILogicPlugIn debuger = getDebugger(context);
        if (debuger != null)
            debuger.waitForNext(context, nodeId_no, isExpression, keyValues, msg);

        log.info(msg);
    }

    /**
     * Forwards a message to the debugger's log. Without a debugger the message is dropped, not
     * logged; debugError below behaves the same way for errors.
     */
    public static void debugMsg(LogicServiceContext context, String nodeId, String msg) {
        ILogicPlugIn debuger = getDebugger(context);
        if (debuger != null)
            debuger.getLog().debugMessage(nodeId, msg);
    }

    public static void debugError(LogicServiceContext context, String nodeId, String msg) {
        ILogicPlugIn debuger = getDebugger(context);
        if (debuger != null)
            debuger.getLog().debugError(nodeId, msg);
    }


    /**
     * Type 1 logs at debug level, 2 at error level and any other value at info. The value is
     * turned into text with Convert.toString first.
     */
    public void writeLog(Object info, int type) {
        switch (type) {
            case 1:
                log.debug(Convert.toString(info));
                break;
            case 2:
                log.error(Convert.toString(info));
                break;
            default:
                log.info(Convert.toString(info));
                break;
        }
    }

    /**
     * The primitive overloads box the value and go through writeLog(Object, int).
     */
    public void writeLog(int info, int type) {
        writeLog(Integer.valueOf(info), type);
    }

    public void writeLog(double info, int type) {
        writeLog(Double.valueOf(info), type);
    }

    public void writeLog(boolean info, int type) {
        writeLog(Boolean.valueOf(info), type);
    }

    /**
     * 设置字节某位值
     *
     * @param s      字节
     * @param offist 偏移量
     * @param v      值0/1
     * @return
     */
    public int setBit(int s, int offist, int v) {
        // Offsets count from the left of Integer.toBinaryString(s), that is from the highest set
        // bit, not from bit 0. Example: s = 5 gives "101"; offist 1 with v 1 gives "111", so 7 is
        // returned. An offset at or beyond the string length returns s unchanged, e.g. s = 1 with
        // offist 3.
        Assert.isTrue(v >= 0 && v <= 1, "setBit第三个参数必须为0或1");
        Assert.isTrue(offist >= 0 && offist < 8, "setBit第二个参数必须为0-7之间");
        String str = Integer.toBinaryString(s);
        String vstr = "";
        if (offist < 0 || offist > str.length() - 1)
            return s;

        if (offist == 0) {
            vstr = v + str.substring(offist + 1);
        } else if (offist == str.length() - 1) {
            vstr = str.substring(0, offist) + v;
        } else {
            vstr = str.substring(0, offist) + v + str.substring(offist + 1);
        }
        return Integer.parseInt(vstr, 2);
    }

    /**
     * Returns a new empty HashMap; the next two methods do the same for ArrayList and HashSet.
     */
    public Map newMap() {
        return new HashMap();
    }

    public List newList() {
        return new ArrayList();
    }

    public Set newSet() {
        return new HashSet();
    }


    /**
     * 周枚举转换为bit
     *
     * @param weekday 周枚举
     * @return
     */
    public byte weekdayToBit(Object weekday) {
        // Each of the seven weekday characters found anywhere in the text sets one digit, in order
        // from Sunday to Saturday, and a trailing 0 makes eight digits. For example, text holding
        // 一 and 三 gives "01010000", which is 80.
        String days = weekday.toString();
        String v = "";
        List<String> ds = CollectionUtil.list("日", "一", "二", "三", "四", "五", "六");
        for (String d : ds) {
            v += days.contains(d) ? 1 : 0;
        }
        v += 0;
        // This builds a string of binary digits for Byte.parseByte with radix 2. When Sunday is present
        // the value exceeds 127.
        return Byte.parseByte(v, 2);
    }

    /*
     * 添加到原对象，并返回原对象
     */
    public Object putAll(Object obj1, Object obj2) {
        // Changes and returns obj1: map entries are copied over existing keys and collection
        // elements are appended. Mismatched or null arguments leave obj1 unchanged.
        if (obj1 instanceof Map && obj2 instanceof Map) {
            ((Map) obj1).putAll((Map) obj2);
        }
        if (obj1 instanceof Collection && obj2 instanceof Collection) {
            ((Collection) obj1).addAll((Collection) obj2);
        }
        return obj1;
    }

    /**
     * For maps, removes every key of obj2 whatever its value. For collections, Collection.remove
     * takes out one matching occurrence per element of obj2, so further duplicates in obj1 can
     * remain.
     */
    public Object removeAll(Object obj1, Object obj2) {
        if (obj1 instanceof Map && obj2 instanceof Map) {
            ((Map) obj2).forEach((k, v) -> {
                ((Map) obj1).remove(k);
            });
        }
        if (obj1 instanceof Collection && obj2 instanceof Collection) {
            ((Collection) obj2).forEach((v) -> ((Collection) obj1).remove(v));
        }
        return obj1;
    }

    /**
     * 向列表中添加对象
     */
    public Object put(Object obj1, Object obj2) {
        // Adds obj2 only when obj1 is a Collection; any other obj1 is returned unchanged, without
        // an error.
        if (obj1 instanceof Collection) {
            ((Collection) obj1).add(obj2);
        }
        return obj1;
    }

    /**
     * 从指定列表中移除元素并返回
     */
    public Object remove(Object list, Object item) {
        // A collection item has each of its elements removed one by one, not removed as a single
        // element. A list argument that is not a collection is returned untouched.
        if (list instanceof Collection) {
            Collection lst = (Collection) list;
            if (item instanceof Collection) {
                Iterator iterator = ((Collection) item).iterator();
                while (iterator.hasNext()) {
                    Object o = iterator.next();
                    lst.remove(o);
                }
            } else {
                lst.remove(item);
            }
        }
        return list;
    }

    /**
     * Alias of remove.
     */
    public Object delFromDim(Object list, Object item) {
        return remove(list, item);
    }

    /**
     * 获取列表中指定索引的元素
     */
    public Object get(List list, int idx) {
        // Indexes are 1-based, so idx 1 returns the first element. idx 0 or below, or above the
        // size, yields null instead of an exception. For example, size 3 with idx 4 is decremented
        // to 3, which fails the bound check.
        return ((--idx > -1) && (idx < list.size())) ? list.get(idx) : null;
    }

    /**
     * Takes the 1-based element and then reads field from it; an out-of-range index passes null to
     * the property read.
     */
    public Object get(List list, int idx, String field) {
        Object item = get(list, idx);
        return get(item, field);
    }

    /**
     * Objects other than lists treat the index as a property name, so a map keyed "2" answers
     * get(map, 2).
     */
    public Object get(Object obj, int idx) {
        if (obj instanceof List) {
            return get((List) obj, idx);
        }
        return get(obj, String.valueOf(idx));
    }

    /**
     * For objects other than lists the index is ignored and only field is read.
     */
    public Object get(Object obj, int idx, String field) {
        if (obj instanceof List) {
            return get((List) obj, idx, field);
        }
        return get(obj, field);
    }

    /**
     * On a list this reads the field from every element and returns a new list of the values in
     * the same order, nulls included; otherwise it is a single property read.
     */
    public Object get(Object obj, String field) {
        if (obj instanceof List) {
            List result = new ArrayList();
            ((List) obj).forEach((o) -> {
                result.add(PropertyValueHelper.getValue(o, field));
            });
            return result;
        }
        return PropertyValueHelper.getValue(obj, field);
    }

    /**
     * Joins the field values of the first topN elements with commas; a null list joins an empty
     * list. topN is unboxed in the loop test, so it must not be null.
     */
    public Object get(List list, String field, Integer topN) {
        List<Object> result = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < topN && i < list.size(); i++) {
                result.add(get(list.get(i), field));
            }
        }
        return StringUtils.join(",", result);
    }

    /**
     * 设置实体属性值
     *
     * @param obj   实体对象
     * @param field 字段名称
     * @param value 属性值
     */
    public void set(Object obj, Object field, Object value) {
        // A dotted path such as "a.b.c" is split so that "a" and "b" form the parent path and "c"
        // is the property set at its end. Failures on dotted paths are printed and swallowed,
        // while a plain name goes straight to setValue and its exceptions propagate. A null field
        // does nothing.
        if (field == null) {
            return;
        }


        String fieldPath = field.toString();
        if (fieldPath.contains(".")) {
            String[] segments = fieldPath.split("\\.");
            String[] range = new String[segments.length - 1];
            int len = segments.length - 1;
            for (int i = 0; i < len; i++) {
                range[i] = segments[i];
            }

            try {
                PropertyValueHelper.setValue(obj, segments[segments.length - 1], range, true, value);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return;
        }

        PropertyValueHelper.setValue(obj, fieldPath, value);

    }

    /**
     * 设置实体属性值
     *
     * @param obj   实体对象
     * @param field 字段名称
     * @param value 属性值
     */
    public void set(Object obj, Object field, int value) {
        set(obj, field.toString(), new Integer(value));
    }

    /**
     * 设置实体属性值
     *
     * @param obj   实体对象
     * @param field 字段名称
     * @param value 属性值
     */
    public void set(Object obj, Object field, long value) {
        set(obj, field.toString(), new Long(value));
    }

    /**
     * 设置实体属性值
     *
     * @param obj   实体对象
     * @param field 字段名称
     * @param value 属性值
     */
    public void set(Object obj, Object field, float value) {
        set(obj, field.toString(), new Float(value));
    }


    /**
     * 设置实体属性值
     *
     * @param obj   实体对象
     * @param field 字段名称
     * @param value 属性值
     */
    public void set(Object obj, Object field, double value) {
        set(obj, field.toString(), new Double(value));
    }


    /**
     * 设置实体属性值
     *
     * @param obj   实体对象
     * @param field 字段名称
     * @param value 属性值
     */
    public void set(Object obj, Object field, char value) {
        set(obj, field.toString(), new Character(value));
    }


    /**
     * 按指定长度分段转成base64字符串列表
     *
     * @param text
     * @param len
     * @return
     */
    public List<String> base64List(Object text, int len) {
        // A byte array is cut into consecutive pieces of at most len bytes, each encoded on its
        // own; 10 bytes with len 4 give pieces of 4, 4 and 2 bytes. An empty array still passes
        // the do-while once and yields one encoding of zero bytes. Any other input is encoded
        // whole as a single entry.
        List<String> result = new ArrayList<>();
        if (text instanceof byte[]) {
            byte[] source = (byte[]) text;
            int pos = 0;
            do {
                // The last piece shrinks to the number of bytes that remain.
                int length = Math.min(len, (source.length - pos));
                byte[] dest = new byte[length];
                System.arraycopy(source, pos, dest, 0, length);
                result.add(base64(dest));
                pos += len;
            } while (pos < source.length);
        } else {
            result.add(base64(text));
        }
        return result;
    }

    /**
     * 序列化成xml
     *
     * @param obj
     * @return
     */
    public String toXml(Object obj) {
        // Marshals the object through JAXB using its own runtime class; beanToXml holds the
        // settings and the value returned on failure.
        return beanToXml(obj);
    }

    /**
     * 序列化成xml
     *
     * @param obj
     * @param name
     * @return
     */
    public String toXml(Object obj, String name) {


        // Builds a text fragment, parses it with XmlUtil and sets it as the content of a ROOT
        // element. A StructData is marshalled whole, an ArrayList gives one element per item named
        // by name, and a HashMap gives one entry, key and value group per pair. Other types leave
        // ROOT empty. A null obj or any exception returns null. Example: the list ["a","b"] with
        // name "item" builds "<item>a</item><item>b</item>".
        if (obj != null) {
            try {
                Document doc = DocumentHelper.createDocument();
                Element root = doc.addElement("ROOT");
                StringBuilder sb = new StringBuilder();
                if (obj instanceof StructData) {
                    sb.append(beanToXml(obj));
                } else if (obj instanceof ArrayList) {
                    ArrayList lst = (ArrayList) obj;
                    for (Object o : lst) {
                        sb.append(serialize(o, name));
                    }
                } else if (obj instanceof HashMap) {
                    HashMap map = (HashMap) obj;
                    for (Object k : map.keySet()) {
                        Object v = map.get(k);
                        // Keys are escaped as text, while values pass through serialize, so a
                        // StructData value nests as marshalled XML.
                        sb.append(String.format("<entry><key>%1$s</key><value>%2$s</value></entry>", escapeXml(String.valueOf(k)), serialize(v, name)));
                    }

                }
                root.setContent(XmlUtil.parseXmlNoRoot2(sb.toString()));
                return doc.asXML();

            } catch (Exception e) {
                return null;
            }
        }

        return null;
    }


    /**
     * Creates a JAXBContext for the bean's runtime class on every call. The output is indented and
     * declares GBK as its encoding. As a fragment it has no XML declaration, so it can be placed
     * inside a larger document. A JAXB failure is printed and yields an empty string.
     */
    private static String beanToXml(Object bean) {
        try {
            JAXBContext context = JAXBContext.newInstance(bean.getClass());
            Marshaller marshaller = context.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            marshaller.setProperty(Marshaller.JAXB_ENCODING, "GBK");
            marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
            StringWriter writer = new StringWriter();
            marshaller.marshal(bean, writer);
            return writer.toString();
        } catch (JAXBException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Values that are not StructData become one element named name holding the escaped
     * String.valueOf text, so null becomes the text "null".
     */
    private static String serialize(Object obj, String name) {
        if (obj instanceof StructData) {
            return beanToXml(obj);
        } else {
            return String.format("<%1$s>%2$s</%1$s>", name, escapeXml(String.valueOf(obj)));
        }
    }

    /**
     * Ampersands are replaced first; a later replacement would turn the & of the newly inserted
     * &lt; and &gt; into &amp;.
     */
    private static String escapeXml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }


    /**
     * 反序列化
     *
     * @param data
     * @param target
     * @return
     */
    public Object parseDim(int data, Class target) {
        // The primitive overloads box the value and go to the generic parseDim, which delegates to
        // LogicUtil.
        return parseDim(new Integer(data), target);
    }

    /**
     * 反序列化
     *
     * @param data
     * @param target
     * @return
     */
    public Object parseDim(double data, Class target) {
        return parseDim(new Double(data), target);
    }


    /**
     * 反序列化
     *
     * @param data
     * @param target
     * @return
     */
    public Object parseDim(long data, Class target) {
        return parseDim(new Long(data), target);
    }

    /**
     * 反序列化
     *
     * @param data
     * @param target
     * @return
     */
    public <T> T parseDim(Object data, Class<T> target) {
        return LogicUtil.parseDim(data, target);
    }

    /**
     * 反序列化
     *
     * @param data
     * @param target
     * @return
     */
    public <T, V extends ArrayList> ArrayList<T> parseDimListData(Object data, Class<T> target) {
        // Uses ArrayList itself as the list class.
        return parseDimListData(data, target, ArrayList.class);
    }

    /**
     * 反序列化
     *
     * @param data
     * @param target
     * @return
     */
    public <T, V extends ArrayList> ArrayList<T> parseDimListData(Object data, Class<T> target, Class<V> listCls) {
        return LogicUtil.parseDimListData(data, target, listCls);
    }

    /**
     * 反序列化
     *
     * @param data
     * @param target
     * @return
     */
    public <T, V extends HashMap<String, T>> V parseDimHashMap(Object data, Class<T> target, Class<V> resultType) {
        // Creates resultType through its no-arg constructor and copies in the parsed map. Any
        // failure, such as a class without that constructor, yields null and the exception is
        // discarded.
        try {
            V result = resultType.newInstance();
            result.putAll(parseDimHashMap(data, target));
            return result;
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * 反序列化
     *
     * @param data
     * @param target
     * @return
     */
    public <T> HashMap<String, T> parseDimHashMap(Object data, Class<T> target) {
        return LogicUtil.parseDimHashMap(data, target);
    }


    /**
     * 转成指定格式的字符串
     *
     * @param obj 对象
     * @param formatPattern 格式
     */
    public String format(Object obj, String formatPattern) {
        // Dates use a pattern first translated by getDateTimeFormatPattern. Any Number subtype
        // goes through DecimalFormat, so 3.14159 with "0.00" gives "3.14". Every other value falls
        // back to Convert.toString, and the pattern is ignored.
        if (obj instanceof Date) {
            String dateTimeFormatPattern = getDateTimeFormatPattern(formatPattern);
            return StringUtils.formatDate((Date) obj, dateTimeFormatPattern);
        } else if (Number.class.isAssignableFrom(obj.getClass())) {
            DecimalFormat formatter = new DecimalFormat(formatPattern);
            return formatter.format(obj);
        }

        return Convert.toString(obj);
    }


    /**
     * 判断是否是Xml
     *
     * @param x
     * @return
     */
    public boolean isXml(Object x) {
        // Accepts any value whose toString parses as a well-formed XML document; any parse or
        // setup exception means false.
        if (x == null) {
            return false;
        }
        try {
            StringReader stringReader = new StringReader(x.toString());
            SAXReader saxReader = new SAXReader();
            // 不加载外部实体
            saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // Also keeps the parser from fetching an external DTD named in a DOCTYPE.
            saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            saxReader.read(stringReader);
            return true;
        } catch (Exception e) {
        }
        return false;
    }


    /**
     * 判断是否是Json
     *
     * @param x
     * @return
     */
    public boolean isJson(Object x) {
        // True when fastjson can parse the text. Only JSONException is caught, so other runtime
        // exceptions from the parser propagate.
        if (x != null) {
            try {
                JSONObject.parse(x.toString());
                return true;
            } catch (JSONException e) {
            }
        }
        return false;
    }

    /**
     * 反序列化
     *
     * @param x
     * @return
     */
    public <T> T fromXml(Object x, Class<T> clz) {
        // Failures are printed and give null, the same result as a null input.
        if (x == null) {
            return null;
        }
        try {
            return XmlUtil.xmlToBean(x.toString(), clz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 反序列化
     *
     * @param x
     * @return
     */
    public <T> T fromJson(Object x, Class<T> clz) {
        if (x == null) {
            return null;
        }
        try {
            // Inputs that are not strings, such as a Map, are serialized to JSON first so they can
            // be read back as clz; strings are parsed as given.
            String json = String.class.isAssignableFrom(x.getClass()) ? x.toString() : JSON.toJSONString(x);
            return JSON.parseObject(json, clz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Without a target class, this method and fromJson(Object) below return the value as it is.
     */
    public Object fromXml(Object x) {
        return x;
    }

    public Object fromJson(Object x) {
        return x;
    }

    /**
     * 序列化为Json字符串
     *
     * @param x
     * @return
     */
    public String toJsonStr(Object x) {
        // Null stays null instead of becoming the string "null".
        return x == null ? null : JSON.toJSONString(x);
    }

    /**
     * 调试
     *
     * @param x
     */
    public DebugData debug(Object x) {
        // Prints to standard output, not to the logger, and wraps the value in a DebugData.
        System.out.println(x);
        return new DebugData(x);
    }

    /**
     * Found once through ContextManager and kept statically for every instance.
     */
    private static CacheService _cacheService;

    /**
     * 缓存处理
     *
     * @return
     */
    @Override
    public CacheService getCacheService() {
        // Lazy lookup without locking; a lookup that yields null is tried again on the next call.
        if (_cacheService == null) {
            _cacheService = ContextManager.find(CacheService.class);
        }
        return _cacheService;
    }


    /**
     * 获取日期格式字符串对应的格式
     *
     * @param formatPattern 日期格式字符串
     * @return 日期格式对应的格式(Java格式)
     **/
    private static String getDateTimeFormatPattern(String formatPattern) {
        // Matching ignores case, so "YYYY-MM-DD" and "yyyy-mm-dd" both give "yyyy-MM-dd", and the
        // form "hh24:mi:ss" maps to HH:mm:ss. Patterns not listed are returned unchanged, in their
        // original case.
        switch (formatPattern.toLowerCase()) {
            case "yyyy-mm-dd hh:mm:ss":
                return "yyyy-MM-dd HH:mm:ss";
            case "yyyy-mm-dd hh:mm":
                return "yyyy-MM-dd HH:mm";
            case "yyyy-mm-dd":
                return "yyyy-MM-dd";
            case "yyyy-mm":
                return "yyyy-MM";
            case "yyyymmddhhmmss":
                return "yyyyMMddHHmmss";
            case "yyyy-mm-dd hh24:mi:ss":
                return "yyyy-MM-dd HH:mm:ss";
        }

        return formatPattern;

    }

    /**
     * 注册反序列化类型
     */
    protected void registerDeserializers() {
    }


    /**
     * 注册反序列化类型
     */
    protected void registerDeserializer(Class type) {
        // Every type is registered with ListDataDeserializer. ListData subtypes are also bound in
        // fastjson's global ParserConfig, which affects JSON parsing of that type everywhere in
        // the process.
        ListDataDeserializer.instance.registerType(type);

        if (ListData.class.isAssignableFrom(type)) {
            ParserConfig.getGlobalInstance().putDeserializer(type, ListDataDeserializer.instance);
        }
    }


    /**
     * Runs the registerDeserializers hook during construction. An override therefore runs before
     * the subclass's own field initializers, so it must not rely on subclass fields.
     */
    protected BaseLogicService() {
        registerDeserializers();
    }

    /**
     * 输出json参数
     *
     * @param params
     * @param key
     * @param val
     */
    protected void putJsonParam(Map params, String key, Object val) {

        // ListData, StructData and HashMap values are stored as JSON strings. Everything else,
        // null included, is stored as the object itself. Both branches log the stored value.
        if (val != null && (val instanceof ListData || val instanceof StructData || val instanceof HashMap)) {
            String strVal = SerializeFactory.toJson(val);
            params.put(key, strVal);
            log.info("传入参数%s: %s", key, strVal);
        } else {
            params.put(key, val);
            log.info("传入参数%s: %s", key, val);
        }
    }

    /**
     * Only the key input with a string value shaped like a JSON object is handled differently. Its
     * properties are merged into params as top-level entries and no input entry is written, so
     * {"a":1} adds a = 1. Any other key or value is stored under its own key.
     */
    protected void putParam(Map params, String key, Object val) {
        boolean isJson = false;
        if ("input".equals(key) && val instanceof String) {
            String json = ((String) val).trim();
            // The brace check after trimming keeps plain strings and JSON arrays away from the
            // object parser.
            if (json.startsWith("{") && json.endsWith("}")) {
                JSONObject object = JSON.parseObject(json);
                if (object != null) {
                    isJson = true;
                    params.putAll(object);
                    log.info("传入参数%s: %s", key, object);
                }
            }
        }

        if (!isJson) {
            params.put(key, val);
            log.info("传入参数%s: %s", key, val);
        }
    }


    /**
     * 将Long类型的整型转成指定格式的字符串
     * @param value mac地址的整型表示
     * @param sp mac地址分隔符，建议使用：-
     * @param toUpper 是否转成大写
     * @return
     */
    public String toMacStr(Object value, String sp, boolean toUpper) {
        // Both MAC helpers pass their arguments to HostUtil unchanged.
        return HostUtil.toMacStr(value, sp, toUpper);
    }

    /**
     * 将Mac地址字符串转成整型
     * @param value
     * @return
     */
    public Long toMacInt(Object value) {
        return HostUtil.toMacInt(value);
    }

    /**
     * 分割字符串并转成指定名字map数组（不会产生异常）
     * @param contentO 字符串
     * @param fieldName 字段名
     * @return
     */
    public List splitStrToMapList(Object contentO,String fieldName){
        // Blank or null input returns null, not an empty list. Each comma-separated piece becomes
        // a CaseMap that maps fieldName to that piece, so "a,b" with "code" gives [{code=a},
        // {code=b}].
        List array=new ArrayList();
        String content=contentO==null?null:contentO.toString();
        if(StringUtils.isBlank(content)){
            return null;
        }
        for(String s:StringUtils.stringToList(content,',',false)){
            try {
                CaseMap o=new CaseMap();
                o.put(fieldName,s);
                array.add(o);
            }catch (Throwable e){}
        }
        return array;
    }

    /**
     * 分割字符串并转成指定类型数组（不会产生异常）
     * @param content 字符串
     * @param fieldName 字段名
     * @return
     */
    public List splitStrToObjectList(String content,String fieldName,Class objClz){
        // Builds one objClz instance per comma-separated piece through its no-arg constructor. Map
        // instances receive fieldName directly. For other classes, the first public, non-static,
        // one-argument method named set plus fieldName, ignoring case, is found once and reused,
        // and each piece is passed to it as a String. If no such setter exists, the list built so
        // far is returned. Items whose creation or setter call throws are skipped. Blank input
        // returns null.
        List array=new ArrayList();

        if(StringUtils.isBlank(content)){
            return null;
        }
        Method set=null;
        for(String s:StringUtils.stringToList(content,',',false)){
            try {
                Object o=objClz.newInstance();
                if(o instanceof Map){
                    ((Map) o).put(fieldName,s);
                }else{
                    // The setter search runs only for the first item that is not a map; later
                    // items reuse set.
                    if(set==null){
                        for(Method m:objClz.getMethods()){
                            int modifer =m.getModifiers();
                            if(Modifier.isPublic(modifer)&&!Modifier.isStatic(modifer)&&m.getParameterCount()==1){
                                String name=m.getName();
                                if(name.startsWith("set")){
                                    name=name.substring(3);
                                    if(name.equalsIgnoreCase(fieldName)){
                                        set=m;
                                        break;
                                    }
                                }
                            }
                        }
                        if(set==null){
                            return array;
                        }
                    }
                    set.invoke(o,s);
                }
                array.add(o);
            }catch (Throwable e){}
        }
        return array;
    }

    /**
     * Per-instance cache of classes loaded by instance(), keyed by class name.
     */
    private Map<String, Class> useMap = new HashMap<>();

    /**
     * 内置对象
     *
     * @param clsName
     * @return
     */
    public Object instance(String clsName) {
        // Prefers a Spring bean of the class. When getBean throws, a new instance from the no-arg
        // constructor is returned instead. Failures to load or create the class print the stack
        // trace and return null.
        try {
            Class cls = useMap.get(clsName);
            if (cls == null) {
                cls = Class.forName(clsName);
                useMap.put(clsName, cls);

            }
            try {
                return SpringUtil.getBean(cls);
            } catch (Exception e) {
                return cls.newInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

    /**
     * 从TsetList中删除
     *
     * @param listData
     * @param field
     * @param value
     */
    public void removeFromList(ListData listData, String field, Object value) {
        // Walks from the end, so removing index i never shifts an element not yet visited.
        // Matching StructData items are only marked deleted and stay in the list, so a later batch
        // save turns them into delete statements. Other matching items are removed outright.
        if (listData != null) {
            for (int i = listData.size() - 1; i >= 0; i--) {
                Object item = listData.get(i);
                if (equalTo(
                        get(item, field)
                        , value)) {
                    if (item instanceof StructData) {
                        ((StructData) item).markDeleted(true);
                    } else {
                        listData.remove(i);
                    }
                }
            }
        }
    }


    /**
     * The mark helpers here delegate to LogicUtil; the batch saves below read these marks to
     * choose between insert, update and delete.
     */
    public boolean isMarkDeleted(Object data) {
        return LogicUtil.isMarkDeleted(data);
    }

    public boolean isMarkNew(Object data) {
        return LogicUtil.isMarkNew(data);
    }

    public boolean isMarkRemoved(Object data) {
        return LogicUtil.isMarkRemoved(data);
    }

    public <T> T markNew(T data) {
        return LogicUtil.markNew(data);
    }

    public <T> T markDeleted(T data) {
        return LogicUtil.markDeleted(data);
    }

    public <T> T markRemoved(T data) {
        return LogicUtil.markRemoved(data);
    }


    /**
     * The overloads without a jar name pass null.
     */
    public Object importClass(String cls) {
        return importClass(null, cls);
    }

    public Object newInstance(String cls) {
        return newInstance(null, cls);
    }

    /**
     * The jar name is ignored; Class.forName loads the class through the loader of this class, and
     * any failure is wrapped in AppException.
     */
    public Object importClass(String jarName, String cls) {
        try {
            return Class.forName(cls);
        } catch (Exception e) {
            throw new AppException(e);
        }

    }

    /**
     * Creates the object with the class's no-arg constructor; any failure, including loading, is
     * wrapped in AppException.
     */
    public Object newInstance(String jarName, String cls) {
        try {
            Class<?> clazz = (Class<?>) importClass(jarName, cls);
            return clazz.newInstance();
        } catch (Exception e) {
            throw new AppException(e);
        }
    }

    /**
     * A Class argument goes to the Class overload of ReflectUtils.invoke, which lets static
     * methods be called; anything else is invoked on the object. Every exception is thrown again
     * as AppException.
     */
    public Object invoke(Object obj, String methodName) {
        try {
            if (obj instanceof Class) {
                return ReflectUtils.invoke((Class) obj, methodName, new Object[]{});
            }
            return ReflectUtils.invoke(obj, methodName, new Object[]{});
        } catch (Exception e) {
            throw new AppException(e);
        }
    }

    public Object invoke(Object obj, String methodName, Object[] prarms) {
        try {
            if (obj instanceof Class) {
                return ReflectUtils.invoke((Class) obj, methodName, prarms);
            }
            return ReflectUtils.invoke(obj, methodName, prarms);
        } catch (Exception e) {
            throw new AppException(e);
        }
    }

    public KeyValue keyValue(String key, Object v) {
        return new KeyValue(key, v);
    }

    /**
     * A null separator becomes the empty string, and a null source returns null.
     */
    public List splitString(Object str, Object split) {
        if (str != null)
            return StringUtils.spiltToList(str.toString(), split == null ? "" : split.toString());
        return null;
    }

    /**
     * Collects the field value of each element into a new list; a null array gives an empty list.
     * An element that is itself a list adds a list of values, through get(Object, String).
     */
    public List toList(List array, String field) {
        List list = new ArrayList();
        if (array != null) {
            for (Object o : array) {
                list.add(get(o, field));
            }
        }
        return list;
    }

    /**
     * The forms without a key pass null, which leaves the choice of key to EncryptHelper.
     */
    public String encrypt(String type, String msg) {
        return encrypt(type, msg, null);
    }

    public String encrypt(String type, String msg, String key) {
        return EncryptHelper.encrypt(type, msg, key);
    }

    public String decrypt(String type, String msg) {
        return decrypt(type, msg, null);
    }

    public String decrypt(String type, String msg, String key) {
        return EncryptHelper.decrypt(type, msg, key);
    }

    /**
     * Comma is the default separator.
     */
    public String merge(List lst, String field) {
        return merge(lst, field, ",");
    }

    /**
     * Null values are skipped without adding a separator, so the values a, null and b give "a,b".
     * A blank field or a null list returns null, while a list with no non-null values returns an
     * empty string.
     */
    public String merge(List lst, String field, String splitter) {
        if (StringUtils.isNotBlank(field) && lst != null) {
            StringBuilder sb = new StringBuilder();
            for (Object o : lst) {
                Object val = get(o, field);
                if (val == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(splitter);
                }
                sb.append(val);
            }
            return sb.toString();
        }
        return null;
    }

    /**
     * 过滤重复列表
     *
     * @param lst
     * @param field
     */
    public void distinct(List lst, String field) {
        // The single-field form wraps the name for the varargs call.
        distinct(lst, new Object[]{field});
    }

    /**
     * 过滤重复列表
     *
     * @param lst
     * @param fields
     */
    public void distinct(List lst, Object... fields) {
        // Removes, in place through the iterator, each item whose field values match those of an
        // earlier item, so the first occurrence remains. The key joins the values with commas and
        // writes null values as the text "null", so two items with null in the same field count as
        // equal. Each entry of fields is cast to String.
        if (lst != null) {
            Set<String> has = new HashSet<>();
            for (Iterator iterator = lst.iterator(); iterator.hasNext(); ) {
                Object item = iterator.next();
                StringBuilder vals = new StringBuilder();

                for (int i = 0; i < fields.length; i++) {
                    String field = (String) fields[i];
                    if (i > 0) {
                        vals.append(",");
                    }
                    vals.append(PropertyValueHelper.getValue(item, field));
                }

                String key = vals.toString();
                if (has.contains(key)) {
                    iterator.remove();
                } else {
                    has.add(key);
                }
            }
        }
    }

    /**
     * 线程休眠
     */
    public void sleep(int ms) {
        // An interrupt ends the sleep early; it is logged and the method returns normally.
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            log.error(e);
        }
    }

    /**
     * Returns the text as given; the coordinate argument is not used.
     */
    public String geometrySTGeomFromText(String text, int coord) {
        return text;
    }

    /**
     * 批量保存数据库（自动根据主键判断是insert或update）
     *
     * @param tableName           保存表
     * @param keyField            主键字段名
     * @param tableFields         其他字段名（可以带类型,[字段名:字段类型]）
     * @param db                  数据源
     * @param data                保存数据
     * @return
     */
    public int executeBatchUpdate(String tableName, String keyField, String[] tableFields, IDB db, Map data) {
        // Wraps the single row in a list; a null row writes nothing and returns 0.
        if (data != null) {
            List<Map> lst = new ArrayList<>();
            lst.add(data);
            return executeBatchUpdate(tableName, keyField, tableFields, db, lst);
        }
        return 0;
    }

    /**
     * 批量保存数据库（自动根据主键判断是insert或update）
     * @param tableName 表名
     * @param keyField 主键字段名
     * @param tableFields 字段名（可以带类型以冒号分隔如:id:Geometry，id为字段名,Geometry为数据类型）
     * @param db 数据源对象
     * @param listData 数据
     * @return 影响行数
     */
    public int executeBatchUpdate(String tableName, String keyField, String[] tableFields, IDB db, List<? extends Map> listData) {
        // SQL Server goes to the temp-table variant. Otherwise each tableFields entry is name,
        // name:type or mapName:column:type, where mapName is the key read from row maps and column
        // is the database column. Rows are copied and sorted into deletes, updates and inserts by
        // their marks. Inserts whose key already exists become updates. The statements run as
        // batches, deletes first, then updates, then inserts. The result counts the rows sent in
        // each batch, not counts reported by the database.
        int dbVendor = db.getDbVendor();
        if(dbVendor == IDB.VendorType.SqlServer) {
            return executeBatchUpdateWithTempTable(tableName, keyField, tableFields, db, listData);
        }

        int result = 0;
        StringBuilder insertFields = new StringBuilder() ;
        StringBuilder insertValues = new StringBuilder();
        StringBuilder updateValues = new StringBuilder();
        String mapKeyField = keyField;

        // Example for MySQL with keyField ID and fields {"ID", "NAME", "SHAPE:GEOM:Geometry"}: the
        // insert names columns ID, NAME and GEOM, with holders for ID and NAME and
        // ST_GeomFromText(holder of SHAPE, 4326). The update sets only NAME and GEOM, because the
        // key column is left out, and filters on ID.
        for(String tableField : tableFields){
            String field = tableField;
            String fieldType = "";
            String dicField = tableField;
            if(tableField.contains(":")){
                String[] ss = tableField.split(":");
                if(ss.length > 2) {
                    field = ss[0];
                    dicField = ss[1];
                    fieldType = ss[2];
                }else {
                    field = dicField = ss[0];
                    fieldType = ss[1];
                }
            }

            // Holders are built from the map-side name, so batch values are read from each row
            // under that name.
            String fieldHolder= getFieldHolderFormat(dbVendor, fieldType, db.buildParamHolder(field));
            if(insertFields.length() > 0){
                insertFields.append(", ") ;
                insertValues.append(", ");
            }
            insertFields.append(dicField) ;
            insertValues.append(fieldHolder);

            // When the key column has a different map-side name, the WHERE holders of the update
            // and delete statements use that name.
            if(dicField.equalsIgnoreCase(keyField)){
                mapKeyField = field;
            }else{
                if(updateValues.length() > 0){
                    updateValues.append(", ") ;
                }
                updateValues.append(dicField).append(" = ");
                updateValues.append(fieldHolder);
            }
        }

        List<Map> adds = new ArrayList<>();
        List<Map> upds = new ArrayList<>();
        List<Map> dels= new ArrayList<>();
        Set<String> addKeys = new HashSet<>();

        String addSql = String.format("insert into %s (%s) values (%s)", tableName, insertFields, insertValues);
        String updateSql = String.format("update %s set %s where %s = %s", tableName, updateValues, keyField, db.buildParamHolder(mapKeyField));
        String deleteSql = String.format("delete from %s where %s = %s", tableName, keyField, db.buildParamHolder(mapKeyField));

        for(Map data : listData){
            // Rows are copied into a CaseMap, so later moves between the lists never change the
            // caller's maps.
            Map clone = new CaseMap();
            clone.putAll(data);

            // The key is read with the map-side name (mapKeyField), the same name the existence
            // check later reads.
            String key = Convert.toString(clone.get(mapKeyField));
            // Rows without a key are inserted only if they are marked new; unmarked or deleted
            // rows without a key are dropped.
            if(StringUtils.isBlank(key)){
                if(isMarkNew(data)) {
                    adds.add(clone);
                }
                continue;
            }

            // The deleted mark is checked before the new mark, so a row that carries both is
            // deleted. Among new rows with the same key, only the first is kept.
            if(isMarkDeleted(data)){
                dels.add(clone);
            } else if(isMarkNew(data)){
                if(addKeys.contains(key)){
                    continue;
                }
                addKeys.add(key);
                adds.add(clone);
            } else {
                upds.add(clone);
            }

        }

        // 查询新增数据是否已存在
        if(StringUtils.isNotBlank(keyField) && adds.size() > 0){
            StringBuilder checkSql = new StringBuilder();
            Set<Object> checkResults = new HashSet<>();
            for(int i = 0; i < adds.size(); i++){
                Map add = adds.get(i);
                Object key = add.get(mapKeyField);
                // Keys are sent in IN lists of 5000. When i reaches 5000, 10000 and so on, the
                // pending list is closed and queried before key i starts a new SELECT. For 12000
                // rows this queries keys 0 to 4999, then 5000 to 9999, and after the loop 10000 to
                // 11999.
                if(i > 0 && i % 5000 == 0){
                    checkSql.append(")");
                    List<Map<String, Object>> maps = db.selectMaps(checkSql.toString(), null);
                    for(Map<String, Object> map : maps){
                        checkResults.add(Convert.toString(map.get(keyField)));
                    }
                    checkSql.setLength(0);
                }
                if(checkSql.length() > 0){
                    checkSql.append(", ");
                }else{
                    checkSql.append("SELECT ").append(keyField).append(" FROM ").append(tableName).append(" WHERE ")
                            .append(keyField).append(" IN (");
                }
                // Numeric keys are written bare. Others are quoted with embedded single quotes
                // doubled, so ab'c becomes 'ab''c'.
                if(StringUtils.isNumber(key) == 1){
                    checkSql.append(key);
                }else{
                    checkSql.append("'").append(String.valueOf(key).replace("'", "''")).append("'");
                }
            }
            // Queries the keys left after the last full chunk.
            if(checkSql.length() > 0){
                checkSql.append(")");
                List<Map<String, Object>> maps = db.selectMaps(checkSql.toString(), null);
                for(Map<String, Object> map : maps){
                    checkResults.add(Convert.toString(map.get(keyField)));
                }
            }
            // Rows already present in the table move from inserts to updates, so a new row sent
            // again updates the existing record instead of being inserted a second time.
            if(checkResults.size() > 0){
                Iterator<Map> iterator = adds.iterator();
                while (iterator.hasNext()){
                    Map item = iterator.next();
                    // This matches the string form of the value returned by the database against
                    // the string form of the value in the row map, so a type difference, such as
                    // Integer versus String, still matches.
                    if(checkResults.contains(Convert.toString(item.get(mapKeyField)))){
                        iterator.remove();
                        upds.add(item);
                    }
                }
            }
        }

        // Each non-empty group is sent as one executeBatch call and adds its row count to the
        // result.
        if(dels.size() > 0){
            db.executeBatch(deleteSql, dels);
            result += dels.size();
        }

        if(upds.size() > 0){
            db.executeBatch(updateSql, upds);
            result += upds.size();
        }

        if(adds.size() > 0){
            db.executeBatch(addSql, adds);
            result += adds.size();
        }
        return result;
    }

    /**
     * 批量保存数据库（自动根据主键判断是insert或update）
     * @param tableName 表名
     * @param dicKeyField 主键字段名
     * @param tableFields 字段名（可以带类型以冒号分隔如:id:Geometry，id为字段名,Geometry为数据类型）
     * @param db 数据源对象
     * @param listData 数据
     * @return 影响行数
     */
    public int executeBatchUpdateWithTempTable(String tableName, String dicKeyField, String[] tableFields, IDB db, List<? extends Map> listData) {
        // SQL Server variant. Each group of rows goes into params together with a field-type list,
        // under keys built from a generated table name. A single set-based statement then reads
        // from a table of that name. New rows are inserted without checking for an existing key.
        // Returns the sum of the counts reported by executeUpdate; an empty or null list returns
        // 0.
        int result = 0;
        int dbVendor = db.getDbVendor();
        if(listData == null || listData.size() < 1){
            return result;
        }

        String mapKeyField = dicKeyField;
        String tempTableKey = "TEMPTABLE_DATA_";
        String tempFieldKey = "TEMPTABLE_FIELD_";

        StringBuilder insertFields = new StringBuilder() ;
        StringBuilder insertValues = new StringBuilder();
        StringBuilder updateValues = new StringBuilder();
        StringBuilder fieldTypes = new StringBuilder();

        // For fields {"ID", "NAME", "SHAPE:GEOM:Geometry"} this builds
        // "ID:String,NAME:String,SHAPE:String", with each entry named by its map-side name.
        for(String fld : tableFields){
            if(fieldTypes.length() > 0){
                fieldTypes.append(",");
            }
            String field = fld;
            String fieldType = null;
            String dicField = fld;
            if(fld.contains(":")){
                String[] ss = fld.split(":");
                if(ss.length > 2){
                    field = ss[0];
                    dicField = ss[1];
                    fieldType = ss[2];
                }else{
                    field = dicField = ss[0];
                    fieldType = ss[1];
                }
                fieldTypes.append(field).append(":");
                if("Geometry".equals(fieldType)){
                    //如果是几何对象，在临时表中存储空间文本值
                    fieldTypes.append("String");
                }else {
                    fieldTypes.append(fieldType);
                }
            }else{
                //提供默认类型String，在临时表中可以存储较长字符串
                fieldTypes.append(field).append(":").append("String");
            }
            if(insertFields.length() > 0){
                insertFields.append(", ") ;
                insertValues.append(", ");
            }
            // The holders here are bare column names of the working table, not parameter holders.
            // Without a type, fieldType stays null and the name is used unchanged.
            insertValues.append(getFieldHolderFormat(dbVendor, fieldType, field));
            insertFields.append(dicField) ;
            if(dicField.equalsIgnoreCase(dicKeyField)){
                mapKeyField = field;
            }else{
                if(updateValues.length() > 0){
                    updateValues.append(", ") ;
                }
                // Update assignments read temp.<map-side name>; for Geometry columns that value is
                // wrapped in geometry::STGeomFromText.
                updateValues.append("a.").append(dicField).append(" = ");
                updateValues.append(getFieldHolderFormat(dbVendor, fieldType, "temp." + field));
            }
        }

        List<Map> adds = new ArrayList<>();
        Set<String> addKeys = new HashSet<>();
        Map<String, Map> upds = new LinkedHashMap<>();
        Map<String, Map> dels= new LinkedHashMap<>();

        for(Map data : listData){
            // Unlike the other path, rows are used as given, not copied, and rows with a blank key
            // are skipped even when marked new.
            Map clone = data;
            String key = Convert.toString(clone.get(mapKeyField));
            if(StringUtils.isBlank(key)){
                continue;
            }

            if(isMarkDeleted(data)){
                // Deletes and updates are keyed in insertion-ordered maps, so a later row with the
                // same key replaces the earlier one, while for inserts the first row per key wins.
                dels.put(key, clone);
            } else if(isMarkNew(data)){
                if(addKeys.contains(key)){
                    continue;
                }
                addKeys.add(key);
                adds.add(clone);
            } else {
                upds.put(key, clone);
            }

        }

        if(dels.size() > 0){
            // The working table name is the target table name followed by the current time in
            // milliseconds.
            String tempTableName = tableName + System.currentTimeMillis();
            Map params = new HashMap();
            params.put(tempTableKey + tempTableName, dels.values());
            params.put(tempFieldKey + tempTableName, fieldTypes.toString());
            // Example with table T, key column ID and map key ID: DELETE FROM T WHERE ID IN
            // (SELECT ID FROM T<millis> temp).
            String deleteSql = String.format("DELETE FROM %1$s WHERE %2$s IN (SELECT %3$s FROM %4$s temp)", tableName, dicKeyField, mapKeyField, tempTableName);
            result += db.executeUpdate(deleteSql, params);
        }

        if(upds.size() > 0){
            String tempTableName = tableName + System.currentTimeMillis();
            Map params = new HashMap();
            params.put(tempTableKey + tempTableName, upds.values());
            params.put(tempFieldKey + tempTableName, fieldTypes.toString());
            // Joins the target, under alias a, with temp on the key and sets every non-key column
            // from temp.
            String updateSql = String.format("UPDATE a SET %1$s FROM %2$s a, %3$s temp WHERE a.%4$s = temp.%5$s", updateValues, tableName, tempTableName, dicKeyField, mapKeyField);
            result += db.executeUpdate(updateSql, params);
        }

        if(adds.size() > 0){
            String tempTableName = tableName + System.currentTimeMillis();
            Map params = new HashMap();
            params.put(tempTableKey + tempTableName, adds);
            params.put(tempFieldKey + tempTableName, fieldTypes.toString());
            String addSql = String.format("INSERT INTO %1$s (%2$s) SELECT %3$s FROM %4$s temp", tableName, insertFields, insertValues, tempTableName);
            result += db.executeUpdate(addSql, params);
        }

        return result;
    }

    /**
     * 把集合from中的元素添加到集合to中(若有需保留一个，默认保留后者)
     * @param from    源集合
     * @param to      目标集合
     * @param keyField 若根据主键去重，则主键，不根据主键去重，此处值传`null`即可
     */
    public void putToList(List from, List to, String keyField) {
        // Defaults to marking every added map as new.
        putToList(from, to, keyField, true);
    }

    /**
     * 把集合from中元素添加到集合to中(若有需保留一个，默认保留后者)
     * @param from    源集合
     * @param to      目标集合
     * @param keyField 若根据主键去重，则主键，不根据主键去重，此处值传`null`即可
     * @param markNew 是否标记为新增
     */
    public void putToList(List from, List to, String keyField, boolean markNew) {
        // Either list being null makes this do nothing. With a key field, the maps already in to
        // are indexed by key, and every item of to is cast to Map. Each incoming map removes the
        // indexed item with the same key from to and becomes the indexed item itself, so among
        // duplicates the last one added remains. Every item of from is appended at the end, so to
        // [{id=1, v=a}] and from [{id=1, v=b}] leave to as [{id=1, v=b}]. Items that are not maps
        // are appended without marking or key checks.
        if(from == null || to == null){
            return;
        }


        Map duplicates = null;
        if(StringUtils.isNotBlank(keyField)) {
            duplicates = new HashMap();
            for(Object o : to){
                Object key = ((Map)o).get(keyField);
                if(key != null){
                    duplicates.put(key, o);
                }
            }
        }

        for(Object map : from){
            if(map instanceof Map) {
                if(markNew){
                    markNew(map);
                }
                if(duplicates != null){
                    Object key = ((Map)map).get(keyField);
                    if(key != null){
                        Object exist = duplicates.get(key);
                        if(exist != null) {
                            to.remove(exist);
                        }
                        duplicates.put(key, map);
                    }
                }
            }
            to.add(map);
        }
    }

    /**
     * 把数据添加到集合to中
     * @param to      目标集合（若集合中包含一个数据，数据类型为Map或StructData对象时，会根据这个数据类型创建新对象保存，若集合是空的，则以data对象类型创建）
     * @param data    数据对象
     */
    public void putToDim(List to, Map data) {
        // Adds a copy, not data itself. The copy's class is the ListData's item class, or
        // otherwise data's own class; it is filled through putAll and then always marked new. If
        // no copy can be made, for example when the class lacks a no-arg constructor, data itself
        // is added and is marked new only if it already carried that mark.
        try {
            Map copy;
            if(to instanceof ListData){
                Class cls = ((ListData) to).getItemClassType();
                copy =(Map)cls.newInstance();
            } else {
                copy = (Map) data.getClass().newInstance();
            }
            copy.putAll(data);
            putToList(copy, to, null);
        } catch (Exception e) {
            putToList(data, to, null, LogicUtil.isMarkNew(data));
        }
    }

    /**
     * 把集合from中的元素添加到集合to中
     * @param to      目标集合（若集合中包含一个数据，数据类型为Map或StructData对象时，会根据这个数据类型创建新对象保存，若集合是空的，则以data对象类型创建）
     * @param from    源集合
     */
    public void putToDim(List to, List from) {
        // Maps are copied one by one through putToDim(List, Map), and other elements are added as
        // they are.
        for(Object o : from){
            if(o instanceof Map){
                putToDim(to, (Map) o);
            }else {
                to.add(o);
            }
        }
    }

    /**
     * 把数据添加到指定集合中
     * @param to      目标集合
     * @param data    数据对象
     */
    public void putToDim(List to, Object data) {
        // Chosen only when the compile-time type of data is Object. Lists and maps are added here
        // without copying, and each map is marked new. A value typed as Map at compile time goes
        // instead to the overload that copies.
        if(data instanceof List){
            putToList((List) data, to, null);
        }else if(data instanceof Map){
            putToList((Map) data, to, null);
        }else{
            to.add(data);
        }
    }
    /**
     * 把数据添加到指定集合中
     * @param to      目标集合
     * @param data    数据对象
     */
    public void putToDim(List to, int data) {
        // The primitive overloads box the value and append it without any mark.
        to.add(data);
    }
    /**
     * 把数据添加到指定集合中
     * @param to      目标集合
     * @param data    数据对象
     */
    public void putToDim(List to, double data) {
        to.add(data);
    }
    /**
     * 把数据添加到指定集合中
     * @param to      目标集合
     * @param data    数据对象
     */
    public void putToDim(List to, long data) {
        to.add(data);
    }

    /**
     * 把数据添加到集合中
     * @param data    数据
     * @param to      目标集合
     * @param keyField 若根据主键去重，则主键，不根据主键去重，此处值传`null`即可
     */
    public void putToList(Map data, List to, String keyField) {
        // Defaults to marking the map as new.
        putToList(data, to, keyField, true);
    }

    /**
     * 把数据添加到集合中
     * @param data    数据
     * @param to      目标集合
     * @param keyField 若根据主键去重，则主键，不根据主键去重，此处值传`null`即可
     * @param markNew 是否标记为新数据
     */
    public void putToList(Map data, List to, String keyField, boolean markNew) {
        // Adds the data map itself. Every item of to whose keyField value equals data's by
        // equals() is removed first, so Integer 1 and Long 1 do not match. A blank keyField or a
        // null key skips the removal. Items of to are cast to Map.
        if(markNew){
            markNew(data);
        }

        Object key = StringUtils.isNotBlank(keyField) ? data.get(keyField) : null;
        if(key != null){
            for(Iterator iterator = to.iterator(); iterator.hasNext();){
                Map i = (Map) iterator.next();
                if(i != null && key.equals(i.get(keyField))) {
                    iterator.remove();
                }
            }
        }

        to.add(data);
    }

    /**
     * 向列表中添加字符串（自动解析键值对）
     * @param list      列表
     * @param jsonString json字符串，或键值对字符串，如`{"a": "b"}`或`a1:b1,a2:b2`
     */
    public void addToList(List list, String jsonString){
        // Comma is the default pair separator.
        addToList(list, jsonString, ",");
    }

    /**
     * 向列表中添加字符串（自动解析键值对）
     * @param list      列表
     * @param jsonString json字符串，或键值对字符串，如`{"a": "b"}`或`a1:b1,a2:b2`
     * @param splitter  分隔符，若字符串为键值对的格式，则要指定键值对的分隔符，如`a1:b1,a2:b2`
     */
    public void addToList(List list, String jsonString, String splitter){
        // Tries JSON first. If parsing throws, the text is read as key:value pairs split by
        // splitter, which String.split treats as a regular expression. Keys are trimmed and values
        // are kept as written after the first colon. Pieces with no colon or a leading colon are
        // dropped, so "a1:b1, a2:b2:c" gives {a1=b1, a2=b2:c}. The added map is then marked new.
        Map map = null;
        try{
            map = SerializeFactory.parseJson(jsonString, Map.class);
        }catch (Exception e){
            map = new HashMap();
            String[] splits = jsonString.split(splitter);
            for(String split : splits){
                int idx = split.indexOf(":");
                if(idx > 0){
                    String key = split.substring(0, idx).trim();
                    String value = split.substring(idx + 1);
                    map.put(key, value);
                }
            }
        }
        if(list.add(map)){
            markNew(list.get(list.size() - 1));
        }
    }

    /**
     * 获取值对应的字符串
     */
    public String getStatusName(String stgId, String value){
        // Searches the status group's items in order and returns the name of the item whose value
        // matches. With no match, no group or no items, the value itself is returned.
        StatusGroup statusGroup = StatusGroup.getStatusGroup(stgId, true);
        if(statusGroup != null && statusGroup.getItems() != null){
            for (StatusItem item : statusGroup.getItems()) {
                if (item.getStatusvalue().equals(value)) {
                    return item.getStatusname();
                }
            }
        }
        return value;
    }

    /**
     * 获取名称对应的值
     */
    public String getStatusValue(String stgId, String name){
        // Reverse of getStatusName: matches by name and returns the value, or the name itself when
        // nothing matches.
        StatusGroup statusGroup = StatusGroup.getStatusGroup(stgId, true);
        if(statusGroup != null && statusGroup.getItems() != null){
            for (StatusItem item : statusGroup.getItems()) {
                if (item.getStatusname().equals(name)) {
                    return item.getStatusvalue();
                }
            }
        }
        return name;
    }

    /**
     * 获取参照全名称
     */
    public String getRefName(LogicServiceContext context, String value){
        // The shorter overloads pass null for the missing reference ids.
        return getRefName(context, value, null);
    }

    /**
     * 获取参照全名称
     */
    public String getRefName(LogicServiceContext context, String value, String refId){
        return getRefName(context, value, refId, null);
    }
    /**
     * 获取参照全名称
     */
    public String getRefName(LogicServiceContext context, String value, String refId, String refAid) {
        // Results are cached per context under value_refId_refAid, with null parts written as
        // null, so ("5", "SYSSTATUSITEM", "G1") gives "5_SYSSTATUSITEM_G1". The check uses
        // containsKey, so a cached null is also returned without a new lookup. Status references
        // resolve through getStatusName with refAid as the group id; any other refId is sent to
        // DataSourceService, and the value entry of its reply is the name. A null context skips
        // the cache.
        String key = value + "_" + refId + "_" +refAid;
        if(context != null && context.getRefNamesCache().containsKey(key)){
            return context.getRefNamesCache().get(key);
        }

        String refName;
        if("SYSSTATUSITEM".equalsIgnoreCase(refId)){
            refName = getStatusName(refAid, value);
        }else{
            FetchEntityModeArgument argument = new FetchEntityModeArgument();
            argument.setProvider(refId);
            argument.setKeyId(value);
            argument.setExtPara1(refAid);
            DataSourceService dataSourceService = ContextManager.find(DataSourceService.class);
            Map<String, String> result = dataSourceService.selectResName(argument);
            refName = result == null ? null : result.get("value");
        }
        if(context != null){
            context.getRefNamesCache().put(key, refName);
        }
        return refName;
    }

    /**
     * 获取参照对象主键
     */
    public String getRefObjId(String value){
       // The shorter overloads pass null for the missing reference ids.
       return getRefObjId(value, null);
    }

    /**
     * 获取参照对象主键
     */
    public String getRefObjId(String value, String refId){
        return getRefObjId(value, refId, null);
    }

    /**
     * 获取参照对象主键
     */
    public String getRefObjId(String value, String refId, String refAid) {
        // Reverse lookup, without caching. Status references map a name back to its value. Other
        // references call DataSourceService.selectResKey with only the provider and key set and
        // return the value entry of the reply.
        String result;
        if("SYSSTATUSITEM".equalsIgnoreCase(refId)){
            result = getStatusValue(refAid, value);
        }else {
            FetchEntityModeArgument argument = new FetchEntityModeArgument();
            argument.setProvider(refId);
            argument.setKeyId(value);
            DataSourceService dataSourceService = ContextManager.find(DataSourceService.class);
            Map<String, String> r = dataSourceService.selectResKey(argument);
            result = r == null ? null : r.get("value");
        }
        return result;
    }


    /**
     * Found lazily once and shared statically, in the same way as the cache service.
     */
    private static ICalendarServiceCore iCalendarServiceCore;

    /**
     * 日程处理
     *
     * @return
     */
    @Override
    public ICalendarServiceCore getCalendarService() {
        if (iCalendarServiceCore == null) {
            iCalendarServiceCore = ContextManager.find(ICalendarServiceCore.class);
        }
        return iCalendarServiceCore;
    }


    public boolean isRoleMatched(String role) {
        return SysUserRangeUtils.isRoleMatched(role);
    }

    /**
     * 合并对象
     * @param to 目标对象
     * @param from 源对象
     * @param keyField 主键字段名
     * @param clz 目标对象类型
     * @param <T>
     * @return
     */
    public <T extends Map> T mergeData(T to, Map from, String keyField, Class<T> clz){
        // Updates and returns to itself only when keyField is given and both maps hold equal
        // non-null keys. Otherwise a new clz instance receives from's entries and to is left
        // unchanged. Example: to {id=1, a=x} and from {id=1, b=y} turn to into {id=1, a=x, b=y};
        // with id 2 in from, the result is a new map {id=2, b=y}. A null from, or a clz without a
        // usable no-arg constructor, gives null.
        if(from == null){
            return null;
        }

        boolean newInstance = false;
        if(to == null || StringUtils.isBlank(keyField)){
            newInstance = true;
        }else {
            Object toKey = to.get(keyField);
            Object fromKey = from.get(keyField);
            if (toKey == null || fromKey == null || !toKey.equals(fromKey)) {
                newInstance = true;
            }
        }

        if(newInstance){
            try{
                to = clz.newInstance();
            }catch (Exception e){
                return null;
            }
        }
        to.putAll(from);
        return to;
    }

    /**
     * 抛出异常
     */
    public void throwException(String msg){
        // Throws LogicAppException, which callers can catch separately from other AppException
        // types.
        throw new LogicAppException(msg);
    }

    /**
     * 逻辑服务异常
     */
    public static class LogicAppException extends AppException {

        public LogicAppException(String msg) {
            super(msg);
        }

    }


    /**
     * Returns the current item of a ListData, and null for any other value.
     */
    public Object tryGetCurrent(Object data) {
        if (data instanceof ListData) {
            return ((ListData) data).current();
        }
        return null;
    }

    /**
     * 不确定方法，转到外部调用
     *
     * @param methodName
     * @param params
     * @return
     */
    public Object unsupportedMethod(String methodName, Object... params) {
        // Always throws, naming the method in the message; the params are not used.
        throw new AppException("不支持的方法: " + methodName);
    }

    /**
     * 获取字段值格式化持有提供者
     */
    interface IFieldHolderProvider{

        /**
         * The default leaves the holder unwrapped; each vendor provider below overrides only the
         * Geometry case.
         */
        default String getGeometry(String holder) {
            return holder;
        }

    }

    /**
     * One provider per supported vendor, held statically and shared by all calls.
     */
    private static MySqlFieldHolderProvider mySqlFieldHolderProvider = new MySqlFieldHolderProvider();
    private static MsSqlFieldHolderProvider msSqlFieldHolderProvider = new MsSqlFieldHolderProvider();
    private static OracleSqlFieldHolderProvider oracleSqlFieldHolderProvider = new OracleSqlFieldHolderProvider();

    /**
     * MySqlFieldHolderProvider 解析字段对应的sql
     */
    private static class MySqlFieldHolderProvider implements IFieldHolderProvider {
        /**
         * MySQL wraps the holder as ST_GeomFromText(holder, 4326); the SQL Server and Oracle
         * providers below use geometry::STGeomFromText and sdo_geometry with the same second
         * argument.
         */
        @Override
        public String getGeometry(String holder) {
            return String.format("ST_GeomFromText(%s, 4326)", holder);
        }
    }

    /**
     * MsSqlFieldHolderProvider 解析字段对应的sql
     */
    private static class MsSqlFieldHolderProvider implements IFieldHolderProvider {
        @Override
        public String getGeometry(String holder) {
            return String.format("geometry::STGeomFromText(%s, 4326)", holder);
        }
    }

    /**
     * OracleSqlFieldHolderProvider 解析字段对应的sql
     */
    private static class OracleSqlFieldHolderProvider implements IFieldHolderProvider {
        @Override
        public String getGeometry(String holder) {
            return String.format("sdo_geometry(%s, 4326)", holder);
        }
    }

    /**
     * 获取IFieldHolderProvider
     */
    private static IFieldHolderProvider getFieldHolderProvider(int vendor){
        // Vendors not listed get null, which getFieldHolderFormat treats as no wrapping.
        switch (vendor) {
            case IDB.VendorType.MySql:
                return mySqlFieldHolderProvider;
            case IDB.VendorType.Oracle:
                return oracleSqlFieldHolderProvider;
            case IDB.VendorType.SqlServer:
                return msSqlFieldHolderProvider;
        }
        return null;
    }

    /**
     * 获取解析字段类型对应的sql格式化
     * @param vendor
     * @param fieldType
     * @param holder 没有格式化的字段解析格式
     * @return
     */
    private static String getFieldHolderFormat(int vendor, String fieldType, String holder){
        // Only the exact, case-sensitive type Geometry wraps the holder. Blank or other types, or
        // a vendor not listed, return the holder unchanged. For example, MySQL with holder h gives
        // ST_GeomFromText(h, 4326).
        if(StringUtils.isNotBlank(fieldType)){
            IFieldHolderProvider provider = getFieldHolderProvider(vendor);
            if(provider != null){
                switch (fieldType){
                    case "Geometry":
                        return provider.getGeometry(holder);
                }
            }
        }
        return holder;
    }



    /**
     * wav格式音频降采样
     * @param data object 原始字节数据
     * @param targetRate 目标采样率
     * @return 返回新的字节数据
     */
    public Object resamplingWavFile(Object data, int targetRate){
        // The argument must be a byte array; any other type fails with ClassCastException.
        return resamplingWavFile((byte[]) data, targetRate);
    }

    /**
     * wav格式音频降采样
     * @param data byte[] 原始字节数据
     * @param targetRate 目标采样率
     * @return 返回新的字节数据
     */
    public Object resamplingWavFile(byte[] data, int targetRate){
        // Converts through in-memory WAV twice. The first pass converts to 16-bit signed
        // little-endian PCM at targetRate and keeps the source channel count. The rewritten bytes
        // are then read back and converted to mono 16-bit at the same rate. The frame-rate field
        // of both target formats is copied from the source. Returns the final WAV bytes, or null
        // after logging an unsupported format or an I/O error.
        WaveFileReader reader = new WaveFileReader();
        AudioInputStream inputStream = null;
        AudioInputStream dstInputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            inputStream = reader.getAudioInputStream(new ByteArrayInputStream(data));
            AudioFormat srcFormat = inputStream.getFormat();

            // The frame size is the channel count times 2 bytes, which matches 16-bit samples.
            AudioFormat dstFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, targetRate, 16, srcFormat.getChannels(), srcFormat.getChannels() * 2, srcFormat.getFrameRate(), false);
            dstInputStream = AudioSystem.getAudioInputStream(dstFormat, inputStream);

            WaveFileWriter writer = new WaveFileWriter();
            outputStream = new ByteArrayOutputStream();
            writer.write(dstInputStream, AudioFileFormat.Type.WAVE, outputStream);
            byte[] pcm2channel = outputStream.toByteArray();

            // The first-pass streams are closed here because the variables are reused for the
            // second pass; the finally block closes only the streams held at the end.
            inputStream.close();
            outputStream.close();
            dstInputStream.close();

            inputStream = reader.getAudioInputStream(new ByteArrayInputStream(pcm2channel));
            //兼顾合成器合成声音，采样率要转，声道还要改1
            dstFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, targetRate, 16, 1, 2, srcFormat.getFrameRate(), false);
            dstInputStream = AudioSystem.getAudioInputStream(dstFormat, inputStream);

            outputStream = new ByteArrayOutputStream();
            writer.write(dstInputStream, AudioFileFormat.Type.WAVE, outputStream);
            return outputStream.toByteArray();
        } catch (UnsupportedAudioFileException e) {
            log.error(e);
        } catch (IOException e) {
            log.error(e);
        }finally {
            if(inputStream != null){
                try {
                    inputStream.close();
                }catch (Exception e){}
            }
            if(dstInputStream != null){
                try {
                    dstInputStream.close();
                }catch (Exception e){}
            }
            if(outputStream != null){
                try {
                    outputStream.close();
                }catch (Exception e){}
            }
        }
        return null;
    }

    /**
     * Returns the default region cache of the global cache manager, looked up again on every call.
     */
    static IRegionCache getCache(){
        return ICacheManager.instance().getDefaultCache();
    }

}
