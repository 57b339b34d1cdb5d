/*
 * Lists workflow operation kinds, each bound to a fixed string identifier.
 */
package de.welvenor.rtc.workflowengine.model;

public enum  WorkflowOperationType {
    SCRIPT_EXECUTION("STAGES_SCRIPT"),
    SAVE_WORKITEM_PRECOND("STAGES_SAVE_ITEM_PRECONDITION"),
    SAVE_WORKITEM_FOLLOWUP("STAGES_SAVE_ITEM_FOLLOWUP");

    /**
     * Set once per constant by the private constructor and exposed through getIdentifier.
     */
    private String identifier;

    private WorkflowOperationType(String identifier)
    {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
