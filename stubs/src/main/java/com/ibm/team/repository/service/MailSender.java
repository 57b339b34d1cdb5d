/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.repository.service;

/** The sender of a mail. */
public class MailSender {

    private final String replyToAddress;
    private final String fromName;
    private final String fromAddress;

    public MailSender(String replyToAddress, String fromName, String fromAddress) {
        this.replyToAddress = replyToAddress;
        this.fromName = fromName;
        this.fromAddress = fromAddress;
    }

    public String getReplyToAddress() {
        return replyToAddress;
    }

    @Override
    public String toString() {
        return fromName == null || fromName.isEmpty() ? fromAddress : fromName + " <" + fromAddress + ">";
    }
}
