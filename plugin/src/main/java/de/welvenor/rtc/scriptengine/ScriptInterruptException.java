/*
 * A ScriptException subtype that callers can catch apart from other script errors; every
 * constructor hands its arguments to ScriptException.
 */
package de.welvenor.rtc.scriptengine;

public class ScriptInterruptException extends ScriptException {

	/**
	 * Explicit serialization version, since exceptions are Serializable.
	 */
	private static final long serialVersionUID = 1L;

	public ScriptInterruptException() {
		super();
	}

	public ScriptInterruptException(String message) {
		super(message);
	}

	public ScriptInterruptException(String message, Throwable cause) {
		super(message, cause);
	}

	public ScriptInterruptException(Throwable cause) {
		super(cause);
	}

}
