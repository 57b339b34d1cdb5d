package de.welvenor.rtc.common.projectareaconfigurator.facade;

import com.ibm.team.process.common.IProjectAreaHandle;

import de.welvenor.enactment.message.scripting.RestScriptPatchingRequest;
import de.welvenor.rtc.common.projectareaconfigurator.StagesWorkflows;

/**
 * Service for managing workflow configurations
 */
public interface IConfigService {

	/**
	 * Get selected workflow configuration for a project area
	 *
	 * @param projectArea
	 *            <b>IProjectAreaHandle</b> of the project area to get the workflow for
	 *
	 * @return Selected workflow configuration for the project area
	 */
	StagesWorkflows getWorkflows(IProjectAreaHandle projectArea);

	/**
	 * Update in given project area a replacement workflow
	 *
	 * @param projectAreaName
	 *            The name of the project area
	 * @param workflowXml
	 *            The XML of the replacement workflow
	 * @param version
	 *            The version of the workflow model
	 */
	void updateWorkflow(String projectAreaName, String workflowXml, int version);

	/**
	 * Replace a single script/tab from the workflow in a project area (or process content element in general)
	 *
	 * @param projectAreaName
	 *            The name of the project area
	 * @param scriptReplacement
	 *            The new script settings
	 *
	 * @return Status code of the replacement
	 */
	int replaceScript(final String projectAreaName, final RestScriptPatchingRequest scriptReplacement);

}
