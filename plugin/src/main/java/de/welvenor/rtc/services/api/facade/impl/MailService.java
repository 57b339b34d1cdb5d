/*
 * Sends mail through the RTC mailer service only while mail is enabled. When mail is disabled,
 * sending returns false and getDefaultSender returns null instead of failing. The four-argument
 * sendMail gets the default sender and delegates to the five-argument overload, which wraps any
 * exception from the mailer in ApiServiceException.
 */
package de.welvenor.rtc.services.api.facade.impl;

import com.ibm.team.repository.service.IMailerService;
import com.ibm.team.repository.service.MailSender;

import de.welvenor.rtc.common.api.ApiServiceException;
import de.welvenor.rtc.common.api.facade.IApiService;
import de.welvenor.rtc.common.api.facade.IMailService;

public class MailService implements IMailService {

	private final IMailerService mailerService;

	MailService(final IApiService apiService) {
		mailerService = apiService.getRtcService(IMailerService.class);
	}

	@Override
	public MailSender getDefaultSender() {
		if (!isMailEnabled()) { return null; }

		return mailerService.getDefaultSender();
	}

	@Override
	public boolean isMailEnabled() {
		return mailerService.isMailEnabled();
	}

	@Override
	public boolean sendMail(final MailSender sender, final String toAddress, final String subject, final String msg, final String cc) {
		try {
			// Disabled mail is reported as false, not as an error.
			if (!isMailEnabled()) { return false; }

			mailerService.sendMail(sender, toAddress, subject, msg, cc);
			return true;
		} catch (final Exception exception) {
			throw new ApiServiceException(String.format("Failed to send e-mail to '%s': %s", toAddress, subject), exception);
		}
	}

	@Override
	public boolean sendMail(final String toAddress, final String subject, final String msg, final String cc) {
		// Checking first lets disabled mail return false instead of reaching the null-sender
		// exception below.
		if (!isMailEnabled()) { return false; }

		final MailSender defaultSender = getDefaultSender();
		// Mail is enabled but no default sender is available, so nothing can be sent.
		if (defaultSender == null) { throw new ApiServiceException("Failed to get default sender!"); }

		return sendMail(defaultSender, toAddress, subject, msg, cc);
	}

}
