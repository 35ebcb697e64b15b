/*
 * Finds the data-source descriptor for an entity class and keeps the result in the inherited dicts
 * map under the class name. A lookup by class name goes through Class.forName, then joins the
 * lookup by Class. That path checks the map, builds the descriptor under a lock on dicts if it is
 * missing, and stores any non-null result. How the descriptor is built depends on
 * ConfigManager.isRelease(). Outside release it comes from the model service through the
 * ColumnOwner annotation id; in release it is parsed from an XML resource. Storage name and
 * resource dictionary are resolved lazily from the resource id.
 */
package cn.fenrovex.agp.service.model.datasource;

import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.app.ServiceInvoke;
import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.core.data.IDataSourceInfo;
import cn.fenrovex.agp.platform.core.data.IResDataDict;
import cn.fenrovex.agp.platform.core.util.XmlUtil;
import cn.fenrovex.agp.platform.utils.FileUtil;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.AgpCons;
import cn.fenrovex.agp.service.model.ColumnOwner;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement(name = "uiDataSource")
public class UIDataSource extends ResDataDict implements  IDataSourceInfo
{
    /**
     * Folder under "config/" where release builds look for the per-class XML files.
     */
    public static final String schemaPath = "schemas/vo";


    /**
     * Calls "fetchUIDataSource" on the model service with the id and the cache flag. Any exception
     * is printed and turns into a null return, so callers must handle null.
     */
    public static IDataSourceInfo getUIDataSource(String id,boolean cache) {
        try {
            return (IDataSourceInfo) ServiceInvoke.invoke(AgpCons.getAgpModelServiceName(), "fetchUIDataSource", new Object[]{id, cache});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return  null;
    }

    public static IDataSourceInfo getUIDataSourceByClass(String entityClazz) {
        return getUIDataSourceByClass(entityClazz, true);
    }

    /**
     * A null or empty name gives null before anything else runs. An unknown class name turns into
     * an AppException rather than a null.
     */
    public static IDataSourceInfo getUIDataSourceByClass(String entityClazz, boolean cache) {
        try {
            Class<?> clazz = null;
            if (StringUtils.isEmpty(entityClazz)) {
                return null;
            }
            if (dicts.containsKey(entityClazz)) {
                return (IDataSourceInfo) dicts.get(entityClazz);
            }
            synchronized (dicts) {
                clazz = Class.forName(entityClazz);
                IDataSourceInfo dict = fromUIDataSourceClass(clazz, cache);
                if (dict != null) {
                    ((Map) dicts).put(entityClazz, dict);
                }
                return dict;
            }
        } catch (ClassNotFoundException ex) {
            throw new AppException(ex);
        }
    }

    public static IDataSourceInfo getUIDataSourceByClass(Class<?> clazz) {
        return getUIDataSourceByClass(clazz, true);
    }

    /**
     * The map check happens outside the lock. The key is clazz.getName(), the same key the String
     * overload uses, so both overloads share cache entries.
     */
    public static IDataSourceInfo getUIDataSourceByClass(Class<?> clazz, boolean cache) {

        if (dicts.containsKey(clazz.getName())) {
            return (IDataSourceInfo) dicts.get(clazz.getName());
        }
        synchronized (dicts) {
            IDataSourceInfo dict = fromUIDataSourceClass(clazz, cache);
            if (dict != null) {
                ((Map) dicts).put(clazz.getName(), dict);
            }
            return dict;
        }
    }

    public static IDataSourceInfo fromUIDataSourceClass(Class<?> clazz) {
        return fromUIDataSourceClass(clazz, true);
    }

    /**
     * The cache flag is only passed on to the remote service; this method itself caches nothing.
     */
    public static IDataSourceInfo fromUIDataSourceClass(Class<?> clazz, boolean cache) {
        UIDataSource dict = new UIDataSource();

        try {
            // Outside release mode the annotation id is sent to the service. If the class has no
            // ColumnOwner annotation, colOwner.id() throws, and the catch returns the empty
            // instance.
            if (!ConfigManager.isRelease()) {
                ColumnOwner colOwner = clazz.getAnnotation(ColumnOwner.class);
                return getUIDataSource(colOwner.id(), cache);
            }
            // Builds the path from the simple class name; for example, a class named OrderVo reads
            // "config/schemas/vo/OrderVo.xml".
            String xml = FileUtil.readFromResource("config/" + UIDataSource.schemaPath + "/" + ((clazz.getSimpleName()) + ".xml"));

            if (xml != null) {
                dict = XmlUtil.xmlToBean(xml, UIDataSource.class);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // If the resource is missing, or any step fails, the result is the empty UIDataSource made
        // at the top and not null. The caller will then cache that empty instance.
        return dict;
    }


    /**
     * Kept out of JSON and XML output, so serializing this object does not trigger a dictionary
     * lookup.
     */
    @JSONField(serialize = false)
    @XmlTransient
    public IResDataDict getDict() {
        return ResDataDict.getResDataDict(this.getResId(), true);
    }
    /**
     * Always null here.
     */
    public Integer getFetchDataMode()
    {
        return null;
    }

    /**
     * Lazy fill: a null storageName is replaced by the storage name of the resource dictionary. If
     * no dictionary is found it stays null, and the lookup is tried again on the next call.
     */
    @Override
    public String getStorageName() {
        if (this.storageName == null) {
            IResDataDict dict = ResDataDict.getResDataDict(this.getResId(), true);
            if (dict != null) {
                storageName = dict.getStorageName();
            }
        }
        return storageName;
    }
    private String dsName;

    /**
     * Both getters return the same getSqlId field under two property spellings.
     */
    public String getGetsqlid() {
        return this.getSqlId;
    }

    public String getGetSqlId() {
        return this.getSqlId;
    }

    public String getDsName() {
        return dsName;
    }

    private String dataSrcId;

    public String getDataSrcId() {
        return dataSrcId;
    }

    private Integer dataSetType;

    public Integer getDataSetType() {
        return dataSetType;
    }

    public void setDsName(String dsName) {
        this.dsName = dsName;
    }

    public void setDataSrcId(String dataSrcId) {
        this.dataSrcId = dataSrcId;
    }

    public void setDataSetType(Integer dataSetType) {
        this.dataSetType = dataSetType;
    }

    private String getSqlId;

    public void setGetSqlId(String getSqlId) {
        this.getSqlId = getSqlId;
    }
}
