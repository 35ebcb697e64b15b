/*
 * Turns MyBatis statement log lines into SQL execution records. debug gathers one statement's SQL,
 * parameters, row count and timing per thread, and at the end of the wrapped statement it hands
 * the item to a task on a shared pool. That task puts the parameter values into the SQL text,
 * reports the result through an ILogSqlBuilder and, when SQL data logging is on for the current
 * app, queues a SYSDATALOG row. A single long-running consumer inserts those rows. A second
 * writeDbDebugLog overload sends free-form debug text to a websocket key and keeps per-key
 * messages in a static map.
 */
package cn.fenrovex.agp.module.mybatis;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.IWebsockerServer;
import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.core.data.CaseMap;
import cn.fenrovex.agp.platform.core.db.ConnectStringElement;
import cn.fenrovex.agp.platform.core.db.Dialect;
import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.core.db.IDBFactory;
import cn.fenrovex.agp.platform.core.db.TableSchema;
import cn.fenrovex.agp.platform.core.db.dynamic.DynamicDataSourceContextHolder;
import cn.fenrovex.agp.platform.core.db.dynamic.IDBSourceFactory;
import cn.fenrovex.agp.platform.core.rest.WebHelper;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.ExecutorServiceHelper;
import cn.fenrovex.agp.platform.utils.GeneralUtil;
import cn.fenrovex.agp.platform.utils.KeyValue;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.log.IAgpLogInfo;
import cn.fenrovex.agp.service.log.IAgpLogger;
import cn.fenrovex.agp.service.log.ILogSqlBuilder;
import cn.fenrovex.agp.service.model.sys.SysAppCfg;

import com.alibaba.fastjson.JSON;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AgpLogging extends MyLogging {
    /**
     * Shared by every instance. It runs the per-statement logging tasks, the debug-text tasks and
     * the endless SYSDATALOG consumer started by startInsertDataLog.
     */
    static ExecutorService fixedThreadPool = ExecutorServiceHelper.newFixedThreadPool(5, "dblog");

    /**
     * Stays null until the first insertDataLog call creates it in startInsertDataLog. Each entry
     * pairs the AppContext to restore with the column map to insert.
     */
    static LinkedBlockingQueue<KeyValue<AppContext, Map<String, Object>>> datalogQueue;
    /**
     * Debug messages waiting to be sent, keyed by LOGKEY, shared across all instances and threads.
     */
    private static Map<String, List<Map<String, Object>>> msg = new ConcurrentHashMap<>();
    volatile boolean hasSYS_DEBUGLOG = false;

    public AgpLogging(String clazz) {
        super(clazz);
    }

    /**
     * Holds the pieces of one statement's log lines as they arrive. start, end and threadId are
     * all taken when the item is built on the "begin" line, and end is stamped again on the "end"
     * line.
     */
    class LogItem {
        public String appid;
        public String sql;
        public String parameters;
        public String total;
        public String db;
        public int dbType;
        public Date start = GeneralUtil.Now();
        public Date end = GeneralUtil.Now();
        public String threadId = Thread.currentThread().getName();
    }

    /**
     * Per thread, because a statement's log lines are written on the thread that runs it, so
     * statements on different threads do not mix.
     */
    ThreadLocal<LogItem> logItem = new ThreadLocal<>();

    @Override
    public void debug(String s) {
        // MyBatis's own loggers pass straight through. Lines from other loggers are only collected
        // and are never written to this logger.
        if (this.log.getName()
                    .startsWith("org.mybatis"))
            this.log.debug(s);
        else {
            // Lines that arrive before a "begin" line, or after the item has been written and
            // cleared, see null here and are ignored.
            LogItem curLogItem = logItem.get();
            String line = s.trim();
            if (line.startsWith("begin wrapped statementLog")) {
                curLogItem = new LogItem();
                logItem.set(curLogItem);
            } else if (curLogItem != null && line.startsWith("==>  Preparing")) {
                // The data source is looked up on this thread at prepare time, so the record names
                // the database the statement actually ran on.
                String dbName = DynamicDataSourceContextHolder.getDataSourceType();
                curLogItem.db = getDbCon(dbName);
                curLogItem.dbType = IDBFactory.createDataBase(dbName)
                                              .getDbVendor();
                // Keeps everything after the first colon, leading space included, so "==>
                // Preparing: select 1" gives " select 1".
                curLogItem.sql = line.substring(line.indexOf(":") + 1);
            } else if (curLogItem != null && line.startsWith("==> Parameters"))
                curLogItem.parameters = line.substring(line.indexOf(":") + 1);
            else if (curLogItem != null && line.startsWith("<==      Total"))
                curLogItem.total = line.substring(line.indexOf(":") + 1);
            else if (curLogItem != null && line.startsWith("end wrapped statementLog")) {
                curLogItem.end = GeneralUtil.Now();
                // Ends the statement by handing it off and clearing this thread's item.
                writeDbDebugLog();
            } else if (curLogItem != null && line.startsWith("<==    Updates"))
                curLogItem.total = line.substring(line.indexOf(":") + 1);
        }
    }

    private void writeDbDebugLog() {
        AgpLogging.LogItem curLogItem = logItem.get();
        if (curLogItem != null) {
            writeDbDebugLog(curLogItem, null);
            // Cleared so that stray lines after the end cannot change an item that is already
            // queued.
            logItem.set(null);
        }
    }

    /**
     * Splits MyBatis's parameter text lazily into "value(Type)," pieces: group 1 is the value and
     * group 2 is the type. The caller adds a trailing comma so the last value also matches.
     */
    final static Pattern pattern = Pattern.compile("([\\s\\S]*?)\\((Null|Short|Integer|String|Date|DateTime|Double" + "|Float|Long|BigDecimal|Timestamp|byte\\[\\])\\),");
    /**
     * Matches a "?" that has no letter or digit right beside it, so it finds placeholders but not
     * a "?" inside an identifier.
     */
    final static Pattern paramQueryPattern = Pattern.compile("(?<![a-zA-Z0-9])\\?(?![a-zA-Z0-9])");

    /**
     * Skips items with no SQL. The context and client IP are captured here because the runnable runs
     * on a pool thread.
     */
    void writeDbDebugLog(AgpLogging.LogItem logItem, String catlog) {
        if (StringUtils.isEmpty(logItem.sql))
            return;
        final AppContext context = AppContext.Current();

        final String clientIp = WebHelper.getClientIp();
        Runnable r = new Runnable() {
            public void run() {
                try {
                    try {
                        AppContext.setCurrent(context);
                        String sql = logItem.sql;
                        CaseMap<String, Object> parameters = null;
                        try {
                            if (!StringUtils.isBlank(logItem.parameters)) {
                                parameters = new CaseMap<String, Object>();
                                int count = 0;
                                // "%" is doubled first because the SQL becomes a String.format
                                // template below. A literal "like 'a%'" would otherwise be read as
                                // a format specifier.
                                sql = sql.replace("%", "%%");
                                Matcher paramMatcher = paramQueryPattern.matcher(sql);
                                // The placeholders are counted before replaceAll, which resets the
                                // matcher, so that missing values can be padded later.
                                while (paramMatcher.find()) {
                                    count++;
                                }
                                sql = paramMatcher.replaceAll("%s");

                                String pmsString = " " + logItem.parameters + ",";
                                // MyBatis writes null values without a type, so " null," becomes
                                // "(Null)," to fit the pattern. Example: "null, 2(Integer)"
                                // becomes "(Null), 2(Integer)," which gives the values null and 2.
                                pmsString = pmsString.replaceAll("\\s+null,", "(Null),");
                                Matcher matcher = pattern.matcher(pmsString);
                                List<String> vaList = new ArrayList<>();
                                while (matcher.find()) {
                                    String content = matcher.group(1);
                                    if (content != null) {
                                        content = content.trim();
                                    }
                                    String type = matcher.group(2).trim();
                                    // Text and date types are quoted and any inner quotes are
                                    // doubled. Example: for "select * from T where a = ? and b =
                                    // ?" with "1(Integer), O'K(String)", the result is "where a =
                                    // 1 and b = 'O''K'".
                                    if ("String".equals(type) || "Date".equals(type) || "DateTime".equals(type) || "Timestamp".equals(type)) {
                                        content = "'" + content.replace("'", "''") + "'";
                                    } else if (StringUtils.isBlank(content)) {
                                        content = "null";
                                    }

                                    vaList.add(content);
                                }

                                boolean isCallable = sql.toLowerCase()
                                                        .trim()
                                                        .startsWith("call ");

                                // If there are fewer values than placeholders, the rest are filled
                                // with ":out" for statements starting with "call " and with "?"
                                // otherwise, so String.format gets enough arguments.
                                while (vaList.size() < count) {
                                    if (isCallable) {
                                        vaList.add(":out");
                                    } else {
                                        vaList.add("?");
                                    }
                                }
                                sql = String.format(sql, vaList.toArray());
                            }
                        } catch (Throwable e) {
                            System.out.println("writeDbDebugLog:" + e.getMessage());
                            // If parsing or formatting fails, the record falls back to the raw SQL
                            // with its "?" placeholders.
                            sql = logItem.sql;
                        }

                        IDB db = IDBFactory.createDataBase();
                        ILogSqlBuilder builder = IAgpLogger.logSqlBuilder();
                        // Statements on a data source whose text contains ".configDb_", and
                        // statements that touch the log and schema tables, are marked noLog. The
                        // check uses the raw SQL and not the formatted text.
                        boolean noLog = logItem.db != null && logItem.db.contains(".configDb_") || excludeTable(db, logItem.sql);
                        builder.noLog(noLog);
                        builder.sql(logItem.db, sql, parameters);
                        if (logItem.start != null && logItem.end != null) {
                            long time = logItem.end.getTime() - logItem.start.getTime();
                            builder.execTime(time);
                        } else {
                            builder.start(logItem.start);
                            builder.end(logItem.end);
                        }
                        builder.threadInfo(logItem.threadId);
                        if (!StringUtils.isBlank(logItem.total)) {
                            // A total that is not a number makes parseInt throw. The outer catch
                            // then logs a warning, and neither info() nor the data-log insert
                            // happens for this statement.
                            builder.resultCount(Integer.parseInt(logItem.total.trim()));
                        }

                        builder.info();

                        SysAppCfg appCfg;
                        // The data-log row is queued only if the enableSqlDataLog property is
                        // exactly "1", the statement is not noLog, and the current app's SysAppCfg
                        // exists and enables it.
                        if ("1".equals(ConfigManager.getProperty("enableSqlDataLog")) && !noLog && (appCfg = SysAppCfg.getSysAppCfg(AppContext.getCurrentAppId(), true)) != null && appCfg.enableRecAlertCtrl()) {
                            insertDataLog(db, builder.build(), clientIp);
                        }
                    } catch (Exception ee) {
                        log.warn(ee.getMessage());
                        ee.printStackTrace();
                    }
                } finally {

                }
                return;
            }

        };
        getExecutorService().execute(r);
    }

    private void insertDataLog(IDB db, IAgpLogInfo logInfo, String clientIp) {
        // A log entry without map content or without a user id queues nothing and does not start
        // the consumer.
        if (logInfo.getContent() == null || !(logInfo.getContent() instanceof Map) || StringUtils.isBlank(logInfo.getUserId())) {
            return;
        }
        startInsertDataLog();

        Map content = (Map) logInfo.getContent();
        TableSchema schema = db.getTableSchema("SYSDATALOG");
        TableSchema.TableField field = schema.getFields()
                                 .get("LOGBODY");

        String sql = Convert.toString(content.get("sql"));
        // When the SQL is longer than a positive LOGBODY length, it keeps half that length plus
        // "...". Example: a length of 4000 and 5000 characters of SQL keep the first 2000
        // characters.
        if (field.getFieldLen() > 0 && field.getFieldLen() < sql.length()) {
            sql = sql.substring(0, field.getFieldLen() / 2) + "...";
        }

        Map<String, Object> dict = new HashMap<>();
        dict.put("LOGID", GeneralUtil.javaUUID());
        dict.put("USERNAME", logInfo.getUserId());
        dict.put("CLIENTIP", clientIp);
        dict.put("OPTYPE", 6);
        dict.put("INSTNAME", "执行SQL");
        dict.put("LOGBODY", sql);
        dict.put("RECDATE", new Date());

        // The row is only queued here, and the consumer thread inserts it later under the captured
        // AppContext.
        datalogQueue.add(new KeyValue<>(AppContext.Current(), dict));
    }

    private static void startInsertDataLog() {
        // Creates the queue and its consumer once. Later calls return at once because the queue
        // already exists.
        if (datalogQueue != null) {
            return;
        }
        datalogQueue = new LinkedBlockingQueue<>();
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Never ends, so it takes up one worker of fixedThreadPool for as long as the pool
                // runs.
                while (true) {
                    try {
                        KeyValue<AppContext, Map<String, Object>> keyValue = datalogQueue.take();
                        AppContext.setCurrent(keyValue.getKey());
                        IDB db = IDBFactory.createDataBase();
                        db.insert(keyValue.getValue(), "SYSDATALOG");
                    } catch (Exception e) {
                        // a failed entry is dropped; keep consuming the queue
                    }
                }
            }
        });
    }

    /**
     * Returns true for statements on SYSDATALOG, SYS_SESSION or the dialect's field and table
     * metadata tables, so that logging these writes does not log itself again. Null SQL also
     * counts as excluded.
     */
    private static boolean excludeTable(IDB db, String sql) {
        if (sql == null) {
            return true;
        }
        Dialect dialect = db.getDialect();
        return sql.contains("SYSDATALOG") || sql.contains("SYS_SESSION") || (dialect.getFieldTable() != null && sql.contains(dialect.getFieldTable())) || (dialect.getTableTable() != null && sql.contains(dialect.getTableTable()));
    }

    /**
     * Returns the connection description for a data source key, or the key itself when no entry is
     * registered.
     */
    protected String getDbCon(String key) {
        ConnectStringElement ce = IDBSourceFactory.instance()
                                                  .getConnectStringElement(key);
        if (ce != null) {
            return ce.toString();
        } else {
            return key;
        }
    }

    private ExecutorService getExecutorService() {
        return fixedThreadPool;
    }

    void writeDbDebugLog(final StringBuilder sb, final String appid, final String dbgKey, final String catlog) {

        Runnable r = new Runnable() {
            public void run() {
                try {
                    {
                        try {
                            Map<String, Object> dict = new HashMap<>();
                            dict.put("KEYID", GeneralUtil.UUID());
                            dict.put("LOGKEY", dbgKey == null ? "" : dbgKey);
                            dict.put("CATLOG", catlog);
                            dict.put("APPID", appid);
                            dict.put("RECDATE", new Date());
                            // sb is turned into text only when the task runs on the pool, so
                            // anything appended after this call but before the task runs is
                            // included.
                            dict.put("CONTENT", sb.toString());
                            dict.put("SOCKETTYPE", "socket_key_debugInfo");
                            sendDebug(dict);
                        } catch (Exception ee) {
                            log.warn(ee.getMessage());
                        }
                    }
                } finally {

                }
                return;
            }
        };
        getExecutorService().execute(r);
    }

    private void sendDebug(Map<String, Object> dict) {
        String debugKey = (String) dict.get("LOGKEY");

        IWebsockerServer webSockerServer = IWebsockerServer.instance();
        if (webSockerServer == null) {
            log.warn("未配置WebsockerServer.");
            return;
        }

        // Adds the send time as a 14-digit yyyyMMddHHmmss string next to the RECDATE Date value.
        dict.put("RECDATE_T", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        List<Map<String, Object>> list = null;
        // If messages are pending for this key, the new one is added to them, all of them are sent
        // in order and the key is removed. The check below then finds no entry, so the new message
        // goes out a second time on its own.
        if (msg.containsKey(debugKey)) {
            list = msg.get(debugKey);
            list.add(dict);
            if (webSockerServer != null) {
                for (Map<String, Object> map : list) {
                    webSockerServer.sendText(debugKey, JSON.toJSONString(map)
                                                           .toString());
                }
                msg.remove(debugKey);
            } else {
                msg.put(debugKey, list);
            }
        }

        // With no pending list for the key, the message is sent directly.
        if (!msg.containsKey(debugKey)) {
            if (webSockerServer != null) {
                webSockerServer.sendText(debugKey, JSON.toJSONString(dict)
                                                       .toString());
            } else {
                list = new ArrayList<>();
                list.add(dict);
                msg.put(debugKey, list);
            }
        }
    }

}
