package de.welvenor.rtc.projectareaconfigurator.model;

import de.welvenor.enactment.workflow.WorkflowManager;
import de.welvenor.enactment.workflow.model.Workflow;

/**
 * This class contains the configuration for the plugin.
 * 
 */
public class PluginConfiguration {
	/**
	 * The maximum lifetime of this object before getting invalid. The lifetime
	 * is given in milliseconds (60000 = 60 seconds).
	 */
	private static final long MAX_LIFETIME = 60000;

	/**
	 * The workflow manager that holds the workflow in it's current instantiated
	 * state.
	 */
	private final WorkflowManager workflowManager;
	/**
	 * Never null or empty, as the constructor rejects such values.
	 */
	private final String projectAreaUuid;

	/**
	 * The creation time from which the validity of this object is determined
	 */
	private final long timeCreated;

	public PluginConfiguration(String projectAreaUuid, Workflow workflow) {
		if (projectAreaUuid == null || projectAreaUuid.isEmpty()) {
			throw new IllegalArgumentException("The project area uuid may not be null or empty!");
		}
		this.timeCreated = System.currentTimeMillis();
		this.projectAreaUuid = projectAreaUuid;
		// A null workflow is accepted and leaves no manager, so getWorkflow and getWorkflowManager
		// then return null.
		if (workflow == null) {
			this.workflowManager = null;
		} else {
			this.workflowManager = new WorkflowManager(workflow);
		}
	}

	public String getUuid() {
		return projectAreaUuid;
	}

	/**
	 * Returns the configured workflow
	 * 
	 * @return the workflow or null, if no valid workflow found
	 */
	public Workflow getWorkflow() {
		if (workflowManager == null) {
			return null;
		}
		return workflowManager.getWorkflow();
	}

	public WorkflowManager getWorkflowManager() {
		return workflowManager;
	}

	/**
	 * A validity check to determine if the performed query is still valid.
	 * Queries are ranked as invalid after {@value #MAX_LIFETIME} milliseconds.
	 * 
	 * @return {@code true}, if the query is still valid
	 */
	public boolean isCurrent() {
		// Current only while under 60000 ms have passed since construction, e.g. created at 1000,
		// still current at 60999 but not at 61000.
		if ((timeCreated + MAX_LIFETIME) > System.currentTimeMillis()) {
			return true;
		}
		return false;
	}
}
