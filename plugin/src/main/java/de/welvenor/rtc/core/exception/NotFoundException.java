package de.welvenor.rtc.core.exception;

/** A requested item, such as a project area, does not exist. */
public class NotFoundException extends StagesPluginException {

    private static final long serialVersionUID = 1L;

    public NotFoundException(final String message) {
        super(message);
    }

    public NotFoundException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
