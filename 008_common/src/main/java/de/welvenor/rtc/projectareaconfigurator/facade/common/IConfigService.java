package de.welvenor.rtc.projectareaconfigurator.facade.common;

import com.ibm.team.process.common.IProjectAreaHandle;

import de.welvenor.processor.common.scripting.RestScriptPatchingRequest;

/**
 * This class provides access to the not RTC related configrations.
 */
public interface IConfigService {
	
	/**
	 * Looks at the not RTC related configurations
	 * @param projectArea project area handle 
	 * @return StagesWorkflow object. Either the Workflow or the LegacyWorkflow or both can be
	 * available. If no config available, both are null.
	 */
	public StagesWorkflows getWorkflows(IProjectAreaHandle projectArea);

	/**
	 * replaces one script in the config class in the jazz repository with the new one.
	 * Also replaces the files itself in the config directory but they can/will be overwritten
	 * by the modeling web portal.
	 * 
	 * @param scriptPath absolute path to the script. For example Configuration/Scripts/TimerHandler.groovy
	 * @param scriptPatchingRequest holds all the necessary infos
	 * @return Either the http state code 200 if everything went right or any other http status code which app client can handle
	 */
	public int replaceScript(String scriptPath, RestScriptPatchingRequest scriptPatchingRequest);
	
	/**
	 * Updates the given workflow of a stage.
	 * 
	 * @param stageName name of the stage
	 * @param workflowId id of the workflow
	 * @param doDeploy whether the workflow should be deployed
	 */
	public void updateWorkflow(String stageName, String workflowId, boolean doDeploy);
}
