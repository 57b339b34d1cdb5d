package de.welvenor.rtc.common.projectareaconfigurator;

/**
 * Holds constants only and cannot be instantiated. V0 and V1 each come as a configuration ID plus
 * a namespace ID. The legacy save ID follows the component-id.operation-id format.
 */
public class ConfigServiceConstants {
	/**
	 * Definition of the workflow configuration ID for version 0 of the stages! RTC workflow configuration.
	 */
	public static final String WORKFLOW_CONFIGURATION_ID_V0 = "de.welvenor.stages.rtc.config.workflow.v0";

	/** Definition of the workflow configuration ID for version 1 of the workflow configuration */
	public static final String WORKFLOW_CONFIGURATION_ID_V1 = "de.welvenor.stages.rtc.config.workflow.v1";

	/**
	 * Definition of the legacy save operation ID for workflow executions. Format <tt>&lt;component-id&gt;.&lt;operation-id&gt;</tt>.
	 */
	public static final String LEGACY_SAVE_OPERATION_ID = "de.welvenor.stages.rtc.WorkflowEngine";

	/** The namespace ID for version 0 of the stages! workflow configuration */
	public static final String WORKFLOW_NAMESPACE_ID_V0 = "http://namespace.welvenor.de/rtc/config/workflow/0";

	/** The namespace ID for version 1 of the workflow configuration */
	public static final String WORKFLOW_NAMESPACE_ID_V1 = "http://namespace.welvenor.de/rtc/config/workflow/1";

	/** Static class not to be used for declarations or inherits */
	private ConfigServiceConstants() { }
}
