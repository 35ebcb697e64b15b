/*
 * Extends the OGNL evaluation in MyBatis dynamic SQL with a set of named helper functions and
 * extra property lookup rules. A static initializer installs one Accessor as property accessor,
 * method accessor and null handler for the internal context map class of DynamicContext (found by
 * name), for CaseMap, MobileDictionary and for any class later passed to register. Method calls in
 * mapper expressions are routed by name through the handles map to lambdas, and unknown names give
 * null. Many helpers store computed values in the parameter map under "dyna_" names and return
 * "#{name}" placeholders so the values are bound, while others return SQL text to be inlined.
 * currentDbName is a per-thread database name, set by setCurrentDbName and read by unionOrderBy
 * and unionDynamicFields to pick SQL for a vendor.
 */
package cn.fenrovex.agp.module.mybatis;

import cn.fenrovex.agp.platform.core.app.AppContext;
import cn.fenrovex.agp.platform.core.app.AppException;
import cn.fenrovex.agp.platform.core.app.IUser;
import cn.fenrovex.agp.platform.core.config.ConfigManager;
import cn.fenrovex.agp.platform.core.data.CaseMap;
import cn.fenrovex.agp.platform.core.data.DataType;
import cn.fenrovex.agp.platform.core.data.IResDataDict;
import cn.fenrovex.agp.platform.core.data.MobileDictionary;
import cn.fenrovex.agp.platform.core.db.IDB;
import cn.fenrovex.agp.platform.core.rest.WebHelper;
import cn.fenrovex.agp.platform.utils.Convert;
import cn.fenrovex.agp.platform.utils.HostUtil;
import cn.fenrovex.agp.platform.utils.RefObject;
import cn.fenrovex.agp.platform.utils.StringUtils;
import cn.fenrovex.agp.service.core.util.AppHelper;
import cn.fenrovex.agp.service.core.util.DbHelper;
import cn.fenrovex.agp.service.core.util.ISqlCoder;
import cn.fenrovex.agp.service.core.util.SecurityHelper;
import cn.fenrovex.agp.service.core.util.SysUserRangeUtils;
import cn.fenrovex.agp.service.model.datasource.DataSourceItemLoadArg;
import cn.fenrovex.agp.service.model.datasource.ResDataDict;
import cn.fenrovex.agp.service.model.datasource.StatusGroup;
import cn.fenrovex.agp.service.model.datasource.StatusItem;
import cn.fenrovex.agp.service.model.sys.SysAppCfg;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.ibatis.ognl.ASTChain;
import org.apache.ibatis.ognl.ASTConst;
import org.apache.ibatis.ognl.ASTProperty;
import org.apache.ibatis.ognl.MethodAccessor;
import org.apache.ibatis.ognl.MethodFailedException;
import org.apache.ibatis.ognl.Node;
import org.apache.ibatis.ognl.NullHandler;
import org.apache.ibatis.ognl.OgnlContext;
import org.apache.ibatis.ognl.OgnlException;
import org.apache.ibatis.ognl.OgnlRuntime;
import org.apache.ibatis.ognl.PropertyAccessor;
import org.apache.ibatis.scripting.xmltags.DynamicContext;
import org.apache.ibatis.scripting.xmltags.OgnlCache;
import org.apache.ibatis.session.Configuration;

public final class MyBatisFunctionExtension {
    /**
     * Placeholder map that nullPropertyValue returns for a missing intermediate property; it is
     * registered with the null handler too, so a longer chain such as a.b.c.d keeps creating
     * nested placeholders instead of stopping on null.
     */
    private static class myNullHashObject extends HashMap<Object, Object> {
		private static final long serialVersionUID = 1L;
    }
    /**
     * One instance fills all three OGNL roles. Method calls are dispatched only by name through
     * handles, whatever the target class, and property reads consult staticValues before the
     * target map.
     */
    private static class Accessor implements MethodAccessor, PropertyAccessor, NullHandler {
    	/**
    	 * Static calls use the same name lookup as instance calls but pass a null target, so
    	 * handlers that require the target to be a Map return null in this path.
    	 */
    	public final Object callStaticMethod(Map map, Class aClass, String s, Object[] objects) throws MethodFailedException {
    		Handler handler = s != null ? handles.get(s) : null;
    		if (handler != null) {
    			return handler.callMethod(map, null, objects);
    		}
    		return null;
    	}
    	/**
    	 * A name with no handler evaluates to null rather than raising an error, so a misspelled
    	 * function name silently becomes null in the expression.
    	 */
    	public final Object callMethod(Map map, Object o, String s, Object[] objects) throws MethodFailedException {
    		Handler handler = s != null ? handles.get(s) : null;
    		if (handler != null) {
    			return handler.callMethod(map, o, objects);
    		}
    		return null;
    	}
    	
        /**
         * staticValues shadow any same-named entry, so SIGN_LESS always reads "<" even if the
         * parameter map holds a SIGN_LESS key.
         */
        public final Object getProperty(Map context, Object target, Object name) throws OgnlException {
        	if (staticValues.containsKey(name)) {
        		return staticValues.get(name);
        	}

        	// The cast means every class given this accessor must be a Map; any other target
        	// raises ClassCastException here.
        	Map map = (Map)target;
        	Object result = map.get(name);
        	// Both tests are needed: a key that is present with a null value returns null, and
        	// only an absent key falls through to the nested _parameter map, e.g. reading "name"
        	// when the context lacks it but _parameter has name="x" gives "x".
        	if (!map.containsKey(name) && result == null) {
        		Object parameterObject = map.get("_parameter");
        		return parameterObject instanceof Map ? ((Map)parameterObject).get(name) : null;
        	}
            return result;
        }
        /**
         * Assignments in expressions write straight into the target map, so later expressions in
         * the same statement see the new value.
         */
        public final void setProperty(Map context, Object target, Object name, Object value) throws OgnlException {
            @SuppressWarnings("unchecked")
            Map map = (Map) target;
            map.put(name, value);
        }
        public final String getSourceAccessor(OgnlContext context, Object target, Object index) {
            return null;
        }
        public final String getSourceSetter(OgnlContext context, Object target, Object index) {
            return null;
        }

		/**
		 * Calling a method on a null target yields null instead of an error.
		 */
		public Object nullMethodResult(Map context, Object target, String methodName, Object[] args) {
			return null;
		}

		public Object nullPropertyValue(Map map, Object source, Object property) {
			//这个是自己写的逻辑，用来处理select * from (select str as prop from tab) a where a.prop.name=?这种情况
			//如果原来的值就是Map，需要先放入到Map中
			if (!(map instanceof OgnlContext)) {
				return null;
			}
			OgnlContext context = (OgnlContext) map;
			Node node = context.getCurrentNode();
			Node parent, grandParent;
			// The current node must be a constant property name inside an ASTProperty whose parent
			// is an ASTChain, i.e. one dotted step such as prop in a.prop.name; any other shape
			// gets null.
			if (node instanceof ASTConst
					&& (parent = node.jjtGetParent()) instanceof ASTProperty
					&& (grandParent = parent.jjtGetParent()) instanceof ASTChain) {
				ASTProperty prop = (ASTProperty) parent;
				ASTChain chain = (ASTChain) grandParent;
				try {
					if (!chain.isSimpleNavigationChain(context)) {
						return null;
					}
					// A missing last step still evaluates to null, so a.prop alone is null while
					// a.prop.name walks through an empty placeholder and also ends as null instead
					// of failing.
					Node last = chain.jjtGetChild(chain.jjtGetNumChildren() - 1);
					if (last == prop) {
						return null;
					}
					Object newValue = new myNullHashObject();
					// The placeholder is stored only when the owner is a Map; otherwise a fresh
					// one is built on every evaluation.
					if (source instanceof Map) {
						@SuppressWarnings("unchecked")
						Map sourceMap = (Map)source;
						// putIfAbsent keeps a map stored earlier for this property, so values set
						// through it in earlier expressions survive.
						sourceMap.putIfAbsent(property.toString(), newValue); //如果已经有了，不用再放入Map了，如果用put，前面存的map就没有用了
					}
					return newValue;
				} catch (OgnlException e) {
				}				
			}
			return null;
		}
    }

    private MyBatisFunctionExtension() {
    }
    
    /**
     * The plain signs and the Unicode ≤ and ≥ are the markers parsed out of range text by the
     * limit functions; the two Op strings are the SQL operators returned for the Unicode forms.
     */
    private final static String lower = "<";
    private final static String greater = ">";
    private final static String lowerEqual = "≤";
    private final static String greaterEqual = "≥";
    private final static String lowerEqualOp = "<=";
    private final static String greaterEqualOp = ">=";
    
    private interface Handler {
    	Object callMethod(Map context, Object target, Object[] args) throws MethodFailedException;
    }
    /**
     * Function table keyed by the method name used in expressions; entries are added only in the
     * static initializer.
     */
    private static final HashMap<String, Handler> handles = new HashMap<String, Handler>();
    /**
     * Constant names readable as properties in any expression; the less-or-equal key is spelled
     * SIGN_LESSOR_EQUAL.
     */
    private static final HashMap<String, Object> staticValues = new HashMap<String, Object>(); 
    /**
     * Read by unionOrderBy and unionDynamicFields through DbHelper.getDbVendor to choose
     * vendor-specific SQL.
     */
    static final ThreadLocal<String> currentDbName = new ThreadLocal<String>();
    static final Accessor accessor; 

    static {
		staticValues.put("SIGN_LESS", lower);
		staticValues.put("SIGN_LESSOR_EQUAL", lowerEqualOp);
		staticValues.put("SIGN_GREATER", greater);
		staticValues.put("SIGN_GREATER_EQUAL", greaterEqualOp);
    	// Building a DynamicContext first runs its static initializer, which in MyBatis registers
    	// its own accessor for ContextMap; the registrations below then replace it. Any failure is
    	// swallowed, leaving clz null if the class could not be loaded.
    	Class clz = null;
    	try {
    		clz = Class.forName("org.apache.ibatis.scripting.xmltags.DynamicContext$ContextMap");
    		DynamicContext.class.getConstructors()[0].newInstance(new Configuration(), null);
    	} catch (Throwable e) {
    	}
		accessor = new Accessor(); 
	    OgnlRuntime.setPropertyAccessor(clz, accessor);
	    OgnlRuntime.setMethodAccessor(clz, accessor);
        OgnlRuntime.setNullHandler(clz, accessor);
        // Lets nullPropertyValue also fire when navigating through a placeholder it created
        // earlier.
        OgnlRuntime.setNullHandler(myNullHashObject.class, accessor);
        register(CaseMap.class);
		register(MobileDictionary.class);

    	// One argument tests that value; two arguments treat the first as a map and the second as
    	// a key, e.g. isEmpty(_parameter, 'name') is true when name is missing or blank; any other
    	// count throws.
    	handles.put("isEmpty", (map, o, objects) -> {
            if (objects == null || objects.length < 0) {
                return true;
            } else if (objects.length == 1) {
                return isEmpty(objects[0]);
            } else if (objects.length == 2) {
                return isEmpty((Map) objects[0], objects[1]);
            } else throw new IllegalArgumentException("isEmpty parameter size must 1 or 2");
        });
    	// Same argument forms as isEmpty with the opposite result.
    	handles.put("notEmpty", (map, o, objects) -> {
            if (objects == null || objects.length < 0) {
                    return false;
            } else if (objects.length == 1) {
                return notEmpty(objects[0]);
            } else if (objects.length == 2) {
                return notEmpty((Map) objects[0], objects[1]);
            } else throw new IllegalArgumentException("notEmpty parameter size must 1 or 2");
        });
        // The first argument is the separator and the second an Iterable; blank items are dropped,
        // so join(',', ['a', '', null, 'b']) gives "a,b".
        handles.put("join", (map, o, objects) -> {
        	if (objects != null && objects.length == 2) {
        		return join((String)objects[0], (Iterable<Object>)objects[1]);
        	}
        	throw new IllegalArgumentException("join parameter size must 2");
        });
        // Wrong argument counts make both contains and containsSort give false.
        handles.put("contains", (map, o, objects) -> {
        	if (objects != null && objects.length == 2) {
        		return contains(objects[0], objects[1]);
        	}
        	return false;
        });
        handles.put("containsSort", (map, o, objects) -> {
        	if (objects != null && objects.length == 2) {
        		return containsSort(objects[0], objects[1]);
        	}
        	return false;
        });
        // isIn(x, list) is contains(list, x) with the arguments swapped; notIn also gives false on
        // a wrong argument count, so it is not simply the negation of isIn there.
        handles.put("isIn", (map, o, objects) -> {
        	if (objects != null && objects.length == 2) {
        		return contains(objects[1], objects[0]);
        	}
        	return false;
        });
        handles.put("notIn", (map, o, objects) -> {
        	if (objects != null && objects.length == 2) {
        		return !contains(objects[1], objects[0]);
        	}
        	return false;
        });
        // notEquals, like notIn, answers false rather than true when the argument count is wrong.
        handles.put("isEquals", (map, o, objects) -> {
        	if (objects != null && objects.length == 2) {
        		return isEquals(objects[0], objects[1]);
        	}
        	return false;
        });
        handles.put("notEquals", (map, o, objects) -> {
        	if (objects != null && objects.length == 2) {
        		return !isEquals(objects[0], objects[1]);
        	}
        	return false;
        });
        handles.put("unionOrderBy", (map, o, objects) -> {
			return unionOrderBy(objects);
		});
        handles.put("unionDynamicFields", (map, o, objects) -> {
        	return unionDynamicFields(objects);
		});
        // A List argument is returned as is; text written as "#{expr}" is first evaluated as OGNL
        // against the target, so toList('#{ids}') reads ids from the context before splitting.
        handles.put("toList", (map, o, objects) -> {
        	Object src = objects != null && objects.length > 0 ? objects[0] : null;
        	if (src instanceof List) {
        		return src;
        	}
	    	String srcText = src == null ? "" : src.toString().trim();
	    	if (srcText.startsWith("#{") && srcText.endsWith("}")) {
	    		src = OgnlCache.getValue(srcText.substring(2, srcText.length() - 1), o);
	    	}
	        // The second argument defaults to true; Boolean values are used directly, "1" or any
	        // case of "true" mean true, other text means false, and an explicit null leaves it
	        // null so no placeholder element is added.
	        Object needEmptyArg = objects != null && objects.length > 1 ? objects[1] : true;
	        Boolean needEmpty = needEmptyArg instanceof Boolean ? (Boolean) needEmptyArg : null;
	          if (needEmpty == null && needEmptyArg != null) {
	                String needEmptyText = needEmptyArg.toString();
	                if ("1".equals(needEmptyText) || "true".equalsIgnoreCase(needEmptyText)) {
	                	needEmpty = true;
	                } else {
	                	needEmpty = false;
	                }
	          }
	    	return toList(src != null ? src.toString() : null, needEmpty);
        });
        
        // The parameter name joins all arguments with "_", lowercases it and adds "dyna_", e.g.
        // buildUserProperty('DeptId', '1') stores under dyna_deptid_1. The second argument "1"
        // returns the raw value for inlining instead of a placeholder, and the third "1" turns a
        // null value into "".
        handles.put("buildUserProperty", (map, o, objects) -> {
			if (objects != null && objects.length > 0 && (o instanceof Map)) {
				String paramerName = "dyna_" + buildParamerName(objects).toLowerCase();
                IUser user = AppContext.getCurrentUser();
                
                Object currentValue = null;

                boolean inString = false;
                boolean safeValue = false;
                
				// Only a single argument "sid" (in any case) reaches this branch, giving the
				// session id of an authenticated user and null otherwise.
				if (paramerName.equals("dyna_sid")) {
 					 // 特殊处理会话Id
	                  if (user != null && user.isAuthenticated()) {
	                      currentValue = user.getSessionId();
	                  }
				} else {
					int len = objects.length;
					for(int i = 0; i < len; i++) {
						// A null argument returns null before anything is stored in the map.
						if (objects[i] == null) return null;
						String key = objects[i].toString();
						if (i == 0) {
		                    RefObject<String> ref = new RefObject<>();
		                    
		                    // The first argument names an extension value of the current user; if
		                    // the user is absent or lacks the key, the value stays null.
		                    if (user != null && user.tryGetExtValue(key, ref)) {
		                        currentValue = ref.getArgValue();
		                    }
						} else if(i == 1) {
							inString = "1".equals(key); 
						} else if(i == 2) {
							safeValue = "1".equals(key);
						}
					}
				}

                if (safeValue && currentValue == null) currentValue = "";

                ((Map) o).put(paramerName, currentValue);
                Map parameterMap = (Map) o;
                Object _parameter = parameterMap.get("_parameter");
                if(_parameter instanceof Map) {
                	((Map) _parameter).put(paramerName, currentValue);
                }
                return inString ? currentValue : "#{" + paramerName +"}";
			}
            return null;
		});
        // The first argument is a configuration key, looked up in ConfigManager and then in the
        // current app's SysAppCfg parameters. Arguments after the third are OGNL expressions
        // applied one after another to walk into the value, stopping once it is null, e.g. ('k',
        // '0', '0', 'a') yields the a property of the value of k. Unlike buildUserProperty, the
        // value is stored only in the context map.
        handles.put("buildGlobleProperty", (map, o, objects) -> {
			if (objects != null && objects.length > 0 && (o instanceof Map)) {
				String paramerName = "dyna_" + buildParamerName(objects).toLowerCase();
                Object currentValue = null;
                boolean inString = false;
                boolean safeValue = false;
                int len = objects.length;
                for(int i = 0; i < len; i++) {
                    if (objects[i] == null) return null;
                	String key = objects[i].toString();
                	if (i == 0) {
                		currentValue = ConfigManager.getProperty(key);
                		if (currentValue == null) {
                			SysAppCfg appCfg = SysAppCfg.getSysAppCfg(AppContext.getCurrentAppId(), true);
                			if (appCfg != null) {
                				currentValue = appCfg.getParameterValue(key);
                			}
                		}
                	} else if(i == 1) {
                		inString = "1".equals(key); 
                	} else if(i == 2) {
                		safeValue = "1".equals(key);
                	} else {
                        if (currentValue == null) break;
                        currentValue = OgnlCache.getValue(key, currentValue);
                	}
                }
                if (safeValue && currentValue == null) currentValue = "";

                ((Map) o).put(paramerName, currentValue);
                return inString ? currentValue : "#{" + paramerName +"}";
			}
            return null;
		});
        // The first argument is decoded with SecurityHelper.decode and re-encoded in the app's
        // secret mode; the result is always bound as a parameter, never inlined.
        handles.put("encode", (map, o, objects) -> {
			if (objects != null && objects.length > 0 && (o instanceof Map)) {
				String paramerName = "dyna_" + buildParamerName(objects).toLowerCase();
				Object currentValue = null;
                if (objects[0] == null) return null;
                String password = objects[0].toString();
        		String secretMode = AppHelper.getAppSecretMode(AppContext.getCurrentAppId());
                password = SecurityHelper.decode(password);
                currentValue = SecurityHelper.encodeSecret(password, secretMode);
                ((Map) o).put(paramerName, currentValue);
                return "#{" + paramerName +"}";
			}
            return null;
		});
        
        // The first argument is the column expression and the second the range spec handed to
        // buildIsInRangeFunction; the result is SQL condition text, and a null column gives false.
        handles.put("isInRange", (map, o, objects) -> {
			if (objects != null && objects.length > 0 && (o instanceof Map)) {
				 if (objects[0] == null) return false;
				 String field = objects[0].toString();
				 String rangestr = objects[1] == null ? "" : objects[1].toString();
				 return buildIsInRangeFunction(field, rangestr, o);
			}
            return null;
		});

        
        // Returns "" so the call can sit inside SQL text without adding output; the name stays on
        // the current thread for the vendor lookups.
        handles.put("setCurrentDbName", (map, o, objects) -> {
			if (objects != null && objects.length == 1) {
				currentDbName.set((String)objects[0]);
				return "";
			}
			return null;
		});
        
        handles.put("toString", (map, o, objects) -> {
			if (objects != null && objects.length == 1) {
				return objects[0].toString();
			}
			return null;
		});
        
        // Returns the trimmed piece before the first separator (default ","), e.g. subRight('a,
        // b') gives "a". String.split treats the separator as a regular expression.
        handles.put("subRight", (map, o, objects) -> {
			if (objects != null && objects.length >= 1) {
				String field = objects[0].toString();
				String split = objects.length > 1 && !StringUtils.isEmpty(objects[1]) ? objects[1].toString() : ",";
				String[] strs = field.split(split);
				return strs.length < 1 ? "" : strs[0].trim();
			}
			return null;
		});
        
        // Returns the trimmed second piece, or "" if there are fewer than two, e.g. subLeft('a,
        // b') gives "b"; later pieces are ignored.
        handles.put("subLeft", (map, o, objects) -> {
			if (objects != null && objects.length >= 1) {
				String field = objects[0].toString();
				String split = objects.length > 1 && !StringUtils.isEmpty(objects[1]) ? objects[1].toString() : ",";
				String[] strs = field.split(split);
				return strs.length < 2 ? "" : strs[1].trim();
			}
			return null;
		});
        
        // Always asks for the placeholder, so blank text gives a one-element list holding null.
        handles.put("split", (map, o, objects) -> {
        	if (objects != null && objects.length >= 1) {
        	    String field = objects[0].toString();
        	    String split = objects.length > 1 && !StringUtils.isEmpty(objects[1]) ? objects[1].toString() : ",";
        	    return toList(field, split, true);
        	}
        	return null;
        });
        
		
        // Blank text is returned unchanged; other text is parsed by Convert.toDate and formatted
        // as yyyy-MM-dd.
        handles.put("toDate", (map, o, objects) -> {
            String field = objects[0].toString();
            return StringUtils.isEmpty(field) ? field : StringUtils.formatDate(Convert.toDate(field), "yyyy-MM-dd");
        });
        handles.put("toDateTime", (map, o, objects) -> {
			if (objects != null && objects.length == 1) {
				String field = objects[0].toString();
				return StringUtils.isEmpty(field) ? field : StringUtils.formatDate(Convert.toDate(field));
			}
			return null;
		});
        
        // The value goes through WebHelper.checkBadSqlChar and is then returned unchanged as SQL
        // text.
        handles.put("safeSql", (map, o, objects) -> {
			if (objects != null && objects.length == 1) {
				String field = Convert.toString(objects[0]);
				WebHelper.checkBadSqlChar(field);
				return field;
			}
			return null;
		});
        
        // Arguments are table, parent column, key column and comma-separated start ids. The walk
        // collects every descendant id level by level together with the start ids, stores the set
        // under the dyna_ name, and returns it as bound placeholders. The database comes from the
        // __database__ entry of the context.
        handles.put("getChildIds", (map, o, objects) -> {
			String paramerName = "dyna_" + buildParamerName(objects).toLowerCase();
			if (o instanceof Map && objects != null && objects.length > 3) {
				Set<String> list = new LinkedHashSet<String>();
				Object tableName = objects[0];
				String pField = Convert.toString(objects[1]);
				Object keyField = objects[2];
				String pid = Convert.toString(objects[3]);
				
                Object dbName = ((Map) o).get("__database__");
                IDB db = DbHelper.createDB(dbName == null ? null : dbName.toString());
				// The doubled %% survives this format as %s, so getRecursionIds can fill in
				// holders per level, e.g. key id, table org, parent pid gives "select id from org
				// where pid in (%s)".
				String sql = String.format("select %s from %s where %s in (%%s)", keyField, tableName, pField);

				if (pField != null) {
					MyBatisFunctionExtension.getRecursionIds(sql, pField.trim(), StringUtils.isBlank(pid) ? null : Arrays.asList(pid.split(",")), list, db);
				}
				((Map) o).put(paramerName, list);
				return buildInParams((Map) o, list);
			}
            return null;
		});
		//获取所有子级结构ID，包含当前节点ID
        handles.put("hjGetSubIds", (map, o, objects) -> {

				// Arguments are ids, table, filter, parent-id column and flag; the key column
				// comes from the table's ResDataDict. All rows are read in one query, grouped by
				// parent id, then walked depth first, with flag "1" keeping the start ids. For
				// rows (pid 1, id 2) and (pid 2, id 3), ids "1" and flag "1" give 1, 2, 3. Unlike
				// getChildIds, the list is not stored under a dyna_ name.
				String[] ids = objects[0].toString().split(",");
				String filter = objects[2].toString();
				String pTable = objects[1].toString();
				String pIdName = objects[3].toString();
				String flag = objects[4].toString();
				String idName = ResDataDict.getResDataDict(pTable).getKeyColumnName();
				String sql = "SELECT " + pIdName + "," + idName + " FROM " + pTable;
				if (StringUtils.isNotBlank(filter)) {
					sql += " WHERE " + filter;
				}
			   Object dbName = ((Map) o).get("__database__");
				IDB db = DbHelper.createDB(dbName == null ? null : dbName.toString());
				List<Map<String, Object>> resultMapList = db.selectMaps(sql, new HashMap<String, Object>());
				//key:pid,value：子级记录
				Map<String, List<Map<String, Object>>> childrenByPid = new HashMap<String, List<Map<String, Object>>>();
				// Keys go through Convert.toString so numeric parent values match the string ids
				// used in the walk.
				for (Map<String, Object> resultMap : resultMapList) {
					if (childrenByPid.containsKey(Convert.toString(resultMap.get(pIdName)))) {
						childrenByPid.get(Convert.toString(resultMap.get(pIdName))).add(resultMap);
					} else {
						List<Map<String, Object>> children = new ArrayList<Map<String, Object>>();
						children.add(resultMap);
						childrenByPid.put(Convert.toString(resultMap.get(pIdName)), children);
					}
				}

				List<Object> subIds = new ArrayList<Object>();
				for (String id : ids) {
					if ("1".equals(flag)) {
						subIds.add(id);
					}
					collectSubIds(subIds, id, childrenByPid, idName);
				}
				return buildInParams((Map) o, subIds);
		});
		//获取当前节点及其所有上级节点的ID
        handles.put("hjGetPIds", (map, o, objects) -> {
				// Arguments are current ids, table, filter, parent column, a fifth value passed to
				// Convert.toInteger, and key column. Each level selects the parent column of rows
				// whose key is in the current ids, so the walk climbs toward the root and the
				// result holds the start ids and all ancestors.
				if (o instanceof Map && objects != null && objects.length > 5) {
					String paramerName = "dyna_" + buildParamerName(objects).toLowerCase();
					Set<String> list = new LinkedHashSet<String>();
					String curid = Convert.toString(objects[0]);
					String tableName = Convert.toString(objects[1]);
					String filter = Convert.toString(objects[2]);
					String pField = Convert.toString(objects[3]);
					Convert.toInteger(objects[4]);
					String keyField = Convert.toString(objects[5]);
					Object dbName = ((Map) o).get("__database__");
					IDB db = DbHelper.createDB(dbName == null ? null : dbName.toString());
					String sql = String.format("select %s from %s where %s in (%%s)", pField, tableName, keyField);
					if (StringUtils.isNotBlank(filter)) {
						// The filter is wrapped in parentheses so an OR inside it cannot widen the
						// key condition.
						sql += " and (" + filter + ")";
					}
					if (keyField != null) {
						MyBatisFunctionExtension.getRecursionIds(sql, keyField.trim(), StringUtils.isBlank(curid) ? null : Arrays.asList(curid.split(",")), list, db);
					}
					((Map) o).put(paramerName, list);
					return buildInParams((Map) o, list);
				}
				return null;
		});
        // Swaps the two numbers of each coordinate pair inside parentheses, e.g. "POINT(120.1
        // 30.2)" becomes "POINT(30.2 120.1)"; the text is stored under the dyna_ name and also
        // bound under a fresh dyna_shape_ name, whose placeholder is returned.
        handles.put("exchangeShape", (map, o, objects) -> {       	
        	String paramerName = "dyna_" + (objects == null ? "" : buildParamerName(objects).toLowerCase());
			if (o instanceof Map && objects != null && objects.length > 0) {
				String shape = Convert.toString(objects[0]);
				StringBuilder sb = new StringBuilder();
				if (StringUtils.isNotBlank(shape)) {
					StringBuilder nums = new StringBuilder();
					boolean isNum = false;
					int pairIdx;
					for(int i=0; i<shape.length(); i++) {
						char c = shape.charAt(i);
						// Once a digit, '-' or '.' is seen, isNum stays true until ')', so spaces
						// and commas between numbers go into the buffer too; in the example above
						// nums becomes "120.1 30.2" before the ')'.
						if (Character.isDigit(c) || c == '-' || c == '.') {
							isNum = true;
						} else if (c == ')') {
							isNum = false;
							if (nums.length() > 0) {
								String[] pairs = nums.toString().split(",");
								for(pairIdx = 0; pairIdx < pairs.length; pairIdx++) {
									if (pairIdx > 0) {
										sb.append(',');
									}
									String pair = pairs[pairIdx];
									if (StringUtils.isNotBlank(pair)) {
										String[] ss = pair.split(" ");
										// A pair such as "120.1 30.2" splits on one space into two
										// parts that are written in reverse order; text without a
										// space is copied unchanged.
										if (ss.length > 1) {
											sb.append(ss[1]).append(' ').append(ss[0]);
										} else {
											sb.append(pair);
										}
									}
								}
								nums.setLength(0);
							}
						}
						if (isNum) {
							nums.append(c);
						} else {
							sb.append(c);
						}
					}
				}
				((Map) o).put(paramerName, sb.toString());
				return putParam((Map) o, "dyna_shape_", sb.toString());
			}
			return null;
        });
        // Extracts the lower bound from range text: ">5" and "≥5" give "5", "1<x<5" and "1≤x<5"
        // give "1", "1,5" gives "1", and text with no bound gives "".
        handles.put("lowerLimit", (map, o, objects) -> {
    		if (objects != null && objects.length >= 1) {
    			String field = objects[0].toString();
    			if (StringUtils.isNotBlank(field)) {
    				int idx = field.indexOf(greater);
    				if (idx > -1) {
    					return field.substring(idx + 1).trim();
    				}
    				if ((idx = field.indexOf(greaterEqual)) > -1) {
    					return field.substring(idx + 1).trim();
    				}
    				// A lone "<" (as in "<5") is an upper bound only, so it counts as a lower
    				// bound here just when a second "<" or "≤" follows.
    				if ((idx = field.indexOf(lower)) > -1 && (field.indexOf(lower, idx + 1) > -1 || field.indexOf(lowerEqual, idx + 1) > -1)) {
    					return field.substring(0, idx).trim();
    				}
    				if ((idx = field.indexOf(lowerEqual)) > -1 && (field.indexOf(lower, idx + 1) > -1 || field.indexOf(lowerEqual, idx + 1) > -1)) {
    					return field.substring(0, idx).trim();
    				}
    				if ((idx = field.indexOf(",")) > -1) {
    					return field.substring(0, idx).trim();
    				}
    			}
    			return "";
    		}
            return null;
        });
        // Gives the operator for lowerLimit's bound: ">" for ">" or a strict first "<" in "1<x<5",
        // ">=" for "≥" or a leading "≤", and ">=" for everything else, including the comma form
        // "1,5".
        handles.put("lowerLimitOp", (map, o, objects) -> {
    		if (objects != null && objects.length >= 1) {
    			String field = objects[0].toString();
    			if (StringUtils.isNotBlank(field)) {
    				int idx = field.indexOf(greater);
    				if (idx > -1) {
    					return greater;
    				}
    				if ((idx = field.indexOf(greaterEqual)) > -1) {
    					return greaterEqualOp;
    				}
    				if ((idx = field.indexOf(lower)) > -1 && (field.indexOf(lower, idx + 1) > -1 || field.indexOf(lowerEqual, idx + 1) > -1)) {
    					return greater;
    				}
    				if ((idx = field.indexOf(lowerEqual)) > -1 && (field.indexOf(lower, idx + 1) > -1 || field.indexOf(lowerEqual, idx + 1) > -1)) {
    					return greaterEqualOp;
    				}
    			}
    			return greaterEqualOp;
    		}
            return null;
        });
        // Extracts the upper bound from the last "<" or "≤" that has no other marker after it,
        // e.g. "1<x≤5" and "<5" give "5"; the comma form "1,5" gives "5", and ">5" gives "".
        handles.put("upperLimit", (map, o, objects) -> {
    		if (objects != null && objects.length >= 1) {
    			String field = objects[0].toString();
    			if (StringUtils.isNotBlank(field)) {
    				int idx = field.lastIndexOf(lower);
    				if (idx > -1 && field.indexOf(lowerEqual, idx + 1) < 0) {
    					return field.substring(idx + 1).trim();
    				}
    				if ((idx = field.lastIndexOf(lowerEqual)) > -1 && field.indexOf(lower, idx + 1) < 0) {
    					return field.substring(idx + 1).trim();
    				}
    				if ((idx = field.indexOf(",")) > -1) {
    					return field.substring(idx + 1).trim();
    				}
    			}
    			return "";
    		}
            return null;
        });
        // Matches upperLimit: "<" when the last marker is a strict "<", "<=" for "≤" and "<=" by
        // default, so the comma form reads as a closed range.
        handles.put("upperLimitOp", (map, o, objects) -> {
    		if (objects != null && objects.length >= 1) {
    			String field = objects[0].toString();
    			if (StringUtils.isNotBlank(field)) {
    				int idx = field.lastIndexOf(lower);
    				if (idx > -1 && field.indexOf(lowerEqual, idx + 1) < 0) {
    					return lower;
    				}
    				if ((idx = field.lastIndexOf(lowerEqual)) > -1 && field.indexOf(lower, idx + 1) < 0) {
    					return lowerEqualOp;
    				}
    			}
    			return lowerEqualOp;
    		}
            return null;
        });
        // Two forms. With two to four arguments, (value, filter, default) returns filter when
        // value is not blank, else the third argument or null. With more, arguments are (value,
        // filter) pairs then a join word, plus a default when the count is even. E.g. (a, 'x=1',
        // b, 'y=2', 'AND') gives "x=1 AND y=2" when both are set, "x=1" when only a is set, and
        // null when neither is.
        handles.put("ignoreWhenNull", (map, o, objects) -> {
    		if (objects != null && objects.length > 1) {
    			if (objects.length > 4) {
    				StringBuilder sb = new StringBuilder();
    				int joinIdx = objects.length - 1;
    				int defaultIdx = -1;
    				// An even count means the last argument is the default, e.g. six arguments
    				// give two pairs, join at index 4 and default at index 5.
    				if (objects.length % 2 == 0) {
    					defaultIdx = joinIdx;
    					joinIdx--;
    				}
    				Object join = objects[joinIdx];
    				Object exp, filter;
    				for(int i = 0; i < joinIdx; i += 2) {
    					exp = objects[i];
    					filter = objects[i + 1];
    					if (exp != null && StringUtils.isNotBlank(exp.toString())) {
    						if (sb.length() > 0) {
    	    					sb.append(" ").append(join).append(" ");
    						}
    						sb.append(filter);
    					}
    				}
        			if (sb.length() > 0) {
        				return sb.toString();
        			}
        			if (defaultIdx > -1) {
        				return objects[defaultIdx];
        			}
    			} else {
	    			Object exp = objects[0];
	    			Object filter = objects[1];
	    			if (exp != null && StringUtils.isNotBlank(exp.toString())) {
	    				return filter;
	    			}
	    			if (objects.length > 2) {
	    				return objects[2];
	    			}
    			}
    		}
            return null;
        });
        // Returns the last argument (an operator or SQL piece) as soon as any earlier argument is
        // non-blank; otherwise null.
        handles.put("anyNotNull", (map, o, objects) -> {
  			if (objects != null && objects.length > 1) {
				Object operator = objects[objects.length - 1];
				Object item;
				for(int i = 0; i < objects.length - 1; i++) {
					item = objects[i];
	    			if (item != null && StringUtils.isNotBlank(item.toString())) {
	    				return operator;
	    			}
				}
			}
            return null;
        });
        // Gives 1 or 0 rather than a boolean, so the result can be written into SQL text.
        handles.put("isRoleMatched", (map, o, objects) -> {
    		if (objects != null && objects.length > 0) {
    			String role = Convert.toString(objects[0]);
    			return SysUserRangeUtils.isRoleMatched(role) ? 1: 0;
    		}
            return 0;
        });
        
        // Numeric inclusive check with 1 or 0 result: ('5', '1,10') gives 1, ('5', ',3') gives 0,
        // and a blank side leaves that end open. An empty value, an empty range or "," alone gives
        // 0, and non-numeric text makes Float.parseFloat throw NumberFormatException.
        handles.put("IsInRange", (map, o, objects) -> {
    		if (objects != null && objects.length == 2) {
    			String value = Convert.toString(objects[0]);
				String rangeStr = Convert.toString(objects[1]);
				if (StringUtils.isEmpty(value) || StringUtils.isEmpty(rangeStr) || ",".equals(rangeStr)) return 0;

				float v = Float.parseFloat(value);
				String[] ranges = rangeStr.split(",");
				float st;
				float end;
				if (StringUtils.isNotEmpty(ranges[0])) {
					st = Float.parseFloat(ranges[0]);
					if (v < st) return 0;
				}
				if (ranges.length > 1 && StringUtils.isNotEmpty(ranges[1])) {
					end = Float.parseFloat(ranges[1]);
					if (v > end) return 0;
				}
    			return 1;
    		}
            return 0;
        });
        
        // Evaluating this throws MybatisWrappedExecutor.CancelExecuteException, ending evaluation
        // of the statement's SQL.
        handles.put("cancelExecute", (map, o, objects) -> {
    		throw new MybatisWrappedExecutor.CancelExecuteException();
        });
        // With no argument the result is 0.
        handles.put("toMacInt", (map, o, objects) -> {
    		if (objects != null && objects.length > 0) {
    			return HostUtil.toMacInt(objects[0]);
    		}
            return 0;
        });
        // The result is wrapped in single quotes for use as an inline SQL literal.
        handles.put("toMacStr", (map, o, objects) -> {
    		if (objects != null && objects.length > 0) {
    			return "'" + HostUtil.toMacStr(objects[0]) + "'";
    		}
            return null;
        });
        // Counts the first unbroken run of subIds entries found in ids: 1 if every entry was
        // found, 2 if only some, 0 if none, e.g. ('a,b', 'a,c') gives 2 and ('a,b', 'b,a') gives
        // 1.
        handles.put("isContain", (map, o, objects) -> {
    		if (objects != null && objects.length > 1) {
    			String subIds = Convert.toString(objects[0]);
    			String ids = Convert.toString(objects[1]);
    			if (subIds != null && ids != null) {
    				String[] subIdsSplit = subIds.split(",");
    				List<String> idsSplit = Arrays.asList(ids.split(","));
    				int count = 0;
    				for (String s : subIdsSplit) {
    					if (idsSplit.contains(s)) {
    						count++;
    					} else if (count > 0) {
    						break;
    					}
    				}
    				if (count > 0) {
    					return (count < subIdsSplit.length ? 2 : 1);
    				}
    			}
    		}
            return 0;  			
        });
        // Only wraps the first argument's text in #{...}; no value is stored.
        handles.put("buildParam", (map, o, objects) -> {
    		if (objects != null && objects.length > 0) {
    			return "#{" + objects[0] + "}"; 
    		}
            return null;
        });
    }

    /**
     * Appends each descendant id in single quotes with a trailing comma, depth first, e.g.
     * children 2 of 1 and 3 of 2 give "'2','3',". The cast requires id values to be Strings.
     */
    private static void getSubIds(StringBuilder sb, String id, Map<String, List<Map<String, Object>>> childrenByPid, String idName, String pIdName) {
        List<Map<String, Object>> mapList = childrenByPid.get(id);
        if (mapList != null && mapList.size() > 0) {
            for (Map<String, Object> map : mapList) {
                sb.append("'").append(map.get(idName)).append("'").append(",");
                MyBatisFunctionExtension.getSubIds(sb, (String) map.get(idName), childrenByPid, idName, pIdName);
            }
        }
    }

    /**
     * Pre-order depth-first collection; ids are converted with Convert.toString for the next
     * lookup, but the original id objects are what is added.
     */
    private static void collectSubIds(List<Object> result, String id, Map<String, List<Map<String, Object>>> childrenByPid, String idName) {
        List<Map<String, Object>> mapList = childrenByPid.get(id);
        if (mapList != null) {
            for (Map<String, Object> map : mapList) {
                result.add(map.get(idName));
                collectSubIds(result, Convert.toString(map.get(idName)), childrenByPid, idName);
            }
        }
    }

    /**
     * The suffix starts at the map size and rises until unused, e.g. a map with 5 entries gives
     * dyna_id_5, or dyna_id_6 if that is taken; the value is stored and its placeholder returned.
     */
    private static String putParam(Map params, String prefix, Object value) {
        int i = params.size();
        String name;
        do {
            name = prefix + i++;
        } while (params.containsKey(name));
        params.put(name, value);
        return "#{" + name + "}";
    }

    /**
     * An empty collection gives "''" so an IN list still has one element. Each value is bound as
     * its string form, e.g. [7, 8] in a map of 5 entries gives "#{dyna_id_5}, #{dyna_id_6}".
     */
    private static String buildInParams(Map params, Collection<?> values) {
        if (values.isEmpty()) {
            return "''";
        }
        StringBuilder sb = new StringBuilder();
        for (Object v : values) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(putParam(params, "dyna_id_", v == null ? null : v.toString()));
        }
        return sb.toString();
    }

    /**
     * Numeric text becomes a BigDecimal after trimming, falling back to the raw string if it does
     * not parse; otherwise one pair of enclosing single quotes is stripped, so "'abc'" gives abc.
     */
    private static Object toRangeValue(String str, boolean numeric) {
        if (numeric) {
            try {
                return new BigDecimal(str.trim());
            } catch (NumberFormatException e) {
                return str;
            }
        }
        if (str.length() > 1 && str.startsWith("'") && str.endsWith("'")) {
            return str.substring(1, str.length() - 1);
        }
        return str;
    }

    /**
     * Visits one tree level per call. Ids already in result are left out of the filter, which
     * stops repeats and cycles, and if none are new the walk ends. Holder and parameter names are
     * keyField plus the list index, e.g. pid0, pid1. The first column of each returned row becomes
     * the next level's ids, blank and duplicate values dropped.
     */
    private static void getRecursionIds(String sql, String keyField, List<String> ids, Set<String> result, IDB db) {
        if (ids == null || ids.isEmpty())
            return;
        Map params = new HashMap();
        StringBuilder filter = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            String id = ids.get(i);
            if (!result.contains(id)) {
                if (filter.length() > 0) {
                    filter.append(", ");
                }
                filter.append(db.buildParamHolder(keyField + i));
                params.put(db.buildParameterName(keyField + i), id);
            }
        }
        if (filter.length() == 0) return;
        // All ids of this level are added before the query, so a row pointing back at them is
        // skipped on the next call.
        result.addAll(ids);
        List<String> newIds = new ArrayList<String>();
        List<Map<String, Object>> maps = db.selectMaps(String.format(sql, filter), params);
        if (maps != null) {
            for (Map<String, Object> map : maps) {
                // only the first column of each row is used
                for (String s : map.keySet()) {
                    String val = Convert.toString(map.get(s));
                    if (!StringUtils.isBlank(val) && !newIds.contains(val)) {
                        newIds.add(val);
                    }
                    break;
                }
            }
        }
        MyBatisFunctionExtension.getRecursionIds(sql, keyField, newIds, result, db);
    }

    /**
     * Gives another class the same accessor, null handler and function table; getProperty casts
     * the target to Map, so only Map types should be registered.
     */
    public static void register(java.lang.Class clz) {
    	 OgnlRuntime.setPropertyAccessor(clz, accessor);
    	 OgnlRuntime.setMethodAccessor(clz, accessor);
    	 OgnlRuntime.setNullHandler(clz, accessor);

    }

    /**
     * Compares case-insensitively with " desc" removed, so ["Name DESC"] matches "name"; without a
     * match it falls back to contains.
     */
    private static Object containsSort(Object src, Object dst) {
    	if (src == null || dst == null) return false;

    	if (src instanceof Collection) {
    		Collection collection = (Collection)src;
    		for(Object o : collection) {
    			if (o != null && isEquals(o.toString().toLowerCase().replace(" desc", "").trim(), dst.toString().toLowerCase().replace(" desc", "").trim())){
    				return true;
    			}
    		}
    	}
    	return contains(src, dst);
    }

	/**
	 * A range spec not starting with a quote is an OGNL expression evaluated against the context;
	 * the separator is "|" when the spec text contains one, else ",". The value is padded so
	 * splitting always yields two parts, e.g. "18," becomes "18, " and an empty value becomes " ,
	 * ", which gives " 1 = 1 ". A lower-only range gives field >= low, upper-only gives field <
	 * high, and both give the half-open pair.
	 */
	private static String buildIsInRangeFunction(String field, String rangestr, Object o) {
		String rangevalue = rangestr;
		if (!rangestr.trim().startsWith("'")) {
			rangevalue = Convert.toString(OgnlCache.getValue(rangestr, o));
		}
		
		String splitRegex = rangestr.contains("|") ? "\\|" : ",";
		String sepChar = rangestr.contains("|") ? "|" : ",";
		if (StringUtils.isEmpty(rangevalue)) {					
			rangevalue = sepChar;
		}
		if (rangevalue == null) {
			throw new AppException("IsInRange函数非法参数数据" + field + " : " + rangevalue);
		}
		if (rangevalue.endsWith(sepChar)) {
			rangevalue = rangevalue + " ";
		}
		if (rangevalue.startsWith(sepChar)) {
			rangevalue = " " + rangevalue;
		}
		if (!rangevalue.contains(sepChar)) {
			rangevalue = rangevalue + sepChar + " ";
		}				
		String[] rangevalues = rangevalue.split(splitRegex);
		if (rangevalues.length != 2) {
			throw new AppException("IsInRange函数非法参数数据" + field + " : " + rangevalue);
		}
		String format = "";
		if (!StringUtils.isBlank(rangevalues[0]) && StringUtils.isBlank(rangevalues[1])) {
			format = " %1$s >= %2$s ";
		} else if (StringUtils.isBlank(rangevalues[0]) && !StringUtils.isBlank(rangevalues[1])) {
			format = " %1$s < %3$s ";
		} else if (!StringUtils.isBlank(rangevalues[0]) && !StringUtils.isBlank(rangevalues[1])) {
			format = " (%1$s >= %2$s AND %1$s < %3$s) ";
		} else {
			format = " 1 = 1 ";
		}
		
		// Values containing '-' or ':' are treated as text, not numbers.
		boolean numeric = !rangevalue.contains("-") && !rangevalue.contains(":");
		// For an evaluated spec both bounds are bound as parameters, e.g. range "18,60" on age
		// gives " (age >= #{dyna_range_N} AND age < #{dyna_range_M}) " with BigDecimal 18 and 60
		// stored in the map.
		if (!rangestr.trim().startsWith("'") && o instanceof Map) {
			Map params = (Map) o;
			String low = putParam(params, "dyna_range_", toRangeValue(rangevalues[0], numeric));
			String high = putParam(params, "dyna_range_", toRangeValue(rangevalues[1], numeric));
			return String.format(format, field, low, high);
		}
		
		// A literal spec is inlined: numeric parts as written, other parts through toSaveStr.
		if (numeric) {
			return String.format(format, field, rangevalues[0], rangevalues[1]);
		}
			
		return String.format(format, field, toSaveStr(rangevalues[0]), toSaveStr(rangevalues[1]));		
	}
	

	/**
	 * Wraps text in single quotes unless it already starts and ends with one; null gives "''".
	 */
	private static String toSaveStr(String str) {
		if (str == null) {
			return "''";
		}
		if (str.startsWith("'") && str.endsWith("'")) {
			return str;
		}
		return "'" + str + "'";
	}

	/**
	 * Joins the string forms of all arguments with "_", so ['Dept', 1] gives "Dept_1" and a null
	 * argument appears as "null".
	 */
	private static String buildParamerName(Object[] args) {
		StringBuilder sb = new StringBuilder(); 
		Object arg;
		for(int i = 0; i < args.length; i++) {
			arg = args[i];
			if (i == 0) {
				sb.append(arg);
			} else {
				sb.append("_");
				sb.append(arg);
			}
		}
		return sb.toString();
	}
    
    public static boolean isEmpty(Map o, Object key) {
       return o == null || key == null || isEmpty(o.get(key));
    }

    public static boolean notEmpty(Map o, Object key) {
       return o != null && key != null && notEmpty(o.get(key));
    }

    /**
     * Blank strings and empty collections, maps and String[] count as empty; every other value,
     * including other array types and 0, counts as non-empty.
     */
    public static boolean isEmpty(Object o) {
        if(o == null) {
            return true;
        }
        if(o instanceof String) {
            return StringUtils.isBlank((String) o);
        }
        if(o instanceof  Collection) {
            return ((Collection) o).size() <= 0;
        }
        if(o instanceof  Map) {
            return ((Map) o).size() <= 0;
        }
        if (o instanceof String[]) {
            return ((String[]) o).length <= 0;
        }
        return false;
    }

    public static boolean notEmpty(Object o) {
       return !isEmpty(o);
    }

    /**
     * When needEmpty is true and the split leaves nothing, a single null element is added, so
     * callers always get at least one item; this requires splitRemoveEmpty to return a mutable
     * list.
     */
    public static List<Object> toList(String src, Boolean needEmpty) {
    	List list = StringUtils.splitRemoveEmpty(src);
    	if (needEmpty != null && needEmpty && list.isEmpty()) {
    		list.add(null);
    	}
    	return list;
    }

    public static List<Object> toList(String src, String split, Boolean needEmpty) {

        List list = StringUtils.splitRemoveEmpty(src, split);
        if (needEmpty != null && needEmpty && list.isEmpty()) {
            list.add(null);
        }
        return list;
    }

    /**
     * Deduplicates on the lowercased field name. A SortField with null sorting adds a CASE
     * expression just before its own sort text; any other item is added as lowercased text.
     */
    private static void handleOrderBy(Object o, HashSet set, List<Object> result, int vendor) {
        if (o == null) {
            return;
        }
        if (set.contains(o)) {
            return;
        }
        if (o instanceof DataSourceItemLoadArg.SortField) {
            DataSourceItemLoadArg.SortField sr = (DataSourceItemLoadArg.SortField) o;

            String k = sr.getField().toLowerCase();

            if (set.contains(k)) {
                return;
            }
            set.add(k);
            if (sr.isNullSort()) {
                result.add(getNullSortString(vendor, sr.getField()));
            }
            result.add(sr.toString());
        } else {
            String k = o.toString().toLowerCase();

            if (set.contains(k)) {
                return;
            }
            set.add(k);

            result.add(k);
        }
    }

    /**
     * The expression sorts rows whose field is null (or, except for Oracle, empty) last under
     * ascending order, e.g. the default vendor gives "(CASE WHEN IFNULL(name, '')='' THEN 1 ELSE 0
     * END)".
     */
    private static String getNullSortString(int vendor, String field) {
        String isNull;
        switch (vendor) {
            case IDB.VendorType.Oracle:
                isNull = "%s IS NULL";
                break;
            case IDB.VendorType.SqlServer:
                isNull = "ISNULL(%s, '')=''";
                break;
            case IDB.VendorType.PostgreSQL:
                isNull = "COALESCE(%s, '')=''";
                break;
            default:
                isNull = "IFNULL(%s, '')=''";
                break;
        }
        return String.format("(CASE WHEN " + isNull + " THEN 1 ELSE 0 END)", field);
    }

    /**
     * Merges sort items from all arguments, each being one item or an Iterable of items; the first
     * occurrence of a field wins, so ("Name", ["name", "age"]) gives ["name", "age"].
     */
    public static List<Object> unionOrderBy(Object[] args) {
        int vendor = DbHelper.getDbVendor(currentDbName.get());
        List<Object> result = new ArrayList<Object>();
        HashSet set = new HashSet();


        for (Object o: args) {
            if (o == null || set.contains(o)) {
                continue;
            }
            if (o instanceof Iterable) {
                for (Object o1: (Iterable)o) {
                    handleOrderBy(o1, set, result, vendor);
                }
            } else {
                handleOrderBy(o, set, result, vendor);
            }
        }
        return result;
    }

    /**
     * The first argument must be an Iterable of DynamicField and the second is the main table name
     * or alias. Each field is appended as ", field", followed by a display column aliased field_T
     * when its relation is a status group or foreign key; other items are skipped.
     */
    public static String unionDynamicFields(Object[] objects) {
        if (objects == null || objects.length <= 1) {
            return "";
        }
        Object object0 = objects[0];
        Object object1 = objects[1];
        if (!(object0 instanceof Iterable)) {
            return "";
        }
        int vendor = DbHelper.getDbVendor(currentDbName.get());
        String mainTable = object1 == null ? null : object1.toString();
        StringBuilder sb = new StringBuilder();
        ((Iterable<?>) object0).forEach(arg -> {
            if (arg instanceof DataSourceItemLoadArg.DynamicField) {
                DataSourceItemLoadArg.DynamicField field = (DataSourceItemLoadArg.DynamicField) arg;
                sb.append(", ").append(field.getField());
                if (field.getRelation() != null) {
                    switch (field.getRelation()) {
                        case StatusGroup:
                            handleDisplayStatusGroup(sb, vendor, field);
                            break;
                        case StatusGroupWithMuti:
                            handleDisplayStatusGroupMulti(sb, vendor, field);
                            break;
                        case ForeignKeyWithSingle:
                            handleDisplayForeignKey(sb, vendor, field, mainTable);
                            break;
                        case ForeignKeyWithMuti:
                            handleDisplayForeignKeyMulti(sb, vendor, field, mainTable);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        return sb.toString();
    }

    private static void handleDisplayStatusGroup(StringBuilder sb, int dbVendor, DataSourceItemLoadArg.DynamicField field) {
        handleDisplayStatusGroup(sb, dbVendor, field, field.getField());
    }

    /**
     * Builds a CASE that maps each status value to its name, e.g. ", (CASE status WHEN 1 THEN
     * 'Open' ELSE <status as string> END) status_T". Values are quoted when the field type needs
     * it or any value is non-numeric, and Oracle then compares TO_CHAR of the field. Nothing is
     * written when the group is missing, empty or has only null values.
     */
    private static void handleDisplayStatusGroup(StringBuilder sb, int dbVendor, DataSourceItemLoadArg.DynamicField field, String fieldName) {
        StatusGroup stg = StatusGroup.getStatusGroup(field.getRelationId(), true);
        if (stg == null || stg.getItems() == null || stg.getItems().isEmpty() || stg.getItems().stream().allMatch(s-> s.getStatusvalue() == null)) {
            return;
        }
        boolean quote = needQuoteType(field.getType()) || stg.getItems().stream().anyMatch(s-> !StringUtils.isNum(s.getStatusvalue()));
        sb.append(", (CASE ");
        if (dbVendor == IDB.VendorType.Oracle && quote) {
            sb.append("TO_CHAR(").append(fieldName).append(")");
        } else {
            sb.append(fieldName);
        }
        for (StatusItem item: stg.getItems()) {
            sb.append(" WHEN ");
            if (quote) {
                sb.append("'").append(item.getStatusvalue()).append("'");
            } else {
                sb.append(item.getStatusvalue());
            }
            sb.append(" THEN '").append(item.getStatusname()).append("'");
        }
        ISqlCoder sqlCoder = ISqlCoder.instance();
        sb.append(" ELSE ").append(sqlCoder.convertToStringPart(dbVendor, fieldName)).append(" END) ")
                .append(fieldName + "_T");
    }

    private static void handleDisplayStatusGroupMulti(StringBuilder sb, int dbVendor, DataSourceItemLoadArg.DynamicField field) {
        ISqlCoder dbCoder = ISqlCoder.instance();
        // ISqlCoder builds the expression over the split items of a multi-value field and calls
        // back for the CASE of each item s.
        String exp = dbCoder.buildMultiStatusDisplayPart(dbVendor, field.getField(), s -> {
            StringBuilder tempSb = new StringBuilder();
            handleDisplayStatusGroup(tempSb, dbVendor, field, s);
            // the CASE over the split item s, without the leading ", (" and the ") s_T" alias
            return tempSb.length() == 0 ? "" : tempSb.substring(3, tempSb.length() - s.length() - 4);
        });
        if (StringUtils.isNotBlank(exp)) {
            sb.append(", ").append(exp).append(" ").append(field.getField() + "_T");
        }
    }

    /**
     * Adds a correlated subquery for the display column, e.g. ", (SELECT a0.name FROM dept a0
     * WHERE a0.id = t.dept_id) dept_id_T" when the main table is t; without a display column
     * nothing is added.
     */
    private static void handleDisplayForeignKey(StringBuilder sb, int dbVendor, DataSourceItemLoadArg.DynamicField field, String mainTable) {
        IResDataDict dict = ResDataDict.getResDataDict(field.getRelationId(), true);
        if (dict == null || StringUtils.isBlank(dict.getDisplayColumnName())) {
            return;
        }
        sb.append(", ");
        sb.append("(SELECT a0.").append(dict.getDisplayColumnName()).append(" FROM ").append(dict.getStorageName())
                .append(" a0 WHERE a0.").append(dict.getKeyColumnName()).append(" = ");
        if (StringUtils.isNotBlank(mainTable)) {
            sb.append(mainTable).append(".");
        }
        sb.append(field.getField()).append(") ").append(field.getField() + "_T");
    }

    /**
     * The multi-value lookup SQL comes from ISqlCoder; the field is qualified with the main table
     * when one is given.
     */
    private static void handleDisplayForeignKeyMulti(StringBuilder sb, int dbVendor, DataSourceItemLoadArg.DynamicField field, String mainTable) {
        IResDataDict dict = ResDataDict.getResDataDict(field.getRelationId(), true);
        if (dict == null || StringUtils.isBlank(dict.getDisplayColumnName())) {
            return;
        }
        String fieldPart = field.getField();
        if (StringUtils.isNotBlank(mainTable)) {
            fieldPart = mainTable + "." + fieldPart;
        }
        ISqlCoder sqlCoder = ISqlCoder.instance();
        String exp = sqlCoder.buildMultiFKDisplayPart(dbVendor, fieldPart, dict.getStorageName(), dict.getKeyColumnName(), dict.getDisplayColumnName());
        if (StringUtils.isNotBlank(exp)) {
            sb.append(", ").append(exp).append(" ").append(field.getField() + "_T");
        }
    }


    /**
     * A null type is quoted, the same as dates, guids and strings.
     */
    private static boolean needQuoteType(DataType dataType) {
        if (dataType != null) {
            switch (dataType) {
                case Date:
                case DateTime:
                case Guid:
                case String:
                    return true;
                default:
                    return false;
            }
        }
        return true;
    }

    /**
     * A collection matches when an element equals dst or equals dst wrapped in single quotes, so
     * ["'a'"] contains "a". A map checks keys, an array compares elements with isEquals, and two
     * strings test for a substring; anything else, including a null src, gives false.
     */
    public static boolean contains(Object src, Object dst) {
    	
    	if (src instanceof Collection) {
    		Collection collection = (Collection)src;
    		for(Object o : collection) {
    			if (isEquals(o, dst)){
    				return true;
    			}
    			if (isEquals(o, "'" + dst + "'")){
    				return true;
    			}
    		}
    	}
    	else if (src instanceof Map) {
    		Map map = (Map)src;
    		return map.containsKey(dst);
    	}
    	else if (src != null && src.getClass().isArray()) {
    		Object array = src;
    		Object o;
    		int len = Array.getLength(array);
    		for(int i = 0; i < len; i++) {
    			o = Array.get(array, i);
    			if (isEquals(o, dst)) return true;
    		}
    		return false;
    	}
    	else if (src instanceof String && dst instanceof String) {
    		return ((String)src).contains((String)dst);
    	}
    	return false;
    }
    
    /**
     * The separator goes only between kept items, so blank items leave no doubled separators; a
     * null list gives "".
     */
    public static String join(String src, Iterable<Object> lst) {
    	StringBuilder sb = new StringBuilder();
    	boolean first = true;
    	if (lst == null) return "";
    	for(Object o : lst) {
    		String t = o == null ? null : o.toString();
    		if (!StringUtils.isBlank(t)) {
    			if (first) {
    				first = false;
    			} else {
    				sb.append(src);
    			}
    			sb.append(t);
    		}
    	}
    	return sb.toString();
    }

    /**
     * Tries equals in both directions and then compares string forms, with blank and null treated
     * as equal, e.g. (1, "1") is true and (null, "  ") is true.
     */
    public static boolean isEquals(Object src, Object dst) {
    	if (src == null && dst == null) return true;
    	if (src != null && src.equals(dst)) return true;
    	if (dst != null && dst.equals(src)) return true;
    	String srcStr = src == null ? null : src.toString();
    	String dstStr = dst == null ? null : dst.toString();
    	if (StringUtils.isBlank(srcStr)) return StringUtils.isBlank(dstStr);
    	return srcStr.equals(dstStr);
    }
}
