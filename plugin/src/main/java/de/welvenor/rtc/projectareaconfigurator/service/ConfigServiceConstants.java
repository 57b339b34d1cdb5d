/*
 * Shared identifiers: the configuration data ids and XML namespaces for workflow versions V0 and
 * V1, and the operation id that legacy precondition and follow-up entries are registered under.
 */
package de.welvenor.rtc.projectareaconfigurator.service;

public class ConfigServiceConstants {
    /**
     * The private constructor keeps this constant holder from being instantiated.
     */
    private ConfigServiceConstants() {
        // prevent initialization
    }
    public static final String WORKFLOW_CONFIGURATION_ID_V0 = "de.welvenor.stages.rtc.config.workflow.v0";
    public static final String WORKFLOW_CONFIGURATION_ID_V1 = "de.welvenor.stages.rtc.config.workflow.v1";

    public static final String WORKFLOW_NAMESPACE_ID_V0 = "http://namespace.welvenor.de/stages/rtc/config/workflow/0";
    public static final String WORKFLOW_NAMESPACE_ID_V1 = "http://namespace.welvenor.de/stages/rtc/config/workflow/1";

    public static final String LEGACY_SAVE_OPERATION_ID = "de.welvenor.stages.rtc.WorkflowEngine";
}
