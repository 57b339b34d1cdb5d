package de.welvenor.rtc.common.api.facade;

import com.ibm.team.repository.service.MailSender;

/**
 * This interface provides features for Mailing.
 */
public interface IMailService
{
  /**
   * Gets the default mail sender.
   * @return
   */
  public MailSender getDefaultSender ();

  /**
   * Indicates whether mail is enabled.
   * @return
   */
  public boolean isMailEnabled ();

  /**
   * Sends an email to given mailing list.
   * @param from The sender.
   * @param to One or multiple email recipients.
   * @param subject The mail subject.
   * @param msg The mail body.
   * @param cc One or multiple carbon copy recipients.
   */
  public boolean sendMail (MailSender from, String to, String subject, String msg, String cc);

  /**
   * Sends an email to given mailing list.
   * @param to One or multiple email recipients.
   * @param subject The mail subject.
   * @param msg The mail body.
   * @param cc One or multiple carbon copy recipients.
   */
  public boolean sendMail (String to, String subject, String msg, String cc);
}
