package ua.org.norrario.fazagraf.fazagraf_home_m;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

//============================================================================
// Authentication for Gmail.
class GmailAuthenticator extends Authenticator
{
	@Override
	protected PasswordAuthentication getPasswordAuthentication()
	{
	    // Called by the mail session when SMTP authentication is needed. The name here should
	    // match the from address; the account is set by the system properties fazagraf.smtp.user
	    // and fazagraf.smtp.password, as the server is in EmailSender.
	    return new PasswordAuthentication(System.getProperty("fazagraf.smtp.user", "sender@mail.example"),
	            System.getProperty("fazagraf.smtp.password"));
	}

} // end GmailAuthenticator
