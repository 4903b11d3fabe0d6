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
	    // match the from address.
	    return new PasswordAuthentication("sender@mail.example", "YOUR_PASSWORD");
	}

} // end GmailAuthenticator
