/*
 * Lets scripts check whether mail is enabled and send mail through the mail service taken from the
 * API service. A message can go out with a prepared sender, with a sender built from plain address
 * strings, or with the service's default sender. The address-string variant builds the sender and
 * then reuses the sender-based overload.
 */
package de.welvenor.rtc.api.javascript.v1;

import com.ibm.team.repository.service.MailSender;

import de.welvenor.rtc.common.api.ApiServiceException;
import de.welvenor.rtc.common.api.facade.IApiService;
import de.welvenor.rtc.common.api.facade.IMailService;

public class MailApi {

    private final IMailService mailService;

    MailApi(final IApiService apiService) {
        this.mailService = apiService.getMailService();
    }

    public MailSender getDefaultSender() {
        return mailService.getDefaultSender();
    }

    public boolean isMailEnabled() {
        return mailService.isMailEnabled();
    }

    public boolean sendMail(final MailSender sender, final String toAddress, final String subject, final String msg, final String cc) {
        return mailService.sendMail(sender, toAddress, subject, msg, cc);
    }

    public boolean sendMail(final String fromAddress, final String fromName, final String replyToAddress, final String toAddress,
        final String subject, final String msg, final String cc) {
        final MailSender sender;
        try {
            // The MailSender constructor takes reply-to first, then name, then from address. This
            // order differs from this method's parameter order.
            sender = new MailSender(replyToAddress, fromName, fromAddress);
        } catch (final Exception e) {
            // Any exception from building the sender is rethrown as ApiServiceException with the
            // original as its cause. The script therefore sees one exception type for a bad
            // sender.
            throw new ApiServiceException("exception while creating mailSender", e); //$NON-NLS-1$
        }
        // Delegating to the overload means both sender-based paths end in the same service call
        // and return its result.
        return sendMail(sender, toAddress, subject, msg, cc);
    }

    public boolean sendMailAsDefaultSender(final String toAddress, final String subject, final String msg, final String cc) {
        // No sender is passed, so the single-recipient service overload is used, with the default
        // sender left to the service.
        return mailService.sendMail(toAddress, subject, msg, cc);
    }

}
