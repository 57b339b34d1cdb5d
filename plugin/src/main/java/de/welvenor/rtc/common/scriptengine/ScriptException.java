/*
 * Base unchecked exception for script failures, with constructors that take a message, a cause,
 * both or neither, which subclasses build on.
 */
package de.welvenor.rtc.common.scriptengine;

/**
 * Unchecked failure of a script run.
 */
public class ScriptException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ScriptException() {
	}

	public ScriptException(String message) {
		super(message);
	}

	public ScriptException(String message, Throwable cause) {
		super(message, cause);
	}

	public ScriptException(Throwable cause) {
		super(cause);
	}

}
