/*
 * Double-dispatch callback set for statement nodes. Each node's accept(StatementVisitor) calls
 * visit(this), and the compiler picks the overload from that node's static type. Implementations
 * must supply every overload, so adding a statement type means adding a method here and to each
 * implementation. The overloads cover data manipulation, schema definition, session commands, and
 * procedural control statements, plus the Statements container.
 */
package cn.fenrovex.agp.platform.express.statement;

import cn.fenrovex.agp.platform.express.statement.alter.Alter;
import cn.fenrovex.agp.platform.express.statement.control.AssignStatement;
import cn.fenrovex.agp.platform.express.statement.control.DeclareStatement;
import cn.fenrovex.agp.platform.express.statement.control.ForStatement;
import cn.fenrovex.agp.platform.express.statement.control.FunCallStatement;
import cn.fenrovex.agp.platform.express.statement.control.IfStatement;
import cn.fenrovex.agp.platform.express.statement.create.index.CreateIndex;
import cn.fenrovex.agp.platform.express.statement.create.table.CreateTable;
import cn.fenrovex.agp.platform.express.statement.create.view.AlterView;
import cn.fenrovex.agp.platform.express.statement.create.view.CreateView;
import cn.fenrovex.agp.platform.express.statement.delete.Delete;
import cn.fenrovex.agp.platform.express.statement.drop.Drop;
import cn.fenrovex.agp.platform.express.statement.execute.Execute;
import cn.fenrovex.agp.platform.express.statement.insert.Insert;
import cn.fenrovex.agp.platform.express.statement.merge.Merge;
import cn.fenrovex.agp.platform.express.statement.replace.Replace;
import cn.fenrovex.agp.platform.express.statement.select.Select;
import cn.fenrovex.agp.platform.express.statement.truncate.Truncate;
import cn.fenrovex.agp.platform.express.statement.update.Update;
import cn.fenrovex.agp.platform.express.statement.upsert.Upsert;
import cn.fenrovex.agp.platform.express.statement.values.ValuesStatement;

public interface StatementVisitor {
	void visit(Commit statement);
	void visit(Delete statement);
    void visit(Update statement);
    void visit(Insert statement);
    void visit(Replace statement);
    void visit(Drop statement);
    void visit(Truncate statement);
    void visit(CreateIndex createIndex);
    void visit(CreateTable createTable);
    void visit(CreateView createView);
    void visit(AlterView alterView);
    void visit(Alter alter);
    /**
     * Statements does not implement Statement, but its accept(StatementVisitor) still dispatches
     * here.
     */
    void visit(Statements stmts);
    void visit(Execute execute);
    void visit(SetStatement set);
    void visit(Merge merge);
    void visit(Select select);
    void visit(Upsert upsert);
    void visit(UseStatement use);
    void visit(Block block);
    void visit(ValuesStatement values);

    /**
     * The overloads from here on take the procedural statements from the control package.
     */
    void visit(DeclareStatement declarestatement);
    void visit(ForStatement doStatement);
    void visit(IfStatement ifStatement);
    void visit(AssignStatement assignStatement);
    void visit(FunCallStatement funCallStatement);
}
