/*
 * Makes MyBatis create a MyManagedTransaction for each new transaction, ignoring the isolation
 * level and autoCommit arguments, because settings come from the connections Spring supplies.
 */
package cn.fenrovex.agp.module.mybatis;

import javax.sql.DataSource;

import org.apache.ibatis.session.TransactionIsolationLevel;
import org.apache.ibatis.transaction.Transaction;
import org.mybatis.spring.transaction.SpringManagedTransactionFactory;

public class MyManagedTransactionFactory extends SpringManagedTransactionFactory {

    @Override
    public Transaction newTransaction(DataSource dataSource, TransactionIsolationLevel level, boolean autoCommit) {
        return new MyManagedTransaction(dataSource);
    }
}
