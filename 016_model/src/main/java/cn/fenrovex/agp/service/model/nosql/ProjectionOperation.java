/*
 * Fluent projection stage: fields are added, included, excluded or aliased, and each call returns
 * the stage so calls chain.
 */
package cn.fenrovex.agp.service.model.nosql;

public interface ProjectionOperation extends IBase {

     ProjectionOperation and(final String field);

     ProjectionOperation and(final DBObject object) ;

     ProjectionOperation andExclude(String... fields);

     ProjectionOperation andInclude(String... fields);

     ProjectionOperation as(String alias);

     ProjectionOperation andExpression(String expression, Object... params) ;
}
