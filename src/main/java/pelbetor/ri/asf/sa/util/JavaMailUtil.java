package pelbetor.ri.asf.sa.util;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * JavaMailUtil sends e-mail with attached files through an SMTP host.
 */
public class JavaMailUtil {

	/**
	 * Sends the message to every recipient with the given files attached (files may be null).
	 * The session starts from the system properties, so mail.smtp.port etc. may be set there.
	 * 
	 * @param debug prints the SMTP conversation
	 */
	public static void sendMultipleFiles(String[] to, String from, String host, String[] files, String message,
			String subject, boolean debug) throws MessagingException {
		Properties props = new Properties();
		// The system properties are copied, so the host argument overrides any mail.smtp.host
		// there without changing the system properties.
		props.putAll(System.getProperties());
		props.put("mail.smtp.host", host);
		Session session = Session.getInstance(props, null);
		session.setDebug(debug);

		MimeMessage msg = new MimeMessage(session);
		msg.setFrom(new InternetAddress(from));
		InternetAddress[] address = new InternetAddress[to.length];
		for (int i = 0; i < to.length; i++) {
			// A malformed address throws before anything is sent.
			address[i] = new InternetAddress(to[i]);
		}
		msg.setRecipients(Message.RecipientType.TO, address);
		msg.setSubject(subject);
		msg.setSentDate(new Date());

		Multipart mp = new MimeMultipart();
		MimeBodyPart text = new MimeBodyPart();
		text.setText(message);
		// The text part is added first, so it comes before the attachments.
		mp.addBodyPart(text);
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				MimeBodyPart attachment = new MimeBodyPart();
				attachment.setDataHandler(new DataHandler(new FileDataSource(files[i])));
				// The attachment name keeps only the file's name, without its folders.
				attachment.setFileName(new File(files[i]).getName());
				mp.addBodyPart(attachment);
			}
		}
		msg.setContent(mp);
		Transport.send(msg);
	}
}
