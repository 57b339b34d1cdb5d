/*
 * Adds no state to ScriptException: three constructors pass the message, the cause or both
 * straight to the superclass, and the no-argument one uses its default.
 */
package de.welvenor.rtc.common.scriptengine;

public class ScriptInterruptException extends ScriptException {

	private static final long serialVersionUID = 1L;

	public ScriptInterruptException() {
	};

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
