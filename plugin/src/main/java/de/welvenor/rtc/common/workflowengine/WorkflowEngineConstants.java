package de.welvenor.rtc.common.workflowengine;

/**
 * Configuration constants for the workflow engine.
 */
public class WorkflowEngineConstants {

	/**
	 * This is the key of a configuration property, not the setting's value.
	 */
	public static final String PROPERTY_DISABLE_TRANSACTIONS = "de.welvenor.stages.rtc.config.disableTransactions";

	/**
	 * A component ID and task ID pair, matching the two String parameters that scheduler jobs are
	 * registered under.
	 */
	public static final String SCHEDULER_COMPONENT_ID = "de.welvenor.rtc.plugin";
	public static final String SCHEDULER_TASK_ID = "WorkflowEngineAsyncTask";

	/** Maximum execution time for a script in milliseconds (24 hours) */
	public static final long TIMEOUT_SCRIPT_MS = 1000 * 60 * 60 * 24;

	/** Maximum execution time for a workflow follow-up hook in milliseconds (3 hours) */
	public static final long TIMEOUT_WORKFLOW_FOLLOWUP_MS = 1000 * 60 * 60 * 3;

	/** Maximum execution time for a precondition hook in milliseconds (1 minute) */
	public static final long TIMEOUT_WORKFLOW_PRECOND_MS = 1000 * 60;

	/** Static class not to be used for declarations or inherits */
	private WorkflowEngineConstants() { }
}
