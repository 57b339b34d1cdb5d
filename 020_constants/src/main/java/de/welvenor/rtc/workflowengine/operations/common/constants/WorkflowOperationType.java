/*
 * Enumerates workflow operation kinds, each bound at construction to a fixed string identifier
 * that getIdentifier returns.
 */
package de.welvenor.rtc.workflowengine.operations.common.constants;

public enum WorkflowOperationType {

	MODIFY_CHANGE_SET_FOLLOWUP("MODIFY_CHANGE_SET_FOLLOWUP"),
	MODIFY_CHANGE_SET_PRECOND("MODIFY_CHANGE_SET_PRECOND"),
	/**
	 * From here on, identifiers differ from constant names, so name() and getIdentifier() are not
	 * interchangeable.
	 */
	SAVE_WORKITEM_FOLLOWUP("STAGES_SAVE_ITEM_FOLLOWUP"),
	SAVE_WORKITEM_PRECOND("STAGES_SAVE_ITEM_PRECONDITION"),
	SCRIPT_EXECUTION("STAGES_SCRIPT");

	private String identifier;

	private WorkflowOperationType(String identifier) {
		this.identifier = identifier;
	}

	public String getIdentifier() {
		return this.identifier;
	}

}
