package de.welvenor.rtc.core.exception;

/** A workflow model version that the plug-in cannot handle. */
public class UnsupportedVersionException extends StagesPluginException {

    private static final long serialVersionUID = 1L;

    public UnsupportedVersionException(final String message) {
        super(message);
    }

    public UnsupportedVersionException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
