/*
 * Stand-in for the help server's database error: the database has no open connection.
 */
package com.ibm.ut.db;

public class DBNotConnectedException extends Exception {

	private static final long serialVersionUID = 1L;

	public DBNotConnectedException(String message) {
		super(message);
	}
}
