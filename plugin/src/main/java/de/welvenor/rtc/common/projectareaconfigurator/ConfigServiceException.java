/*
 * Reports a failure of the project area configuration as a StagesPluginException, with a message
 * and optionally the cause behind it.
 */
package de.welvenor.rtc.common.projectareaconfigurator;

import de.welvenor.rtc.core.exception.StagesPluginException;

/**
 * Failure of the project area configuration.
 */
public class ConfigServiceException extends StagesPluginException {

	private static final long serialVersionUID = 1L;

	public ConfigServiceException(String message) {
		super(message);
	}

	public ConfigServiceException(String message, Throwable cause) {
		super(message, cause);
	}

}
