package com.ibm.ut.commenter.store;

import com.ibm.ut.commenter.Comment;
import com.ibm.ut.commenter.CommentParser;
import com.ibm.ut.commenter.ICommentStore;
import com.ibm.ut.commenter.ISubscriberStore;
import com.ibm.ut.commenter.Subscriber;
import com.ibm.ut.help.common.io.FileHandler;
import com.ibm.ut.help.common.prefs.Preferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * FileStore is an implementation of the ICommentStore and ISubscriberStore
 * interfaces. The FileStore saves and retrieves objects to and from an xml
 * file with the format as follows:
 * 
 * <pre>
 * &lt;?xml version=&quot;1.0&quot; encoding=&quot;UTF-8&quot;?&gt;
 *   &lt;topic&gt;
 *     &lt;comment&gt;
 *     ...
 *     &lt;/comment&gt;
 *     &lt;comment&gt;
 *     ...
 *     &lt;/comment&gt;
 *     &lt;subscriber&gt;
 *     ...
 *     &lt;/subscriber&gt;
 *     &lt;subscriber&gt;
 *     ...
 *     &lt;/subscriber&gt;
 *   &lt;/topic&gt;
 * </pre>
 * 
 * @see Comment
 * @see Subscriber
 */
public class FileStore implements ICommentStore, ISubscriberStore
{
	private Preferences prefs = new Preferences("com.ibm.ut.commenter");
	private File saveDirectory;
	
	/**
	 * The constructor
	 */
	public FileStore() 
	{
		// An empty saveDirectory preference falls back to commentsStore, relative to the working
		// directory.
		saveDirectory = (prefs.get("saveDirectory").equals("") ? new File("commentsStore") : new File(prefs.get("saveDirectory")));
	}
	
	/**
	 * Returns the xml file of the given topic, which must lie inside the save directory
	 * @param topic
	 * @return the file of the topic
	 */
	private File topicFile(String topic)
	{
		// The topic is used as a relative path under the save directory with .xml appended, so
		// doc/page becomes saveDirectory/doc/page.xml.
		File file = new File(saveDirectory.getAbsolutePath()+"/"+topic+".xml");
		Path base = saveDirectory.toPath().toAbsolutePath().normalize();
		Path path = file.toPath().toAbsolutePath().normalize();
		// After normalising, a topic whose .. segments lead outside the save directory, or back to
		// the directory itself, is refused. No caller wraps topicFile in a try block, so the
		// IllegalArgumentException reaches their callers.
		if (!path.startsWith(base) || path.equals(base))
		{
			throw new IllegalArgumentException("Invalid topic: " + topic);
		}
		return file;
	}
	
	/**
	 * @param topic
	 * @param number
	 * @see com.ibm.ut.commenter.ICommentStore#deleteComment(java.lang.String topic, int number)
	 */
	@Override
	public void deleteComment(String topic, int number) 
	{
		List comments = getComments(topic);
		// number is a 0-based top-level index. Values at or past the end do nothing, while a
		// negative one makes remove throw IndexOutOfBoundsException.
		if (comments.size() > number)
		{
			comments.remove(number);
			File file = topicFile(topic);
			file.getParentFile().mkdirs();
			try 
			{
				// The subscribers are read before saveTopic truncates the file, so they are
				// written back unchanged.
				saveTopic(file, comments, getFileSubscribers(topic));
			} 
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * @see com.ibm.ut.commenter.ICommentStore#getCommentCounts()
	 */
	@Override
	public Properties getCommentCounts() 
	{
		Properties props = new Properties();
		
		if (saveDirectory != null && saveDirectory.exists())
		{
			getCommentCountsR(saveDirectory, props);
		}
		
		return props;
	}
	
	public void getCommentCountsR(File file, Properties props)
	{
		if (file.isDirectory())
		{
			File[] list = file.listFiles();
			for (int l = 0; l < list.length; l++)
			{
				getCommentCountsR(list[l], props);
			}
		}
		else
		{
			// Each file with comments is counted under its path relative to the save directory,
			// without .xml; a file of subscribers alone, such as GLOBAL's, is left out.
			String topic = file.getAbsolutePath().substring(saveDirectory.getAbsolutePath().length());
			topic = FileHandler.resolvePath(topic);
			topic = topic.substring(0, topic.lastIndexOf("."));
			int count = getCommentCount(topic);
			if (count > 0)
				props.setProperty(topic, count+"");
		}
	}

	/**
	 * @param id
	 * @param comment
	 * @see com.ibm.ut.commenter.ICommentStore#editComment(java.lang.String id, com.ibm.ut.commenter.Comment newComment)
	 */
	@Override
	public void editComment(String id, Comment comment) 
	{
		List<Integer> ids = new ArrayList();
		// Every segment that parses as an integer is taken as an index, so the topic's own
		// segments must not be plain numbers. The first index picks a top-level comment and each
		// further one a reply of the previous. For example, doc/page/2/0 gives topic doc/page and
		// indices [2, 0].
		String[] split = id.split("/");
		for (int s = 0; s < split.length; s++)
		{
			try
			{
				ids.add(Integer.parseInt(split[s]));
			}
			catch (Exception e)
			{
			}
		}
		
		// The topic is the id without its trailing numeric segments. An id with no numeric segment
		// leaves ids empty, and nothing is replaced.
		String topic = id.replaceFirst("(/[-+]?\\d+)+$", "");
		List<Comment> comments = getComments(topic);
		
		if (ids.size() == 1)
		{
			comments.set(ids.get(0), comment);
		}
		else
		{
			List<Comment> replies = null;
			Comment oldComment = null;
			for (int i = 0; i < ids.size(); i++)
			{
				int index = ids.get(i);
				if (oldComment == null)
					oldComment = comments.get(index);
				else
					oldComment = replies.get(index);
					
				// replies still belongs to the previous comment here, so this replaces the
				// addressed reply.
				if (i == ids.size()-1)
				{
					replies.set(ids.get(i), comment);
				}
			
				replies = oldComment.getReplies();
			}
		}
		
		try 
		{
			saveComments(topic, comments);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * @param id
	 * @return
	 * @see com.ibm.ut.commenter.ICommentStore#getComment(java.lang.String id)
	 */
	@Override
	public Comment getComment(String id)
	{
		List<Integer> ids = new ArrayList();
		String[] split = id.split("/");
		for (int s = 0; s < split.length; s++)
		{
			try
			{
				ids.add(Integer.parseInt(split[s]));
			}
			catch (Exception e)
			{
			}
		}
		
		// The id follows the same rules as in editComment.
		String topic = id.replaceFirst("(/[-+]?\\d+)+$", "");
		List<Comment> comments = getComments(topic);
		
		List<Comment> replies = null;
		Comment comment = null;
		for (int i = 0; i < ids.size(); i++)
		{
			int index = ids.get(i);
			if (comment == null)
				comment = comments.get(index);
			else
				comment = replies.get(index);
			replies = comment.getReplies();
		}
		
		return comment;
	}

	/**
	 * @param topic
	 * @return
	 * @see com.ibm.ut.commenter.ICommentStore#getComments(java.lang.String topic)
	 */
	@Override
	public List<Comment> getComments(String topic) 
	{
		File file = topicFile(topic);
		
		// A topic without a file has no comments. An unreadable or unparsable file is an error, so
		// that no save rewrites the file from an empty list.
		if (!file.exists())
		{
			return new ArrayList();
		}
		
		CommentParser parser = new CommentParser(topic);
		try (FileInputStream in = new FileInputStream(file)) {
			parser.parse(in);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read " + file, e);
		}
		return parser.getComments();
	}

	/**
	 * @param subscriber
	 * @see com.ibm.ut.commenter.ISubscriberStore#addSubscriber(com.ibm.ut.commenter.Subscriber subscriber)
	 */
	@Override
	public void addSubscriber(Subscriber subscriber) 
	{
		// Subscribers live in the file of their scope. One already present, as judged by
		// Subscriber.equals, is not added twice.
		List<Subscriber> subscribers = getFileSubscribers(subscriber.getScope());
		
		if (subscribers.contains(subscriber))
		{
			return;
		}
		
		subscribers.add(subscriber);
		try 
		{
			saveSubscribers(subscriber.getScope(), subscribers);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * @param subscriber
	 * @param newSubscriber
	 * @see com.ibm.ut.commenter.ISubscriberStore#editSubscriber(com.ibm.ut.commenter.Subscriber subscriber,
	 *      com.ibm.ut.commenter.Subscriber newSubscriber)
	 */
	@Override
	public void editSubscriber(Subscriber subscriber, Subscriber newSubscriber) 
	{
		List<Subscriber> subscribers = getFileSubscribers(subscriber.getScope());

		if (subscribers.contains(subscriber))
		{
			// Replaces the subscriber in place, keeping its position. An unknown subscriber is
			// ignored.
			subscribers.set(subscribers.indexOf(subscriber), newSubscriber);
			try
			{
				saveSubscribers(subscriber.getScope(), subscribers);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * @param subscriber
	 * @see com.ibm.ut.commenter.ISubscriberStore#deleteSubscriber(com.ibm.ut.commenter.Subscriber subscriber)
	 */
	@Override
	public void deleteSubscriber(Subscriber subscriber) 
	{
		List<Subscriber> subscribers = getFileSubscribers(subscriber.getScope());
		
		if (subscribers.contains(subscriber))
		{
			subscribers.remove(subscriber);
			try
			{
				saveSubscribers(subscriber.getScope(), subscribers);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public List<Subscriber> getFileSubscribers(String topic)
	{
		File file = topicFile(topic);
		if (!file.exists())
		{
			return new ArrayList();
		}
		
		CommentParser parser = new CommentParser(topic);
		try (FileInputStream in = new FileInputStream(file))
		{
			parser.parse(in);
		}
		catch (Exception e)
		{
			throw new IllegalStateException("Cannot read " + file, e);
		}
		return parser.getSubscribers();
	}

	/**
	 * @param topic
	 * @return
	 * @see com.ibm.ut.commenter.ISubscriberStore#getSubscribersStrict(java.lang.String topic)
	 */
	@Override
	public List<Subscriber> getSubscribersStrict(String topic) 
	{
		return getFileSubscribers(topic);
	}

	/**
	 * @param topic
	 * @return
	 * @see com.ibm.ut.commenter.ISubscriberStore#getSubscribers(java.lang.String topic)
	 */
	@Override
	public List<Subscriber> getSubscribers(String topic) 
	{
		// Merges three scopes in this order without duplicates: the first path segment, the full
		// topic, then GLOBAL. For plug/a/page it reads plug, plug/a/page and GLOBAL, and a topic
		// without a slash is read once.
		String pluginId = topic.contains("/") ? topic.substring(0, topic.indexOf("/")) : topic;
		List<Subscriber> subscribers = getFileSubscribers(pluginId);
		
		if (!pluginId.equals(topic))
		{
			List<Subscriber> tmp = getFileSubscribers(topic);
			for (int t = 0; t < tmp.size(); t++)
			{
				if (!subscribers.contains(tmp.get(t)))
				{
					subscribers.add(tmp.get(t));
				}
			}
		}
		
		List<Subscriber> tmp = getFileSubscribers("GLOBAL");
		for (int t = 0; t < tmp.size(); t++)
		{
			if (!subscribers.contains(tmp.get(t)))
			{
				subscribers.add(tmp.get(t));
			}
		}
		
		return subscribers;
	}

	public void saveComments(String topic, List<Comment> comments) throws IOException
	{
		File file = topicFile(topic);
		// The parent directories must exist before FileWriter can open the file.
		file.getParentFile().mkdirs();
		if (!file.exists())
		{
			try 
			{
				file.createNewFile();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		
		// The subscribers are read here, before saveTopic truncates the file.
		saveTopic(file, comments, getFileSubscribers(topic));
	}
	
	public void saveSubscribers(String scope, List<Subscriber> subscribers) throws IOException
	{
		File file = topicFile(scope);
		file.getParentFile().mkdirs();
		if (!file.exists())
		{
			try 
			{
				file.createNewFile();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		
		// The comments are read before saveTopic opens the file for writing, which truncates it.
		saveTopic(file, getComments(scope), subscribers); 
	}
	
	private void saveTopic(File file, List<Comment> comments, List<Subscriber> subscribers) throws IOException
	{
		// Rewrites the whole file, with comments first and then subscribers, inside one topic
		// element.
		PrintWriter writer = new PrintWriter(new FileWriter(file, StandardCharsets.UTF_8));
		
		writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		writer.println("<topic>");
		for (int c = 0; c < comments.size(); c++)
		{
			writer.print(comments.get(c).toXML());
		}
		
		for (int s = 0; s < subscribers.size(); s++)
		{
			writer.print(subscribers.get(s).toXML());
		}
		writer.println("</topic>");
		
		writer.flush();
		writer.close();
	}

	/**
	 * @param topic
	 * @param comment
	 * @see com.ibm.ut.commenter.ICommentStore#saveComment(java.lang.String topic, com.ibm.ut.commenter.Comment)
	 */
	@Override
	public void saveComment(String topic, Comment comment) 
	{
		List<Comment> comments = getComments(topic);
		comments.add(comment);
		
		try 
		{
			saveComments(topic, comments);
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * @param topic
	 * @param id
	 * @param comment
	 * @see com.ibm.ut.commenter.ICommentStore#saveReplyComment(java.lang.String topic, java.lang.String id, com.ibm.ut.commenter.Comment)
	 */
	@Override
	public void saveReplyComment(String topic, String id, Comment comment)
	{
		// Here id holds only indices, and every segment must be an integer or parseInt throws
		// NumberFormatException. For example, 2/0 adds to reply 0 of top-level comment 2.
		String ids[] = id.split("/");
		List<Comment> comments = getComments(topic);
		List<Comment> replies = null;
		Comment parent = null;
		for (int i = 0; i < ids.length; i++)
		{
			int index = Integer.parseInt(ids[i]);
			if (parent == null)
				parent = comments.get(index);
			else
				parent = replies.get(index);
			replies = parent.getReplies();
		}
		
		// parent stays null only when the id splits into no segments, as "/" does. The file is
		// then rewritten unchanged.
		if (parent != null)
		{
			parent.addReply(comment);
		}
		
		try 
		{
			saveComments(topic, comments);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * @param topic
	 * @return
	 * @see com.ibm.ut.commenter.ICommentStore#getCommentCount(java.lang.String topic)
	 */
	@Override
	public int getCommentCount(String topic) 
	{
		// Counts the entries of the top-level list, and replies held by those comments add
		// nothing.
		return getComments(topic).size();
	}

	/**
	 * @return a list of all the comments in the comment store
	 */
	@Override
	public List<Comment> getComments() 
	{
		List<Comment> comments = new ArrayList();
		
		if (saveDirectory != null && saveDirectory.exists())
		{
			getCommentsR(saveDirectory, comments);
			return comments;
		}
		
		return comments;
	}
	
	public void getCommentsR(File file, List<Comment> comments)
	{
		if (file.isDirectory())
		{
			File[] list = file.listFiles();
			for (int l = 0; l < list.length; l++)
			{
				getCommentsR(list[l], comments);
			}
		}
		else
		{
			// The topic is the relative path after the separator, run through
			// FileHandler.resolvePath, minus the extension. For example,
			// saveDirectory/doc/page.xml gives doc/page. A path with no dot makes substring throw.
			String topic = file.getAbsolutePath().substring(saveDirectory.getAbsolutePath().length()+1);
			topic = FileHandler.resolvePath(topic);
			topic = topic.substring(0, topic.lastIndexOf("."));
			comments.addAll(getComments(topic));
		}
	}

	/**
	 * @see com.ibm.ut.commenter.ISubscriberStore#getScopes(java.lang.String email)
	 * @param email
	 *            the email whose scopes are wanted
	 */
	@Override
	public List<String> getScopes(String email)
	{
		List<String> scopes = new ArrayList<String>();
		
		if (saveDirectory != null && saveDirectory.exists())
		{
			getScopesR(saveDirectory, scopes, email);
			return scopes;
		}
		
		return scopes;
	}
	
	/**
	 * The recursive algorithm used to find the desired scopes
	 * @param file
	 *            the File to begin the search at
	 * @param scopes
	 *            the accumulated scopes
	 * @param email
	 *            the email being searched for
	 */
	public void getScopesR(File file, List<String> scopes, String email)
	{
		if (file.isDirectory())
		{
			File[] list = file.listFiles();
			for (int l = 0; l < list.length; l++)
			{
				getScopesR(list[l], scopes, email);
			}
		}
		else
		{
			// At most one scope is added per file: the file's own, when it holds this email.
			String topic = file.getAbsolutePath().substring(saveDirectory.getAbsolutePath().length()+1);
			topic = FileHandler.resolvePath(topic);
			topic = topic.substring(0, topic.lastIndexOf("."));
			List<Subscriber> subscribers = getFileSubscribers(topic);
			for (int s = 0; s < subscribers.size(); s++)
			{
				if (subscribers.get(s).getEmail().equals(email))
				{
					scopes.add(subscribers.get(s).getScope());
					break;
				}
			}
		}
	}

}
