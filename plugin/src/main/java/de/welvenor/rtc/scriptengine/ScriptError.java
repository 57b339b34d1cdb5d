package de.welvenor.rtc.scriptengine;

/**
 * Extends Error, so catch (Exception) blocks do not intercept it on its way out of a running
 * script.
 */
public class ScriptError extends Error {
	private static final long serialVersionUID = 1L;
	/**
	 * Only the (String, boolean) constructor can set this to true.
	 */
	private final boolean interrupted;

	public ScriptError() {
		super();
		this.interrupted = false;
	}

	public ScriptError(String message) {
		super(message);
		this.interrupted = false;
	}

	public ScriptError(String message, boolean interrupted) {
		super(message);
		this.interrupted = interrupted;
	}

	public ScriptError(String message, Throwable cause) {
		super(message, cause);
		this.interrupted = false;
	}

	public ScriptError(Throwable cause) {
		super(cause);
		this.interrupted = false;
	}

	/**
	 * @return {@code true} indicates that the caller has interrupted the script execution. Otherwise {@code false}.
	 */
	public boolean isInterrupted() {
		return interrupted;
	}

}
