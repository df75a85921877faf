/*
 * Sends UTF-8 plain text mail through JavaMail. The SMTP properties are loaded once in the
 * constructor, and each sendMail builds a fresh Session over them, so every send sees the same
 * host, port and sender.
 */
package net.dalmevia.Playas;

import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends plain text mails by SMTP. Host, port and sender come from mail.properties on the class
 * path, next to this class.
 */
public class MailSender {

	private Properties props;

	public MailSender() {
		props = new Properties();
		// A missing or unreadable file is only logged, and props stays empty.
		try {
			InputStream is = MailSender.class.getResourceAsStream("mail.properties");
			props.load(is);
			is.close();
		} catch (Exception e) {
			Log.e("MAIL", "mail.properties not loaded", e);
		}
	}

	public void sendMail(String[] to, String subject, String body) throws Exception {
		Session session = Session.getInstance(props);
		MimeMessage message = new MimeMessage(session);
		// With no argument, setFrom takes the sender from the session properties.
		message.setFrom();
		InternetAddress[] addresses = new InternetAddress[to.length];
		for (int i = 0; i < to.length; i++) {
			// Each recipient is parsed on its own; a malformed address throws before anything is
			// sent.
			addresses[i] = new InternetAddress(to[i]);
		}
		message.setRecipients(Message.RecipientType.TO, addresses);
		message.setSubject(subject, "UTF-8");
		message.setText(body, "UTF-8");
		Log.i("MAIL", "Sending to " + props.getProperty("mail.smtp.host") + ":" + props.getProperty("mail.smtp.port"));
		// Transport.send connects, sends and closes in one call, and any SMTP failure propagates
		// to the caller.
		Transport.send(message);
	}
}
