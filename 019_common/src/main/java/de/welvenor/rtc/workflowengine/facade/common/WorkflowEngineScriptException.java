/*
 * A subtype of WorkflowEngineException, so handlers of the base type also catch it; each
 * constructor with arguments passes its message and cause unchanged to the superclass.
 */
package de.welvenor.rtc.workflowengine.facade.common;

/**
 * Exception thrown by the workflow engine when the script execution fails.
 */
public class WorkflowEngineScriptException extends WorkflowEngineException {

    private static final long serialVersionUID = 1L;

    public WorkflowEngineScriptException() {
    }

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
