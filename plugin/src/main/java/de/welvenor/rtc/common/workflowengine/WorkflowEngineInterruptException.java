/*
 * Adds no state to WorkflowEngineException; each constructor with arguments passes them unchanged
 * to the matching superclass constructor.
 */
package de.welvenor.rtc.common.workflowengine;

/**
 * As a subtype, it is also caught by any catch block written for WorkflowEngineException.
 */
public class WorkflowEngineInterruptException extends WorkflowEngineException {

	private static final long serialVersionUID = 1L;

	public WorkflowEngineInterruptException() {
	};

	public WorkflowEngineInterruptException(String message) {
		super(message);
	}

	public WorkflowEngineInterruptException(String message, Throwable cause) {
		super(message, cause);
	}

	public WorkflowEngineInterruptException(Throwable cause) {
		super(cause);
	}

}
