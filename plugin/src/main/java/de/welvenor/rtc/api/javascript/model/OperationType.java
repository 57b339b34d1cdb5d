/*
 * Gives each operation kind an external string identifier, which can differ from the constant
 * name; for example, SAVE_WORKITEM_FOLLOWUP maps to "STAGES_SAVE_ITEM_FOLLOWUP". fromIdentifier
 * performs the reverse lookup.
 */
package de.welvenor.rtc.api.javascript.model;

public enum OperationType {
    MODIFY_CHANGE_SET_FOLLOWUP("MODIFY_CHANGE_SET_FOLLOWUP"),
    MODIFY_CHANGE_SET_PRECOND("MODIFY_CHANGE_SET_PRECOND"), 
    SAVE_WORKITEM_FOLLOWUP("STAGES_SAVE_ITEM_FOLLOWUP"), 
    SAVE_WORKITEM_PRECOND("STAGES_SAVE_ITEM_PRECONDITION"), 
    SCRIPT_EXECUTION("STAGES_SCRIPT");

    
    /**
     * Scans values() comparing identifiers, not enum names, so "STAGES_SCRIPT" yields
     * SCRIPT_EXECUTION while "SCRIPT_EXECUTION" throws; null or unknown input also throws.
     */
    public static OperationType fromIdentifier(String identifier) {
        for (OperationType operationType : values()) {
            if (operationType.toIdentifier().equals(identifier))
                return operationType;
        }
        throw new IllegalArgumentException(String.format("Invalid operation type identifier '%s'!", identifier));
    }
    
    private String identifier;

    OperationType(String identifier) {
        this.identifier = identifier;
    }
    
    public String getIdentifier() {
        return identifier;
    }

    public String toIdentifier() {
        return getIdentifier();
    }
}
