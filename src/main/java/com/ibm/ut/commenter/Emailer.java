/*
 * Listens for comment changes. When a comment is added and topic email is enabled, it subscribes
 * the poster to that topic and mails every subscriber of the topic. Each subscriber gets one
 * message, sent through SMTP settings read from preferences on each send.
 */
package com.ibm.ut.commenter;

import com.ibm.ut.commenter.service.SubscriptionService;
import com.ibm.ut.help.common.connector.PlatformConnector;
import com.ibm.ut.help.common.prefs.Preferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class Emailer implements ICommentListener {
	
	public void changeEvent(ICommentEvent event) {
		// Only ADDED events act; edits and removals send nothing.
		if (event.getEvent() == ICommentEvent.ADDED && Preferences.get("com.ibm.ut.commenter","emailTopicComments").equals("true")) {
			Comment c = event.getComment();
			// A poster without an email is not subscribed, but the notice still goes to the
			// topic's subscribers.
			if (c.getEmail() != null)
				SubscriptionService.addSubscriber(new Subscriber(event.getCommentId(),c.getEmail(),UUID.randomUUID().toString()));
			String message = c.getName() + " posted a new comment to " + PlatformConnector.getBaseURL() + "/topic/" + event.getCommentId() + "\n\n" + c.toString();
			
			emailSubscribers(event.getCommentId(),"A new comment for " + Help.getTitle(event.getCommentId()),message);
		}
	}
	
	public void emailSubscribers(String topic,String subject,String message) {

		List<Subscriber> subscribers = SubscriptionService.getSubscribers(topic);
		for (int s=0;s<subscribers.size();s++) {
			email(subscribers.get(s),subject,message);
		}
	}
	
	/**
	 * Builds a new mail session on each call. A MessagingException is printed and swallowed, so
	 * one failed recipient does not stop the loop in emailSubscribers.
	 */
	public static void email(Subscriber subscriber,String subject,String message) {
		Properties props = new Properties();
		props.setProperty("mail.smtp.host",Preferences.get("com.ibm.ut.commenter","smtp.host"));
		props.setProperty("mail.smtp.port",Preferences.get("com.ibm.ut.commenter","smtp.port"));
		try {
			MimeMessage mail = new MimeMessage(Session.getInstance(props));
			mail.setFrom(new InternetAddress(Preferences.get("com.ibm.ut.commenter","smtp.from")));
			mail.setRecipients(Message.RecipientType.TO,subscriber.getEmail());
			mail.setSubject(subject);
			mail.setText(message);
			Transport.send(mail);
		} catch (MessagingException e) {
			e.printStackTrace();
		}
	}
	
	public List<String> getSubscribers(String topic) {

		List<String> subscribers = new ArrayList<String>();
		subscribers.add("subscriber@mail.example");
		return subscribers;
	}
}
