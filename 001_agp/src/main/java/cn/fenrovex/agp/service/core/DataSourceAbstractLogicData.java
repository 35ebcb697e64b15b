/*
 * Attaches child records to their parent records kept in a logic-service context, so that each
 * parent map gains a list of its children under a chosen key. The two outer overloads look up the
 * data dictionaries and find the child column that holds a single foreign key to the parent's
 * resource id. They then delegate to the innermost overload. That overload reads parent data from
 * the context's user data under "_" plus the parent resource id, indexes the parents by key, files
 * each child under its parent, and stores every placed child back under "_" plus the child
 * resource id.
 */
package cn.fenrovex.agp.service.core;

import cn.fenrovex.agp.platform.core.data.BeanHelper;
import cn.fenrovex.agp.platform.core.data.ColumnRelation;
import cn.fenrovex.agp.platform.core.data.IColumnInfo;
import cn.fenrovex.agp.platform.core.data.IResDataDict;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.datasource.ResDataDict;
import cn.fenrovex.agp.service.model.logicservice.LogicServiceContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public abstract class DataSourceAbstractLogicData extends BaseLogicService
{

   public void abstractChildByRelatedId(LogicServiceContext context, String parentDictRes, String parentChildKey,
      String childDictRes, List<?> childData, Function childCreator)
   {
      IResDataDict parentDict = ResDataDict.getResDataDict(parentDictRes, true);
      IResDataDict childDict = ResDataDict.getResDataDict(childDictRes, true);
      abstractChildByRelatedId(context, parentDict, parentChildKey, childDict, childData, childCreator);
   }

   public void abstractChildByRelatedId(LogicServiceContext context, IResDataDict parentDict, String parentChildKey,
      IResDataDict childDict, List<?> childData, Function childCreator)
   {
      String parentKeyField = parentDict.getKeyColumnName();
      // Stays null when no child column has a single foreign-key relation to the parent's resource
      // id. The innermost overload then returns before placing any child.
      String childRelatedParentIdField = null;
      for (IColumnInfo fd : childDict.getColumns())
      {
         if (fd.getRelation() != null)
         {
            if (fd.getRelation() == ColumnRelation.ForeignKeyWithSingle)
            {
               if (!StringUtils.isBlank(fd.getRelationId()))
               {
                  if (fd.getRelationId().equals(parentDict.getResId()))
                  {
                     childRelatedParentIdField = fd.getColumnName();
                     // The first matching column wins, and later columns pointing at the same
                     // parent are ignored.
                     break;
                  }
               }
            }
         }
      }
      abstractChildByRelatedId(context, parentDict.getResId(), parentKeyField, parentChildKey, childDict.getResId(),
         childRelatedParentIdField, childData, childCreator);
   }

   public void abstractChildByRelatedId(LogicServiceContext context, String parentResId, String parentKeyField,
      String parentChildKey, String childResId, String childRelatedParentIdField, List<?> childData, Function childCreator)
   {
      // 选择父数据源
      Object parentData = context.getUserDatas().get("_" + parentResId);
      // Nothing happens when there are no children or no parent data in the context. In that case
      // the child entry in user data is not written either.
      if (childData == null || parentData == null || childData.size() == 0)
      {
         return;
      }
      List<Map> parentList;
      // A single parent stored as a Map is wrapped in a one-item list, so both shapes go through
      // the same indexing loop.
      if (parentData instanceof Map)
      {
         parentList = new ArrayList<>();
         parentList.add((Map) parentData);
      }
      else
      {
         parentList = (List<Map>) parentData;
      }
      // 1.对所有的父数据建立HashMap映射
      HashMap<Object, Map> mapParent = new HashMap<>(parentList.size());
      for (Map parentMap : parentList)
      {
         Object id = parentMap.get(parentKeyField);
         if (id == null)
         {
            continue;
         }
         // Parents with no key value are skipped. With duplicate keys the first parent keeps the
         // slot, so every child with that id goes to it.
         mapParent.putIfAbsent(id, parentMap);
      }
      // This check comes after the index is built. A blank field name ends the call with user data
      // unchanged.
      if (StringUtils.isBlank(childRelatedParentIdField))
      {
         return;
      }
      // 2.所有的子数据按照父数据Id 加入到父数据的子数据列表里
      List allChilds = new ArrayList<>();
      for (Object childDt : childData)
      {
         // Children that are not maps are converted through BeanHelper.entityToMap. A null result,
         // a missing parent id, or an id with no indexed parent each skip that child.
         Map childMap = childDt instanceof Map ? (Map) childDt : BeanHelper.entityToMap(childDt);
         if (childMap == null)
         {
            continue;
         }
         Object pid = childMap.get(childRelatedParentIdField);
         if (pid == null)
         {
            continue;
         }
         // 3.获取子数据的父数据
         Map parent = mapParent.get(pid);
         if (parent == null)
         {
            continue;
         }
         // The child list is created in the parent map on first use, so a parent with no matched
         // children gets no entry under this key.
         List<Map> childItem = (List) parent.computeIfAbsent(parentChildKey, t -> {
            return new ArrayList<>();
         });
         if (childCreator != null)
         {
            // With a creator, the converted map is passed in, and its result, cast to Map, is what
            // both the parent's list and the overall list receive.
            Map childInstance = (Map) childCreator.apply(childMap);
            childItem.add(childInstance);
            allChilds.add(childInstance);
         }
         else
         {
            childItem.add(childMap);
            allChilds.add(childMap);
         }
      }
      // Overwrites any earlier value under "_" plus the child resource id, so a later call that
      // uses this child as parent sees only the children that found a parent here.
      context.getUserDatas().put("_" + childResId, allChilds);
   }

}
