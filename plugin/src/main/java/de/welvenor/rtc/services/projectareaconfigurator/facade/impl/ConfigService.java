/*
 * Serves the workflow configuration of project areas by delegating to one ConfigurationManager,
 * which is built from the IApiService on first use. getWorkflows wraps unexpected failures in
 * ConfigServiceException and lets plugin exceptions pass through unchanged. replaceScript and
 * updateWorkflow call the manager directly, so their failures reach the caller without being
 * wrapped.
 */
package de.welvenor.rtc.services.projectareaconfigurator.facade.impl;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.service.AbstractService;

import de.welvenor.enactment.message.scripting.RestScriptPatchingRequest;
import de.welvenor.rtc.common.api.facade.IApiService;
import de.welvenor.rtc.common.projectareaconfigurator.ConfigServiceException;
import de.welvenor.rtc.common.projectareaconfigurator.StagesWorkflows;
import de.welvenor.rtc.common.projectareaconfigurator.facade.IConfigService;
import de.welvenor.rtc.core.exception.StagesPluginException;
import de.welvenor.rtc.projectareaconfigurator.ConfigurationManager;
import de.welvenor.rtc.projectareaconfigurator.model.PluginConfiguration;

public class ConfigService extends AbstractService implements IConfigService
{

	/**
	 * Volatile, so a manager built under the lock in initialize is seen by the unlocked null check
	 * in assertInitialized.
	 */
	private volatile ConfigurationManager configurationManager = null;

	private void assertInitialized()
	{
		if (this.configurationManager == null)
		{
			initialize();
		}
	}

	@Override
	public StagesWorkflows getWorkflows(IProjectAreaHandle projectAreaHandle)
	{
		try
		{
			assertInitialized();

			PluginConfiguration pluginConfiguration = this.configurationManager.getConfiguration(projectAreaHandle);

			return new StagesWorkflows(pluginConfiguration.getWorkflowManager());
		}
		catch (StagesPluginException e)
		{
			// ConfigServiceException is itself a StagesPluginException, so one thrown by the
			// manager passes through here without being wrapped a second time.
			throw e;
		}
		catch (Exception e)
		{
			throw new ConfigServiceException("Failed to get workflows from project area!", e);
		}
	}

	private synchronized void initialize()
	{
		// Checked again under the lock, so concurrent first calls still build only one manager.
		if (this.configurationManager == null)
		{
			this.configurationManager = new ConfigurationManager(getService(IApiService.class));
		}
	}

	@Override
	public int replaceScript(String projectAreaName, RestScriptPatchingRequest patchingRequest)
	{
		assertInitialized();
		return configurationManager.replaceScript(projectAreaName, patchingRequest);
	}

	@Override
	public void updateWorkflow(String projectAreaName, String workflowXml, int version)
	{
		assertInitialized();
		configurationManager.updateWorkflow(projectAreaName, workflowXml, version);
	}

}
