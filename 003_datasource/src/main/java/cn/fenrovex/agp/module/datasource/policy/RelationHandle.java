/*
 * Queues deletes and saves per data source and resource dictionary, then writes them all through a
 * ResDataOperatorProvider in one pass. Records are grouped by a source/argument key into
 * OperatorContexts, and each context keeps ordered delete and update lists per dictionary. When a
 * dictionary has generated keys and a new record carries a non-numeric temporary key, the store
 * may assign a real key. cachedUpdate then writes that key into the foreign-key fields of other
 * cached records that referred to the temporary one. cachedUpdate calls preTranslate first, which
 * builds the translators and reorders contexts so that referenced resources tend to be written
 * before the resources pointing at them.
 */
package cn.fenrovex.agp.module.datasource.policy;

import cn.fenrovex.agp.platform.core.data.ColumnRelation;
import cn.fenrovex.agp.platform.core.data.IColumnInfo;
import cn.fenrovex.agp.platform.core.data.IResDataDict;
import cn.fenrovex.agp.platform.core.data.PropertyValueHelper;
import cn.fenrovex.agp.platform.utils.Ref;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Pattern;

/**
 * An instance holds mutable state in contexts and mapTrans: it is filled through the add methods
 * and then written out with cachedUpdate.
 */
public class RelationHandle {

    /**
     * The provider's current source and argument decide which context each added node joins.
     */
    public RelationHandle(ResDataOperatorProvider provider){
        this.provider = provider;
    }

    ResDataOperatorProvider provider;

    /**
     * Identifies one data source plus argument. A null source equals an empty one, and hashCode
     * agrees because "".hashCode() is 0 and x ^ 0 is x, so both forms land in the same map entry.
     */
    protected static class KeyNode {
        public KeyNode(String source, Object arg){
            this.source = source;
            this.arg = arg;
        }

        public final String source;

        public final Object arg;

        @Override
        public int hashCode() {
            if(source != null && arg != null)
                return source.hashCode() ^ arg.hashCode();
            else if(source != null)
                return source.hashCode();
            else if(arg != null)
                return arg.hashCode();
            else
                return 0;
        }

        public String getSource(){
            return source == null ? "" : source;
        }

        @Override
        public boolean equals(Object obj) {
            if(!(obj instanceof KeyNode))
                return false;
            KeyNode dst = (KeyNode)obj;
            if(dst == this)
                return true;

            return dst.getSource().equals(getSource()) && Objects.equals(arg,dst.arg);
        }
    }

    /**
     * Work queued for one source/argument key. Both maps keep dictionary insertion order, and
     * cachedUpdate runs the deletes and then the updates in that order.
     */
    protected static class OperatorContext {
        public KeyNode keyNode;

        public LinkedHashMap<IResDataDict, List<CacheNode>> mapCachedDeleteData = new LinkedHashMap<>();

        public LinkedHashMap<IResDataDict, List<CacheNode>> mapCachedUpdateData = new LinkedHashMap<>();

        /**
         * Returns the resId of the first dictionary that received an update, which preTranslate
         * uses as the sort key. It returns null when the context holds only deletes, and such a
         * context sorts after those whose resId is found.
         */
        public String getFirstResId(){
            Iterator<Map.Entry<IResDataDict,List<CacheNode>>> iterator = mapCachedUpdateData.entrySet().iterator();
            if(iterator.hasNext()){
                Map.Entry<IResDataDict,List<CacheNode>> ent = iterator.next();
                return ent.getKey().getResId();
            }
            return null;
        }
    }

    /**
     * Flushing follows the order in which each key was first added, until preTranslate rebuilds
     * the map in dependency order.
     */
    public final LinkedHashMap<KeyNode, OperatorContext> contexts = new LinkedHashMap<>();

    public static class CacheNode {

        //对应的数据源对应该记录的键值
        public Object keyId;

        //不能同时匹配Insert，Overwrite两项业务键的字段
        public String[] checkFields;

        //用于对比字段外的其它数据排除掉
        public Set<String> ignoreFields;

        //是否必然需要校验
        public boolean needVerify;

        //是否存在;
        public boolean exist;

        //对数据进行保存或插入
        public Object entity;

        /**
         * Set by addUpdateCacheNode when the record is new and its temporary key must be replaced
         * by a key assigned by the store.
         */
        public boolean needTranslate;

        /**
         * Set by translate before it pushes the new key to referencing records, and
         * getTranslatedObjects reports only nodes with this flag.
         */
        public boolean markTranslated;

        /**
         * The key assigned by the store. translate ignores it when it is null, blank, or equal to
         * keyId.
         */
        public Object newIdValue;
    }

    /**
     * Rewrites references held by the records of dict. relatedField is the column in those records
     * that points at the translated resource, and dataList holds the records to scan.
     */
    abstract class DataTranslate {
        public ColumnRelation relation;

        public IResDataDict dict;

        public List<CacheNode> dataList;

        public String relatedField;

        public abstract void translate(IResDataDict relatedDict, CacheNode cacheNode);
    }

    /**
     * A shared holder reused by compareKey and cleared before each read.
     */
    Ref refValueObject = new Ref();

    /**
     * Returns true when the entity's relatedField value is non-null and either equals the entity
     * itself or has the same string form as keyId. For example, keyId Integer 5 matches a field
     * holding "5". It returns false when the property can't be read.
     */
    boolean compareKey(Object keyId,Object entity,String relatedField){
        this.refValueObject.setArgValue(null);
        Object relatedId;
        if(!PropertyValueHelper.getValue(entity,relatedField,true,refValueObject) || (relatedId = refValueObject.getArgValue()) == null)
            return false;

        if(relatedId == entity || relatedId.equals(entity))
            return true;

        if(relatedId.toString().equals(keyId.toString()))
            return true;

        return false;
    }

    /**
     * Writes the new key into relatedField of each record in dataList that still holds the old
     * key. Exceptions from the property setter are rethrown as RuntimeException.
     */
    class StaticRefTranslate extends DataTranslate {
        @Override
        public void translate(IResDataDict relatedDict, CacheNode cacheNode) {
            if(dataList == null || dataList.size() == 0)
                return;
            for(CacheNode dst : dataList){
                if(RelationHandle.this.compareKey(cacheNode.keyId,dst.entity,relatedField))
                {
                    try {
                        PropertyValueHelper.setValue(dst.entity, relatedField, null, true, cacheNode.newIdValue);
                    }catch (Exception e){
                        throw new RuntimeException(e);
                    }
                }
            }
        }

    }

    class DynamicRefTranslate extends DataTranslate {
        //不作任何处理，DynamicRefColumn的处理另外单独处理
        @Override
        public void translate(IResDataDict relatedDict, CacheNode cacheNode) {
            //nothing to do
        }
    }

    /**
     * Creates the context for the provider's current source and argument on first use, then
     * appends a node carrying only the entity, because deletes use nothing else.
     */
    public void addDeleteCacheNode(IResDataDict resDict, Object entity) {
        KeyNode key = new KeyNode(provider.getSource(),provider.getArgument());
        OperatorContext context = contexts.get(key);
        if(context == null) {
            context = new OperatorContext();
            context.keyNode = key;
            contexts.put(key,context);
        }

        List<CacheNode> delItems = context.mapCachedDeleteData.get(resDict);
        if(delItems == null){
            delItems = new ArrayList<>();
            context.mapCachedDeleteData.put(resDict,delItems);
        }

        CacheNode node = new CacheNode();
        node.entity = entity;

        delItems.add(node);
    }

    /**
     * Uses the same grouping as addDeleteCacheNode, but for saves. The returned node is the same
     * object that cachedUpdate later hands to updateByEntity.
     */
    public CacheNode addUpdateCacheNode(IResDataDict resDict, String[] checkFields, Set<String> ignoreFields, Object entity, Object keyId ,boolean needVerify, boolean exist){
        KeyNode key = new KeyNode(provider.getSource(),provider.getArgument());
        OperatorContext context = contexts.get(key);
        if(context == null) {
            context = new OperatorContext();
            context.keyNode = key;
            contexts.put(key,context);
        }

        List<CacheNode> updateItems = context.mapCachedUpdateData.get(resDict);
        if(updateItems == null) {
            updateItems = new ArrayList<>();
            context.mapCachedUpdateData.put(resDict,updateItems);
        }

        CacheNode node = new CacheNode();
        node.keyId = keyId;
        node.checkFields = checkFields;
        node.ignoreFields = ignoreFields;
        node.needVerify = needVerify;
        node.exist = exist;
        node.entity = entity;
        node.needTranslate = false;

        updateItems.add(node);

        // Only new records in dictionaries with generated keys qualify, and only when keyId isn't
        // all digits: "tmp-7" is marked, "42" is not. keyId must be non-null here because toString
        // is called on it.
        if(needTranslate(resDict)) {
            if(!node.exist){
                //非纯数字的键值需要转换
                if(!isNumberPattern.matcher(node.keyId.toString()).find())
                    node.needTranslate = true;
            }
        }

        return node;
    }

    /**
     * Maps a referenced resource's resId to the translators of the resources whose columns point
     * at it. preTranslate fills it, and cachedUpdate reads it per dictionary.
     */
    final LinkedHashMap<String, List<DataTranslate>> mapTrans = new LinkedHashMap<>();

    /**
     * Skips nodes that are not flagged, that have no usable new key, or whose new key equals the
     * old one by equals or by string form, because their references would not change.
     */
    public void translate(List<DataTranslate> handles,IResDataDict resDict,CacheNode cacheNode) {
        if(!cacheNode.needTranslate)
            return;
        if(cacheNode.newIdValue == null || StringUtils.isBlank(cacheNode.newIdValue.toString()))
            return;

        if(cacheNode.newIdValue == null || cacheNode.keyId.equals(cacheNode.newIdValue) || cacheNode.newIdValue.toString().equals(cacheNode.keyId))
            //都是一个Key，对原数据不造成影响。
            return;

        // Each translator scans its own record list for references to this node's old key.
        cacheNode.markTranslated = true;
        for(DataTranslate translate : handles) {
            translate.translate(resDict, cacheNode);
        }
    }

    /**
     * Each context's source and argument are set on the given provider in turn. Within a context,
     * deletes run before updates, and each node is saved before its new key is propagated, so
     * records saved later in the pass already carry the new key. RuntimeExceptions pass through
     * unchanged and checked ones are wrapped.
     */
    public void cachedUpdate(ResDataOperatorProvider provider) {
        try {
            preTranslate();

            for(Map.Entry<KeyNode,OperatorContext> ctx : contexts.entrySet()){
                KeyNode node = ctx.getKey();
                OperatorContext context = ctx.getValue();

                provider.setSource(node.source);
                provider.setArgument(node.arg);

                for(Map.Entry<IResDataDict,List<CacheNode>> ent : context.mapCachedDeleteData.entrySet()){
                    IResDataDict dict = ent.getKey();
                    List<CacheNode> list = ent.getValue();

                    for(CacheNode cacheNode : list)
                    {
                        provider.deleteByEntity(dict,cacheNode.entity);
                    }
                }

                for(Map.Entry<IResDataDict,List<CacheNode>> ent : context.mapCachedUpdateData.entrySet()){
                    IResDataDict dict = ent.getKey();
                    List<CacheNode> list = ent.getValue();

                    // null when no cached resource references this dictionary, in which case keys
                    // are replaced without being propagated.
                    List<DataTranslate> handles = mapTrans.get(dict.getResId());
                    for(CacheNode cacheNode : list)
                    {
                        if(cacheNode.needTranslate){
                            //为了确保插入不和源Id重复
                            PropertyValueHelper.setValue(cacheNode.entity,dict.getKeyColumnName(),null,true,null);
                        }
                        provider.updateByEntity(dict,cacheNode.checkFields,cacheNode.ignoreFields,cacheNode.entity,cacheNode, cacheNode.exist);

                        if(handles != null && cacheNode.needTranslate)
                            translate(handles,dict,cacheNode);
                    }
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The pattern is anchored at both ends, so find matches only strings made wholly of digits.
     */
    final static Pattern isNumberPattern = Pattern.compile("^[0-9]+$");

    /**
     * Reset at the start of each preTranslate and set to true once any translator is registered.
     */
    protected boolean needTranslate;


    /**
     * Fills four parallel lists with one entry for each dictionary that had exactly one update
     * node, uses generated keys, and whose node was translated. The entries are the source name,
     * the old key, the new key and true. Dictionaries with several nodes are skipped.
     */
    public void getTranslatedObjects(List<String> dsName,List<Boolean> needTrans,List<Object> keyIds,List<Object> newIds) {
        for(Map.Entry<KeyNode,OperatorContext> ctx : contexts.entrySet()){
            KeyNode keyNode = ctx.getKey();

            OperatorContext context = ctx.getValue();

            for(Map.Entry<IResDataDict,List<CacheNode>> ent : context.mapCachedUpdateData.entrySet()){
                IResDataDict dict = ent.getKey();
                List<CacheNode> list = ent.getValue();
                if(list == null || list.size() != 1)
                    continue;
                if(!needTranslate(dict))
                    continue;

                Boolean need = list.size() == 1;
                CacheNode node = list.get(0);
                if(!node.markTranslated)
                    continue;
                dsName.add(keyNode.getSource());
                keyIds.add(node.keyId);
                newIds.add(node.newIdValue);
                needTrans.add(need);
            }
        }
    }

    /**
     * A pkvaluemode of 1 marks generated keys, and null counts as no.
     */
    protected boolean needTranslate(IResDataDict dict){
        return dict.getPkvaluemode() != null && dict.getPkvaluemode() == 1;
    }

    /**
     * For each context in turn, the first loop registers every translatable, non-empty dictionary
     * in mapTrans and sums its node count per resId. The second loop scans every related column
     * and attaches a translator to the referenced resource when that resource is already in
     * mapTrans.
     */
    private void preTranslate(){
        needTranslate = false;

        if(contexts.size() == 0)
            return;

        Map<String, Integer> mapRecCount = new LinkedHashMap<>();
        ArrayList<OperatorContext> arrContext = new ArrayList<OperatorContext>();

        for(Map.Entry<KeyNode, OperatorContext> ctx : contexts.entrySet()) {
            OperatorContext context = ctx.getValue();
            arrContext.add(context);
        }

        for(OperatorContext context:arrContext) {
            for (Map.Entry<IResDataDict, List<CacheNode>> ent : context.mapCachedUpdateData.entrySet()) {
                IResDataDict dict = ent.getKey();
                List<CacheNode> list = ent.getValue();

                String resId = dict.getResId();

                if (list == null || list.size() == 0)
                    continue;
                if (!needTranslate(dict))
                    continue;
                if(!mapTrans.containsKey(resId))
                {
                    mapTrans.put(resId, new ArrayList<DataTranslate>());
                }

                if(!mapRecCount.containsKey(resId)) {mapRecCount.put(resId, list.size());}
                else {mapRecCount.put(resId, mapRecCount.get(resId) + list.size());}
            }

            Ref refValue = new Ref();
            for (Map.Entry<IResDataDict, List<CacheNode>> ent : context.mapCachedUpdateData.entrySet()) {
                IResDataDict dict = ent.getKey();
                List<CacheNode> list = ent.getValue();

                for(IColumnInfo c : dict.getColumns()){
                    if(c.getRelation() != null && c.getRelation() != ColumnRelation.None)
                    {
                        if(StringUtils.isBlank(c.getRelationId()))
                            continue;
                        ColumnRelation r =  c.getRelation();
                        // For a dynamic relation, relationId with "@@" removed names the field
                        // whose value in each record is the referenced resId. One translator is
                        // made per referenced resId for this column, holding only records flagged
                        // needTranslate, and its relation is mapped to the static counterpart.
                        if(r == ColumnRelation.DynamicForeignKeyWithSingle || r == ColumnRelation.DynamicForeignKeyWithMuti){
                            //动态关联：关联的资源由记录中的字段值决定
                            String field =  c.getRelationId().replace("@@","");
                            HashMap<String,StaticRefTranslate> dynList = null;
                            for(CacheNode node : list){
                                if(node.needTranslate){
                                    if(PropertyValueHelper.getValue(node.entity,field,true,refValue) && refValue.getArgValue() != null){
                                        String refResId = refValue.getArgValue().toString();
                                        List<DataTranslate> transList = mapTrans.get(refResId);
                                        if(transList != null) {

                                            if(dynList == null)
                                                dynList = new HashMap<>();
                                            StaticRefTranslate trans = dynList.get(refResId);
                                            if(trans == null){
                                                trans = new StaticRefTranslate();
                                                trans.dict = dict;
                                                trans.relation = r == ColumnRelation.DynamicForeignKeyWithMuti ? ColumnRelation.ForeignKeyWithMuti : ColumnRelation.ForeignKeyWithSingle;
                                                trans.dataList = new ArrayList<>();
                                                trans.relatedField = c.getColumnName();

                                                transList.add(trans);
                                                dynList.put(refResId,trans);

                                                if(!needTranslate)
                                                    needTranslate = true;
                                            }
                                            trans.dataList.add(node);
                                        }
                                    }
                                }
                            }
                        }else if(r == ColumnRelation.ForeignKeyWithSingle || r == ColumnRelation.ForeignKeyWithMuti){
                            List<DataTranslate> transList = mapTrans.get(c.getRelationId());
                            if(transList != null) {
                                StaticRefTranslate trans = new StaticRefTranslate();
                                trans.dict = dict;
                                trans.relation = r;
                                trans.dataList = list;
                                trans.relatedField = c.getColumnName();

                                transList.add(trans);

                                if(!needTranslate)
                                    needTranslate = true;
                            }
                        }
                    }
                }
            }
        }

        // Example: A has 1 record, B has 3, and a column of A references B. Sorting by count gives
        // [A, B]. B's translator for dict A finds A at 0, before B at 1, and swaps them to [B, A],
        // so B is saved first and its new keys reach A's records before A is saved.
        if(mapTrans.size() > 1) {
            //按记录数及依赖关系调整上下文的处理顺序
            ArrayList<Map.Entry<String, Integer>> sorted = new ArrayList<>();

            for(Map.Entry<String, Integer> ent:mapRecCount.entrySet()) {
                sorted.add(ent);
            }
            // Sorts by ascending record count, and ties keep the count map's order because
            // List.sort is stable.
            sorted.sort((v1, v2)-> v1.getValue() - v2.getValue());

            ArrayList<String> resIdArray = new ArrayList<>();
            for(Map.Entry<String, Integer> ent:sorted) {
                resIdArray.add(ent.getKey());
            }
            sorted.clear();

            for(Map.Entry<String, List<DataTranslate>> ent:mapTrans.entrySet())
            {
                String pResId = ent.getKey();
                int srcIndex = findIndex(resIdArray,f->f.equals(pResId));
                // Every key in mapTrans is expected to have a count in resIdArray.
                if(srcIndex < 0)
                    throw new RuntimeException();
                List<DataTranslate> list = ent.getValue();
                for(DataTranslate t:list) {
                    String r = t.dict.getResId();
                    int dstIndex = findIndex(resIdArray,f->r.equals(f));
                    // A referencing resource placed before the resource it references swaps places
                    // with it, and srcIndex follows the referenced resource to its new slot for
                    // the later translators.
                    if(dstIndex >= 0 && dstIndex < srcIndex)
                    {
                        resIdArray.set(srcIndex,r);
                        resIdArray.set(dstIndex,pResId);
                        srcIndex = dstIndex;
                    }
                }
            }

            // Orders contexts by the position of their first updated resId in resIdArray, and
            // contexts whose resId isn't found go last.
            arrContext.sort((a, b)->{
                int aIndex = findIndex(resIdArray,f->f.equals(a.getFirstResId()));
                int bIndex = findIndex(resIdArray,f->f.equals(b.getFirstResId()));
                if(aIndex < 0 && bIndex < 0)
                    return -1;
                else if(aIndex < 0)
                    return 1;
                else if(bIndex < 0)
                    return -1;
                else
                    return aIndex - bIndex;});

            // Rebuilt so that cachedUpdate iterates the contexts in the new order.
            contexts.clear();

            for(OperatorContext context:arrContext) {
                contexts.put(context.keyNode,context);
            }
        }
    }

    <T> int findIndex(List<T> t,Function<T,Boolean> c){
        // A linear scan that returns the first index whose element satisfies c, or -1 when none
        // does.
        int len = t.size();
        for(int i = 0;i < len;i++){
            if(c.apply(t.get(i)))
                return i;
        }
        return -1;
    }

}
