/*
 * Runs stored SQL commands for remote callers and serves map city and alias data. executeSqlCmd
 * looks up a statement by id, lets hookNavtree splice in a subtree query, substitutes parameters
 * with ExpressHelper, then picks a procedure, update or select call on one IDB by the statement's
 * type. FetchChartPathData resolves city names through the alias and city lists. getAllMapCities
 * and getAllMapCityAlias load those lists once into static fields, from the model service in
 * release mode and otherwise from a JSON file that getConfigModelDatas fills from the config
 * database on first use. clearCache drops both lists so the next call reloads them.
 */
package cn.fenrovex.agp.module.datasource.repository;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.PathFileHelper;
import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.core.data.IResDataDict;
import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.core.db.IDBFactory;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.core.log.Logger;
import cn.fenrovex.agp.platform.core.log.LoggerFactory;
import cn.fenrovex.agp.platform.core.serialize.SerializeFactory;
import cn.fenrovex.agp.platform.express.ExpressHelper;
import cn.fenrovex.agp.platform.utils.FileUtil;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.core.AgpModelService;
import cn.fenrovex.agp.service.core.DBService;
import cn.fenrovex.agp.service.core.util.DbHelper;
import cn.fenrovex.agp.service.model.datasource.RemoteCommandArgument;
import cn.fenrovex.agp.service.model.datasource.RemoteCommandResult;
import cn.fenrovex.agp.service.model.datasource.ResDataDict;
import cn.fenrovex.agp.service.model.datasource.SysSqlType;
import cn.fenrovex.agp.service.model.datasource.SysUISql;
import cn.fenrovex.agp.service.model.map.SysMapCity;
import cn.fenrovex.agp.service.model.map.SysMapCityAlias;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.stereotype.Repository;
import org.xml.sax.SAXException;

@Repository
public class RemoteCommandRepositoryImpl implements RemoteCommandRepository {
    private Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Shared by every instance and filled lazily on first request; null means not loaded yet, or
     * cleared by clearCache.
     */
    private static List<SysMapCity> cities;
    private static List<SysMapCityAlias> aliases;
    /**
     * 执行指定Sql命令
     *
     * @param para 参数
     * @return 返回表格数据
     */
    @Override
    public RemoteCommandResult executeSqlCmd(RemoteCommandArgument para) {
        // A missing statement or an empty statement text yields null, not an empty result, so
        // callers must check for null.
        SysUISql sql=SysUISql.getSysUISql(para.getSqlId(),false);
        if (sql == null || StringUtils.isEmpty(sql.getSqlstr())){
            logger.warn("ExecuteSqlCmd sql未找到："+para.getSqlId());
            return null;
        }

        RemoteCommandResult result=new RemoteCommandResult();

        IDB db= IDBFactory.createDataBase();
        // hookNavtree runs before replaceCommand, so any @@PAM_RESINSID@@ token it adds is still
        // in the text when parameters are substituted.
        String sqlText=hookNavtree(para,db,sql.getSqlstr().trim());
        sqlText=ExpressHelper.replaceCommand(para.getDbName(),para,sqlText);
        SysSqlType mode=SysSqlType.valueOf(sql.getSqltype());
        switch (mode) {
            case GetValueSql:
            case Return:
            case WholeSql://需要返回dictionary对象
                // Trailing spaces and semicolons are cut first, so "BEGIN ... END;" becomes "BEGIN
                // ... END", ends with END and is run as an anonymous block; text starting with
                // CALL is treated the same way.
                String sqlTrim = StringUtils.trimEnd(sqlText,' ',';').trim();
                boolean isCode=StringUtils.endsWithIgnoreCase(sqlTrim,"END");
                if(!isCode)
                    isCode=sqlTrim.toUpperCase().startsWith("CALL");
                if(isCode){
                    // The block's text output is read as XML, and each child element becomes one
                    // dictionary entry.
                    String resultText=db.executeAnonymousProcedure(sqlText, null);
                    if(StringUtils.isNotBlank(resultText)){
                        MobileDictionary dict= parseXmlResult(resultText);
                        if(dict!=null)
                            result.setSingleResult(dict);
                    }
                }
                else if(!sqlText.trim().toLowerCase().startsWith("select")){
                    // Any statement that is not a block and does not start with "select" is run as
                    // an update; its affected-row count is returned under the key "count".
                    int count = db.executeUpdate(sqlText,null);
                    MobileDictionary countResult=new MobileDictionary();
                    countResult.put("count",count);
                    result.setSingleResult(countResult);
                }
                else {
                    List<MobileDictionary> list = db.select(sqlText, null, MobileDictionary.class);
                    // A single-row result is only set when exactly one row comes back; the full
                    // list is only attached when the caller asks for all results.
                    if (list != null && list.size() == 1)
                        result.setSingleResult(list.get(0));
                    if(para.isAllResult())
                        result.setListResult(list);
                }
                break;
            case NoReturn://不需要返回dictionary对象
                db.executeUpdate(sqlText, null);
                break;
            case Procedure:
                db.executeProcedure(sqlText, null, null);
                break;

        }
        // For NoReturn and Procedure the result object comes back with nothing set.
        return result;
    }

    static String hookNavtree(RemoteCommandArgument para, IDB db, String sql){
        // The same holder is reused for each lookup, and each value is read right after its own
        // lookup.
        RefObject rv=new RefObject(null);
        boolean called= para.resolveParamerValue("_whereCtx",null,rv);
       if(!called || rv.argValue==null || !rv.argValue.toString().equals("navtree"))
           return sql;

        if(!para.resolveParamerValue("_nt_resid",null,rv) || rv.argValue==null)
           return sql;
        String resid=rv.argValue.toString();

       if(!para.resolveParamerValue("_nt_pid",null,rv) || rv.argValue==null)
           return sql;
       String pid=rv.argValue.toString();
       // The parent column name is spliced into the SQL text as an identifier, so it must look
       // like one (letter or underscore first); anything else leaves the SQL unchanged.
       if(!pid.matches("[A-Za-z_][A-Za-z0-9_$#]*"))
           return sql;


        IResDataDict resDict= ResDataDict.getResDataDict(resid,true);
        if(resDict==null || !sql.contains("@@PAM_AFFECTEDIDS@@"))
            return sql;
        // For example, with key column ID, parent PID and table T, the Oracle form is "select p.ID
        // from T p where 1=1 start with p.ID = '@@PAM_RESINSID@@' connect by prior p.ID = p.PID".
        // Oracle is tested first; a database type that matches neither name keeps the token.
        if (db.getDbType().toLowerCase().contains("oracle")) {
            // 用树查询取得当前节点及其所有子节点的ID
            String sql1=String.format("select p.%1$s from %3$s p where 1=1 start with p.%1$s = '@@PAM_RESINSID@@' connect by prior p.%1$s = p.%2$s", resDict.getKeyColumnName(),pid,resDict.getStorageName());
            return sql.replace("@@PAM_AFFECTEDIDS@@",sql1);
        }
        else if (db.getDbType().toLowerCase().contains("sql")) {
            // 用递归CTE取得当前节点及其所有子节点的ID
            sql=sql.replace("@@PAM_AFFECTEDIDS@@", "select id from child");
            return String.format("WITH p as (select %1$s id, %2$s pid from %3$s), child as (select * from p where p.id = '@@PAM_RESINSID@@' union all select p.* from child inner join p on child.id = p.pid ) %4$s", resDict.getKeyColumnName(),pid,resDict.getStorageName(),sql);
        }
        return sql;
    }

    private static MobileDictionary parseXmlResult(String xml){
        if (StringUtils.isEmpty(xml))
            return null;

        MobileDictionary result=new MobileDictionary();
        try {
            String xmlStr=xml;
            // Input that already starts with <root> in any letter case is not wrapped again; this
            // is why the lookup below also tries an upper-case ROOT element.
            if(!xml.toLowerCase().startsWith("<root>"))
                xmlStr="<root>"+xml+"</root>";
            // 禁止加载外部实体和外部DTD
            SAXReader reader=new SAXReader();
            reader.setFeature("http://xml.org/sax/features/external-general-entities",false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
            Document doc= reader.read(new StringReader(xmlStr));
            Element root=(Element)doc.selectSingleNode("//root");
            if(root==null)
                root=(Element)doc.selectSingleNode("//ROOT");
            // Only direct children are read. "<A>1</A><B>x</B>" gives A = "1" and B = "x", with
            // nested markup flattened to text.
            for(Object nodePro : root.elements()){
                Element el=(Element)nodePro;
                result.put(el.getName(),el.getText());
            }
        } catch (DocumentException | SAXException e) {
            // A parse error is only printed; the dictionary is still returned, possibly empty, and
            // never null here.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取地图数据
     *
     * @param para 参数
     * @return 返回表格数据
     */
    @Override
    public List<Map> FetchChartPathData(RemoteCommandArgument para) {
        List<Map> mapList=new ArrayList<>();
        try {
            // Without a "citynames" argument the result is an empty list.
            if (para.getInputArgument().containsKey("citynames")) {
                List<SysMapCity> mapCityList = getAllMapCities();
                List<SysMapCityAlias> mapAliasList = getAllMapCityAlias();

                // The argument must be an ArrayList of strings. Any exception ends the loop, and
                // the entries collected so far are returned.
                ArrayList citynames = (ArrayList) para.getInputArgument().get("citynames");
                for (Object onecity : citynames) {
                    String name = (String) onecity;
                    String cityId = "";
                    String aliasName = "";
                    Map<String, Object> param = new HashMap<>();
                    if (mapAliasList != null) {
                        // An alias match wins. It gives the city id and keeps the alias as
                        // ALIASNAME; only the first matching alias is used.
                        for (SysMapCityAlias alias : mapAliasList) {
                            if (alias.getAliasName().equals(name)) {
                                cityId=alias.getCityId();
                                aliasName=alias.getAliasName();
                                break;
                            }
                        }
                    }
                    SysMapCity mapCity=null;
                    if (mapCityList != null) {
                        for (SysMapCity city : mapCityList) {
                            // With no alias match, a city is matched by exact name, and ALIASNAME
                            // becomes the city name. With an alias match, the city is found by id
                            // instead.
                            if (cityId.isEmpty()){
                                if(city.getCityName().equals(name)){
                                    aliasName=city.getCityName();
                                    mapCity=city;
                                    break;
                                }
                                continue;
                            }
                            if (city.getCityId().equals(cityId)) {
                                mapCity = city;
                                break;
                            }
                        }
                    }
                    // Names that match neither an alias nor a city are dropped, so the output can
                    // be shorter than the input.
                    if (mapCity != null) {
                        param.put("ALIASNAME", aliasName);
                        param.put("bordersetgeo", mapCity.getBorderSetGeo());
                        param.put("cityid", mapCity.getCityId());
                        param.put("cityname", mapCity.getCityName());
                        param.put("centergeo", mapCity.getCenterGeo());
                        mapList.add(param);
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return mapList;
    }

    @Override
    public List<SysMapCity> getAllMapCities(){
        // Double-checked lazy load: the lock on this instance guards against two loads running at
        // once, and the second null check skips a load another thread just finished. A null load
        // result leaves the field null, so the next call tries again.
        if(cities==null){
            synchronized (this){
                if(cities==null){
                    if(ConfigManager.isRelease()){
                        AgpModelService service = ContextManager.findService(AgpModelService.class);
                        cities = (ArrayList) service.fetchModelData(SysMapCity.class.getSimpleName(),"Map_");
                    }
                    else{
                        String cmd ="select "+ "BORDERSET,BORDERSETGEO,BORDERSETXY,CENTERGEO,CENTERXY,CITYCODE,CITYID,CITYNAME,CITYTYPE,COORDSYSTEM,DISPORDER,INITMAXX,INITMAXY,INITMINX,INITMINY,PCITYID,REMARK from SYSMAPCITY";
                        cities =getConfigModelDatas("MapCities",cmd,SysMapCity.class);
                    }
                }
            }
        }

        return cities;
    }

    @Override
    public List<SysMapCity> getCitiesByPid(String id){
        String tableName= "SYS_MAPCITY";
        IDB db= DbHelper.createDataBase();
        String sql =String.format("select * from %s where PCITYID = %s",tableName,db.buildParamHolder("PCITYID"));
        Map<String,Object> params =new HashMap<>();
        params.put(db.buildParameterName("PCITYID"),id);
      return db.select(sql,params,SysMapCity.class);
    }

    @Override
    public SysMapCity getCityById(String id){
        String tableName= "SYS_MAPCITY";
        IDB db= DbHelper.createDataBase();
        String sql =String.format("select * from %s where CITYID = %s",tableName,db.buildParamHolder("CITYID"));
        Map<String,Object> params =new HashMap<>();
        params.put(db.buildParameterName("CITYID"),id);
        return db.selectOne(sql,params,SysMapCity.class);
    }

    /**
     * Follows the same lazy-load and reload rules as getAllMapCities, for the alias list.
     */
    public List<SysMapCityAlias> getAllMapCityAlias(){
        if(aliases==null){
            synchronized (this){
                if(aliases==null){
                    if(ConfigManager.isRelease()){
                        AgpModelService service = ContextManager.findService(AgpModelService.class);
                        aliases = (ArrayList) service.fetchModelData(SysMapCityAlias.class.getSimpleName(),"Map_");
                    }
                    else {
                        String cmd = "select " + "CITYALIASID,ALIASNAME,CITYID from SYSMAPCITYALIAS";
                        aliases = getConfigModelDatas("MapCityAlias", cmd, SysMapCityAlias.class);
                    }
                }
            }
        }
        return aliases;
    }

    private <T> List<T> getConfigModelDatas(String name, String getSql, Class<T> cls){
        try{
            // The file lives under the application's writable "map" folder, for example
            // MapCities.json. Once it exists it is read instead of the database, and clearCache
            // does not delete it.
            String path= PathFileHelper.getApplicationWritablePath(AppContext.getCurrentAppId(),true,"map") + name + ".json";

            if(!FileUtil.checkExist(path)){
                IDB db= DBService.createDB("ConfigDatabase");
                List<T> list = new ArrayList<>();
                // Each row is turned into an entity as it is read, and the whole list is written
                // to the JSON file before it is returned.
                db.selectMap(getSql, null, (map) -> {
                    list.add(DbHelper.mapToEntity(map, cls));
                });
                FileUtil.writeFile(path, SerializeFactory.toJson(list));
                return  list;
            }
            else
                return SerializeFactory.parseArray(FileUtil.readTextFile(path),cls);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        // Any failure is printed, and null is returned, which leaves the calling cache unset.
        return null;
    }

    @Override
    public void clearCache() {
        // Locks the same monitor as the loaders, so a clear cannot run in the middle of a load.
        synchronized (this){
            if(cities!=null){
                // Lists handed out earlier are the same objects, so callers still holding them see
                // them emptied.
                cities.clear();
                cities=null;
            }
            if(aliases!=null){
                aliases.clear();
                aliases=null;
            }
        }
    }
}
