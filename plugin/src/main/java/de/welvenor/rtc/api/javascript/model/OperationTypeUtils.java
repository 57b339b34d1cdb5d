/*
 * Wraps one OperationType and answers category questions about it. The two change-set types and
 * the two save-work-item types each form a group tested by OR-ing the single-type checks, while
 * script execution stands alone. getType returns the external identifier, such as "STAGES_SCRIPT",
 * not the constant name.
 */
package de.welvenor.rtc.api.javascript.model;

public class OperationTypeUtils {
    /**
     * If this is null, every is* check returns false because the comparisons use ==, but getType
     * throws NullPointerException.
     */
    private final OperationType operationType;

    public OperationTypeUtils(OperationType operationType) {
        this.operationType = operationType;
    }

    public String getType() {
        return operationType.getIdentifier();
    }
    
    public boolean isModifyChangeSetAction() {
        return isModifyChangeSetPrecondition() || isModifyChangeSetFollowupAction();
    }

    public boolean isModifyChangeSetFollowupAction() {
        if (OperationType.MODIFY_CHANGE_SET_FOLLOWUP == operationType) {
            return true;
        }
        return false;
    }
    
    public boolean isModifyChangeSetPrecondition() {
        if (OperationType.MODIFY_CHANGE_SET_PRECOND == operationType) {
            return true;
        }
        return false;
    }

    public boolean isSaveItemFollowupAction() {
        if (OperationType.SAVE_WORKITEM_FOLLOWUP == operationType) {
            return true;
        }
        return false;
    }
    
    public boolean isSaveItemPrecondition() {
        if (OperationType.SAVE_WORKITEM_PRECOND == operationType) {
            return true;
        }
        return false;
    }
    
    public boolean isSaveWorkItemAction() {
        return isSaveItemFollowupAction() || isSaveItemPrecondition();
    }
    
    public boolean isScriptServiceAction() {
        if (OperationType.SCRIPT_EXECUTION == operationType) {
            return true;
        }
        return false;
    }
}
