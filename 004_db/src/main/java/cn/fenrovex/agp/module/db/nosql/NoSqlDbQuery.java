/*
 * Runs SQL text against a document store, turning each parsed statement into store calls through
 * an INoSqlDataBase that is found by type name. Every select variant goes through querySql. A
 * plain SELECT becomes a find with criteria, sort and paging, or it becomes an aggregation
 * pipeline once a subquery has added lookup stages. UPDATE text goes through updateSql to a
 * multi-document update. WHERE trees become Criteria through the recursive createCriteria, and a
 * CASE in the select list becomes nested $cond objects. The entity methods map beans with
 * BeanHelper and match documents on the key field.
 */
package cn.fenrovex.agp.module.db.nosql;

import cn.fenrovex.agp.module.db.INoSqlDataBase;
import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.app.SysException;
import cn.fenrovex.agp.platform.core.data.BeanHelper;
import cn.fenrovex.agp.platform.core.data.CaseMap;
import cn.fenrovex.agp.platform.core.db.Dialect;
import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.core.db.SqlHelper;
import cn.fenrovex.agp.platform.core.db.TableSchema;
import cn.fenrovex.agp.platform.core.db.dialect.NoSqlDialect;
import cn.fenrovex.agp.platform.core.db.query.IDbQuery;
import cn.fenrovex.agp.platform.core.ioc.ContextManager;
import cn.fenrovex.agp.platform.express.ValueNodeExpress;
import cn.fenrovex.agp.platform.express.expression.AnalyticExpression;
import cn.fenrovex.agp.platform.express.expression.BinaryExpression;
import cn.fenrovex.agp.platform.express.expression.CaseExpression;
import cn.fenrovex.agp.platform.express.expression.Expression;
import cn.fenrovex.agp.platform.express.expression.Parenthesis;
import cn.fenrovex.agp.platform.express.expression.WhenClause;
import cn.fenrovex.agp.platform.express.expression.operators.conditional.AndExpression;
import cn.fenrovex.agp.platform.express.expression.operators.conditional.OrExpression;
import cn.fenrovex.agp.platform.express.expression.operators.relational.Between;
import cn.fenrovex.agp.platform.express.expression.operators.relational.EqualsTo;
import cn.fenrovex.agp.platform.express.expression.operators.relational.ExistsExpression;
import cn.fenrovex.agp.platform.express.expression.operators.relational.ExpressionList;
import cn.fenrovex.agp.platform.express.expression.operators.relational.GreaterThan;
import cn.fenrovex.agp.platform.express.expression.operators.relational.GreaterThanEquals;
import cn.fenrovex.agp.platform.express.expression.operators.relational.InExpression;
import cn.fenrovex.agp.platform.express.expression.operators.relational.IsNullExpression;
import cn.fenrovex.agp.platform.express.expression.operators.relational.LikeExpression;
import cn.fenrovex.agp.platform.express.expression.operators.relational.MinorThan;
import cn.fenrovex.agp.platform.express.expression.operators.relational.MinorThanEquals;
import cn.fenrovex.agp.platform.express.parser.CCJSqlParserUtil;
import cn.fenrovex.agp.platform.express.parser.JSQLParserException;
import cn.fenrovex.agp.platform.express.schema.Column;
import cn.fenrovex.agp.platform.express.schema.Table;
import cn.fenrovex.agp.platform.express.statement.Statement;
import cn.fenrovex.agp.platform.express.statement.select.Join;
import cn.fenrovex.agp.platform.express.statement.select.OrderByElement;
import cn.fenrovex.agp.platform.express.statement.select.PlainSelect;
import cn.fenrovex.agp.platform.express.statement.select.Select;
import cn.fenrovex.agp.platform.express.statement.select.SelectBody;
import cn.fenrovex.agp.platform.express.statement.select.SelectExpressionItem;
import cn.fenrovex.agp.platform.express.statement.select.SelectItem;
import cn.fenrovex.agp.platform.express.statement.select.SubSelect;
import cn.fenrovex.agp.platform.express.statement.update.Update;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.model.nosql.Aggregation;
import cn.fenrovex.agp.service.model.nosql.AggregationOperation;
import cn.fenrovex.agp.service.model.nosql.AggregationResults;
import cn.fenrovex.agp.service.model.nosql.Criteria;
import cn.fenrovex.agp.service.model.nosql.DBObject;
import cn.fenrovex.agp.service.model.nosql.DeleteResult;
import cn.fenrovex.agp.service.model.nosql.IBase;
import cn.fenrovex.agp.service.model.nosql.INoSqlCreater;
import cn.fenrovex.agp.service.model.nosql.ProjectionOperation;
import cn.fenrovex.agp.service.model.nosql.Query;
import cn.fenrovex.agp.service.model.nosql.UpdateResult;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

/**
 * Prototype scope gives each container lookup a new instance, so the cached store handle, database
 * name and dialect belong to one instance only.
 */
@Component
@Scope("prototype")
public class NoSqlDbQuery implements IDbQuery {
	/**
	 * Resolved on first use by getNoSqlDataBase and kept for the life of this instance.
	 */
	INoSqlDataBase noSqlDataBase;
	/**
	 * Set only by the one-argument constructor or by setDb(db, type), so after the no-argument
	 * constructor getDialect returns null until setDb(db, type) runs.
	 */
	Dialect dialect;
	String dbName;
	/**
	 * Name under which ContextManager looks up the store implementation; it is read only when the
	 * handle is first resolved.
	 */
	String dbType = "Mongo";
	
	public NoSqlDbQuery() {
	}

	public NoSqlDbQuery(String dbType) {
		this.dbType = dbType;
		this.dialect = new NoSqlDialect(dbType);
	}
	/**
	 * Resolves the handle once, falling back to the default type name when dbType is null. It sets
	 * the database name on every call, so a later setDb(db) reaches the cached handle. A type
	 * passed to setDb after the first call changes the dialect but not the handle.
	 */
	private INoSqlDataBase getNoSqlDataBase() {
		if (noSqlDataBase == null) {
			dbType = dbType == null ? "Mongo" : dbType;
			noSqlDataBase = ContextManager.find(dbType, INoSqlDataBase.class);
		}
		noSqlDataBase.setDbName(dbName);
		return noSqlDataBase;
	}
	
	@Override
	public void setDb(String db) {
		this.dbName = db;
	}

	@Override
	public void setDb(String db, String dbType) {
		this.dbName = db;
		this.dbType = dbType;
		this.dialect = new NoSqlDialect(dbType);
	}
	
	@Override
	public Dialect getDialect() {
		return dialect;
	}


	/**
	 * Every entity mapping and naming helper below delegates to this handler.
	 */
	private BeanHelper.BeanHandler getBeanHandler() {
		 return BeanHelper.simpleInstance();
	}
	
	@Override
	public <T> T mapToEntity(Map map, Class<T> beanClass) {
		return getBeanHandler().mapToEntity(map, beanClass);
	}

	@Override
	public Map entityToMap(Object obj, Map map) {
		return getBeanHandler().entityToMap(obj, map);
	}

	@Override
	public Object mapToEntity(Map map, Object obj) {
		return getBeanHandler().mapToEntity(map, obj);
	}
	
	@Override
	public <T> String getTableName(T obj) {
		return getBeanHandler().getTableName(obj);
	}

	@Override
	public <T> String getTableName(Class<T> c) {
		return getBeanHandler().getTableName(c);
	}

	@Override
	public <T> Object getId(T t) {
		return getBeanHandler().getId(t);
	}
	
	@Override
	public <T> String getKeyName(Class<T> t) {
		return getBeanHandler().getKeyName(t);
	}
	
	/**
	 * Returns null rather than an empty list when there are no rows. Each row is wrapped in a
	 * CaseMap before the converter sees it.
	 */
	@Override
	public <T> List<T> selectMap(String sql, Map params, Function<Map, T> cs) throws SQLException {
		List<Map<String, Object>> list = selectMap(sql, params);
		if (list == null || list.isEmpty())
			return null;
		List<T> result = new ArrayList<>();
		for (Map e : list) {
			result.add(cs.apply(new CaseMap(e)));
		}
		return result;
	}

	@Override
	public <T> List<T> selectObjs(String sql, Map params, Function<Object, T> cs) throws SQLException {
		// Unlike the map variant, this one returns an empty list when there are no rows; each
		// element is one Object[] row.
		List<Object[]> list = selectObjs(sql, params);
		List<T> result = new ArrayList<>();
		if (list != null) {
			for (Object e : list) {
				result.add(cs.apply(e));
			}
		}
		return result;
	}

	@Override
	public <T> List<T> select(String sql, Map params, Function<? super Object, T> instanceCreator) throws SQLException {
		List<T> result = new ArrayList<>();
		List<Map<String, Object>> maps = selectMap(sql, params);
		if (maps == null)
			return null;
		for (Map m : maps) {
			T obj = instanceCreator.apply(m);
			result.add((T) mapToEntity(new CaseMap(m), obj));
		}
		return result;
	}

	@Override
	public <T> List<T> select(String sql, Map params, Class<T> c, boolean isEntity) throws SQLException {
		List<T> result = new ArrayList<>();
		List<Map<String, Object>> maps = selectMap(sql, params);
		if (maps == null)
			return null;
		// Here the row map goes to the bean handler as it is, without a CaseMap wrapper.
		for (Map m : maps) {
			T obj = mapToEntity(m, c);
			result.add(obj);
		}
		return result;
	}
	
	@Override
	 public void selectMapCanBreak(String sql, Map params, Function<Map, Boolean> cs) throws SQLException {
		List<Map<String, Object>> list = selectMap(sql, params);
		if (list == null || list.isEmpty())
			return ;
		List<Boolean> result = new ArrayList<>();
		for (Map e : list) {
			boolean isEnd = !cs.apply(new CaseMap(e));
			if(isEnd) {
				break;
			}
		}
	}

	
	@Override
	public List<Map<String, Object>> selectMap(String sql, Map params) throws SQLException {
		List<Map> list;
		try {
			list = querySql(getNoSqlDataBase(), sql, params, Map.class);
		} catch (Exception e) {
			throw new AppException(e);
		}
		if (list == null) return null;
		List<Map<String, Object>> results = new ArrayList<>();
		for(Map map : list) {
			results.add(map);
		}
		return results;
	}

	@Override
	public List selectObjs(String sql, Map params) throws SQLException {
		List<Map> list;
		try {
			list = querySql(getNoSqlDataBase(), sql, params, Map.class);
		} catch (Exception e) {
			throw new AppException(e);
		}
		if (list == null) return null;
		List<Object[]> results = new ArrayList<>();
		for(Map map : list) {
			// The column order of each array follows the iteration order of the map returned by
			// the store.
			results.add(map.values().toArray());
		}
		return results;
	}
	
	@Override
	public int executeUpdate(String sql, Map params, int timeOut) throws SQLException {
		return updateSql(getNoSqlDataBase(), sql, params, timeOut);
	}
	
	@Override
	public int executeUpdate(String sql, Map params) throws SQLException {
		return updateSql(getNoSqlDataBase(), sql, params, 0);
	}

	@Override
	public int[] executeBatch(String sql, List<Map> paramss) throws SQLException {
		int[] rs = new int[paramss.size()];
		for (int i  = 0;i < paramss.size();i++) {
			rs[i] = executeUpdate(sql, paramss.get(i));
		}
		return rs;
	}

	@Override
	public String executeAnonymousProcedure(String sql, Map<String, Object> params) throws SQLException {
		// Neither kind of procedure exists for this store, so both methods throw the unsupported
		// exception.
		throw SysException.unsupportedProvd();
	}

	@Override
	public Map<String, Object> executeProcedure(String procedure, Map<String, Object> params,
			Map<String, Integer> outTypes) throws Exception {
		throw SysException.unsupportedProvd();
	}

	@Override
	public void setParamTrancefor(IDB.IParamTrancefor trance) {
		
	}

	/**
	 * No JDBC connection is used here; work goes through the store handle, so both overloads
	 * return null.
	 */
	@Override
	public Connection getConnection() throws SQLException {
		return null;
	}
	
	@Override
	public java.sql.Connection getConnection(String tranTag) throws java.sql.SQLException {
		return null;
	}
	
	/**
	 * Text that starts with ":" is a named parameter, looked up without the colon, so ":age" reads
	 * params.get("age") and a missing key gives null; params must then be non-null. A literal
	 * value node yields its value, and any other expression, such as a column, yields its SQL
	 * text.
	 */
	private static Object getParamValue(Map params, Expression exp) {
		if (exp.toString().startsWith(":")) {
			return params.get(exp.toString().substring(1));
		}else if(exp instanceof ValueNodeExpress) {
			return ((ValueNodeExpress)exp).getUnderlingValue(null);
		}else {
			return exp.toString();
		}
	}
	
	/**
	 * Only UPDATE text is accepted, because the cast below fails for any other statement. SET
	 * columns pair with expressions by position. A WHERE is required: a null one reaches the final
	 * branch of createCriteria and throws AppException.
	 */
	private static int updateSql(INoSqlDataBase nosql, String sql, Map params, int timeOut) {
    	Statement statement = null;
		try {
			statement = CCJSqlParserUtil.parse(sql);
		} catch (JSQLParserException e) {
			throw new AppException(e);
		}
        System.out.println(statement);
        Update update = (Update)statement;
        cn.fenrovex.agp.service.model.nosql.Update up = nosql.creater().newUpdate();
        for(int i=0;i<update.getColumns().size();i++) {
        	Column col = update.getColumns().get(i);
        	Expression exp = update.getExpressions().get(i);
        	up.set(col.getColumnName(),getParamValue(params,exp));
        }
		
    	// Only the first table named in the UPDATE is used as the collection.
    	String table = update.getTables().get(0).getName();
    	Query query = nosql.creater().newQuery(createCriteria(nosql,update.getWhere(), params));
    	// As SQL's UPDATE: every document of the first table named that the WHERE matches, none
    	// inserted; the return value is the modified count.
    	UpdateResult r = nosql.updateMulti(query,up,Map.class,table);
        return (int)r.getModifiedCount();
	}
	
	/* 
	 * 以下代码实现了SQL解析，包符合常用的查询方式、函数的解析
	 */
	private static <T> List<T> querySql(INoSqlDataBase nosql, String sql, Map params, Class<T> clazz) throws Exception{
    	Statement statement = CCJSqlParserUtil.parse(sql);
        return querySql(nosql, ((Select)statement).getSelectBody(), params, clazz);
	}

	/* 
	 * 以下代码实现了SQL解析，包符合常用的查询方式、函数的解析
	 */
	private static <T> List<T> querySql(INoSqlDataBase nosql, SelectBody selectBody, Map params, Class<T> clazz) throws Exception {
    	INoSqlCreater creater = nosql.creater();
    	
        PlainSelect select = (PlainSelect)selectBody;
    	String table = ((Table)select.getFromItem()).getFullyQualifiedName();
    	ProjectionOperation project = creater.aggregationCreater().project();
    	List<Object> aggregationOperations = new ArrayList<>();
    	// DISTINCT reads only the first select item and asks the store for distinct values typed
    	// as String. Each value is wrapped in a one-entry map keyed by the field text, so DISTINCT
    	// dept gives rows like {dept=value}. ORDER BY and paging are not applied on this path.
    	if(select.getDistinct() != null) {
    		Assert.notEmpty(select.getSelectItems(),"sql 字段不能为空");
    		SelectExpressionItem sitem = (SelectExpressionItem)select.getSelectItems().get(0);
    		String fieldName = sitem.getExpression().toString();
    		Criteria whereCriteria = select.getWhere() == null ? null : createCriteria(nosql, select.getWhere(), params, null, aggregationOperations);
			Iterable<?> iterable =     		whereCriteria == null ? nosql.distinct(fieldName, String.class, table) : nosql.distinct(fieldName, whereCriteria.getCriteriaObject(), String.class, table);
    		if(iterable == null) return null;
    		List<T> result = new ArrayList<>();
    		Iterator<?> iterator = iterable.iterator();
    		Map<String, Object> map = null;
    		while(iterator.hasNext()) {
    			map = new HashMap<>();
    			map.put(fieldName, iterator.next());
    			result.add(BeanHelper.<T>mapToEntity(map, clazz));
    		}
    		return result;
    	}
    	for(SelectItem item : select.getSelectItems()) {
    		if(!(item instanceof SelectExpressionItem)) continue; // "*": every field, as a find gives
    		SelectExpressionItem sitem = (SelectExpressionItem)item;
    		String alias = 	sitem.getAlias() == null ? null : sitem.getAlias().getName();
    		// A plain column is projected under its alias, or under its own name when it has no
    		// alias.
    		if(sitem.getExpression() instanceof Column) {
    			String name = sitem.getExpression().toString();
    			project = project.and(name).as(alias == null ? name : alias);
    		}else if(sitem.getExpression() instanceof SubSelect) {
    			PlainSelect subSelect = (PlainSelect)((SubSelect)sitem.getExpression()).getSelectBody();
    			String from = ((Table)subSelect.getFromItem()).getFullyQualifiedName();
    			String fromAlias = subSelect.getFromItem().getAlias() == null ? from : subSelect.getFromItem().getAlias().getName();
    			Column lCol = getColumn(((BinaryExpression)(subSelect.getWhere())).getLeftExpression());
    			Column rCol = getColumn(((BinaryExpression)(subSelect.getWhere())).getRightExpression());
    			String localField = lCol.getTable().getName().equals(fromAlias) ? lCol.getColumnName() : rCol.getColumnName();
    			String foreignField = lCol.getTable().getName().equals(fromAlias) ? rCol.getColumnName() : lCol.getColumnName();
    			String as = alias;
    			AggregationOperation lookup = creater.aggregationCreater().lookup(from,localField,foreignField,as);
    			aggregationOperations.add(lookup);
    		}else if(sitem.getExpression() instanceof Parenthesis) {
    			Parenthesis p = (Parenthesis)sitem.getExpression();
    			if(p.getExpression() instanceof CaseExpression) {
    				CaseExpression caseExp = (CaseExpression)p.getExpression();
    				DBObject dbObject = createDBObject(creater,caseExp,params);
    				project = project.and(dbObject).as(alias);
    			}
    		}else if(sitem.getExpression() instanceof ValueNodeExpress) {
    			ValueNodeExpress value = (ValueNodeExpress)sitem.getExpression();
    			DBObject dbObj = creater.newDBObject();
    			Object obj = value.getUnderlingValue(null);
    			if(Convert.isNum(obj)) {
    				project = project.andExpression(obj.toString()+"+0").as(alias);
    			}else {
        			dbObj.put("$concat",Convert.toString(value.getUnderlingValue(null)));
        			project = project.and(dbObj).as(alias);
    			}
    		}else{
    			System.out.println(sitem.getExpression().toString());
    		}
    	}
    	boolean isrownum = false;
    	String index = null;
    	String lastIndex = null;
    	List<OrderByElement> orders = null;
    	Expression where = null;
    	// Only the first join is examined. Its right item must be a subquery, or the cast fails,
    	// and it counts as a row-number paging wrapper only when aliased "kr". The wrapper's WHERE
    	// must be an AND of two comparisons whose right sides are the bounds, so rn > 10 AND rn <=
    	// 30 gives index "10" and lastIndex "30". Sort keys come from the analytic ORDER BY in the
    	// first select item of the innermost subquery, and the WHERE comes from that innermost
    	// query.
    	if(select.getJoins() != null && !select.getJoins().isEmpty()) {
        	Join join = select.getJoins().get(0);
        	SubSelect joinSelect = (SubSelect)join.getRightItem();
        	if(joinSelect.getAlias().getName().equals("kr")) {
        		isrownum = true;
        		PlainSelect jselect = (PlainSelect)joinSelect.getSelectBody();
        		BinaryExpression whereExp = (BinaryExpression)(jselect.getWhere());
        		index = ((BinaryExpression)whereExp.getLeftExpression()).getRightExpression().toString();
        		lastIndex = ((BinaryExpression)whereExp.getRightExpression()).getRightExpression().toString();
        		orders = ((AnalyticExpression)((SelectExpressionItem)((PlainSelect)((SubSelect)jselect.getFromItem()).getSelectBody()).getSelectItems().get(0)).getExpression()).getOrderByElements();
        		where = ((PlainSelect)((SubSelect)jselect.getFromItem()).getSelectBody()).getWhere();
        	}
    	}
    	// The outer query's ORDER BY and WHERE apply only when the paging wrapper supplied none.
    	if(orders == null) {
    		orders = select.getOrderByElements();
    	}
    	if(where == null) {
    		where = select.getWhere();
    	}
    	// Each ORDER BY key becomes a sort of 1 for ascending or -1 for descending, chained in the
    	// order written.
    	Query.Sort sort = null;
    	if(orders != null) {
    		for(OrderByElement order : orders) {
    			Query.Sort s = creater.newSort(order.isAsc() ? 1 : -1, order.getExpression().toString());
    			sort = sort == null ? s : sort.and(s);
    		}
    	}
    	// Built after the projection loop; IN subqueries add their lookup stages to
    	// aggregationOperations here, and those stages decide the branch below.
    	Criteria whereCriteria = where == null ? null : createCriteria(nosql, where, params, null, aggregationOperations);
    	// Lookup stages come first, select-list subqueries before IN subqueries, then match, sort,
    	// skip and limit, and last the projection. Matching after the lookups lets criteria on
    	// "_table" fields see the joined documents. Projecting last lets match and sort use stored
    	// field names, not aliases.
    	if(!aggregationOperations.isEmpty()) {
    		Object match = whereCriteria == null ? null :  creater.aggregationCreater().match(whereCriteria);
    		if(match != null) {
    			aggregationOperations.add(match);
    		}
    		if(sort != null) {
        		aggregationOperations.add(creater.aggregationCreater().sort(sort));
    		}

    		if(isrownum && index != null && lastIndex != null) {
    			aggregationOperations.add(creater.aggregationCreater().skip(Convert.toLong(index)));
    			// The count is lastIndex - index, so bounds 10 and 30 give skip 10 and limit 20.
    			aggregationOperations.add(creater.aggregationCreater().limit(Convert.toLong(lastIndex) - Convert.toLong(index)));
    		}
    		aggregationOperations.add(project);
    		Aggregation aggregation = creater.newAggregation(aggregationOperations.toArray());
    		AggregationResults<T> results = nosql.aggregate(aggregation,table,clazz);
    		return results.getMappedResults();
    	}else {
    		Query query = whereCriteria == null ? creater.newQuery() : creater.newQuery(whereCriteria);
    		if(sort != null) {
        		query.with(sort);
    		}
    		if(isrownum && index != null && lastIndex != null) {
    			// Passes the start bound and the count lastIndex - index to newPageable.
    			query.with(creater.newPageable(Convert.toInt(index),Convert.toInt(lastIndex) - Convert.toInt(index)));
    		}
    		return nosql.find(query, clazz, table);
    	}
	}
	
	/**
	 * Turns "col IN (subquery)" into a lookup stage added to aggregationOperations, with the
	 * looked-up documents stored under "_" plus the subquery's table name, and returns the
	 * subquery's own where clause as criteria on those fields, or, when there is no where
	 * clause, criteria requiring at least one looked-up document.
	 */
	private static Criteria doInLookUp(INoSqlDataBase nosql, String col, SubSelect select, Map params, List<Object> aggregationOperations) {
		PlainSelect subSelect = (PlainSelect)select.getSelectBody();
		String from = ((Table)subSelect.getFromItem()).getFullyQualifiedName();
		String localField = null;
		String foreignField = null;
		//TODO 目前只支持一个字段的子查询，如有复杂的子查询，应使用数据库自带的子查询
		if(subSelect.getSelectItems().size() != 1) {
    		for(SelectItem item : subSelect.getSelectItems()) {
        		SelectExpressionItem sitem = (SelectExpressionItem)item;
        		String colalias = 	sitem.getAlias() == null ? sitem.toString() : sitem.getAlias().getName();
        		if(colalias.equals(col)) {
        			localField = sitem.toString();
        			foreignField = colalias;
        			break;
        		}
    		}
		}else {
			SelectExpressionItem sitem = (SelectExpressionItem)subSelect.getSelectItems().get(0);
			localField = sitem.getExpression().toString();
			foreignField = col;
		}
		if(localField == null) return null;
		// Joined documents go under "_" plus the table name, so a subquery on orders stores them
		// under "_orders".
		String as = "_" + from;
        AggregationOperation lookup = nosql.creater().aggregationCreater().lookup(from,localField,foreignField,as);
        aggregationOperations.add(lookup);
        if(subSelect.getWhere() != null) {
	        // Fields in the subquery's WHERE get the lookup name as a prefix, so status = :s
	        // becomes a test on "_orders.status".
	        return createCriteria(nosql, subSelect.getWhere(), params, as, aggregationOperations);
        }else {
        	// Element 0 of the joined array exists only when at least one document matched.
        	return nosql.creater().newCriteria(as + ".0").exists(true);
        }
	}
	
	/**
	 * Passes no alias and no stage list, so WHERE trees built through this overload cannot add
	 * lookup stages.
	 */
	private static Criteria createCriteria(INoSqlDataBase nosql, Expression exp, Map params) {
		return createCriteria(nosql, exp, params, null, null);
	}
		
	/**
	 * Starts a group with fresh ands and ors lists, so the children of each subexpression are
	 * gathered apart from its parent's.
	 */
	private static Criteria createCriteria(INoSqlDataBase nosql, Expression exp, Map params,String alias,List<Object> aggregationOperations) {
		return createCriteria(nosql,exp,params,true, new ArrayList<>(),new ArrayList<>(),alias,aggregationOperations);
	}
		
	/**
	 * A to_char(x) field becomes {$substr: ["$x", 0, -1]}, built from the text between the first
	 * "(" and the last ")"; any other field text is returned as the field name. The alias is
	 * prefixed before the to_char test, so only a call with no alias sees the wrapper.
	 */
	private static Object getFieldObj(INoSqlCreater creater, String exp, String alias) {
		String field = getFieldName(exp, alias);
		if(field.startsWith("to_char")) {
			DBObject obj = creater.newDBObject();
			field = field.substring(field.indexOf("(") + 1,field.lastIndexOf(")"));
			Object subObj = getFieldObj(creater,field, alias);
			if(subObj instanceof DBObject) {
				obj.put("$substr",subObj);
			}else {
				obj.put("$substr",new Object[]{"$" + subObj,0,-1});
			}
			return obj.getBase();
		}
		return field;
	}
	
	private static String getFieldName(Expression exp, String alias) {
		return getFieldName(exp.toString(), alias);
	}

	/**
	 * Prefixes a non-empty alias with a dot, so alias "_orders" and field "status" give
	 * "_orders.status"; a null or empty alias leaves the text unchanged.
	 */
	private static String getFieldName(String exp, String alias) {
		String field = exp;
		if(!StringUtils.isEmpty(alias)) {
			field = alias + "." + field;
		}
		return field;
	}
	
	/**
	 * For a binary comparison the left operand names the field; its right operand gives the value
	 * through getExpValue.
	 */
	private static String getFieldName(BinaryExpression exp, String alias) {
		if(StringUtils.isEmpty(alias)) {
			return exp.getLeftExpression().toString();
		}else {
			return alias + "." + exp.getLeftExpression();	
		}
	}
	
	// value 可能为变量名，需要从Map中解析
	private static Object getExpValue(Expression exp, Map params) {
		return getParamValue(params,exp);
	}
	
	private static Object getExpValue(BinaryExpression exp, Map params) {
		return getParamValue(params,exp.getRightExpression());
	}

	/**
	 * Builds criteria recursively. Each operand of an AND or OR is built as a group of its own, as
	 * parentheses are, and added to that node's ands or ors list, which the group call attaches to
	 * a new empty criteria; so each AND and OR keeps its operands and the parser's precedence.
	 */
	private static Criteria createCriteria(INoSqlDataBase nosql, Expression exp, Map params,boolean isGroup,List<Criteria> ands,List<Criteria> ors,String alias,List<Object> aggregationOperations) {
		INoSqlCreater creater = nosql.creater();
		Criteria criteria = null;
		// A parenthesized expression opens a new group with empty lists, which keeps its inner AND
		// and OR apart from the enclosing level.
		if (exp instanceof Parenthesis) {
			return createCriteria(nosql, ((Parenthesis) exp).getExpression(), params, true, new ArrayList<>(),
					new ArrayList<>(),alias,aggregationOperations);
		}else if (exp instanceof OrExpression) {
			// The criteria starts empty. Each operand is built as a group of its own, and the
			// orOperator or andOperator step below attaches the operands that are not null.
			criteria = creater.newCriteria();
			OrExpression texp = (OrExpression) exp;
			Criteria left = createCriteria(nosql, texp.getLeftExpression(), params, alias, aggregationOperations);
			Criteria right = createCriteria(nosql, texp.getRightExpression(), params, alias, aggregationOperations);
			if(left != null) ors.add(left);
			if(right != null) ors.add(right);
		} else if (exp instanceof AndExpression) {
			criteria = creater.newCriteria();
			AndExpression texp = (AndExpression) exp;
			Criteria left = createCriteria(nosql, texp.getLeftExpression(), params, alias, aggregationOperations);
			Criteria right = createCriteria(nosql, texp.getRightExpression(), params, alias, aggregationOperations);
			if(left != null) ands.add(left);
			if(right != null) ands.add(right);
		} else if (exp instanceof EqualsTo) {
			EqualsTo texp = (EqualsTo) exp;
			// With params {age=30}, age = :age gives a test that age is 30.
			criteria = creater.newCriteria(getFieldName(texp, alias)).is(getExpValue(texp, params));
		} else if (exp instanceof InExpression) {
			InExpression texp = (InExpression) exp;
			if(texp.getRightItemsList() instanceof SubSelect) {
				criteria = doInLookUp(nosql, getFieldName(((InExpression) exp).getLeftExpression(), alias),(SubSelect) texp.getRightItemsList(), params,aggregationOperations);
			}else {
				// Each list item is resolved on its own, so IN (:a, :b) with {a=1, b=2} gives in
				// [1, 2].
				criteria = creater.newCriteria(getFieldName(((InExpression) exp).getLeftExpression(), alias)).in(((ExpressionList) texp.getRightItemsList()).getExpressions().stream().map(e -> getExpValue(e, params)).toArray());
			}
		} else if (exp instanceof Between) {
			Between texp = (Between) exp;
			// BETWEEN is inclusive at both ends, so BETWEEN 1 AND 10 matches values from 1 up to
			// and including 10.
			criteria = creater.newCriteria(getFieldName(texp.getLeftExpression(), alias)).gte(getExpValue(texp.getBetweenExpressionStart(), params)).lte(getExpValue(texp.getBetweenExpressionEnd(), params));
		} else if (exp instanceof ExistsExpression) {
			ExistsExpression texp = (ExistsExpression) exp;
			// The operand is built without grouping and then marked exists(true), or exists(false)
			// for NOT EXISTS; it must be a kind this method handles, such as a column.
			Criteria right = createCriteria(nosql, texp.getRightExpression(), params, false, ands, ors,alias,aggregationOperations);
			criteria = right.exists(!texp.isNot());
		} else if (exp instanceof IsNullExpression) {
			IsNullExpression texp = (IsNullExpression) exp;
			Criteria left = createCriteria(nosql, texp.getLeftExpression(), params, false, ands, ors,alias,aggregationOperations);
			// IS NULL maps to is(null) and IS NOT NULL to ne(null); the operand is built without
			// grouping.
			criteria = texp.isNot() ? left.ne(null) : left.is(null);
		} else if (exp instanceof LikeExpression) {
			LikeExpression texp = (LikeExpression) exp;
			// The pattern, whether a parameter or a literal, is turned into a regular expression
			// by SqlHelper.convertPattern before matching.
			String regex = Convert.toString(getExpValue(texp.getRightExpression(), params));
			regex = SqlHelper.convertPattern(regex);
			criteria = creater.newCriteria(getFieldName(texp.getLeftExpression(), alias)).regex(regex);
		} else if (exp instanceof MinorThan) {
			MinorThan texp = (MinorThan) exp;
			criteria = creater.newCriteria(getFieldName(texp, alias)).lt(getExpValue(texp, params));
		} else if (exp instanceof MinorThanEquals) {
			MinorThanEquals texp = (MinorThanEquals) exp;
			criteria = creater.newCriteria(getFieldName(texp, alias)).lte(getExpValue(texp, params));
		} else if (exp instanceof GreaterThan) {
			GreaterThan texp = (GreaterThan) exp;
			criteria = creater.newCriteria(getFieldName(texp, alias)).gt(getExpValue(texp, params));
		} else if (exp instanceof GreaterThanEquals) {
			GreaterThanEquals texp = (GreaterThanEquals) exp;
			criteria = creater.newCriteria(getFieldName(texp, alias)).gte(getExpValue(texp, params));
		} else if (exp instanceof Column) {
			// A bare column gives criteria on its column name alone, without the alias prefix;
			// EXISTS and IS NULL reach this branch for their operands.
			criteria = creater.newCriteria(((Column) exp).getColumnName());
		}else {
			// Any other expression kind throws, and so does a null expression.
			throw new AppException("未知表达式:"+exp);
		}
		// Only a group level attaches the collected children.
		if (isGroup) {
			if (!ands.isEmpty())
				criteria.andOperator(ands.toArray(new Criteria[ands.size()]));
			if (!ors.isEmpty())
				criteria.orOperator(ors.toArray(new Criteria[ors.size()]));
		}
		return criteria;
	}

	/**
	 * Unwraps nested parentheses around a column and returns null for any other expression.
	 */
	private static Column getColumn(Expression exp) {
		if(exp instanceof Column) {
			return (Column)exp;
		}else if(exp instanceof Parenthesis) {
			return getColumn(((Parenthesis)exp).getExpression());
		}
		return null;
	}
	
	/**
	 * Handles only a simple CASE with a switch expression. A field name gets a "$" prefix, so CASE
	 * status WHEN ... compares "$status" against each WHEN value.
	 */
	private static DBObject createDBObject(INoSqlCreater creater, CaseExpression caseExp, Map params) {
		Object switchExp = getFieldObj(creater,caseExp.getSwitchExpression().toString(),null);
		if(switchExp instanceof String) switchExp = "$" + switchExp;
		return (DBObject)createElseObj(creater, switchExp, caseExp.getWhenClauses(), 0, caseExp.getElseExpression(), params);
	}

	/**
	 * Builds nested $cond objects from the WHEN clauses, starting at index i; once i reaches the
	 * clause count, the ELSE expression's text, or null when there is no ELSE, ends the chain.
	 */
	private static Object createElseObj(INoSqlCreater creater, Object switchExp,List<WhenClause> whenClauses, int i, Expression elseExp,Map params) {
		if(i == whenClauses.size()) {
			return elseExp == null ? null : elseExp.toString();
		}
		DBObject dbObj = creater.newDBObject();
		DBObject whenObj = createWhenObj(creater, switchExp,whenClauses, i, params);
		Object thenObj = createThenObj(creater, switchExp,whenClauses, i, params);
		if(thenObj instanceof IBase) {
			thenObj = ((IBase)thenObj).getBase();
		}
		Object elseObj = createElseObj(creater, switchExp,whenClauses, i+1, elseExp, params);
		if(elseObj instanceof IBase) {
			elseObj = ((IBase)elseObj).getBase();
		}
		// Two WHEN clauses give {$cond: [when1, then1, {$cond: [when2, then2, else]}]}.
		dbObj.put("$cond", new Object[] {whenObj.getBase(),thenObj,elseObj});
		return dbObj;
	}
	
	private static Object createThenObj(INoSqlCreater creater, Object switchExp, List<WhenClause> whenClauses, int i, Map params) {
		WhenClause when = whenClauses.get(i);
		// The THEN value is resolved like any other operand: a named parameter, a literal's value,
		// or otherwise the SQL text.
		return getParamValue(params, when.getThenExpression());
	}

	private static DBObject createWhenObj(INoSqlCreater creater, Object switchExp,List<WhenClause> whenClauses,int i, Map params) {
		WhenClause when = whenClauses.get(i);
		DBObject whenObj = creater.newDBObject();
		// Each WHEN is an equality test between the switch field and the WHEN value.
		whenObj.put("$eq", new Object[] {switchExp,getParamValue(params, when.getWhenExpression())});
		return whenObj;
	}
	
	@Override
	public <T> int update(T entity, String tableName) throws Exception {
		// Every key produced by entityToMap becomes a set on the update. The store's upsert, keyed
		// on the entity's id, applies it, and the modified count is returned.
		cn.fenrovex.agp.service.model.nosql.Update update = getNoSqlDataBase().creater().newUpdate();
		Map<String,Object> map = entityToMap(entity, null);
		for(Map.Entry<String,Object> en : map.entrySet()) {
			// Each entity field is written with a plain set.
			update.set(en.getKey(), en.getValue());
		}
		UpdateResult r = getNoSqlDataBase().upsert(newIdQuery(entity), update, entity.getClass(), tableName);
        return (int)r.getModifiedCount();
	}

	@Override
	public <T> int delete(T entity, String tableName) throws Exception {
		// The store's remove(entity) chooses the collection and the key; the deleted count is
		// returned.
		DeleteResult r = getNoSqlDataBase().remove(entity);
		return (int)r.getDeletedCount();
	}
	
	@Override
	public <T> boolean exist(T entity) throws Exception {
        // Matches the entity's key field against its id in the collection named for the entity's
        // class.
        return getNoSqlDataBase().exists(newIdQuery(entity),getTableName(entity));
	}


	@Override
	public int delete(Class<?> c, Object id) throws Exception {
		// Removes by key field and id in the collection named for the class; 0 is returned
		// whatever the store removed.
		getNoSqlDataBase().remove(newIdQuery(c,id), c, getTableName(c));
		return 0;
	}

	private <T> Query newIdQuery(T entity) {
		return newIdQuery(entity.getClass(),getId(entity));
	}

	private Query newIdQuery(Class<?> c, Object id) {
		// noSqlDataBase is read directly in the argument. It is already set, because the receiver
		// getNoSqlDataBase() is evaluated before the arguments.
		return getNoSqlDataBase().creater().newQuery(noSqlDataBase.creater().newCriteria(getKeyName(c)).is(id));
	}
	
	@Override
	public <T> int insert(T entity, String tableName) throws Exception {
		 // Returns 1 once the store's insert returns; store exceptions propagate to the caller.
		 getNoSqlDataBase().insert(entity, tableName);
		return 1;
	}

	/**
	 * This and the members below return null, so callers get no version, batch counts, row set,
	 * placeholder, parameter name or schema from this class.
	 */
	@Override
	public String getVersion() {
		return null;
	}

	@Override
	public int[] executeBatch(Map<String, Map> sqls) throws SQLException {
		return null;
	}

	@Override
	public Object selectRowSet(String sql, Map params) throws SQLException {
		return null;
	}
	
	@Override
	public String buildParamHolder(String name) {
		return null;
	}

	@Override
	public String buildParameterName(String name) {
		return null;
	}

	@Override
	public TableSchema getTableSchema(String tableName) throws SQLException {
		return null;
	}
}
