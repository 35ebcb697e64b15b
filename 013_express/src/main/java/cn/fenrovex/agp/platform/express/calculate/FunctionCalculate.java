/*
 * Evaluates a function call. It visits the positional and named parameter lists and writes changed
 * lists back in translate mode. It then looks the function up by name and the context's vendor
 * type. When every needed argument is a known value, it calls FunctionInfo.calculate and wraps the
 * result with handleValueExpress. An unknown function or a non-value argument leaves the call in
 * place.
 */
package cn.fenrovex.agp.platform.express.calculate;

import cn.fenrovex.agp.platform.express.ExpressNode;
import cn.fenrovex.agp.platform.express.expression.Expression;
import cn.fenrovex.agp.platform.express.expression.Function;
import cn.fenrovex.agp.platform.express.expression.operators.relational.ExpressionList;
import cn.fenrovex.agp.platform.express.expression.operators.relational.NamedExpressionList;
import cn.fenrovex.agp.platform.express.functions.FunctionInfo;
import cn.fenrovex.agp.platform.express.functions.Functions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FunctionCalculate {

	/**
	 * The only field is an unmodifiable empty list, so the shared instance holds no per-call
	 * state.
	 */
	public static FunctionCalculate instance=new FunctionCalculate();

	public <T extends ExpressCalculateContext> ExpressNode visit(ExpressCalculateVisitor<T> visitor, T context, Function expression)
	 {
		 ExpressionList pms=expression.getParameters();
		 NamedExpressionList namedPms=expression.getNamedParameters();
         ExpressNode newPmsNode = pms==null?null:visitor.visitNode(context, pms);
         ExpressNode namedPmsNode = expression.getNamedParameters()==null?null:visitor.visitNode(context, expression.getNamedParameters());
         
         // Positional parameters that visit to nothing, or to something other than an
         // ExpressionList, make the call illegal. Named parameters get no such check.
         if (newPmsNode!=null && visitor.isNothingExpress(newPmsNode)) return visitor.handleIllegalExpress(context, expression);
         if (newPmsNode!=null && !(newPmsNode instanceof ExpressionList)) return visitor.handleIllegalExpress(context, expression);
         
         if (pms!=newPmsNode && context.isNeedTranslate())  expression.setParameters((ExpressionList)newPmsNode);
         // A named result that is not a NamedExpressionList clears the named parameters.
         if (namedPms!=namedPmsNode && context.isNeedTranslate()) expression.setNamedParameters(namedPmsNode instanceof NamedExpressionList ? (NamedExpressionList)namedPmsNode : null);
         pms=expression.getParameters();
         namedPms=expression.getNamedParameters();
         
         // Positional parameters take precedence over named ones. When both are null, an empty
         // list gives size 0.
         List<Expression> list = pms==null?namedPms==null?emptyList:namedPms.getExpressions() : pms.getExpressions();
         int size = list.size();
         
         FunctionInfo functionInfo=Functions.getFunInfo(expression.getName(),context.getVendorType());
         
         if (functionInfo == null)
         {
        	     // Outside translate mode the call is stored with a null value, so callers see it
        	     // as evaluated rather than undecided.
        	     if (!context.isNeedTranslate()) context.setNodeValue(expression, null);
                 return expression;
         }
         
         // For example, a fixed argCount of 3 with 2 parameters gives cnt 2 and leaves args[2]
         // null. A dynamic function with 4 parameters gets argCount 4. Parameters beyond argCount
         // are ignored.
         int argCount = functionInfo.isDynamicArgs() ? size : functionInfo.getArgCount();

         Object[] args = new Object[argCount];

         int cnt = Math.min(size, argCount);
         for (int i = 0; i < cnt; i++)
         {
             Expression exp=list.get(i);
             // A single argument that is not a value stops the evaluation.
             if (!context.isValueNode(exp))
             {
                 if (!context.isNeedTranslate()) context.setNodeValue(expression, null);
                 return expression;
             }
             args[i]= context.getNodeValue(exp);
         }
         
         Object result=functionInfo.calculate(visitor, context, expression, args);
         
         return visitor.handleValueExpress(context, expression, result);
         
         
	 } 
	 
	 private List<Expression> emptyList=Collections.unmodifiableList(new ArrayList<Expression>());
	
}
