package com.ibm.ut.commenter.store;

import com.ibm.ut.commenter.Comment;
import com.ibm.ut.commenter.ICommentStore;
import com.ibm.ut.db.DB2;
import com.ibm.ut.db.DBNotConnectedException;
import com.ibm.ut.db.Database;
import com.ibm.ut.help.common.prefs.Preferences;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * DBStore is an implementation of the ICommentStore interface that keeps the
 * comments in a Comments table of a database whose connection settings are
 * read from the preferences.
 * 
 * @see Comment
 */
public class DBStore implements ICommentStore {
	/**
	 * An empty dbType preference selects DB2, which is the only type initDBConnection handles.
	 */
	private String dbType;
	private Preferences prefs = new Preferences("com.ibm.ut.commenter");
	/**
	 * Shared by all DBStore instances, so each new DB2 store reconnects and replaces the
	 * connection for every existing instance too.
	 */
	private static Database db;

	/*
	 * The following SQL statement is used to build the Comments table in the
	 * database: CREATE TABLE Comments ( ID INT NOT NULL PRIMARY KEY, TopicURL
	 * VARCHAR(300), Timestamp VARCHAR(20), UserID VARCHAR(40), State INT,
	 * Description VARCHAR(1000) )
	 */

	/**
	 * The constructor
	 */
	public DBStore() {
		dbType = (prefs.get("dbType").equals("") ? "DB2" : prefs.get("dbType"));
		// The connection has to exist before buildTables, which lists and creates tables through
		// db.
		initDBConnection();
		buildTables();
	}

	private void initDBConnection() {
		// Any dbType other than DB2 leaves db unchanged, so it stays null unless an earlier
		// instance connected. The port preference must be a decimal integer, or Integer.parseInt
		// throws NumberFormatException out of the constructor.
		if (dbType.equals("DB2")) {
			DB2 db2 = new DB2();
			db2.connect(prefs.get("db2.host"), Integer.parseInt(prefs
					.get("db2.port")), prefs.get("db2.name"), prefs
					.get("db2.user"), prefs.get("db2.pass"));
			db = db2;
		}
	}

	private void buildTables() {
		try {
			// Creates the Comments table only when no table of that name is listed, so building a
			// second store does not create it again. Failures are printed and swallowed, and the
			// store carries on against whatever schema exists.
			List tables = db.listTables();
			for (int t = 0; t < tables.size(); t++) {
				// Compared ignoring case, since the database may report unquoted names in upper
				// case.
				if (((String) tables.get(t)).equalsIgnoreCase("Comments")) {
					return;
				}
			}

			try {
				db
						.exec("CREATE TABLE Comments ("
								+ "ID INT NOT NULL PRIMARY KEY,"
								+ "TopicURL VARCHAR(300)," + "Timestamp VARCHAR(20),"
								+ "UserID VARCHAR(40)," + "State INT,"
								+ "Description VARCHAR(1000))");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} catch (DBNotConnectedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Doubles single quotes so the value can be embedded in an SQL string
	 * literal; null stays null.
	 */
	private static String escapeSql(Object value) {
		if (value == null) {
			return null;
		}
		return value.toString().replace("'", "''");
	}

	/**
	 * @param topic
	 * @see com.ibm.ut.commenter.ICommentStore#getComments(java.lang.String topic)
	 */
	@Override
	public List<Comment> getComments(String topic) {
		List comments = new ArrayList();

		try {
			// Values are spliced into the SQL text, so every string must pass through escapeSql
			// first.
			ResultSet results = db.query("SELECT * FROM Comments "
					+ "WHERE TopicURL='" + escapeSql(topic) + "' ORDER BY ID");
			int count = 1;
			while (results.next()) {
				// Ids are the topic plus a 1-based position in ID order, such as topic/1 and
				// topic/2. The ID column is not read.
				Comment comment = new Comment(topic + "/" + count++);
				comment.setDescription(results.getString("Description"));
				comment.setName(results.getString("UserID"));
				comment.setState(results.getInt("State"));
				comment.setTime(results.getString("Timestamp"));
				comments.add(comment);
			}
		} catch (DBNotConnectedException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// On a database error, the comments read so far are returned, which may be an empty list.
		return comments;
	}

	/**
	 * @param topic
	 * @param comment
	 * @see com.ibm.ut.commenter.ICommentStore#saveComment(java.lang.String topic,
	 *      com.ibm.ut.commenter.Comment comment)
	 */
	@Override
	public void saveComment(String topic, Comment comment) {
		try {
			// The ID is the next after the highest one, so that IDs follow the order of saving.
			db.exec("INSERT INTO Comments VALUES ((SELECT COALESCE(MAX(ID), 0) + 1 FROM Comments), '"
					+ escapeSql(topic) + "', '"
					+ escapeSql(comment.getTime()) + "', '" + escapeSql(comment.getName()) + "', '" + comment.getState() + "', '"
					+ escapeSql(comment.getDescription()) + "')");
		} catch (DBNotConnectedException e) {
			throw new IllegalStateException("The comment was not saved", e);
		} catch (SQLException e) {
			throw new IllegalStateException("The comment was not saved", e);
		}
	}

	/**
	 * @param topic
	 * @param comment
	 * @see com.ibm.ut.commenter.ICommentStore#saveReplyComment(java.lang.String topic,
	 *      java.lang.String id, com.ibm.ut.commenter.Comment comment)
	 */
	@Override
	public void saveReplyComment(String topic, String id, Comment comment) {

	}

	/**
	 * @param topic
	 * @see com.ibm.ut.commenter.ICommentStore#getCommentCount(java.lang.String topic)
	 */
	@Override
	public int getCommentCount(String topic) {
		int numComments = 0;

		try {
			// Rows are counted on the client, and the result is 0 when the query fails.
			ResultSet results = db.query("SELECT ID FROM Comments "
					+ "WHERE TopicURL='" + escapeSql(topic) + "'");
			while (results.next()) {
				numComments++;
			}
		} catch (DBNotConnectedException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return numComments;
	}

	/**
	 * @see com.ibm.ut.commenter.ICommentStore#getCommentCounts()
	 */
	@Override
	public Properties getCommentCounts() {
		Properties props = new Properties();

		try {
			ResultSet results = db.query("SELECT TopicURL FROM Comments");

			// Counts are kept as decimal strings keyed by TopicURL, so three rows for the same URL
			// end as "3".
			while (results.next()) {
				String url = results.getString("TopicURL");
				String val = props.getProperty(url);
				if (val == null) {
					props.setProperty(url, "1");
				} else {
					int count = Integer.parseInt(val);
					count++;
					props.setProperty(url, count + "");
				}
			}
		} catch (Exception e) {
			// Any failure returns the counts gathered up to that row.
			e.printStackTrace();
		}

		return props;
	}

	/**
	 * @param topic
	 * @param number
	 * @param newComment
	 */
	public void editComment(String topic, int number, Comment newComment) {

	}

	/**
	 * @param topic
	 * @param number
	 * @see com.ibm.ut.commenter.ICommentStore#deleteComment(java.lang.String topic,
	 *      int number)
	 */
	@Override
	public void deleteComment(String topic, int number) {

	}

	/**
	 * @return
	 * @see com.ibm.ut.commenter.ICommentStore#getComments()
	 */
	@Override
	public List getComments() {
		return null;
	}

	/**
	 * @param id
	 * @see com.ibm.ut.commenter.ICommentStore#getComment(java.lang.String id)
	 */
	@Override
	public Comment getComment(String id) {
		return null;
	}

	/**
	 * @param id
	 * @param newComment
	 * @see com.ibm.ut.commenter.ICommentStore#editComment(java.lang.String id,
	 *      com.ibm.ut.commenter.Comment newComment)
	 */
	@Override
	public void editComment(String id, Comment newComment) {

	}

}
