/*
 * A ScriptException for failures of the script engine itself, always built with both a message and
 * a cause.
 */
package de.welvenor.rtc.common.scriptengine;

/**
 * The script engine itself failed.
 */
public class ScriptEngineException extends ScriptException {

	private static final long serialVersionUID = 1L;

	public ScriptEngineException(String message, Throwable cause) {
		super(message, cause);
	}

}
