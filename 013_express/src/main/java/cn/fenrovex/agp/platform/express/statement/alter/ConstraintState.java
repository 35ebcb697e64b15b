/*
 * Empty marker interface for the alter package; it declares no methods.
 */
package cn.fenrovex.agp.platform.express.statement.alter;

public interface ConstraintState {

}
