/*
 * Immutable description of one change to a work item, which
 * WorkflowManager.searchWorkflowInstances checks against every event. The type and both states are
 * compared through their own matches methods, and the operation type is compared by its enum name.
 * The element id drops events bound to a different element, and it supplies the element for
 * matching events that are unbound. toString formats the five fields as "type: original -> current
 * (element, operation)".
 */
package de.welvenor.enactment.workflow;

import java.util.UUID;

/**
 * What happened to a work item: its type, original state (null for a new item), current state,
 * the workflow element it belongs to (may be null) and the operation.
 */
public class WorkflowQuery {

    private final WorkflowIssueType type;

    private final WorkflowIssueState originalState;

    private final WorkflowIssueState currentState;

    private final UUID workflowElementUuid;

    /**
     * A null operation type passes the operation check in WorkflowManager for every event, because
     * that check tests for a null query operation.
     */
    private final WorkflowInstance.OperationType operationType;

    public WorkflowQuery(WorkflowIssueType type, WorkflowIssueState originalState, WorkflowIssueState currentState,
            UUID workflowElementUuid, WorkflowInstance.OperationType operationType) {
        this.type = type;
        this.originalState = originalState;
        this.currentState = currentState;
        this.workflowElementUuid = workflowElementUuid;
        this.operationType = operationType;
    }

    public WorkflowIssueType getType() {
        return this.type;
    }

    public WorkflowIssueState getOriginalState() {
        return this.originalState;
    }

    public WorkflowIssueState getCurrentState() {
        return this.currentState;
    }

    public UUID getWorkflowElementUuid() {
        return this.workflowElementUuid;
    }

    public WorkflowInstance.OperationType getOperationType() {
        return this.operationType;
    }

    @Override
    public String toString() {
        return this.type + ": " + this.originalState + " -> " + this.currentState + " (" + this.workflowElementUuid
                + ", " + this.operationType + ")";
    }
}
