/*
 * Fills a result field on each row of a loaded list with a rule value from the GetRuleValueService
 * bean. The rule pack id, rule id and judge object id are read from the row. Map rows are read and
 * written by key. Other rows use getter and setter methods found by reflection, with ext-argument
 * fallback and type conversion for the result.
 */
package cn.fenrovex.agp.repository.core;

import cn.fenrovex.agp.platform.core.ioc.SpringUtil;
import cn.fenrovex.agp.service.model.datasource.DataSourceItemLoadArg;
import cn.fenrovex.agp.service.model.ruleengine.GetRuleValueArgument;
import cn.fenrovex.agp.service.model.ruleengine.GetRuleValueService;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class LogicGetRuleValue {
	/**
	 * An empty or null list does nothing; the whole list is handled as maps or as objects
	 * according to its first element alone.
	 */
	public static void calculateRulePackData(java.util.List resultItem, String resultFieldName, String packFieldName,
			String ruleIdFieldName, String judgeFieldName, DataSourceItemLoadArg arg) {
		if (resultItem == null || resultItem.size() <= 0 ) {
			return;
		}else {
			if(isMapParams(resultItem)) {
				handleMap(resultItem,resultFieldName,packFieldName,ruleIdFieldName,judgeFieldName,arg);
			}else {
				handleObject(resultItem,resultFieldName,packFieldName,ruleIdFieldName,judgeFieldName,arg);
			}
		}
	}
	private static void handleMap(java.util.List resultItem, String resultFieldName, String packFieldName, String ruleIdFieldName, String judgeFieldName,DataSourceItemLoadArg arg){
		// One argument object is reused for every row; each row overwrites all three ids before
		// the service call, so nothing carries over between rows.
		GetRuleValueArgument argument = new GetRuleValueArgument();	
        for (Object obj : resultItem) {
        	Map m = (Map) obj;
        	Object tmp;
        	argument.setRulepackid(((tmp= m.get(packFieldName))!=null?tmp.toString():""));
        	argument.setRuleid((tmp=m.get(ruleIdFieldName))!=null?tmp.toString():"");
        	argument.setJudgeobjid((tmp= m.get(judgeFieldName))!=null? tmp.toString():"");
    		Object value=SpringUtil.getBean(GetRuleValueService.class).analysisGetRuleValue(argument);
    		m.put(resultFieldName, value);
        }
	}
	private static void handleObject(java.util.List resultItem, String resultFieldName, String packFieldName, String ruleIdFieldName, String judgeFieldName,DataSourceItemLoadArg arg) {
	        // 引擎参数
	        GetRuleValueArgument argument = new GetRuleValueArgument();
	        
	        // 对象方法
	        Method packIdMethod = null;
	        Method ruleIdMethod = null;
	        Method judgeIdMethod = null;
	        Method resultMethod = null;
	        
	        // 是否已经初始化
	        boolean isInit = false;
	        for (Object obj : resultItem) {
	            // Methods are looked up once, on the first row's class, and reused for the rest,
	            // so every row is expected to share that class.
	            if (!isInit) {
	                Method[] methods = obj.getClass().getMethods();
	                for (Method m : methods) {
	                	if(isEqMethod(m,packFieldName,false)){
	                        packIdMethod = m;
	                    }else if(isEqMethod(m,ruleIdFieldName,false)){
	                        ruleIdMethod = m;
	                    }else if(isEqMethod(m,judgeFieldName,false)){
	                        judgeIdMethod = m;
	                    }else if(isEqMethod(m,resultFieldName,true)){
	                        resultMethod = m;
	                        // A public method declared in a non-public class is refused by
	                        // reflective invoke unless it is made accessible.
	                        if (!Modifier.isPublic(resultMethod.getDeclaringClass().getModifiers())){
	                            resultMethod.setAccessible(true);
	                        }
	                    }
	                }
	                isInit=true;
	            }
	            // Without a setter for the result field nothing can be written, so the loop stops
	            // at the first row and no row is processed.
	            if(resultMethod==null)
	                return;
	            // 规则包id
	            argument.setRulepackid(loadValueFromMethodOrParams(obj, packIdMethod, arg, packFieldName));
	            // 规则id
	            argument.setRuleid(loadValueFromMethodOrParams(obj, ruleIdMethod, arg, ruleIdFieldName));
	            // 判断对象
	            argument.setJudgeobjid(loadValueFromMethodOrParams(obj, judgeIdMethod, arg, judgeFieldName));
	            Object value=SpringUtil.getBean(GetRuleValueService.class).analysisGetRuleValue(argument);
	            // A null result leaves the field as it was; a failed conversion or setter call is
	            // caught and that row keeps its old value.
	            if (value != null) {
					try {
						setFieldValue(resultMethod, obj, value);
					} catch (Exception e) {

					}
	            }
	        }
	    }

    private static boolean isEqMethod(Method m, String fieldName, boolean isSet){
        // Builds get or set plus the field name and compares in upper case, so fieldName ruleId
        // with isSet false matches getRuleId, getruleid or GETRULEID.
        if(m.getName().toUpperCase().equals(((isSet?"set":"get")+fieldName).toUpperCase())){
            return true;
        }
        return false;
    }
    /**
     * 
    * @Title: loadValueFromMethodOrParams
    * @Description: 获取参数
    * @param @param obj
    * @param @param m
    * @param @param arg
    * @param @param field
    * @param @return 参数
    * @return String 返回类型
     */
    private static String loadValueFromMethodOrParams(Object obj, Method m, DataSourceItemLoadArg arg, String field){
        Object res=null;
        // With no getter the value comes from the load argument's ext arguments under the field
        // name; a getter that throws yields null.
        if(m!=null)
			try {
				res = m.invoke(obj);
			} catch (Exception e) {

			}
        else
            res = arg.getExtArgument().get(field);
        return res!=null?res.toString():null;
    }
    
    private static void setFieldValue(Method method, Object ref, Object v) {
        Class[] params = method.getParameterTypes();
        if(v!=null && params.length>0) {
        	 Class fisrt = params[0];
        	 // The value is reparsed from its string form to match a Long, Double, Integer or
        	 // Float parameter, and a non-number for a Number parameter becomes a BigDecimal; other
        	 // types are passed as is.
        	 if (fisrt == Long.class) {
        		 // Example: an Integer 7 for a Long setter becomes the string 7 and then 7L.
        		 v = Long.valueOf(v.toString());
        	 }else if (fisrt == Double.class) {
        		 v = Double.valueOf(v.toString());
        	 }else if (fisrt == Integer.class) {
        		 v = Integer.parseInt(v.toString());
        	 }else if (fisrt == Float.class) {
        		 v = Float.parseFloat(v.toString());
        	 }else if (fisrt == Number.class && !(v instanceof Number)) {
        		 v = new BigDecimal(v.toString());
        	 }
        	 try {
        		 method.invoke(ref, v);
        	 }catch (Exception e) {

        	 }
        }
    }
	/**
	 * 
	* @Title: isMapParams
	* @Description: 判断是否为map 
	* @param @param src
	* @param @return    参数
	* @return boolean    返回类型
	 */
	private static  boolean isMapParams(java.util.List src) {
		// Only the first element is checked, so callers must pass a non-empty list, as
		// calculateRulePackData does.
		if(src.get(0) instanceof Map) {
			return true;
		}
		return false;
	}
}
