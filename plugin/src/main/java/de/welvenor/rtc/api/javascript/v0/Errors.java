package de.welvenor.rtc.api.javascript.v0;

import de.welvenor.rtc.scriptengine.ScriptError;

import java.text.MessageFormat;

/**
 * Use these helper methods to create instances of {@link ScriptError} with string format support.
 *
 */
@Deprecated
public class Errors {

    /**
     * Creates a new {@link ScriptError} with given format string and arguments.
     *
     * @param templStr    Format string. See the documentation for {@link java.text.MessageFormat} for details.
     * @param templArgs Format string arguments.
     * @return A newly constructed error instance.
     * @see java.text.MessageFormat
     */
    public static ScriptError createError(String templStr, Object... templArgs) {
        // MessageFormat treats single quotes as escape characters, so templates need '' to print
        // one quote, as in "''{0}''". A lone quote silently suppresses the placeholders that
        // follow it.
        final String message = MessageFormat.format(templStr, templArgs);
        return new ScriptError(message);
    }

    /**
     * Creates a new {@link ScriptError} with given format string and arguments.
     *
     * @param cause   The exception that caused this error.
     * @param templStr    Format string. See the documentation for {@link java.text.MessageFormat} for details.
     * @param templArgs Format string arguments.
     * @return A newly constructed error instance.
     * @see java.text.MessageFormat
     */
    public static ScriptError createError(Throwable cause, String templStr, Object... templArgs) {
        // Same formatting as above. The cause is kept on the ScriptError so its stack trace is not
        // lost.
        final String message = MessageFormat.format(templStr, templArgs);
        return new ScriptError(message, cause);
    }


    /**
     * Throws new {@link ScriptError} with given format string.
     *
     * @param templStr    Format string. See the documentation for {@link java.text.MessageFormat} for details.
     * @note This method never returns!
     * @see java.text.MessageFormat
     */
    public static void failure(String templStr) {
        // Formatted without arguments, so placeholders like {0} stay literal. Quotes are still
        // processed, so '' becomes one quote.
        throw createError(templStr);
    }

    /**
     * Throws new {@link ScriptError} with given format string.
     *
     * @param templStr    Format string. See the documentation for {@link java.text.MessageFormat} for details.
     * @param ex  The exception that caused failure.
     * @note This method never returns!
     * @see java.text.MessageFormat
     */
    public static void failure(String templStr, Throwable ex) {
        // The cause is attached, but the message is still formatted with no arguments.
        throw createError(ex, templStr);
    }

    /**
     * A private constructor stops instantiation; all members are static.
     */
    private Errors() {
        // Static methods only
    }
}
