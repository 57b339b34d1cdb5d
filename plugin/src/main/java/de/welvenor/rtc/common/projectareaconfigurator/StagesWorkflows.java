/*
 * Holds a WorkflowManager that may be null and reads its workflow anew on each call, turning a
 * missing manager into a null workflow.
 */
package de.welvenor.rtc.common.projectareaconfigurator;

import de.welvenor.enactment.workflow.WorkflowManager;
import de.welvenor.enactment.workflow.model.Workflow;

public class StagesWorkflows {

	private final WorkflowManager workflowManager;

	public StagesWorkflows(WorkflowManager workflowManager) {
		this.workflowManager = workflowManager;
	}

	public Workflow getWorkflow() {
		if (this.workflowManager == null) {
			return null;
		} else {
			return this.workflowManager.getWorkflow();
		}
	}

	public WorkflowManager getWorkflowManager() {
		return this.workflowManager;
	}

	/**
	 * False both when the manager is null and when the manager has no workflow.
	 */
	public boolean hasWorkflow() {
		if (this.getWorkflow() != null) {
			return true;
		}

		return false;
	}

}
