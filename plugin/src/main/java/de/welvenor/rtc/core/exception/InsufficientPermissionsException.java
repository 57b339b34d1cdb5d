/*
 * A StagesPluginException raised when the current user may not make a change, built with a message
 * and optionally its cause.
 */
package de.welvenor.rtc.core.exception;

/** The current user may not perform the change. */
public class InsufficientPermissionsException extends StagesPluginException {

    private static final long serialVersionUID = 1L;

    public InsufficientPermissionsException(final String message) {
        super(message);
    }

    public InsufficientPermissionsException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
