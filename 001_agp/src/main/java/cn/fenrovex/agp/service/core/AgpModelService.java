/*
 * Declares lookups for the platform's model objects, such as app configs, UI SQL, data templates,
 * dictionaries, status groups and timer tasks, plus machinery for loading and saving raw model
 * data. Model data factories are container beans found by type and indexed by their own name, or
 * by their entry key when that name is empty. Each factory keeps a default path that its path-less
 * load and save use. The XML factory searches the application root, then the classpath root
 * directory, then resources, and converts between XML text and beans.
 */
package cn.fenrovex.agp.service.core;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.app.PathFileHelper;
import cn.fenrovex.agp.platform.core.data.IColumnInfoOwner;
import cn.fenrovex.agp.platform.core.data.IResDataDict;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.core.util.XmlUtil;
import cn.fenrovex.agp.platform.utils.FileUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.datasource.StatusGroup;
import cn.fenrovex.agp.service.model.datasource.SysUISql;
import cn.fenrovex.agp.service.model.datatemplate.SysDataTmpl;
import cn.fenrovex.agp.service.model.dsinterface.SrvAct;
import cn.fenrovex.agp.service.model.mq.SysPushEvent;
import cn.fenrovex.agp.service.model.mqdealer.SrvEventDealer;
import cn.fenrovex.agp.service.model.sys.SysAppAuthCfg;
import cn.fenrovex.agp.service.model.sys.SysAppCfg;
import cn.fenrovex.agp.service.model.timetask.SrvTimerTask;
import cn.fenrovex.agp.service.model.vector.SysUIVectorTemplate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface AgpModelService {
    /**
     * Looks up the implementation through ContextManager.
     */
    public static AgpModelService instance(){
        return ContextManager.findOne(AgpModelService.class);
    }


    ///region fetch model

    /**
     *  获取系统配置项
     * @param name 配置项名称
     * @param getChilds  是否获取子项
     * @return 配置项目
     */
    SysAppCfg fetchSysAppCfg(String name, boolean getChilds);
    /**
     * Same configuration lookup, scoped to a named application.
     */
    SysAppCfg fetchSysAppCfg(String appName,String name, boolean getChilds);

    /**
     *  获取应用的权限配置对象
     * @param name          应用名称
     * @param getChilds     是否获取子项
     */
    SysAppAuthCfg fetchSysAppAuthCfg(String name, boolean getChilds);

    /**
     *  获取UI SQL对象
     * @param name        UI SQL名称
     * @param getChilds   是否获取子项
     * @return            UI SQL对象
     */
    SysUISql fetchSysUISql(String name, boolean getChilds);

    /**
     *  获取数据模板对象
     * @param name       数据模板名称
     * @param getChilds  是否获取子项
     */
    SysDataTmpl fetchSysDataTmpl(String name, boolean getChilds);

    /**
     *  获取矢量图对象
     * @param name        矢量图名称
     * @param getChilds   是否获取子项
     */
    SysUIVectorTemplate fetchSysUIVectorTemplate(String name, boolean getChilds);

    /**
     *  获取接口动作信息
     * @param name        接口动作名称
     * @param getChilds   是否获取子项
     */
    SrvAct fetchSrvAct(String name, boolean getChilds);

    /**
     *  获取信息推送事件消息对象
     * @param name        消息事件名称
     * @param getChilds   是否获取子项
     */
    SysPushEvent fetchSysPushEvent(String name, boolean getChilds);

    /**
     *  获取任务定时调度对象
     * @param name        任务调度名称
     * @param getChilds   是否获取子项
     */
    List<SrvTimerTask> fetchTimeTask(String name, boolean getChilds);

    /**
     *  获取数据字典项
     * @param name        数据字典名称
     * @param getChilds   是否获取子项
     */
    IResDataDict fetchResDict(String name, boolean getChilds);

    /**
     *  获取数据字典的所有子项
     * @param name        数据字典名称
     * @param getChilds   是否获取子项
     */
    List<IResDataDict> fetchResDictChilds(String name, boolean getChilds);

    /**
     *  获取数据源对象
     * @param name        数据源名称
     * @param getChilds   是否获取子项
     * @return            数据源对象
     */
    IColumnInfoOwner fetchUIDataSource(String name, boolean getChilds);

    /**
     *  获取数据字典项所在的组别
     * @param name        数据字典所在的组的名称
     * @param getChilds   是否要获取该组的子项
     * @return            数据字典所在的组
     */
    StatusGroup fetchStatusGroup(String name, boolean getChilds);

    /**
     *  获取动态数据字典的所有信息
     * @param dicPathText      数据字典的路径
     * @param getChilds        是否获取数据字典的子项
     * @return                 数据字典的动态信息
     */
    List<IResDataDict> fetchAllResDictForDynamic(String dicPathText, boolean getChilds);

    /**
     *  获取动态内建数据字典或者动态数据字典组
     * @param rootDicPath     数据字典的路径
     * @param getChilds       是否获取子项
     * @return                动态内建数据字典或者动态数据字典组
     */
    List<StatusGroup> fetchAllStatusGroupForDynamic(String rootDicPath, boolean getChilds);

    /**
     *  根据模型的名称获取模型的数据
     * @param name   模型的名称
     * @return       模型的数据对象
     */
    Object fetchModelData(String name, String fullPath);

    /**
     *  根据模型的名称获取模型的数据
     * @param name   模型的名称
     * @return       模型的数据对象
     */
    <T> List<T> fetchModelData(String name, Class<T> targetClassType);


    /**
     * Returns null when no factory has that name, and the whole index is rebuilt on each call.
     */
    public static ModelDataFactory getModelDataFactory(String modelDataFactoryName){
        Map<String,ModelDataFactory> map = getModelDataFactorys();
        return map.get(modelDataFactoryName);
    }

    public static Map<String,ModelDataFactory> getModelDataFactorys(){
        Map<String,ModelDataFactory> m = ContextManager.getBeansOfType(ModelDataFactory.class);
        Map<String,ModelDataFactory> map = new HashMap<>();
        m.entrySet().forEach(f-> {
            // The key is the factory's own name, or its entry key when the name is empty. Two
            // factories sharing one key leave whichever is put last.
            ModelDataFactory factory = map.put( (!StringUtils.isEmpty(f.getValue().getName()))? f.getValue().getName(): f.getKey(), f.getValue() );
        });
        return map;
    }

    /**
     * Fetches the event dealers registered for a business name.
     */
    List<SrvEventDealer>  fetchSrvEventDealer(String busiName, boolean getChilds);

    /**
     * Loads and saves model data of a given target type at a path, and the one-argument forms use
     * the stored path.
     */
    interface ModelDataFactory{
        public String getName();
        /**
         * Lets a factory created with a name only be pointed at its file later.
         */
        public void setPath(String path);
        public String getPath();

        /**
         * Implementations decide how the path is resolved, and the XML one treats it as relative
         * when reading.
         */
        public <T> T loadModelDatas(String path, Class<T> targetClassType);
        public <T>void saveModelDatas(String path, T datas);

        /**
         * Needs setPath or the two-argument constructor first, otherwise the path passed on is
         * null.
         */
        default public <T> T loadModelDatas(Class<T> targetClassType){
            return loadModelDatas(this.getPath(), targetClassType);
        }
        default public <T>void saveModelDatas(T datas){
            saveModelDatas(this.getPath(), datas);
        }
    }

    /**
     * Holds the name and default path shared by concrete factories, and the path stays unset when
     * built with the name only.
     */
    public abstract class AModelDataFactory implements ModelDataFactory{
        protected String name;
        protected String path;

        public AModelDataFactory(String name){
            this.name = name;
        }
        public AModelDataFactory(String name, String path){
            this.name = name;
            this.path = path;
        }
        @Override
        public String getName() {
            return name;
        }
        @Override
        public void setPath(String path) {
            this.path = path;
        }
        @Override
        public String getPath() {
            return path;
        }
    }

    /**
     * Reads and writes model data as XML through XmlUtil.
     */
    class XmlModelDataFactory extends AModelDataFactory {

        public XmlModelDataFactory(String name) {
            super(name);
        }
        @Override
        public  <T> T loadModelDatas(String path, Class<T> targetClassType) {
            // Tries three sources in order and stops at the first that yields text: a file under
            // the application root, a file under the classpath root directory, then a resource.
            try{
                String filePath = PathFileHelper.getApplicationRootPath(true)+  path;
                String xml = FileUtil.readTextFile(filePath);
                // Checked because getResource can return null.
                if (xml == null && this.getClass().getResource("/") != null) {
                    filePath = this.getClass().getResource("/") .getPath() +  path;
                    xml = FileUtil.readTextFile(filePath);
                }
                if (xml == null) {
                    xml= FileUtil.readFromResource(path);
                }
                // When no source is found it yields null rather than an exception.
                if (xml == null) {
                    return null;
                }
                // The whole document is converted into a single object of the requested type.
                return XmlUtil.xmlToBean(xml, targetClassType);
            }catch(Exception e){
                // Read or parse failures, checked or not, are wrapped in AppException.
                throw new AppException(e);
            }
        }
        @Override
        public  <T>void saveModelDatas(String path, T datas) {
            try {
                String document = XmlUtil.beanToXml(datas);
                // The path is used as given, without the application root prefix that loading
                // adds.
                FileUtil.writeFile(path,document);
            } catch (Exception e) {
                // Serialization and write failures are wrapped the same way.
                throw new AppException(e);
            }
        }
    }

    ///endregion
}
