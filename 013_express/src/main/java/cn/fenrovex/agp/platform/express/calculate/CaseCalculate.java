/*
 * Folds CASE expressions while an expression tree is being calculated. Each operand is visited
 * through the visitor. When the switch value and the WHEN values are known, the matching THEN or
 * ELSE result replaces the CASE: values go through handleValueExpress and other nodes are returned
 * as they are. A CASE without a switch tests each WHEN with Operator.isTrue, and one with a switch
 * compares switch and WHEN with Operator.isEquals. For CaseExpression in translate mode, visited
 * children are written back into the tree and clauses that visited to nothing are dropped; the
 * CaseCodeExpression variant never writes into the tree.
 */
package cn.fenrovex.agp.platform.express.calculate;

import cn.fenrovex.agp.platform.express.ExpressNode;
import cn.fenrovex.agp.platform.express.arith.Operator;
import cn.fenrovex.agp.platform.express.expression.CaseCodeExpression;
import cn.fenrovex.agp.platform.express.expression.CaseExpression;
import cn.fenrovex.agp.platform.express.expression.Expression;
import cn.fenrovex.agp.platform.express.expression.WhenClause;

import java.util.ArrayList;

public class CaseCalculate {
	/**
	 * Holds no fields, so one shared instance serves every call; all per-call state lives in
	 * locals.
	 */
	public static final CaseCalculate instance = new CaseCalculate();
	
	 /**
	  * Returns the folded value node, the visited THEN node that matched, or the CASE expression
	  * itself when no branch can be decided.
	  */
	 public <T extends ExpressCalculateContext> ExpressNode visit(ExpressCalculateVisitor<T> visitor, T context, CaseExpression expression)
	 {
		 ArrayList<WhenClause> removed = null;
		 // hasExpress becomes true once any operand is not a known value. After that no later WHEN
		 // may be picked, because an undecided earlier clause might have matched first.
		 boolean hasExpress = false;
		 
		 Expression switchExp = expression.getSwitchExpression();
		 Expression elseExp = expression.getElseExpression();
		 
		 Object switchValue = null;
		 boolean switchIsValue = false;
		 
		 if (switchExp != null)
		 {
			 ExpressNode newSwitchNode = visitor.visitNode(context, switchExp);
			 // A switch that visits to nothing makes the whole CASE illegal.
			 if (visitor.isNothingExpress(newSwitchNode))
			 {
				 return visitor.handleIllegalExpress(context, expression);
			 }
	         switchIsValue = context.isValueNode(newSwitchNode);
	         if (switchIsValue)
	         {
	               switchValue = context.getNodeValue(newSwitchNode);
	         }
	         else
	         {
	              // Outside translate mode, a switch that is not a value cannot be folded, so the
	              // CASE is returned unchanged and its clauses are never visited.
	              if (!context.isNeedTranslate()) return expression;
	              hasExpress = true;
	         }
		 }
		

         for (WhenClause whenExp : expression.getWhenClauses())
         {
        	 Expression whenExpress=whenExp.getWhenExpression();
        	 Expression thenExpress=whenExp.getThenExpression();
             ExpressNode newWhenNode = visitor.visitNode(context, whenExpress);
             ExpressNode newThenNode = visitor.visitNode(context, thenExpress);
             // A clause whose WHEN or THEN is nothing is dropped; the removed list gathers them
             // and they are taken out of the CASE after the loop.
             if (visitor.isNothingExpress(newWhenNode) || visitor.isNothingExpress(newThenNode))
             {
                 // Dropped clauses are collected only in translate mode; otherwise they are just
                 // skipped.
                 if (context.isNeedTranslate())
                 {
                     if (removed == null) removed = new ArrayList<WhenClause>();
                     removed.add(whenExp);
                 }
                 continue;
             }
             // A result that is not an Expression neither matches nor sets hasExpress, so it does
             // not block later clauses.
             if (!(newWhenNode instanceof Expression) || !(newThenNode instanceof Expression)) continue;
             
             // The children are written back here, so a CASE returned unfolded carries the reduced
             // operands.
             if (context.isNeedTranslate())
             {
                 if (newWhenNode != whenExpress) whenExp.setWhenExpression((Expression)newWhenNode);
                 if (newThenNode != thenExpress) whenExp.setThenExpression((Expression)newThenNode);
             }
             boolean whenIsValue = context.isValueNode(newWhenNode);
             Object whenValue = (whenIsValue ? context.getNodeValue(newWhenNode) : null);
             // For example, CASE 2 WHEN 1 THEN 'a' WHEN 2 THEN 'b' END: isEquals(2,1) is false,
             // isEquals(2,2) is true, and 'b' is a value, so handleValueExpress returns 'b'.
             if(whenIsValue && !hasExpress)
             {
                 boolean caseResult = switchExp != null ? Operator.isEquals(switchValue, whenValue, context) : Operator.isTrue(whenValue, context);
                 if(caseResult)
                 {
                	 boolean thenIsValue = context.isValueNode(newThenNode);
                     if (thenIsValue)
                     {
                   	   Object thenValue = context.getNodeValue(newThenNode);
                   	   return visitor.handleValueExpress(context, expression, thenValue);
                     }
                     else
                     {
                         // A matching THEN that is not a value replaces the whole CASE with its
                         // visited node.
                         return newThenNode;
                     }
                 }
             }
             else
             {
                 if(!hasExpress) hasExpress = true;
             }
         }
         // Removing after the loop keeps the clause list unchanged while it is being iterated.
         if (removed != null) expression.getWhenClauses().removeAll(removed);

         //处理 else

         if(elseExp!=null)
         {
             ExpressNode newElseNode = visitor.visitNode(context, elseExp);

             // Reaching this point means no decided WHEN matched. ELSE folds only if no clause was
             // left undecided.
             if(!hasExpress && context.isValueNode(newElseNode))
             {
                 //直接返回新值
                 Object elseValue = context.getNodeValue(newElseNode);
                 return visitor.handleValueExpress(context, expression, elseValue);
             }
             if (context.isNeedTranslate())
             {
                   if (newElseNode != elseExp)
                   {
                       // An ELSE that visits to something other than an Expression removes the
                       // ELSE branch.
                       if(!(newElseNode instanceof Expression)) expression.setElseExpression(null);
                       else expression.setElseExpression((Expression)newElseNode);
                   }
             }
         }
         return expression;
	 }
	 
	/**
	 * Unlike the CaseExpression variant, a nothing or undecided clause is skipped and does not
	 * stop later clauses from matching. A present ELSE is returned as its visited node even when
	 * it is not a value.
	 */
	public <T extends ExpressCalculateContext> ExpressNode visit(ExpressCalculateVisitor<T> visitor, T context, CaseCodeExpression expression)
	{
		 Object switchValue = null;
		 Expression switchExp = expression.getSwitchExpression();
		 Expression elseExp = expression.getElseExpression();
		 
		 if (switchExp != null)
		 {
			 ExpressNode newSwitchNode = visitor.visitNode(context, switchExp);
			 if (visitor.isNothingExpress(newSwitchNode))
			 {
				 // Returns the nothing node itself rather than an illegal-expression result.
				 return newSwitchNode;
			 }
	         if(!context.isValueNode(newSwitchNode))
	        	 return visitor.handleNothingExpress(context, expression);//参数不合法
	         switchValue = context.getNodeValue(newSwitchNode);
		 }

		 
         for (WhenClause whenExp : expression.getWhenClauses())
         {
        	 Expression whenExpress=whenExp.getWhenExpression();
        	 Expression thenExpress=whenExp.getThenExpression();
             ExpressNode newWhenNode = visitor.visitNode(context, whenExpress);
             ExpressNode newThenNode = visitor.visitNode(context, thenExpress);
             if (visitor.isNothingExpress(newWhenNode) || visitor.isNothingExpress(newThenNode))
             {
                 continue;
             }

             boolean whenIsValue = context.isValueNode(newWhenNode);
             Object whenValue = (whenIsValue ? context.getNodeValue(newWhenNode) : null);
             if(whenIsValue)
             {
                 boolean caseResult = switchExp != null ? Operator.isEquals(switchValue, whenValue, context) : Operator.isTrue(whenValue,context);
                 if(caseResult)
                 {
                	 boolean thenIsValue = context.isValueNode(newThenNode);
                     if (thenIsValue)
                     {
                   	   Object thenValue = context.getNodeValue(newThenNode);
                   	   return visitor.handleValueExpress(context, expression, thenValue);//直接返回新值
                     }
                     else
                     {
                         return newThenNode;
                     }
                 }
             }
         }

         //处理 else

         if(elseExp!=null)
         {
             ExpressNode newElseNode = visitor.visitNode(context, elseExp);
             // The ELSE node is returned directly, without going through handleValueExpress.
             return newElseNode;
         }
         // Reached only when there is no ELSE and no WHEN matched.
         return expression;
	 }
}
