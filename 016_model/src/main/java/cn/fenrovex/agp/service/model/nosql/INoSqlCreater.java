/*
 * Factory for the query-building objects in this package: queries, criteria, aggregations and
 * their stages, updates, documents, sorts, pages and group-bys. Callers build through it instead
 * of constructing implementations, so one implementation decides which native objects sit behind
 * every wrapper. Stages come from the nested creator and are then passed to newAggregation, while
 * the sorts made here also feed the sort stage.
 */
package cn.fenrovex.agp.service.model.nosql;

import java.util.List;

public interface INoSqlCreater {

     Query newQuery();

     Query newQuery(final Criteria criteria);

     Criteria newCriteria();

     Criteria newCriteria(final String key);

     /**
      * Takes plain Objects, so the compiler cannot check that each argument is a stage from
      * aggregationCreater.
      */
     Aggregation newAggregation(Object ...operations);

     AggregationOperationCreater aggregationCreater();

    /**
     * Nested factory for aggregation stages, reached through aggregationCreater.
     */
    interface AggregationOperationCreater {
         AggregationOperation lookup(final String from, final String localField, final String foreignField, final String as) ;
         AggregationOperation match(final Criteria criteria) ;
         ProjectionOperation project();
         ProjectionOperation project(String... fields);
         ProjectionOperation project(List<String> fields);
         AggregationOperation unwind(final String fieldName) ;
         AggregationOperation group(final  String... properties);
         AggregationOperation group(List<String> properties);
         /**
          * Takes a Query.Sort built with newSort.
          */
         AggregationOperation sort(final Query.Sort sort) ;
         AggregationOperation skip(final long skip);
         AggregationOperation limit(long maxElements);
    }

     Update newUpdate() ;

     DBObject newDBObject();

     Query.Sort newSort(int direction, final String... properties) ;

     Query.Sort newSort(final String... properties);

     Query.Pageable newPageable(final int pageNo, int pageSize);

     GroupBy newGroupBy(final String... properties) ;

     GroupBy newGroupBy(final String property, boolean unique);
}
