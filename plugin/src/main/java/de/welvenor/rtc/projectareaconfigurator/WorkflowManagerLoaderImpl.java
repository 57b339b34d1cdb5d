package de.welvenor.rtc.projectareaconfigurator;

import com.ibm.team.process.common.IProjectArea;

import de.welvenor.enactment.executor.WorkflowManagerLoader;
import de.welvenor.enactment.workflow.WorkflowManager;
import de.welvenor.rtc.common.api.facade.IApiService;

/**
 * Loads the workflow manager of a project area, whose name is the workflow identifier, through
 * the configuration manager and its cache.
 */
public class WorkflowManagerLoaderImpl implements WorkflowManagerLoader {

	private final IApiService apiService;

	public WorkflowManagerLoaderImpl(IApiService apiService) {
		this.apiService = apiService;
	}

	/**
	 * Returns null when the project area has no workflow.
	 */
	@Override
	public WorkflowManager loadWorkflowManager(String workflowIdentifier) {
		IProjectArea projectArea = this.apiService.getProjectAreaService().getProjectAreaByName(workflowIdentifier);
		return new ConfigurationManager(this.apiService).getConfiguration(projectArea).getWorkflowManager();
	}
}
