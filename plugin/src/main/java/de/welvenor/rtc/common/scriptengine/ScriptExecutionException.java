package de.welvenor.rtc.common.scriptengine;

/**
 * A script failed while it ran, or asked to fail.
 */
public class ScriptExecutionException extends ScriptException {

	private static final long serialVersionUID = 1L;

	public ScriptExecutionException(String message) {
		super(message);
	}

	public ScriptExecutionException(String message, Throwable cause) {
		super(message, cause);
	}

}
