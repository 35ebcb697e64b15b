/*
 * Four constants naming the operations an alter statement can carry.
 */
package cn.fenrovex.agp.platform.express.statement.alter;

public enum AlterOperation {
    ADD, DROP, MODIFY, CHANGE;
}
