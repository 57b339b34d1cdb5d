/*
 * An unchecked exception for failures in the plugin's own logic, carrying a message and optionally
 * a cause, so callers need no throws clause.
 */
package de.welvenor.rtc.core.exception;

/** Runtime exception used for internal logic exceptions */
public class StagesPluginException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public StagesPluginException(final String message) {
        super(message);
    }

    public StagesPluginException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
