/*
 * RTC service facade that builds one ConfigurationManager from IApiService on first use and
 * delegates workflow reads, script replacement and workflow updates to it. getWorkflows and
 * updateWorkflow pass plugin exceptions through unchanged and wrap any other exception in
 * ConfigServiceException. replaceScript has no handler, so its exceptions propagate as thrown.
 */
package de.welvenor.rtc.projectareaconfigurator.service.facade.impl.common;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.service.AbstractService;

import de.welvenor.processor.common.scripting.RestScriptPatchingRequest;
import de.welvenor.rtc.api.facade.IApiService;
import de.welvenor.rtc.core.exception.StagesPluginException;
import de.welvenor.rtc.projectareaconfigurator.facade.common.ConfigServiceException;
import de.welvenor.rtc.projectareaconfigurator.facade.common.IConfigService;
import de.welvenor.rtc.projectareaconfigurator.facade.common.StagesWorkflows;
import de.welvenor.rtc.projectareaconfigurator.service.logic.ConfigurationManager;
import de.welvenor.rtc.projectareaconfigurator.service.model.PluginConfiguration;

public class ConfigService extends AbstractService implements IConfigService {
    
    /**
     * Volatile, so the unsynchronized check in assertInitialized sees a manager published by the
     * synchronized initialize.
     */
    private volatile ConfigurationManager configurationManager = null;
    
    /**
     * A cheap null check without the lock; initialize checks again under the lock.
     */
    private void assertInitialized() {
        if(configurationManager == null) {
            initialize();
        }
    }
    
    @Override
    public StagesWorkflows getWorkflows(IProjectAreaHandle projectAreaHandle) {
        try {
            assertInitialized();
            
            // May be served from the manager's shared cache rather than read fresh from the
            // repository.
            PluginConfiguration pluginConfiguration = this.configurationManager.getConfiguration(projectAreaHandle);
            
        	// Copies the legacy workflow, the workflow and the workflow manager from the
        	// configuration; the workflow may be null when the project area has none.
        	return new StagesWorkflows( pluginConfiguration.getLegacyWorkflow(), 
                                        pluginConfiguration.getWorkflow(),
                                        pluginConfiguration.getWorkflowManager());
        } catch(StagesPluginException e) {
            throw e;
        } catch(Exception e) {
            throw new ConfigServiceException("Failed to get workflows from project area!", e);
        }
    }
    
    /**
     * The second null check under the lock means threads that missed together still create only
     * one manager.
     */
    private synchronized void initialize() {
        
        if(configurationManager == null) {
            configurationManager = new ConfigurationManager((IApiService) getService(IApiService.class));
        }
    }
    

	/**
	 * Not wrapped in try/catch, unlike the other two operations.
	 */
	@Override
	public int replaceScript(String projectAreaName, RestScriptPatchingRequest patchingRequest) {
    	assertInitialized();
		return this.configurationManager.replaceScript(projectAreaName,  patchingRequest);
	}

    @Override
    public void updateWorkflow(String projectAreaName, String workflowXml, boolean isLegacy) {
        try {
            assertInitialized();

            this.configurationManager.updateWorkflow(projectAreaName, workflowXml, isLegacy);
        } catch(StagesPluginException e) {
            throw e;
        } catch(Exception e) {
            throw new ConfigServiceException("Failed to get workflows from project area!", e);
        }
    }
}
