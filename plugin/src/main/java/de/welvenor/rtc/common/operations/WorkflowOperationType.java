package de.welvenor.rtc.common.operations;

/**
 * Each constant pairs an operation type with the hook it runs on. The is* checks read only these
 * two fields, so a deprecated constant answers them exactly like its current twin.
 */
public enum WorkflowOperationType {

	DELIVER_FOLLOWUP(OperationType.DELIVER, ExecutionType.FOLLOWUP),

	DELIVER_PRECONDITION(OperationType.DELIVER, ExecutionType.PRECONDITION),

	MODIFY_CHANGE_SET_FOLLOWUP(OperationType.MODIFY_CHANGE_SET, ExecutionType.FOLLOWUP),

	/**
	 * Same pairing as MODIFY_CHANGE_SET_PRECONDITION, so direct comparisons against constants must
	 * handle both names.
	 */
	@Deprecated
	MODIFY_CHANGE_SET_PRECOND(OperationType.MODIFY_CHANGE_SET, ExecutionType.PRECONDITION),

	MODIFY_CHANGE_SET_PRECONDITION(OperationType.MODIFY_CHANGE_SET, ExecutionType.PRECONDITION),

	SAVE_WORK_ITEM_FOLLOWUP(OperationType.SAVE_WORK_ITEM, ExecutionType.FOLLOWUP),

	SAVE_WORK_ITEM_PRECONDITION(OperationType.SAVE_WORK_ITEM, ExecutionType.PRECONDITION),

	SCRIPT_EXECUTION(OperationType.SCRIPT, ExecutionType.SCRIPT),

	/**
	 * The deprecated STAGES_ constants repeat the SAVE_WORK_ITEM and SCRIPT pairings above.
	 */
	@Deprecated
	STAGES_SAVE_ITEM_FOLLOWUP(OperationType.SAVE_WORK_ITEM, ExecutionType.FOLLOWUP),

	@Deprecated
	STAGES_SAVE_ITEM_PRECONDITION(OperationType.SAVE_WORK_ITEM, ExecutionType.PRECONDITION),

	@Deprecated
	STAGES_SCRIPT(OperationType.SCRIPT, ExecutionType.SCRIPT),

	/**
	 * Runs on the script hook, so isScript() is true here as well as for SCRIPT_EXECUTION;
	 * isActivator() tells them apart.
	 */
	ACTIVATOR_EXECUTION(OperationType.ACTIVATOR, ExecutionType.SCRIPT);

	private final ExecutionType executionType;
	private final OperationType operationType;

	/**
	 * Arguments come operation first and execution second, the reverse of the field order.
	 */
	WorkflowOperationType(OperationType operationType, ExecutionType executionType) {
		this.executionType = executionType;
		this.operationType = operationType;
	}

	/** Enumeration check if this enumeration is a <b>deliver operation</b> */
	public boolean isDeliver() {
		if (operationType == OperationType.DELIVER) {
			return true;
		} else {
			return false;
		}
	}

	/** Enumeration check if this enumeration is for <b>follow-up hook in the change transaction</b> */
	public boolean isFollowup() {
		if (executionType == ExecutionType.FOLLOWUP) {
			return true;
		} else {
			return false;
		}
	}

	/** Enumeration check if this enumeration is a <b>modify change-set operation</b> */
	public boolean isModifyChangeSet() {
		if (operationType == OperationType.MODIFY_CHANGE_SET) {
			return true;
		} else {
			return false;
		}
	}

	/** Enumeration check if this enumeration is for <b>precondition hook</b> */
	public boolean isPrecondition() {
		if (executionType == ExecutionType.PRECONDITION) {
			return true;
		} else {
			return false;
		}
	}

	/** Enumeration check if this enumeration is a <b>save operation</b> */
	public boolean isSaveWorkItem() {
		if (operationType == OperationType.SAVE_WORK_ITEM) {
			return true;
		} else {
			return false;
		}
	}

	/** Enumeration check if this enumeration is for triggering a <b>sideways script</b> (synchronous and asynchronous) */
	public boolean isScript() {
		if (executionType == ExecutionType.SCRIPT) {
			return true;
		} else {
			return false;
		}
	}

	/** Enumeration check if this enumeration is from an <b>activator</b> */
	public boolean isActivator() {
		if (operationType == OperationType.ACTIVATOR) {
			return true;
		} else {
			return false;
		}
	}
}
