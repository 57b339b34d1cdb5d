/*
 * Sends e-mail through the repository mailer service, checking before each send whether mail is
 * enabled. When it is disabled, getDefaultSender returns null and both send methods return false
 * without calling the mailer. The overload without a sender fills in the default sender and
 * delegates, so failures in either path surface as ApiServiceException.
 */
package de.welvenor.rtc.api.facade.impl;

import com.ibm.team.repository.service.IMailerService;
import com.ibm.team.repository.service.MailSender;

import de.welvenor.rtc.api.facade.ApiServiceException;
import de.welvenor.rtc.api.facade.IApiService;
import de.welvenor.rtc.api.facade.IMailService;

import javax.annotation.CheckForNull;

public class MailService implements IMailService {

  private final IMailerService mailerService;

  MailService(IApiService apiService) {
    this.mailerService = apiService.getRtcService(IMailerService.class);
  }

  @Override
  public MailSender getDefaultSender() {

    // Disabled mail yields null instead of asking the mailer for a sender.
    if (!isMailEnabled()) {
      return null;
    }

    return this.mailerService.getDefaultSender();
  }

  @Override
  public boolean isMailEnabled() {
    return this.mailerService.isMailEnabled();
  }

  @Override
  public boolean sendMail(MailSender sender, String toAddress, String subject, String msg, @CheckForNull String cc) {

    try {

      // The check sits inside the try, so any exception from it or from sending is wrapped with
      // the recipient and subject.
      if (!isMailEnabled()) {
        return false;
      }

      this.mailerService.sendMail(sender, toAddress, subject, msg, cc);
      return true;

    } catch (Exception e) {
      throw new ApiServiceException(String.format("Failed to send e-mail to '%s': %s", toAddress, subject), e);
    }
  }

  @Override
  public boolean sendMail(String toAddress, String subject, String msg, @CheckForNull String cc) {

    if (!isMailEnabled()) {
      return false;
    }

    // getDefaultSender repeats the enabled check, so null here means mail is enabled but no
    // default sender exists, which is treated as an error.
    MailSender defaultSender = getDefaultSender();
    if (defaultSender == null) {
      throw new ApiServiceException("Failed to get default sender!");
    }

    // Delegates to the overload above, which checks again whether mail is enabled before sending.
    return sendMail(defaultSender, toAddress, subject, msg, cc);
  }
}
