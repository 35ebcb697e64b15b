/*
 * Serves platform configuration from one AgpConfigModel built on first use: resource dictionaries,
 * status groups, UI SQL, data templates, app and auth configs, UI data sources, vector templates
 * and generic model data. The inner XML-backed DAO merges every registered ModelDataFactory,
 * adding bundled XML factories only for prefixes no one registered. It then fills the dictionary
 * and status-group maps by scanning annotated classes. Each fetch method on the outer service
 * reaches that DAO through getAgpConfigModelDao, so the first call pays the whole load. Event
 * dealers, timer tasks, actions and push events are assembled from model-data entries by id or
 * prefix.
 */
package cn.fenrovex.agp.module.datasource.impl;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.core.data.IColumnInfoOwner;
import cn.fenrovex.agp.platform.core.data.IResDataDict;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.utils.CollectionUtil;
import cn.fenrovex.agp.platform.utils.ReflectUtils;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.condition.ReleaseRunningModeConditon;
import cn.fenrovex.agp.service.core.AgpModelService;
import cn.fenrovex.agp.service.model.ColumnOwner;
import cn.fenrovex.agp.service.model.EnumInfo;
import cn.fenrovex.agp.service.model.cfg.AgpConfigModel;
import cn.fenrovex.agp.service.model.datasource.ResDataDict;
import cn.fenrovex.agp.service.model.datasource.StatusGroup;
import cn.fenrovex.agp.service.model.datasource.SysUISql;
import cn.fenrovex.agp.service.model.datasource.UIDataSource;
import cn.fenrovex.agp.service.model.datatemplate.SysDataTmpl;
import cn.fenrovex.agp.service.model.dsinterface.SrvAct;
import cn.fenrovex.agp.service.model.mq.SysPushEvent;
import cn.fenrovex.agp.service.model.mqdealer.SrvEventDealer;
import cn.fenrovex.agp.service.model.sys.SysAppAuthCfg;
import cn.fenrovex.agp.service.model.sys.SysAppCfg;
import cn.fenrovex.agp.service.model.timetask.SrvTimerTask;
import cn.fenrovex.agp.service.model.vector.SysUIVectorTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Service;

/**
 * AgpModelService
 */
@Service
@Conditional(ReleaseRunningModeConditon.class)
public class AgpModelServiceImpl implements AgpModelService {
    /**
     * Used by the DAO constructor to record load failures.
     */
    Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * AgpConfigModel 数据的Dao类
     */
    interface IAgpConfigModelDao{
        public IResDataDict getResDict(String id);
        public List<IResDataDict> getResDictChilds(String id);
        public Object getModelData(String id, String prefix);
        public SysUIVectorTemplate getSysUIVectorTemplate(String id);
        public IColumnInfoOwner getUIDataSource(String id);
        public SysAppCfg getSysAppCfg(String id);
        public SysAppAuthCfg getSysAppAuthCfg(String id);
        public StatusGroup getStatusGroup(String id);
        public SysUISql getSysUISql(String id);
        public SysDataTmpl getSysDataTmpl(String id);
        public <T> List<T> getModelDataByPrefix(String prefix, Class<T> clz);
        public List<StatusGroup> getAllStatusGroup();
        public List<IResDataDict> getAllResDicts();
    }

    /**
     * 从 xml 中加载 AgpConfigModel 数据
     */
    class AgpConfigModelDaoByXml implements IAgpConfigModelDao{
        /**
         * 主模型
         */
        private AgpConfigModel configModel;

        /**
         * The model is filled in passes that must run in this order: factory data is combined
         * first, then annotated classes add only ids the factories did not define, because both
         * scans use putIfAbsent. Any exception is logged and swallowed, so construction still
         * succeeds and whatever was combined before the failure is what gets served.
         */
        public AgpConfigModelDaoByXml() {
            configModel = new AgpConfigModel();
            //加载数据
            try{
                Map<String, ModelDataFactory> modelDataFactorys = AgpModelService.getModelDataFactorys();
                //加载系统数据
                if(!CollectionUtil.any(modelDataFactorys.keySet(), k -> k.startsWith("ConfigModel_"))){
                    modelDataFactorys.putIfAbsent("ConfigModel_", createModelDataFactory("ConfigModel_",  "config/configmodel.xml"));
                }
                if(!CollectionUtil.any(modelDataFactorys.keySet(), k -> k.startsWith("App_"))){
                    modelDataFactorys.putIfAbsent("App_", createModelDataFactory("App_", "config/configmodel_app.xml"));
                }
                if(!CollectionUtil.any(modelDataFactorys.keySet(), k -> k.startsWith("DataTempl_"))){
                    modelDataFactorys.putIfAbsent("DataTempl_", createModelDataFactory("DataTempl_", "config/configmodel_datatempl.xml"));
                }
                if(!CollectionUtil.any(modelDataFactorys.keySet(), k -> k.startsWith("VectorTemplates_"))){
                    modelDataFactorys.putIfAbsent("VectorTemplates_", createModelDataFactory("VectorTemplates_", "config/configmodel_vectortemplates.xml"));
                }
                if(!CollectionUtil.any(modelDataFactorys.keySet(), k -> k.startsWith("WF_"))){
                    modelDataFactorys.putIfAbsent("WF_", createModelDataFactory("WF_", "config/configmodel_wf.xml"));
                }
                if(!CollectionUtil.any(modelDataFactorys.keySet(), k -> k.startsWith("Map_"))){
                    modelDataFactorys.putIfAbsent("Map_", createModelDataFactory("Map_", "config/configmodel_map.xml"));
                }
                // "Map_" is checked before "MapConfig_"; a key such as "MapConfig_x" does not
                // start with "Map_", so the two defaults stay independent.
                if(!CollectionUtil.any(modelDataFactorys.keySet(), k -> k.startsWith("MapConfig_"))){
                    modelDataFactorys.putIfAbsent("MapConfig_", createModelDataFactory("MapConfig_", "config/configmodel_mapconfig.xml"));
                }
                if(!CollectionUtil.any(modelDataFactorys.keySet(), k -> k.startsWith("Topo_"))){
                    modelDataFactorys.putIfAbsent("Topo_", createModelDataFactory("Topo_", "config/configmodel_topo.xml"));
                }
                if(!CollectionUtil.any(modelDataFactorys.keySet(), k -> k.startsWith("Srv_"))){
                    modelDataFactorys.putIfAbsent("Srv_", createModelDataFactory("Srv_", "config/configmodel_srv.xml"));
                }
                if(!CollectionUtil.any(modelDataFactorys.keySet(), k -> k.startsWith("TT_"))){
                    modelDataFactorys.putIfAbsent("TT_", createModelDataFactory("TT_", "config/configmodel_tt.xml"));
                }
                if(!CollectionUtil.any(modelDataFactorys.keySet(), k -> k.startsWith("ED_"))){
                    modelDataFactorys.putIfAbsent("ED_", createModelDataFactory("ED_", "config/configmodel_ed.xml"));
                }

                // Unlike the prefixes above, WFNODE_ is registered whenever that exact key is
                // absent, even if other keys start with it.
                modelDataFactorys.putIfAbsent("WFNODE_", createModelDataFactory("WFNODE_", "config/configmodel_flowprefix+allflownodedealerprefix.wf.xml"));

                //加载自定义数据
                for(ModelDataFactory factory : modelDataFactorys.values()){
                    AgpConfigModel tempModel = factory.loadModelDatas(AgpConfigModel.class);
                    if(tempModel != null){
                        configModel.combine(tempModel);
                    }
                }
                //加载元数据
                String pkName = ConfigManager.getPropertyValue("pkName", "cn.app");
                Set<Class<?>> set = ReflectUtils.getClasses(pkName+".model");
                for(Class<?> clazz : set ){
                    ColumnOwner columnOwner = clazz.getAnnotation(ColumnOwner.class);
                    if (columnOwner == null) {
                        continue;
                    }
                    // Maps the annotation id to the class name, which getResDict later hands to
                    // ResDataDict.getResDataDict.
                    configModel.getResRicts().putIfAbsent(columnOwner.id(), clazz.getName());
                }
                //加载枚举
                set = ReflectUtils.getClasses(pkName+".cons");
                for(Class<?> clazz : set ){
                    EnumInfo enumInfo = clazz.getAnnotation(EnumInfo.class);
                    if (enumInfo == null) {
                        continue;
                    }
                    // Same pattern for enums: status-group id to class name, resolved later by
                    // StatusGroup.getStatusGroup.
                    configModel.getStatusGroupIds().putIfAbsent(enumInfo.statusgrpid(), clazz.getName());
                }


            }catch (Exception e){
                log.error(e);
            }

        }

        /**
         * Only sets a name and resource path; the XML is read later, in loadModelDatas.
         */
        private ModelDataFactory createModelDataFactory(String name, String path){
            XmlModelDataFactory factory = new XmlModelDataFactory(name);
            factory.setPath(path);
            return factory;
        }

        @Override
        public IResDataDict getResDict(String id) {
            // An unknown id passes null to ResDataDict.getResDataDict, so the result for it
            // depends on that method.
            return ResDataDict.getResDataDict(configModel.getResRicts().get(id));
        }

        @Override
        public List<IResDataDict> getResDictChilds(String id) {
            // A stored dictionary counts as a child when its parent id equals either the guid of
            // the dictionary resolved from id or id itself; if id resolves to nothing, only the
            // second test applies.
            List<IResDataDict> dicts = new ArrayList<>();
            IResDataDict pdict = ResDataDict.getResDataDict(id);
            for(String resClass : configModel.getResRicts().values()){
                IResDataDict dict = ResDataDict.getResDataDict(resClass);
                if((pdict != null && StringUtils.equals(dict.getParentResid(), pdict.getResguid()))
                ||StringUtils.equals(dict.getParentResid(),id)){
                    dicts.add(dict);
                }
            }
            return dicts;
        }

        @Override
        public List<IResDataDict> getAllResDicts() {
            // Collects only root dictionaries, those whose parent id is blank, in the iteration
            // order of the stored map.
            List<IResDataDict> dicts = new ArrayList<>();
            for(String resClass : configModel.getResRicts().values()){
                IResDataDict dict = ResDataDict.getResDataDict(resClass);
                if(StringUtils.isBlank(dict.getParentResid())){
                    dicts.add(dict);
                }
            }
            return dicts;
        }

        @Override
        public StatusGroup getStatusGroup(String id) {
            // An unknown id yields a null class name handed to StatusGroup.getStatusGroup; a
            // ClassNotFoundException is printed and mapped to null.
            String clazz = configModel.getStatusGroupIds().get(id);
            try {
                StatusGroup group = StatusGroup.getStatusGroup(clazz);
                if(group == null){
                    return null;
                }
                return group;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public List<StatusGroup> getAllStatusGroup() {
            Map<String, String> clazzs = configModel.getStatusGroupIds();
            try {
                if(clazzs == null){
                    return null;
                }
                // Groups that resolve to null are skipped, but a single ClassNotFoundException
                // discards the whole list and returns null.
                List<StatusGroup> results = new ArrayList<>();
                for(String clazz : clazzs.values()){
                    StatusGroup group = StatusGroup.getStatusGroup(clazz);
                    if(group != null){
                        results.add(group);
                    }
                }
                return results;

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public SysUISql getSysUISql(String id) {
            // Plain map lookups: an unknown id returns null, with no branch fallback.
            return configModel.getSysUISqls().get(id);
        }

        @Override
        public SysDataTmpl getSysDataTmpl(String id) {
            return configModel.getSysDataTmpls().get(id);
        }

        @Override
        public SysAppAuthCfg getSysAppAuthCfg(String id) {
            // App and auth configs both go through getCfgById, so both get the branch-suffix
            // fallback.
            return getCfgById(configModel.getSysAppAuthCfgs(),id);
        }

        @Override
        public SysAppCfg getSysAppCfg(String id)  {
            return getCfgById(configModel.getSysAppCfg(),id);
        }

        @Override
        public IColumnInfoOwner getUIDataSource(String id) {
            // The stored value is an entity class name, resolved through
            // UIDataSource.getUIDataSourceByClass on every call.
            String entityClazz = configModel.getUiDataSources().get(id);
            return UIDataSource.getUIDataSourceByClass(entityClazz);
        }

        @Override
        public SysUIVectorTemplate getSysUIVectorTemplate(String id) {
            return configModel.getSysUIVectorTemplates().get(id);
        }

        @Override
        public Object getModelData(String id, String prefix) {
            // Resolving an id within a prefix is left entirely to AgpConfigModel.getModelData.
            return configModel.getModelData( id, prefix);
        }

        @Override
        public <T> List<T> getModelDataByPrefix(String prefix, Class<T> clz) {
            return configModel.getModelData(prefix,clz);
        }

        /**
         * Looks up id directly; on a miss while running with a branch, strips a trailing "_BRH"
         * plus branch number and retries. Example: with branch 01, a miss on "cfgA_BRH01" cuts the
         * 6-character suffix "_BRH01" and retries "cfgA". If id lacks the suffix, the retry uses
         * the same key. A null map yields null.
         */
        public <T> T getCfgById(Map<String, T> datas, String id) {
            if (datas != null) {
                T result = datas.get(id);
                //二次查找
                if (result == null && AppContext.runningWithBrh()) {
                    String brhSufix = "_BRH" + AppContext.getCurrentBrhNo();
                    //判断是否已经已_BRH00结尾
                    if (id.endsWith(brhSufix)) {
                        id = id.substring(0, id.length() - brhSufix.length());
                    }
                    result = datas.get(id);
                }
                return result;
            } else {
                return null;
            }

        }

    }

    /**
     * Built lazily by getAgpConfigModelDao; every fetch method reaches the DAO only through it, so
     * the XML and class-scan load happens on the first fetch call.
     */
    IAgpConfigModelDao agpConfigModelDao ;
    private IAgpConfigModelDao getAgpConfigModelDao(){
        if(agpConfigModelDao == null){
            agpConfigModelDao = new AgpConfigModelDaoByXml();
        }
        return agpConfigModelDao;
    }

    @Override
    public IResDataDict fetchResDict(String id, boolean cache) {
        return getAgpConfigModelDao().getResDict(id);
    }

    @Override
    public List<IResDataDict> fetchResDictChilds(String id, boolean cache) {
        return getAgpConfigModelDao().getResDictChilds(id);
    }

    @Override
    public StatusGroup fetchStatusGroup(String id, boolean cache) {
        return getAgpConfigModelDao().getStatusGroup(id);
    }

    @Override
    public List<IResDataDict> fetchAllResDictForDynamic(String appid, boolean cache) {
        return getAgpConfigModelDao().getAllResDicts();
    }

    @Override
    public List<StatusGroup> fetchAllStatusGroupForDynamic(String appid, boolean cache) {
        return getAgpConfigModelDao().getAllStatusGroup();
    }

    @Override
    public SysUISql fetchSysUISql(String id, boolean cache) {
        return getAgpConfigModelDao().getSysUISql(id);
    }

    @Override
    public SysDataTmpl fetchSysDataTmpl(String id, boolean cache) {
        return getAgpConfigModelDao().getSysDataTmpl(id);
    }

    @Override
    public SysAppAuthCfg fetchSysAppAuthCfg(String id, boolean cache) {
        return getAgpConfigModelDao().getSysAppAuthCfg(id);
    }

    @Override
    public SysAppCfg fetchSysAppCfg(String id, String themeid, boolean cache) {
        return getAgpConfigModelDao().getSysAppCfg(id);
    }

    @Override
    public SysAppCfg fetchSysAppCfg(String id, boolean cache) {
        // Delegates with a null theme id; the three-argument form resolves by id alone.
        return fetchSysAppCfg(id, null, cache);
    }

    @Override
    public IColumnInfoOwner fetchUIDataSource(String id, boolean cache) {
        return getAgpConfigModelDao().getUIDataSource(id);
    }

    @Override
    public SysUIVectorTemplate fetchSysUIVectorTemplate(String id, boolean cache) {
        return getAgpConfigModelDao().getSysUIVectorTemplate(id);
    }

    @Override
    public Object fetchModelData(String id, String prefix) {
        return getAgpConfigModelDao().getModelData(id, prefix);
    }

    @Override
    public <T> List<T> fetchModelData(String category, Class<T> clz) {
        return getAgpConfigModelDao().getModelDataByPrefix(category, clz);
    }

    @Override
    public List<SrvEventDealer> fetchSrvEventDealer(String appid, boolean cache) {
        List<SrvEventDealer> srvEventDealerList = new ArrayList<>();
        try{
            // The index entry "AllEventIds" under prefix "ED_SrvEventDealer" is expected to be a
            // map whose "allEventIds" value lists dealer ids separated by commas; e.g. "e1,e2"
            // triggers two lookups, appended in that order.
            HashMap map = (HashMap) fetchModelData("AllEventIds", "ED_SrvEventDealer");
            // A missing index gives null, while an index without the key gives an empty list;
            // callers see both outcomes.
            if (map == null) {
                return null;
            }
            String allIds = (String) map.get("allEventIds");
            if (allIds == null) {
                return srvEventDealerList;
            }
            String[] idList = allIds.split(",");
            for (String id : idList) {
                SrvEventDealer srvEventDealer = (SrvEventDealer) fetchModelData(id, "ED_SrvEventDealer");
                // Entries are added as returned, including null for an id that has no model data.
                srvEventDealerList.add(srvEventDealer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return srvEventDealerList;
    }

    @Override
    public SrvAct fetchSrvAct(String actId, boolean cache) {
        // All SrvAct entries sit as one list under the simple class name with prefix "SRV_";
        // CollectionUtil.findOne selects by actId.
        List<SrvAct> list = (List<SrvAct>) fetchModelData(SrvAct.class.getSimpleName(), "SRV_");
        return CollectionUtil.findOne(list, i->StringUtils.equals(i.getActId(), actId));
    }

    @Override
    public SysPushEvent fetchSysPushEvent(String id, boolean cache) {
        List<SysPushEvent> list = (List<SysPushEvent>) fetchModelData(SysPushEvent.class.getSimpleName(), "SRV_");
        // Same layout as fetchSrvAct, matching on the push event's srveventid.
        return CollectionUtil.findOne(list, i->StringUtils.equals(i.getSrveventid(), id));
    }

    @Override
    public List<SrvTimerTask> fetchTimeTask(String appid, boolean cache) {
        List<SrvTimerTask> srvTimerTaskList = new ArrayList<>();
        try{
            // Mirrors fetchSrvEventDealer with the "AllTimetaskIds" index and "allTimetaskIds"
            // key, but with no null check on the map: a missing index throws inside the try, and
            // the empty list is returned.
            HashMap map = (HashMap) fetchModelData("AllTimetaskIds", "TT_SrvTimerTask");
            String allIds = (String)map.get("allTimetaskIds");
            if (allIds == null) {
                return srvTimerTaskList;
            }
            String[] idList = allIds.split(",");
            for (String id : idList) {
                SrvTimerTask timerTask = (SrvTimerTask) fetchModelData(id, "TT_SrvTimerTask");
                srvTimerTaskList.add(timerTask);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return srvTimerTaskList;
    }

}
