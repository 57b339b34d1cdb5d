/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.repository.service;

import com.ibm.team.repository.common.TeamRepositoryException;

/** Sends mail. */
public interface IMailerService {

    MailSender getDefaultSender();

    boolean isMailEnabled();

    /** Sends one mail; to and cc may list several addresses separated by commas. */
    void sendMail(MailSender sender, String to, String subject, String message, String cc) throws TeamRepositoryException;
}
