package de.welvenor.enactment.message.activation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * One result of an activator run: a status, a message or a message key for the process tool to
 * translate, and an optional link.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "status", "message", "messageKey", "url" })
public class ActivationResultDetail {

    private ActivationStatus status;

    private String message;

    private String messageKey;

    private String url;

    public void setStatus(ActivationStatus status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageKey(String messageKey) {
        this.messageKey = messageKey;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
