/*
 * Holds one activation result: a status that is fixed when the object is built, and a message, a
 * message key and a URL that stay null until they are set.
 */
package de.welvenor.rtc.api.javascript.model;

public class StagesActivationResultDetail {

	private String status;

	private String message;

	private String messageKey;

	private String url;

	/**
	 * Status has no setter, so it can only be set here.
	 */
	public StagesActivationResultDetail(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessageKey() {
		return messageKey;
	}

	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
