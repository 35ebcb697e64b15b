package cn.fenrovex.agp.platform.express.statement.select;

import cn.fenrovex.agp.platform.express.expression.UserVariableBind;
import cn.fenrovex.agp.platform.express.schema.Table;

/**
 * One callback per FromItem kind; UserVariableBind is the fork's bound table placeholder.
 */
public interface FromItemVisitor {
    /**
     * Adding a FromItem kind means adding an overload here, and every implementation of this
     * interface must then handle it.
     */
    void visit(Table tableName);

    void visit(SubSelect subSelect);

    void visit(SubJoin subjoin);

    void visit(LateralSubSelect lateralSubSelect);

    void visit(ValuesList valuesList);

    void visit(TableFunction tableFunction);

    void visit(ParenthesisFromItem aThis);

    void visit(UserVariableBind variableBind);
}
