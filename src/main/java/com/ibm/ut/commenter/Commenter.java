/*
 * Static facade for storing and reading topic comments, choosing at class load between a file
 * store and a database by the saveMode preference. Each public operation is synchronized on the
 * class and branches on mode. File mode delegates to an ICommentStore; database mode opens the
 * connection and creates the Comments table on first use. Edits and replies act only in file mode.
 */
package com.ibm.ut.commenter;

import com.ibm.ccl.ut.parser.util.HTML;
import com.ibm.ut.commenter.store.FileStore;
import com.ibm.ut.db.DB2;
import com.ibm.ut.db.DBNotConnectedException;
import com.ibm.ut.db.Database;
import com.ibm.ut.help.common.prefs.Preferences;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Commenter {
	
	public static final int FILE_MODE = 1;
	public static final int DB_MODE   = 2;
	
	/**
	 * Set once in the static block; getMode passes any integer through, so a value other than 1 or
	 * 2 makes most operations return empty or zero, while getCommentCounts then reads the
	 * database.
	 */
	private static int mode;
	
	private static Database db;
	private static String    dbType;

	private static Preferences prefs = new Preferences(Activator.PLUGIN_ID);
	private static ICommentStore store = new FileStore();
	
	/**
	 * Connects only for the one dbType value handled here, using the db2.* preferences; for any
	 * other type db stays null. A non-numeric port makes parseInt throw.
	 */
	private static void initDBConnection() {
		if (dbType.equals("DB2")) {
			DB2 db2 = new DB2();
			db2.connect(
					prefs.get("db2.host"), 
					Integer.parseInt(prefs.get("db2.port")), 
					prefs.get("db2.name"), 
					prefs.get("db2.user"),
					prefs.get("db2.pass"));
			db = db2;
		}
	}
	
	/**
	 * Creates the Comments table unless listTables already reports one named Comments, compared
	 * ignoring case; failures are printed, not thrown.
	 */
	private static void buildTables() {
		// see if the tables exist, if not, build them
		try {
			List tables = db.listTables();
			for (int t=0; t<tables.size(); t++) {
				if (((String)tables.get(t)).equalsIgnoreCase("Comments")) {
					// exists
					return;
				}
			}
			
			try {
				db.exec("CREATE TABLE Comments (ID INT NOT NULL PRIMARY KEY," +
						"TopicURL VARCHAR(300)," +
						"Timestamp VARCHAR(20)," +
						"UserID VARCHAR(40)," +
						"State INT," +
						"Description VARCHAR(1000)" +
						")");
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
		} catch (DBNotConnectedException e) {
			e.printStackTrace();
		}
	}
	
	static {
		// An empty preference value means unset: dbType then takes its default and saveMode means
		// file storage.
		dbType = (prefs.get("dbType").equals("")) ? "DB2" : prefs.get("dbType");
		mode = (prefs.get("saveMode").equals("")) ? FILE_MODE : getMode(prefs.get("saveMode"));
	}

	/**
	 * Numeric text is taken as the mode code itself, so "2" gives DB_MODE; other text gives
	 * FILE_MODE only for "File" in any case and DB_MODE otherwise, e.g. for "Database".
	 */
	private static int getMode(String mode) {
		try {
			return Integer.parseInt(mode);
		}
		catch (Exception e) {
			if (mode.equalsIgnoreCase("") || mode.equalsIgnoreCase("File")) {
				return FILE_MODE;
			}
			else {
				return DB_MODE;
			}
		}
	}

	// doubles single quotes so a value can sit inside an SQL string literal
	private static String escapeSQL(String value) {
		return (value == null) ? null : value.replace("'", "''");
	}
	
	public static synchronized List<Comment> getComments(String topic) {
		if (mode==FILE_MODE) {
			return getCommentsFromFile(topic);
		}
		else if (mode==DB_MODE) {
			return getCommentsFromDB(topic);
		}
		return new ArrayList<Comment>();
	}

	public static synchronized void deleteComment(String topic, int number) {
		if (mode==FILE_MODE) {
			deleteCommentFromFile(topic,number);
		}
		else if (mode==DB_MODE) {
			deleteCommentFromDB(topic,number);
		}
	}
	
	private static void deleteCommentFromFile(String topic, int number) {
		store.deleteComment(topic,number);
	}
	
	private static void deleteCommentFromDB(String topic, int number) {
		if (db==null) {
			initDBConnection();
			buildTables();
		}
		try {
			ResultSet rs = db.query("SELECT ID FROM Comments WHERE TopicURL=? ORDER BY ID",topic);
			// number is the comment's zero-based position among the topic's rows in ID order, so 2
			// deletes the third-oldest row; a number past the end deletes nothing.
			for (int r=0; rs.next(); r++) {
				if (r==number) {
					db.exec("DELETE FROM Comments WHERE ID=?",rs.getInt("ID"));
					break;
				}
			}
		} catch (DBNotConnectedException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public static synchronized void editComment(String topic, int number, Comment newComment) {
		if (mode==FILE_MODE) {
			editCommentInFile(topic,number,newComment);
		}
	}
	
	public static synchronized Properties getCommentCounts() {
		if (mode==FILE_MODE) {
			return getCommentCountsFromFiles();
		}
		else {
			return getCommentCountsFromDB();
		}
	}
	
	private static Properties getCommentCountsFromFiles() {
		return store.getCommentCounts();
	}
	
	// a comment's id is its topic, then its index and those of the replies down to it
	private static void editCommentInFile(String topic, int number, Comment comment) {
		// The edit keeps the stored comment's replies and, when the new one has none, its email;
		// the store then replaces the comment at that id.
		Comment old = store.getComment(topic+"/"+number);
		comment.getReplies().addAll(old.getReplies());
		if (comment.getEmail()==null) comment.setEmail(old.getEmail());
		store.editComment(topic+"/"+number,comment);
	}

	private static List<Comment> getCommentsFromFile(String topic) {
		return store.getComments(topic);
	}

	private static List getCommentsFromDB(String topic) {
		if (db==null) {
			initDBConnection();
			buildTables();
		}
		List comments = new ArrayList();
		
		try {
			ResultSet rs = db.query("SELECT * FROM Comments WHERE TopicURL='"+escapeSQL(topic)+"' ORDER BY ID");
			while (rs.next()) {
				Comment c = new Comment();
				// stored encoded, as saveCommentToDB writes it
				c.setDescription(HTML.decode(rs.getString("Description")));
				// Email and replies are not kept in the table, so comments read here have neither.
				c.setState(rs.getInt("State"));
				c.setName(rs.getString("UserID"));
				c.setTime(rs.getString("Timestamp"));
				comments.add(c);
			}			
		} catch (DBNotConnectedException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return comments;
	}

	public static synchronized void saveComment(String topic, Comment comment) {
		if (mode==FILE_MODE) {
			saveCommentToFile(topic,comment);
		}
		else if (mode==DB_MODE) {
			saveCommentToDB(topic,comment);
		}
	}
	
	private static void saveCommentToDB(String topic, Comment comment) {
		if (db==null) {
			initDBConnection();
			buildTables();
		}

		try {
			// the ID is the next after the highest one, so that IDs follow the order of saving
			String sql = "INSERT INTO Comments VALUES ";
			sql += "((SELECT COALESCE(MAX(ID),0)+1 FROM Comments), ";
			sql += "'"+escapeSQL(topic)+"', ";
			sql += "'"+escapeSQL(comment.getTime())+"', ";
			sql += "'"+escapeSQL(comment.getName())+"', ";
			sql += "'"+comment.getState()+"', ";
			sql += "'"+escapeSQL(comment.getEncodedDescription())+"')";

			db.exec(sql);
			
		} catch (DBNotConnectedException e) {
			// A failed save is rethrown, unlike failed reads, which are only printed.
			throw new IllegalStateException("The comment was not saved", e);
		} catch (SQLException e) {
			throw new IllegalStateException("The comment was not saved", e);
		}
	}
	
	private static void saveCommentToFile(String topic, Comment comment) {
		store.saveComment(topic,comment);
	}

	// a reply is stored under its parent's id; the database keeps no replies
	public static synchronized void saveReplyComment(String topic, String parent, Comment comment) {
		if (mode==FILE_MODE) {
			store.saveReplyComment(topic,parent,comment);
		}
	}

	public static synchronized int getCommentCount(String topic) {
		switch (mode) {
			case FILE_MODE:
				return getCommentCountFromFile(topic);
			case DB_MODE:
				return getCommentCountFromDB(topic);
		}
		// Reached only when mode is neither file nor database.
		return 0;
	}

	private static int getCommentCountFromFile(String topic) {
		return store.getCommentCount(topic);
	}

	public static Properties getCommentCountsFromDB() {
		if (db==null) {
			initDBConnection();
			buildTables();
		}
		
		Properties counts = new Properties();
		
		try {
			ResultSet rs = db.query("SELECT TopicURL FROM Comments");
			// Counts rows per TopicURL as string values: three rows for /p/a.html give the entry
			// /p/a.html=3.
			while (rs.next()) {
				String topic = rs.getString("TopicURL");
				String exist = counts.getProperty(topic);
				if (exist==null) {
					counts.setProperty(topic,"1");
				}
				else {
					counts.setProperty(topic,(Integer.parseInt(exist)+1)+"");
				}
			}
		}
		catch (Exception e) {
			// Any failure is printed and the counts gathered so far are returned.
			e.printStackTrace();
		}
		return counts;
	}
	
	private static int getCommentCountFromDB(String topic) {
		if (db==null) {
			initDBConnection();
			buildTables();
		}

		int numComments = 0;
		
		try {
			// Counts by stepping through every matching row; on failure the count reached so far
			// is returned.
			ResultSet rs = db.query("SELECT ID FROM Comments WHERE TopicURL='"+escapeSQL(topic)+"'");
			while (rs.next()) {
				numComments++;
			}
		} catch (DBNotConnectedException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return numComments;
	}
}
