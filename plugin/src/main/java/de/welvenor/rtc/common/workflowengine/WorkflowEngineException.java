/*
 * Unchecked exception for failures of the workflow engine; its four constructors pass an optional
 * message and an optional cause straight to RuntimeException.
 */
package de.welvenor.rtc.common.workflowengine;

/**
 * Unchecked failure of the workflow engine.
 */
public class WorkflowEngineException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WorkflowEngineException() {
	}

	public WorkflowEngineException(String message) {
		super(message);
	}

	public WorkflowEngineException(String message, Throwable cause) {
		super(message, cause);
	}

	public WorkflowEngineException(Throwable cause) {
		super(cause);
	}

}
