package ua.org.norrario.fazagraf.fazagraf_home_m;

import java.io.UnsupportedEncodingException;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

public class EmailSender
{
    /**
     * This is resolved when the class is first loaded, so an activity must be available before the
     * first send.
     */
    private static final String senderName = UiHelper.getActivity().getString(R.string.EmailUtils_msg_sender_name);
    private static Properties smtpProperties = null;

    //=================================================================
    // Send message with attached file.
	public static void send (String address, String text, String docName, String sheetName)
            throws UnsupportedEncodingException, MessagingException
	{
        // Init email properties if needed
        if (smtpProperties == null)
    	{
            smtpProperties = new Properties();
            smtpProperties.put("mail.smtp.auth",            "true");
            smtpProperties.put("mail.smtp.starttls.enable", "true");
            // Port 587 with STARTTLS: the connection starts in plain text and is upgraded before
            // login, which is why auth and starttls are both enabled.
            // The system properties fazagraf.smtp.host and fazagraf.smtp.port point a run at
            // another server.
            smtpProperties.put("mail.smtp.host",            System.getProperty("fazagraf.smtp.host", "smtp.gmail.com"));
            smtpProperties.put("mail.smtp.port",            System.getProperty("fazagraf.smtp.port", "587"));
       }

        // Get the Session object
        Session session = Session.getInstance(smtpProperties, new GmailAuthenticator());

        // Compose the message
        Message message = new MimeMessage(session);
        // The sender name is shown next to the fixed from address.
        message.setFrom(new InternetAddress("sender@mail.example", senderName));
        message.setRecipients(Message.RecipientType.TO,
                InternetAddress.parse(address));
        message.setSubject(UiHelper.getActivity().getString(R.string.EmailUtils_msg_subject));
        Multipart multipart = new MimeMultipart();

        // Compose email body
        BodyPart messageBodyPart = new MimeBodyPart();
        messageBodyPart.setContent(text, "text/plain; charset=UTF-8");
        multipart.addBodyPart(messageBodyPart);

        // Prepare file attachment
        MimeBodyPart attachment = new MimeBodyPart();
        FileDataSource source = new FileDataSource(docName);
        attachment.setDataHandler(new DataHandler(source));
        // The attachment name is encoded in UTF-8 so that non-ASCII sheet names survive the mail
        // headers.
        attachment.setFileName(MimeUtility.encodeText(sheetName, "UTF-8", null));
        multipart.addBodyPart(attachment);
        message.setContent(multipart);

        // Send the message
        Transport.send(message);
	}

} // end EmailSender
