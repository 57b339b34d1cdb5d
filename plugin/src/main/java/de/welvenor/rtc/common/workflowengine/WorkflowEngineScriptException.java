/*
 * Adds no fields or behaviour to WorkflowEngineException; the constructors only forward the
 * message and cause they receive.
 */
package de.welvenor.rtc.common.workflowengine;

public class WorkflowEngineScriptException extends WorkflowEngineException {

	/**
	 * A fixed value keeps Java serialization from deriving one that would change whenever the
	 * class changes.
	 */
	private static final long serialVersionUID = 1L;

	public WorkflowEngineScriptException() {
	};

	public WorkflowEngineScriptException(String message) {
		super(message);
	}

	public WorkflowEngineScriptException(String message, Throwable cause) {
		super(message, cause);
	}

	public WorkflowEngineScriptException(Throwable cause) {
		super(cause);
	}

}
