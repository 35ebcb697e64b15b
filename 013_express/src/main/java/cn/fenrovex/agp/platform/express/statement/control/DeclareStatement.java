/*
 * Represents a DECLARE block as an ordered list of DeclareItem nodes, created lazily by addItem.
 * Both toString and format read the vendor of the first item to lay out the whole block. For the
 * Oracle vendor, a line break follows DECLARE and items are written back to back, relying on each
 * item's own ';' and newline. For the SQL Server vendor, items after the first are joined with ",
 * ". Each item's text always comes from its toString; format only adds the keyword, breaks and
 * offsets around that text. Traversal visits the items in list order.
 */
package cn.fenrovex.agp.platform.express.statement.control;

import cn.fenrovex.agp.platform.express.AbstractExpressNode;
import cn.fenrovex.agp.platform.express.ExpressVisitor;
import cn.fenrovex.agp.platform.express.TraversalVisitor;
import cn.fenrovex.agp.platform.express.VendorType;
import cn.fenrovex.agp.platform.express.VisitorContext;
import cn.fenrovex.agp.platform.express.format.ExpressFormat;
import cn.fenrovex.agp.platform.express.statement.Statement;
import cn.fenrovex.agp.platform.express.statement.StatementVisitor;

import java.util.ArrayList;
import java.util.List;

/**
 * 声明语句。如果存在declareItem for Oracle，则可以是每行一个声明；如果是其他vendor，则都声明在declare之后。
 * 
 */
public class DeclareStatement extends AbstractExpressNode implements Statement {
    
    private List<DeclareItem> declareItems;

    /**
     * @return the declareItems
     */
    public List<DeclareItem> getDeclareItems() {
        return declareItems;
    }

    /**
     * @param declareItems the declareItems to set
     */
    public void setDeclareItems(List<DeclareItem> declareItems) {
        this.declareItems = declareItems;
    }
    
    /**
     * Creates the list on first use, so a statement built only through addItem never holds a null
     * list. setDeclareItems can still store null, and every reader here checks for it.
     */
    public void addItem(DeclareItem item) {
        if (this.declareItems == null) {
            this.declareItems = new ArrayList<>();
        }
        this.declareItems.add(item);
    }

    @Override
    public <R, C extends VisitorContext> R accept(ExpressVisitor<R, C> visitor, C context) {
        return visitor.accept(this, context);
    }

    @Override
    public <C extends VisitorContext> void accept(TraversalVisitor<C> visitor, C context) {
        visitor.preVisit(this, context);
        if (declareItems != null) {
            for (DeclareItem im : declareItems) {
                im.accept(visitor, context);
            }
        }
        visitor.postVisit(this, context);
    }
    
    private boolean hasSemicolon;

    @Override
    public void setHasSemicolon(boolean hasSemicolon) {
        this.hasSemicolon = hasSemicolon;
    }

    @Override
    public boolean hasSemicolon() {
        return this.hasSemicolon;
    }

    @Override
    public int getNodeType() {
        // Fixed node-type code, distinct from the other statement classes in this package.
        return 125;
    }

    @Override
    public void accept(StatementVisitor statementVisitor) {
        statementVisitor.visit(this);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("DECLARE ");
        // Only the first item's vendor is consulted. It decides the leading break and the
        // separator for every later item, whatever vendor those items carry.
        DeclareItem firstItem = null;
        if (declareItems != null && declareItems.size() > 0) {
            for (DeclareItem im : declareItems) {
                if (firstItem == null) {
                    firstItem = im;
                    // vendor 2: Oracle
                    if(firstItem.getVendor() == VendorType.Oracle) {
                        sb.append("\n");
                    }
                } else if ( firstItem.getVendor() == VendorType.SqlServer) {
                    // vendor 3: SQL Server
                    sb.append(", ");
                }
                // Vendors other than Oracle and SQL Server get neither a leading break nor
                // separators, so their items are concatenated directly. Example: SQL Server items
                // "@a INT" and "@b INT" give "DECLARE @a INT, @b INT".
                sb.append(im.toString());
            }
        }
        // The statement-level semicolon follows the last item; Oracle items already carry their
        // own ';'.
        if (hasSemicolon) {
            sb.append(";");
        }
        return sb.toString();
    }

    @Override
    public void format(ExpressFormat format){
        // Saves the formatter position so that the offset applied for the Oracle layout is undone
        // by restorePosition in the finally block, even if writing an item throws.
        format.savePosition();
        try {
            format.appendKey("DECLARE").appendBlank();
            DeclareItem firstItem = null;
            if (declareItems != null && declareItems.size() > 0) {
                for (DeclareItem im : declareItems) {
                    if (firstItem == null) {
                        firstItem = im;
                        if (firstItem.getVendor() == VendorType.Oracle) {
                            format.appendBreakLine();
                            // Shifts the position by the formatter's key offset length for the
                            // declaration lines that follow the break.
                            format.offsetPosition(format.getKeyOffsetLen());
                        }
                    } else if ( firstItem.getVendor() == VendorType.SqlServer) {
                        format.append(", ");
                    }
                    format.append(im.toString());
                }
            }
            if (hasSemicolon) {
                format.append(";");
            }
        } finally {
            format.restorePosition();
        }
        
    }
    
}
