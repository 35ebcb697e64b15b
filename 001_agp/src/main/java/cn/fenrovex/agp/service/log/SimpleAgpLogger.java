/*
 * Writes structured log entries to the platform Logger and builds those entries with a fluent
 * builder. log checks the entry's level against Info, Warn and Error, and for a match serializes
 * the entry's content to JSON at that logger level. newBuilder returns a SimpleLogBuilder, which
 * gathers key/value pairs in a map and start/end/level on a template AgpLogInfo. Its build copies
 * the template, stamps it with app, client, group and user from AppContext, and attaches the map
 * as content. The expected order is builder calls, then build, then log.
 */
package cn.fenrovex.agp.service.log;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.IUser;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.core.serialize.SerializeFactory;
import cn.fenrovex.agp.platform.utils.GeneralUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SimpleAgpLogger implements IAgpLogger {
    /**
     * The logger is named after the runtime class, so a subclass logs under its own name.
     */
    Logger logger=LoggerFactory.getLogger(this.getClass());

    @Override
    public void log(Map<String,Object> config, IAgpLogInfo info) {
        String pre="";
        // Each level is tested on its own, so a level other than these three writes nothing; with
        // pre empty, every message begins with a single space.
        if(info.getLevel()== AgpLogLevel.Info)
            logger.info(String.format("%s %s",pre,SerializeFactory.toJson(info.getContent(),true)));
        if(info.getLevel()== AgpLogLevel.Warn)
            logger.warn(String.format("%s %s",pre,SerializeFactory.toJson(info.getContent(),true)));
        if(info.getLevel()== AgpLogLevel.Error)
            logger.error(String.format("%s %s",pre,SerializeFactory.toJson(info.getContent(),true)));
    }

    @Override
    public <T extends ILogInfoBuilder> T newBuilder(Class<T> clazz) {
        // The cast is unchecked: every requested type gets a SimpleLogBuilder, and a type it does
        // not implement fails with ClassCastException where the caller assigns the result.
        return (T)new SimpleLogBuilder();
    }

    public static class AgpLogInfo implements IAgpLogInfo, Cloneable{
        String group;
        String appId;
        String userId;
        String userName;
        Date start;
        Date end;
        String logType;
        AgpLogLevel level;
        Object content;
        /**
         * Being transient, client is skipped by serialization-based copies, which is why clone
         * sets it back by hand.
         */
        transient String client;

        @Override
        public AgpLogInfo clone(){
            AgpLogInfo agpInfo= SerializeFactory.clone(this);
            // client is transient, so it does not survive the serialization copy
            agpInfo.setClient(this.client);
            return agpInfo;
        }

        @Override
        public String getGroup() {
            return group;
        }

        @Override
        public String getAppId() {
            return appId;
        }

        @Override
        public String getUserId() {
            return userId;
        }

        @Override
        public String getUserName() {
            return userName;
        }

        public Date getStart() {
            return start;
        }

        public Date getEnd() {
            return end;
        }

        @Override
        public String getLogType() {
            return logType;
        }

        @Override
        public AgpLogLevel getLevel() {
            return level;
        }

        @Override
        public Object getContent() {
            return content;
        }

        @Override
        public String getClient() {
            return client;
        }

        public void setGroup(String group) {
            this.group = group;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setStart(Date start) {
            this.start = start;
        }

        public void setEnd(Date end) {
            this.end = end;
        }

        public void setLogType(String logType) {
            this.logType = logType;
        }

        @Override
        public void setLevel(AgpLogLevel level) {
            this.level = level;
        }

        public void setContent(Object content) {
            this.content = content;
        }

        public void setClient(String client) {
            this.client = client;
        }
    }

    /**
     * As a non-static inner class, each builder is bound to the SimpleAgpLogger instance that
     * created it.
     */
    abstract class ALogInfoBuilder implements ILogInfoBuilder{
        protected AgpLogInfo logInfo;
        protected Map<String,Object> infos;
        protected Map<String,Object> config;

        protected ALogInfoBuilder(){
            this.logInfo= new AgpLogInfo();
            // A ConcurrentHashMap rejects null values, so logInfo removes a key instead of storing
            // null.
            infos=new ConcurrentHashMap<>();
            config=new HashMap<>();
        }

        @Override
        public <T extends ILogInfoBuilder> T config(String k, Object v) {
            if(k!=null)
                config.put(k,v);
            return (T)this;
        }
        @Override
        public Map<String, Object> getConfig() {
            return config;
        }

        @Override
        public IAgpLogInfo build() {
            // Copying the template leaves the builder's own logInfo untouched, so start, end and
            // level set once carry into every later build.
            AgpLogInfo logInfo= this.logInfo.clone();
            logInfo.setAppId(AppContext.getCurrentAppId());
            logInfo.setClient(AppContext.Current().getDbgKey());
            logInfo.setGroup(AppContext.Current().getId());
            IUser user= AppContext.getCurrentUser();
            if(user!=null){
                logInfo.setUserId(user.getId());
                logInfo.setUserName(user.getName());
            }
            // The map itself, not a copy, becomes the content, so each build puts a fresh UUID
            // under "_id" and later logInfo or reset calls also change entries already built.
            infos.put("_id", GeneralUtil.UUID());
            logInfo.setContent(infos);
            logInfo.setLogType(getLogType());
            return logInfo;
        }

        protected String getLogType() {
            // Builders from newBuilder report "SimpleLogBuilder", because the log type is the
            // simple name of the runtime class.
            return getClass().getSimpleName();
        }

        @Override
        public <T extends ILogInfoBuilder> T threadInfo(String threadInfo) {
            return logInfo("threadInfo",threadInfo);
        }

        @Override
        public <T extends ILogInfoBuilder> T start(Date start) {
            logInfo.setStart(start);
            return (T)this;
        }

        @Override
        public <T extends ILogInfoBuilder> T end(Date end) {
            logInfo.setEnd(end);
            return (T)this;
        }
        @Override
        public <T extends ILogInfoBuilder> T execTime(long exectime) {
            // For example, execTime(250) stores the string "250ms" under "exectime".
            return logInfo("exectime",exectime+"ms");
        }

        @Override
        public <T extends ILogInfoBuilder> T msg(String msg) {
            return logInfo("msg",msg);
        }

        @Override
        public <T extends ILogInfoBuilder> T dbInfo(String dbInfo) {
            return logInfo("dbInfo",dbInfo);
        }

        @Override
        public <T extends ILogInfoBuilder> T serverInfo(String serverInfo) {
            return logInfo("serverInfo",serverInfo);
        }


        @Override
        public <T extends ILogInfoBuilder> T logInfo(String key, Object value) {
            // Passing null clears a value set earlier for the key, which lets callers drop a field
            // on a reused builder.
            if(value==null){
                infos.remove(key);
            }else {
                infos.put(key, value);
            }
            return (T)this;
        }

        @Override
        public <T extends ILogInfoBuilder> T reset() {
            // The template is replaced, but the map is cleared in place, so content already handed
            // out by build loses its entries as well.
            logInfo= new AgpLogInfo();
            infos.clear();
            return (T)this;
        }
    }

    class SimpleLogBuilder extends ALogInfoBuilder implements ILogSqlBuilder,ILogApiBuilder,ILogTimeTaskBuilder,ILogFlowBuilder,ILogConfigBuilder,ILogProgressBuilder{
        SimpleLogBuilder(){
            super();
        }

        @Override
        public ILogSqlBuilder sql(String dbName, String sql, Map<String, Object> sqlParam) {
            logInfo("db",dbName);
            logInfo("sql", sql);
            // A null or empty sqlParam becomes null here, which removes any earlier "sqlParam"
            // entry.
            logInfo("sqlParam", sqlParam != null && !sqlParam.isEmpty() ? sqlParam : null);
            return this;
        }

        @Override
        public ILogSqlBuilder resultCount(int count) {
            // The int is stored boxed as an Integer under "count".
            return logInfo("count",count);
        }

        @Override
        public ILogApiBuilder api(String apiName, Object apiParam) {
            logInfo("apiName",apiName);
            // Unlike logInfo, a null apiParam leaves any earlier "apiParam" entry in place rather
            // than removing it.
            if(apiParam!=null){
                logInfo("apiParam", apiParam);
            }
            return this;
        }
    }
}
