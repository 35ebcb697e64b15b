/*
 * Fluent builder for a field condition: each operator returns a Criteria, so calls chain, and
 * getCriteriaObject renders the result as a map of keys to values. Instances come from
 * INoSqlCreater.newCriteria, where the key names the field being tested.
 */
package cn.fenrovex.agp.service.model.nosql;

import java.util.Collection;
import java.util.Map;

public interface Criteria extends IBase {

    String getKey();

    Map<String,Object> getCriteriaObject();

    Criteria is(final Object o);

    Criteria ne(final Object o);

    Criteria lt(final Object o);

    Criteria lte(final Object o);

    Criteria gt(final Object o);

    Criteria gte(final Object o);

    /**
     * If the argument's static type is a Collection, Java picks the Collection overload below; any
     * other single object becomes one varargs element.
     */
    Criteria in(final Object... objects);

    Criteria in(final Collection<?> collection);

    Criteria nin(final Object... o);

    Criteria nin(final Collection<?> collection);

    Criteria mod(Number value, Number remainder);

    Criteria all(final Object... o);

    Criteria all(final Collection<?> collection);

    Criteria size(final int i);

    Criteria exists(final boolean b);

    Criteria type(int type);

    Criteria not() ;

    Criteria regex(String s);
    Criteria regex(String regex, String options);
    Criteria maxDistance(double max);
    Criteria minDistance(double min);
    Criteria elemMatch(final Criteria criteria);
    /**
     * These combine whole Criteria objects rather than values.
     */
    Criteria orOperator(final Criteria... criterias);
    Criteria norOperator(final Criteria... criterias) ;
    Criteria andOperator(final Criteria... criteria);
}
