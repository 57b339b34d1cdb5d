/*
 * Wraps an OperationType so callers can read its identifier and test whether it is a work item
 * save follow-up, a save precondition or a script execution.
 */
package de.welvenor.rtc.api.javascript.model;

public class Operation {
	
	private final OperationType operationType;

	public Operation(final OperationType operationType) {
		// A null type is stored unchecked; getType then throws NullPointerException, while each
		// is-test returns false.
		this.operationType = operationType;
	}

	public String getType() {
		return operationType.getIdentifier();
	}
	
	public boolean isSaveItemFollowupAction() {
		if (OperationType.SAVE_WORKITEM_FOLLOWUP==this.operationType) {
			return true;
		}
		return false;
	}
	
	public boolean isSaveItemPrecondition() {
		if (OperationType.SAVE_WORKITEM_PRECOND==this.operationType) {
			return true;
		}
		return false;
	}
	
	public boolean isScriptServiceAction() {
		if (OperationType.SCRIPT_EXECUTION==this.operationType) {
			return true;
		}
		return false;
	}
}
