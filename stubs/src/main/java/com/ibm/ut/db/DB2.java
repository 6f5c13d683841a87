/*
 * Stand-in for the help server's DB2 connection. No DB2 server runs here: it opens JDBC to
 * PostgreSQL at host:port/name instead.
 */
package com.ibm.ut.db;

import java.sql.DriverManager;
import java.sql.SQLException;

public class DB2 extends Database {

	public void connect(String host, int port, String name, String user, String password) {
		try {
			connection = DriverManager.getConnection("jdbc:postgresql://" + host + ":" + port + "/" + name, user, password);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
