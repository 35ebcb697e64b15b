/*
 * Holds the state of one logic-service run: a property map seeded from the caller's parameters, a
 * separate ordered copy of those parameters, extra arguments, user data, a reference-name cache,
 * the owning service, a plug-in reached through debugger(), and an optional transaction scope.
 * Writes through put keep the seeded copy in step, and tryGetParam reads the map first and the
 * copy second. The transaction methods run in the order start, commit, close, and close discards
 * the scope so that a later start opens a new one.
 */
package cn.fenrovex.agp.service.model.logicservice;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.platform.core.db.transaction.DataSourceTransactionScope;
import cn.fenrovex.agp.platform.utils.collection.PropertyHashMap;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Description:       逻辑上下文对象
 */
public abstract class LogicServiceContext extends PropertyHashMap {

    /**
     * Transient, like ownerService, so neither is written by Java serialization; it starts as the
     * shared no-op plug-in.
     */
    transient ILogicPlugIn debugger = EmptyLogicPlugIn.instance;

    /**
     * 所属的逻辑服务
     */
    transient Object ownerService;

    /**
     * 额外的业务参数
     */
    Map<String, Object> exargs; // 额外的业务参数

    /**
     * 额外的业务参数
     * @return
     */
    public Map<String, Object> getExargs() {
        return exargs;
    }

    public void setExargs(Map<String, Object> exargs) {
        this.exargs = exargs;
    }

    /**
     * 存放 业务扩展参数
     */
    Map<Object, Object> userDatas = new HashMap<>();

    public Map<Object, Object> getUserDatas() {
        return userDatas;
    }

    public void setUserDatas(Map<Object, Object> userDatas) {
        this.userDatas = userDatas;
    }

    /**
     * 初始化参数
     */
    Map<String, Object> initParams;

    /**
     * 引用名字缓存
     */
    Map<String, String> refNamesCache = new HashMap<>();

    /**
     * 初始化逻辑上下文
     * @param _params
     */
    public LogicServiceContext(MobileDictionary _params) {
        // Every incoming entry is kept here in arrival order, but only keys the map already
        // reports through containsKey are written into the map itself. The put call below finds no
        // initParams entry yet, because the key is added to initParams only after that call.
        initParams = new LinkedHashMap<>();
        if (_params != null && !_params.isEmpty()) {
            for (Map.Entry ent : _params.entrySet()) {

                String key = (String) ent.getKey();
                Object val = ent.getValue();
                if (this.containsKey(key)) {
                    this.put(key, val);
                }
                initParams.put(key, val);
            }
        }
    }

    public Object tryGetParam(Object key) {
        Object val = this.get(key);
        // A null from the map, whether the key is absent or holds null, falls back to the initial
        // parameter; for a parameter the map did not accept at construction, get returns null but
        // this returns the value that was passed in.
        return val == null ? initParams.get(key) : val;
    }

    @Override
    public Object put(String key, Object value) {
        try {
            // Only keys that arrived as initial parameters are mirrored into initParams, so
            // tryGetParam sees the latest value; any exception is swallowed and null is returned
            // in place of the previous value.
            Object val = super.put(key, value);
            if (initParams.containsKey(key)) {
                initParams.put(key, value);
            }
            return val;
        } catch (Exception ignored) {
        }
        return null;
    }

    public Object ownerService() {
        return ownerService;
    }

    public void setOwnerService(Object service) {
        ownerService = service;
    }
    static class EmptyLogicPlugIn implements ILogicPlugIn {
        static ILogicPlugIn instance = new EmptyLogicPlugIn();

    }
    public ILogicPlugIn debugger() {
        ILogicPlugIn instance;
        // A null set through setDebugger is replaced here by the shared no-op plug-in, so callers
        // never receive null.
        if (debugger == null) {
            debugger = instance = EmptyLogicPlugIn.instance;
        } else
            instance = debugger;
        return instance;
    }

    /**
     * 设置Debugger对象，同时保存到当前线程数据中
     * @param debugger
     */
    public void setDebugger(ILogicPlugIn debugger) {
        this.debugger = debugger;
        // Published under "_currentDebugger" in AppContext's current data; debugger() replacing a
        // null later does not update this entry.
        AppContext.setCurrentData("_currentDebugger", this.debugger);
    }


    private DataSourceTransactionScope _transactionScope;

    /**
     * 开始一个事务处理
     */
    public void startTransaction() {
        // Repeat calls reuse the open scope, so nested starts share one transaction until
        // closeTransaction.
        if (this._transactionScope == null) {
            this._transactionScope = new DataSourceTransactionScope();
        }
    }

    /**
     * 提交事务
     */
    public void commitTransaction() {
        // Committing without a started scope does nothing; the scope stays open after commit, so
        // closeTransaction must still follow.
        if (this._transactionScope != null) {
            this._transactionScope.commit();
        }
    }

    /**
     * 关闭事务
     */
    public void closeTransaction() {
        if (this._transactionScope != null) {
            this._transactionScope.close();
            // Dropping the reference lets the next startTransaction create a fresh scope.
            this._transactionScope = null;
        }
    }

    public Map<String, String> getRefNamesCache() {
        return refNamesCache;
    }

    public void setRefNamesCache(Map<String, String> inRefNames) {
        refNamesCache = inRefNames;
    }
}
