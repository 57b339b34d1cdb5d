package de.welvenor.rtc.common.operations;

/**
 * Execution hooks for workflow operations
 */
public enum ExecutionType {

	/** Standard execution hook for proclamation of new IP changes */
	FOLLOWUP,

	/** Special hook on which preconditions can be checked */
	PRECONDITION,

	/** The execution hook for scripts */
	SCRIPT;

}
