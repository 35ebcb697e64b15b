/*
 * Evaluates IN expressions. visit visits both sides, and ItemsList.accept dispatches back into
 * this class with a Node carrying the visitor, context, right list, current left value, mode and
 * result code. Mode 0 tests one left value against the right list. Mode 1 means the list being
 * visited is the left items list, so each of its values is tested in turn by dispatching the right
 * list in mode 0. A decided result becomes a boolean node; otherwise the IN expression is
 * returned.
 */
package cn.fenrovex.agp.platform.express.calculate;

import cn.fenrovex.agp.platform.express.ExpressNode;
import cn.fenrovex.agp.platform.express.arith.Operator;
import cn.fenrovex.agp.platform.express.expression.Expression;
import cn.fenrovex.agp.platform.express.expression.UserVariableBind;
import cn.fenrovex.agp.platform.express.expression.operators.relational.ExpressionList;
import cn.fenrovex.agp.platform.express.expression.operators.relational.InExpression;
import cn.fenrovex.agp.platform.express.expression.operators.relational.ItemsList;
import cn.fenrovex.agp.platform.express.expression.operators.relational.ItemsListVisitor;
import cn.fenrovex.agp.platform.express.expression.operators.relational.MultiExpressionList;
import cn.fenrovex.agp.platform.express.expression.operators.relational.NamedExpressionList;
import cn.fenrovex.agp.platform.express.statement.select.SubSelect;

import java.util.List;

class InExpressionCalculate implements ItemsListVisitor<ExpressNode,InExpressionCalculate.Node> {

	/**
	 * A fresh Node holds each call's state, so the shared instance keeps none.
	 */
	public static final InExpressionCalculate instance=new InExpressionCalculate();
	 protected class  Node<T extends ExpressCalculateContext>
     {
		 ExpressCalculateVisitor<T> visitor;
         public InExpression inExpression;
         public ExpressCalculateContext context;
         public ItemsList newRightItemsList;
         public Object inValue;
         /**
          * Holds codes from isValueIn; 2 is also set for subselects and multi or named lists,
          * which cannot be tested here.
          */
         public int inResult;
         /**
          * 0 tests inValue against the visited list; 1 treats the visited list as the left side.
          */
         public int mode;
         public Node(ExpressCalculateVisitor<T> visitor,ExpressCalculateContext context, InExpression inExpression, ItemsList newRightItemsList)
         {
                 this.inExpression = inExpression;
                 this.context = context;
                 this.newRightItemsList = newRightItemsList;
                 this.visitor=visitor;
         }
     }
	 public <T extends ExpressCalculateContext> ExpressNode visit(ExpressCalculateVisitor<T> visitor, T context, InExpression expression)
	 {
		ExpressNode leftExp=expression.getLeftExpression();
	    ExpressNode newLeftExp =leftExp!=null?visitor.visitNode(context, leftExp):null;
        // A left expression that visits to nothing makes the IN illegal.
        if (leftExp!=null && visitor.isNothingExpress(newLeftExp)) return visitor.handleIllegalExpress(context, expression);
        ExpressNode newRightExp = visitor.visitNode(context, expression.getRightItemsList());
        // The right side must visit to an items list; otherwise the IN is illegal.
        if (visitor.isNothingExpress(newRightExp)|| !(newRightExp instanceof ItemsList)) return visitor.handleIllegalExpress(context, expression);
        
        ItemsList newRightItemsList =(ItemsList)newRightExp; 
        if (context.isNeedTranslate() && newRightItemsList != expression.getRightItemsList())
        {
        	expression.setRightItemsList(newRightItemsList);
        }

        Node node= new Node(visitor,context, expression, newRightItemsList);

        // single left expression: left IN (...)
        if(leftExp!=null)
        {
            return handleExpress(newLeftExp, node);
        }
        // left side is an items list: (a, b, ...) IN (...)
        else
        {
             ItemsList leftItems = expression.getLeftItemsList();
             ExpressNode leftItemsNode = visitor.visitNode(context, leftItems);
             // A left items list that visits to nothing turns the whole IN into a null node.
             if (visitor.isNothingExpress(leftItemsNode)) return visitor.createNullExpress(context);

             if (leftItemsNode instanceof ItemsList)
             {
                    node.mode = 1;
                    return ((ItemsList)leftItemsNode).accept(this, node);
             }
             else
             {
            	// A left side that is not an items list is handled as a single left expression,
            	// and the left items list is cleared.
            	expression.setLeftItemsList(null);
                return handleExpress(leftItemsNode, node);
             }
        }
	 }	
	 

	@Override
	public ExpressNode visit(SubSelect subSelect, InExpressionCalculate.Node node) {
		// A subquery cannot be tested here, so the result is left undecided.
		node.inResult = 2;
		return node.inExpression;
	}

	@Override
	public ExpressNode visit(ExpressionList expressionList, Node node) {
	       ExpressCalculateContext context = node.context;
	      if (node.mode == 0)
	      {
	           // Only inResult matters in mode 0; callers ignore the returned null.
	           node.inResult = isValueIn(node.inValue,expressionList.getExpressions(),node);
	           return null;
	      }

	      if (node.mode == 1)
	      {
	           // Mode is reset before the right list is dispatched, so the right ExpressionList is
	           // tested as values rather than as another left list.
	           node.mode = 0;

	           boolean hasExpressNode = false;
	           boolean hasIn = false;
	           // test each non-null left value against the right list
	           for (Expression exp : expressionList.getExpressions())
	           {
		        	  boolean isValueLeft = context.isValueNode(exp);
		              // Left items that are not values, or that are null, are skipped and do not
		              // count as undecided.
		              if (!isValueLeft) continue;
		              Object leftValue = context.getNodeValue(exp);
		              if (leftValue==null) continue;

		              node.inValue = leftValue;
	                  node.newRightItemsList.accept(this, node);
	
	                  // For example, (1, 2) IN (2, 3): 1 gives 0, 2 gives 1, so hasIn is set and
	                  // the result is true, negated when NOT is set. An empty right list gives
	                  // false regardless of NOT.
	                  if (node.inResult == -1) return node.visitor.createBooleanExpress(context, false, false);
	                  else if (node.inResult <= 0) continue;
	                  else if (node.inResult == 1)
	                  {
	                      hasIn = true;
	                      break;
	                  }
	                  else if (node.inResult == 2)
	                  {
	                      hasExpressNode = true;
	                  }
	           }

	           // A match beats an undecided item, and an undecided item beats not found.
	           if (hasIn)
	           {
	                  return node.visitor.createBooleanExpress(context, true, node.inExpression.isNot());
	           }
	           else if (!hasExpressNode)
	           {
	                  return node.visitor.createBooleanExpress(context, false, node.inExpression.isNot());
	           }
	           else
	           {
	                  return node.inExpression;
	           }
	      }
	      return null;
	}
	@Override
	public ExpressNode visit(MultiExpressionList multiExprList, Node node) {
		node.inResult = 2;
		return null;
	}
	@Override
	public ExpressNode visit(NamedExpressionList expressionList, Node node) {
		node.inResult = 2;
		return null;
	}
	
    // -1: list missing or empty, 0: not found, 1: found, 2: not found but the list holds non-value expressions
   int  isValueIn(Object value, List<Expression> list,Node node)
   {
       // Returns -1 when the list is missing or empty, 0 when the value is not found, 1 when it is
       // found, and 2 when it is not found but the list holds non-value expressions.
       if (list == null || list.isEmpty()) return -1;

       boolean hasExpressNode = false;
       ExpressCalculateContext context=node.context;
       for(Expression exp:list)
       {
   		if(context.isValueNode(exp))
   		{		    		  
			Object val =context.getNodeValue(exp);
			if (Operator.isEquals(val, value, node.context)) return 1;
			// A quoted value from a UserVariableBind whose function name is "EIDS" is stripped of
			// quotes and split on commas. For example, "'a','b'" becomes a and b, so the value "b"
			// matches.
			if (val != null && val.toString().indexOf("'")>=0)
			{
			 if (exp instanceof UserVariableBind)
			 {
			     String funcName = ((UserVariableBind)exp).getNameFunc();
			     if (funcName != null && funcName.equals("EIDS"))
			     {
			           String[] newVals = val.toString().replaceAll("'","").split(",");
			           for (String nv :newVals)
			           {
			                  if (Operator.isEquals(nv, value, node.context)) return 1;
			           }
			     }
			  }
			}
		}
		else{
			// A non-value item does not stop the scan, so a later match still returns 1.
			hasExpressNode = true;
		}
       }
       return hasExpressNode ? 2 : 0;
   }

   ExpressNode handleExpress(ExpressNode newLeftExp,Node node)
   {
         ExpressCalculateContext context = node.context;
         boolean isValueLeft = context.isValueNode(newLeftExp);
        Object leftValue = isValueLeft ? context.getNodeValue(newLeftExp) : null;
        InExpression expression = node.inExpression;
        if (isValueLeft)
        {
            // A null left value gives false, ignoring NOT.
            if (leftValue==null) return node.visitor.handleBoolExpress(context, expression, false, false);
            node.inValue = leftValue;
            node.mode = 0;
            node.newRightItemsList.accept(this, node);

            // An inResult of 2 falls through all branches and keeps the IN, with its left side
            // updated below.
            if (node.inResult == -1) return node.visitor.handleBoolExpress(context, expression, false, false);
            else if (node.inResult == 0) return node.visitor.handleBoolExpress(context, expression, false, expression.isNot());
            else if (node.inResult == 1) return node.visitor.handleBoolExpress(context, expression, true, expression.isNot());
        }

        // A changed left node is cast to an Expression and stored, whatever the translate flag.
        if (newLeftExp != expression.getLeftExpression())
        {
          Expression newExp = node.visitor.castToExpression(context, newLeftExp);
          expression.setLeftExpression(newExp);
        }
        return expression;
   }
	
}
