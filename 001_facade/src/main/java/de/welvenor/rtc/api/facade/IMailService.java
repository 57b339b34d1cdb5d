/*
 * Declares mail sending: isMailEnabled and a nullable getDefaultSender let callers check setup
 * first. One sendMail overload omits the MailSender; both accept a null message and return a
 * boolean.
 */
package de.welvenor.rtc.api.facade;

import com.ibm.team.repository.service.MailSender;

import javax.annotation.CheckForNull;

public interface IMailService {
	
	// Main Questions:
	
	boolean isMailEnabled();
	
	@CheckForNull
	MailSender getDefaultSender();
	
	// Convenience Methods:
	
	boolean sendMail(
			final String sender,
			final String address,
			final String subject,
			@CheckForNull final String message);
	
	// Main Methods:
	
	boolean sendMail(
			final MailSender mailSender,
			final String sender,
			final String address,
			final String subject,
			@CheckForNull final String message);
	
}
