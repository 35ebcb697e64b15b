/*
 * Keeps a plain ArrayList of expressions together with a hasBracket flag. The no-argument
 * constructor leaves the flag false, and the boolean constructor sets it to true.
 */
package cn.fenrovex.agp.platform.express.expression.operators.relational;

import cn.fenrovex.agp.platform.express.expression.Expression;

import java.util.ArrayList;

public class ExpressionListWithBracket extends ArrayList<Expression> {

    boolean hasBracket;

    public boolean isHasBracket() {
        return hasBracket;
    }

    public void setHasBracket(boolean hasBracket) {
        this.hasBracket = hasBracket;
    }

    public ExpressionListWithBracket(){
        this.hasBracket = false;
    }
    public ExpressionListWithBracket(boolean hasBlacket){
        this.hasBracket = true;
    }
}
