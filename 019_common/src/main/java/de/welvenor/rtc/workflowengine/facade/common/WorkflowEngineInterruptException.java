package de.welvenor.rtc.workflowengine.facade.common;

/**
 * Exception that is caught by the workflow engine when a script wants to perform its own error handling.
 */
public class WorkflowEngineInterruptException extends WorkflowEngineException {

    /**
     * Also matches catches for WorkflowEngineException; catch this subtype first so a script's own
     * error handling stays distinguishable.
     */
    private static final long serialVersionUID = 1L;

    public WorkflowEngineInterruptException() {
    }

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
