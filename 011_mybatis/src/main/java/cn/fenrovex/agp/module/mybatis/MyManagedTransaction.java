/*
 * Serves as the MyBatis transaction and keeps one JDBC connection for each resolved target data
 * source. A session that switches DynamicDataSource targets therefore holds a separate connection
 * per target. Connections are obtained and released through Spring's DataSourceUtils, so a
 * connection bound to a Spring transaction is committed and closed by Spring. commit and rollback
 * act only on connections that are neither Spring-transactional nor in auto-commit mode.
 */
package cn.fenrovex.agp.module.mybatis;

import cn.fenrovex.agp.platform.core.db.dynamic.DynamicDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.ibatis.transaction.Transaction;
import org.mybatis.logging.Logger;
import org.mybatis.logging.LoggerFactory;
import org.mybatis.spring.transaction.SpringManagedTransaction;
import org.springframework.jdbc.datasource.ConnectionHolder;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.transaction.support.TransactionSynchronizationManager;

public class MyManagedTransaction  implements Transaction {
    private static final Logger LOGGER = LoggerFactory.getLogger(SpringManagedTransaction.class);

    private final DataSource dataSource;

    /**
     * Keyed by the resolved target data source, not the configured one.
     */
    private Map<DataSource, Connection> connections = new HashMap<>();

    /**
     * These flags describe the most recently opened connection; commit and rollback check each
     * connection on its own.
     */
    private  boolean isConnectionTransactional;

    private  boolean autoCommit;

    public MyManagedTransaction(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * A DynamicDataSource is resolved to its current target on every call, so the same transaction
     * can return different connections as the selected target changes.
     */
    protected DataSource obtainDataSource() {
        DataSource dataSource  = this.dataSource;
        if (dataSource instanceof DynamicDataSource) {
            DynamicDataSource ds = (DynamicDataSource) dataSource;
            return ds.determineTargetDataSource();
        }
        return dataSource;
    }

    @Override
    public Connection getConnection() throws SQLException {
        DataSource ds = obtainDataSource();
        if (connections.get(ds) == null){
            openConnection();
        }
        return connections.get(ds);
    }

    private void openConnection() throws SQLException {
        DataSource ds = obtainDataSource();
        // When a Spring transaction is active for this target, DataSourceUtils returns the
        // connection bound to it.
        Connection connection = DataSourceUtils.getConnection(ds);
        this.autoCommit = connection.getAutoCommit();
        this.isConnectionTransactional = DataSourceUtils.isConnectionTransactional(connection, ds);
        this.connections.put(ds, connection);
        LOGGER.debug(() -> "JDBC Connection [" + connection + "]" + " will" + (this.isConnectionTransactional ? " " : " not ")
                + "be managed by Spring");
    }

    /**
     * True only for a non-null connection that Spring does not manage and that has auto-commit
     * off. Connections of other kinds are skipped by commit and rollback.
     */
    private boolean isManualCommit(DataSource ds, Connection connection) throws SQLException {
        return connection != null && !DataSourceUtils.isConnectionTransactional(connection, ds)
                && !connection.getAutoCommit();
    }

    @Override
    public void commit() throws SQLException {
        for (Map.Entry<DataSource, Connection> entry : connections.entrySet()) {
            Connection connection = entry.getValue();
            if (isManualCommit(entry.getKey(), connection)) {
                LOGGER.debug(() -> "Committing JDBC Connection [" + connection + "]");
                connection.commit();
            }
        }
    }
    @Override
    public void rollback() throws SQLException {
        for (Map.Entry<DataSource, Connection> entry : connections.entrySet()) {
            Connection connection = entry.getValue();
            if (isManualCommit(entry.getKey(), connection)) {
                LOGGER.debug(() -> "Rolling back JDBC Connection [" + connection + "]");
                connection.rollback();
            }
        }
    }
    @Override
    public void close() {
        // releaseConnection leaves a Spring-bound connection to Spring and closes the others.
        for (Map.Entry<DataSource, Connection> entry : connections.entrySet()) {
            DataSourceUtils.releaseConnection(entry.getValue(), entry.getKey());
        }
    }

    @Override
    public Integer getTimeout() {
        // Returns the remaining seconds of the Spring transaction bound to the current target, or
        // null when there is no holder or no timeout.
        ConnectionHolder holder = (ConnectionHolder) TransactionSynchronizationManager.getResource(obtainDataSource());
        if (holder != null && holder.hasTimeout()) {
            return holder.getTimeToLiveInSeconds();
        }
        return null;
    }

}
