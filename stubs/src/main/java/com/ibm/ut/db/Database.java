/*
 * Stand-in for the help server's database access: statements over one JDBC connection, each
 * value given as a parameter of a prepared statement.
 */
package com.ibm.ut.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class Database {

	protected Connection connection;

	private PreparedStatement prepare(String sql, Object... params) throws DBNotConnectedException, SQLException {
		if (connection == null) {
			throw new DBNotConnectedException("No database connection");
		}
		PreparedStatement statement = connection.prepareStatement(sql);
		for (int p = 0; p < params.length; p++) {
			statement.setObject(p + 1, params[p]);
		}
		return statement;
	}

	/**
	 * @return the names of the database's tables
	 */
	public List<String> listTables() throws DBNotConnectedException {
		if (connection == null) {
			throw new DBNotConnectedException("No database connection");
		}
		List<String> tables = new ArrayList<String>();
		try (ResultSet rs = connection.getMetaData().getTables(null, null, "%", new String[] { "TABLE" })) {
			while (rs.next()) {
				tables.add(rs.getString("TABLE_NAME"));
			}
		} catch (SQLException e) {
			throw new DBNotConnectedException(e.getMessage());
		}
		return tables;
	}

	public boolean exec(String sql, Object... params) throws DBNotConnectedException, SQLException {
		try (PreparedStatement statement = prepare(sql, params)) {
			return statement.execute();
		}
	}

	public ResultSet query(String sql, Object... params) throws DBNotConnectedException, SQLException {
		PreparedStatement statement = prepare(sql, params);
		statement.closeOnCompletion();
		return statement.executeQuery();
	}
}
