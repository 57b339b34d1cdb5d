/*
 * Gives scripts low-level access to process configuration. It can activate an operation for a role
 * in a process area, read configuration data and the process specification, and fetch the server
 * process. It can also return the raw API service itself. The process calls forward to the project
 * areas service fetched at construction. The four public constants hold operation and action id
 * strings that callers can reference.
 */
package de.welvenor.rtc.api.javascript.v1;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.service.IServerProcess;

import de.welvenor.rtc.common.api.facade.IApiService;
import de.welvenor.rtc.common.api.facade.IProjectAreasService;

/**
 * It is usually NOT necessary to call the {@link InternalApi}. However, in very rare cases
 * you may need to access the internal API service to implement your behavior.
 */
public class InternalApi {

    public static final String FOLLOWUP_ACTION = "followup-action";
    public static final String MODIFY_CHANGESET = "com.ibm.team.scm.server.modifyChangeset";
    public static final String PRECONDITION_ACTION = "precondition";
    public static final String WORK_ITEM_SAVE = "com.ibm.team.workitem.operation.workItemSave";

    private final IApiService apiService;
    private final IProjectAreasService projectAreasService;

    /**
     * Both the full API service and its project areas service are kept. getApiService hands back
     * exactly the instance passed in here.
     */
    InternalApi(final IApiService apiService) {
        this.apiService = apiService;
        projectAreasService = apiService.getProjectAreaService();
    }

    public IProcessArea activateOperation(final IProcessArea processArea, final IRole role, final String operationId,
        final String entityTypeId) {
        // Passes all four arguments unchanged and returns the process area the service gives back.
        return projectAreasService.activateOperation(processArea, role, operationId, entityTypeId);
    }

    public IApiService getApiService() {
        return apiService;
    }

    public IProcessConfigurationData getProcessConfigurationData(final IProcessArea processArea, final String configurationId) {
        return projectAreasService.getProcessConfigurationData(processArea, configurationId);
    }

    public String getProcessSpecification(final IProcessArea processArea) {
        return projectAreasService.getProcessSpecification(processArea);
    }

    public IServerProcess getServerProcess(final IProcessArea processArea) {
        return projectAreasService.getServerProcess(processArea);
    }

}
