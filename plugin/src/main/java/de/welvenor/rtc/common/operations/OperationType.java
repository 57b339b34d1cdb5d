package de.welvenor.rtc.common.operations;

/**
 * Operation types for workflow executions
 */
public enum OperationType {

	/** The deliver dialog itself */
	DELIVER,

	/** Operations where IPs are modified (e.g. accept, discard) */
	MODIFY_CHANGE_SET,

	/** Operations where IOs are modified (e.g. save, setOwner, finish) */
	SAVE_WORK_ITEM,

	/** Tab execution */
	SCRIPT,

	/** External activator */
	ACTIVATOR;

}
