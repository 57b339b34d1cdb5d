/*
 * Answers questions about a work item's workflow: finding states, resolutions and actions by id or
 * display name, and deciding which state group a work item is in. Workflow info comes from the
 * work item common service for a project area and a type id, and most lookups scan its arrays
 * linearly and return the first match or null. The state group checks resolve the item's workflow,
 * combine its state and resolution into an IStateGroup, and compare that group's identifier, name
 * or OSLC groups with the requested value, answering false when no workflow or group is found.
 */
package de.welvenor.rtc.services.api.facade.impl;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IStateGroup;
import com.ibm.team.workitem.common.workflow.IWorkflowAction;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import de.welvenor.rtc.common.api.ApiServiceException;
import de.welvenor.rtc.common.api.facade.IApiService;
import de.welvenor.rtc.common.api.facade.IWorkflowsService;

public class WorkflowsService implements IWorkflowsService {
    private final IWorkItemCommon workItemCommon;

    WorkflowsService(IApiService apiService) {
        this.workItemCommon = apiService.getRtcService(IWorkItemCommon.class);
    }

    public Identifier<IWorkflowAction> getActionForTargetStateById(IWorkflowInfo workflowInfo, String currentStateId, String targetStateId) {
        // The current state id is resolved first because getActionIds takes a state identifier;
        // only actions leaving that state are examined, and the first whose result state's scoped
        // id equals targetStateId is returned, or null if none leads there.
        Identifier<IState> currentState = getStateById(workflowInfo, currentStateId);
        for (Identifier<IWorkflowAction> action : workflowInfo.getActionIds(currentState)) {
            Identifier<IState> actionResultState = workflowInfo.getActionResultState(action);
            if (targetStateId.equals(actionResultState.getScopedIdentifier())) {
                return action;
            }
        }
        return null;
    }

    /**
     * Strips the leading "r" from resolution ids of the form "r&lt;digits&gt;".
     */
    private String getRealResolutionId(String resolutionId) {
        // matches tests the whole string, so "r12" becomes "12" while "r", "rx" or "12" are
        // returned unchanged.
        if (resolutionId.matches("^r\\d+$")) {
            return resolutionId.substring(1);
        }
        return resolutionId;
    }

    public Identifier<IResolution> getResolutionById(IWorkflowInfo workflowInfo, String resolutionId) {
        Identifier<IResolution>[] resolutions = workflowInfo.getAllResolutionIds();
        // The id is normalized before it is compared with scoped identifiers, so "r3" and "3" find
        // the same resolution.
        String realResolutionId = getRealResolutionId(resolutionId);
        for (Identifier<IResolution> resolution : resolutions) {
            if (realResolutionId.equals(resolution.getScopedIdentifier())) {
                return resolution;
            }
        }
        return null;
    }

    public Identifier<IResolution> getResolutionByName(IWorkflowInfo workflowInfo, String resolutionName) {
        Identifier<IResolution>[] resolutions = workflowInfo.getAllResolutionIds();
        for (Identifier<IResolution> resolution : resolutions) {
            // Matches the workflow's display name with case-sensitive equals over all resolutions,
            // not only those allowed for a state; the first match wins.
            if (resolutionName.equals(workflowInfo.getResolutionName(resolution))) {
                return resolution;
            }
        }
        return null;
    }

    public Identifier<IState> getStateById(IWorkflowInfo workflowInfo, String stateId) {
        Identifier<IState>[] states = workflowInfo.getAllStateIds();
        for (Identifier<IState> state : states) {
            // Compares against scoped identifiers; unlike the resolution lookups, state ids are
            // not normalized.
            if (stateId.equals(state.getScopedIdentifier())) {
                return state;
            }
        }
        return null;
    }

    public Identifier<IState> getStateByName(IWorkflowInfo workflowInfo, String stateName) {
        Identifier<IState>[] states = workflowInfo.getAllStateIds();
        for (Identifier<IState> state : states) {
            if (stateName.equals(workflowInfo.getStateName(state))) {
                return state;
            }
        }
        return null;
    }

    public IStateGroup getStateGroup(IWorkItem workItem) {
        // The workflow is looked up from the item's project area and type id, and the resulting
        // group depends on both the current state and the resolution.
        IWorkflowInfo workflowInfo = getWorkflowInfo(workItem.getProjectArea(), workItem.getWorkItemType());
        if (workflowInfo == null) {
            return null;
        }
        Identifier<IState> workItemState = workItem.getState2();
        Identifier<IResolution> workItemResolution = workItem.getResolution2();
        return workflowInfo.getStateGroup(workItemState, workItemResolution);
    }

    public IStateGroup getStateGroupByStateId(IWorkflowInfo workflowInfo, String stateId, String resolutionId) {
        Identifier<IState> state = getStateById(workflowInfo, stateId);
        // An unknown state is an error, but an unknown resolution id only yields null, which is
        // then passed to getStateGroup.
        if (state == null) {
            throw new ApiServiceException(String.format("Failed to resolve state id '%s'!", stateId));
        }
        Identifier<IResolution> resolution = getStateResolutionById(workflowInfo, state, resolutionId);
        return workflowInfo.getStateGroup(state, resolution);
    }

    public Identifier<IResolution> getStateResolutionById(IWorkflowInfo workflowInfo, Identifier<IState> state, String resolutionId) {
        // Only resolutions configured for the given state are searched, with the same r-prefix
        // normalization that getResolutionById uses.
        Identifier<IResolution>[] resolutions = workflowInfo.getStateResolutionIds(state);
        String realResolutionId = getRealResolutionId(resolutionId);
        for (Identifier<IResolution> resolution : resolutions) {
            if (realResolutionId.equals(resolution.getScopedIdentifier())) {
                return resolution;
            }
        }
        return null;
    }

    public Identifier<IResolution> getStateResolutionByName(IWorkflowInfo workflowInfo, Identifier<IState> state, String resolutionName) {
        Identifier<IResolution>[] resolutions = workflowInfo.getStateResolutionIds(state);
        for (Identifier<IResolution> resolution : resolutions) {
            if (resolutionName.equals(workflowInfo.getResolutionName(resolution))) {
                return resolution;
            }
        }
        return null;
    }

    public IWorkflowInfo getWorkflowInfo(IProjectAreaHandle projectAreaHandle, String workItemTypeId) {
        try {
            // Any exception from the common service, checked or runtime, is rethrown wrapped as
            // ApiServiceException.
            return this.workItemCommon.getWorkflow(workItemTypeId, projectAreaHandle, null);
        } catch (Exception e) {
            throw new ApiServiceException(String.format("Failed to get workflow info for work item type '%s", workItemTypeId), e);
        }
    }

    public boolean isInClosedStateGroup(IWorkItem workItem) {
        // Compares the literal "closed" with the state group's identifier via isInStateGroupById,
        // as the open and in-progress checks do with their own literals.
        return isInStateGroupById(workItem, "closed");
    }

    public boolean isInOpenStateGroup(IWorkItem workItem) {
        return isInStateGroupById(workItem, "open");
    }

    public boolean isInOslcStateGroupById(IWorkItem workItem, String oslcGroupId) {
        IStateGroup workItemStateGroup = getStateGroup(workItem);
        if (workItemStateGroup == null) {
            return false;
        }
        // A state group can list several OSLC groups; true is returned as soon as one id matches.
        for (IStateGroup.OSLCGroup oslcGroup : workItemStateGroup.getOSLCGroups()) {
            if (oslcGroupId.equals(oslcGroup.getId())) {
                return true;
            }
        }
        return false;
    }

    public boolean isInOslcStateGroupByName(IWorkItem workItem, String oslcGroupName) {
        IStateGroup workItemStateGroup = getStateGroup(workItem);
        if (workItemStateGroup == null) {
            return false;
        }
        for (IStateGroup.OSLCGroup oslcGroup : workItemStateGroup.getOSLCGroups()) {
            // Compares against name() of each OSLC group, whereas isInOslcStateGroupById uses
            // getId().
            if (oslcGroupName.equals(oslcGroup.name())) {
                return true;
            }
        }
        return false;
    }

    public boolean isInProgressStateGroup(IWorkItem workItem) {
        return isInStateGroupById(workItem, "inprogress");
    }

    public boolean isInStateGroupById(IWorkItem workItem, String stateGroupId) {
        IStateGroup workItemStateGroup = getStateGroup(workItem);
        // False when the item has no workflow or its group cannot be determined; the identifier
        // comparison is case-sensitive.
        if ((workItemStateGroup != null) && (stateGroupId.equals(workItemStateGroup.getIdentifier()))) {
            return true;
        }
        return false;
    }

    public boolean isInStateGroupByName(IWorkItem workItem, String stateGroupName) {
        IStateGroup workItemStateGroup = getStateGroup(workItem);
        // Same as isInStateGroupById, but the comparison is against the group's display name.
        if ((workItemStateGroup != null) && (stateGroupName.equals(workItemStateGroup.getName()))) {
            return true;
        }
        return false;
    }
}
