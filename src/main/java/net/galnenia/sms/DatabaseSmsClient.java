/*
 * Gives database-backed SMS clients a pooled JDBC source. Subclasses set userName and password
 * first, then call initConnectionPool, which copies them into a new Commons DBCP BasicDataSource.
 * Connections taken with pool.get() go back to the pool when closed. close() runs the parent's
 * close first, then shuts the pool, wrapping any SQLException in SmsException.
 */
package net.galnenia.sms;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.dbcp2.BasicDataSource;

/**
 * 通过数据库表收发短信的客户端，连接取自连接池
 */
public abstract class DatabaseSmsClient extends AbstractSmsClient2 {
	protected String userName;
	protected String password;
	protected ConnectionPool pool;

	/**
	 * 连接池: get()取得的连接close()时归还
	 */
	public static class ConnectionPool {
		private final BasicDataSource dataSource = new BasicDataSource();

		public Connection get() throws SQLException {
			return dataSource.getConnection();
		}

		public void close() throws SQLException {
			dataSource.close();
		}
	}

	protected void initConnectionPool(String name, String url, String driverClass) throws SmsException {
		ConnectionPool pool = new ConnectionPool();
		pool.dataSource.setDriverClassName(driverClass);
		pool.dataSource.setUrl(url);
		// userName and password are read at this moment, so later changes to the fields do not
		// reach the pool.
		pool.dataSource.setUsername(userName);
		pool.dataSource.setPassword(password);
		this.pool = pool;
	}

	@Override
	public void close() throws IOException, SmsException {
		super.close();
		try {
			// pool stays null until initConnectionPool runs, so a client that never built a pool
			// can still be closed.
			if (pool != null)
				pool.close();
		} catch (SQLException ex) {
			throw new SmsException(ex);
		}
	}
}
