package de.welvenor.rtc.projectareaconfigurator.facade.common;

import de.welvenor.composer.processor.rtc.workflowconfiguration.WorkflowConfiguration;
import de.welvenor.enactment.workflow.model.Workflow;
import de.welvenor.enactment.workflow.util.WorkflowManager;

import javax.annotation.CheckForNull;

/**
 * This class holds both Workflows and the LegacyWorkflow if found.
 *
 */
public class StagesWorkflows {
	
	/**
	 * All fields are final, so an instance never changes after construction.
	 */
	private final Workflow workflow;
	private final WorkflowConfiguration workflowConfiguration;
	private final WorkflowManager workflowManager;
	
	/**
	 * Every argument may be null and is stored as given, without checks; when no configuration
	 * exists, both workflows are null.
	 */
	public StagesWorkflows(@CheckForNull WorkflowConfiguration workflowConf,
			@CheckForNull Workflow workflow, @CheckForNull WorkflowManager workflowManager) {
		this.workflowConfiguration = workflowConf;
		this.workflow = workflow;
		this.workflowManager = workflowManager;
	}

	/** @return legacy workflow. NULL if non available */
	@CheckForNull
	public WorkflowConfiguration getLegacyWorkflow(){
		return workflowConfiguration;
	}

	/** @return ultracool workflow. NULL if non available */
	@CheckForNull
	public Workflow getWorkflow() {
		return workflow;
	}
	
	/** @return workflowmanager. NULL if non available */
	@CheckForNull
	public WorkflowManager getWorkflowManager() {
		return workflowManager;
	}
	
	/** @return true if any or both workflow is available */
	public boolean hasAnyWorkflow() {
		// A workflow manager alone does not count here; only the legacy configuration or the
		// workflow make this true.
		if(hasLegacyWorkflow() || hasWorkflow()){
			return true;
		}		
		return false;
	}
	
	/** @return true if legacy work flow is available */
	public boolean hasLegacyWorkflow() {
		if(workflowConfiguration != null){
			return true;
		}	
		return false;
	}
	
	/** @return true if workflow is available */
	public boolean hasWorkflow() {
		if(workflow != null){
			return true;
		}	
		return false;
	}

}
