package de.welvenor.rtc.api.javascript.v1;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IStateGroup;
import com.ibm.team.workitem.common.workflow.IWorkflowAction;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import de.welvenor.rtc.common.api.facade.IApiService;
import de.welvenor.rtc.common.api.facade.IWorkflowsService;

import java.util.List;

/**
 * The Workflow API provides methods to analyze and manipulate work item workflows
 */
public class WorkflowsApi {

    /**
     * Taken from the API service once in the constructor.
     */
    private final IWorkflowsService workflowsService;

    WorkflowsApi(IApiService apiService) {
        this.workflowsService = apiService.getWorkflowsService();
    }

    /**
     * Finds the action which will cause the transition from the given current state
     * to the target state <code>targetState</code>
     *
     * @param workflowInfo the workflow information
     * @param currentState the state id
     * @param targetState  the state id
     * @return the action id
     */
    public Identifier<IWorkflowAction> getActionForTargetStateById(IWorkflowInfo workflowInfo, String currentState, String targetState) {
        // Both states are given as id strings. The result is the action's identifier, not the
        // action object.
        return this.workflowsService.getActionForTargetStateById(workflowInfo, currentState, targetState);
    }

    /**
     * @param workItem the IWorkItem
     * @return an array of OSLCGroup associated with the current state on the
     * given work item, empty if there is no state group
     */
    public IStateGroup.OSLCGroup[] getOslcStateGroups(IWorkItem workItem) {
        // A work item without a state group yields an empty array, never null, so scripts can
        // iterate the result directly.
        IStateGroup sg = this.getStateGroup(workItem);
        if (sg == null) {
            return new IStateGroup.OSLCGroup[0];
        }
        List<IStateGroup.OSLCGroup> oslcGroups = sg.getOSLCGroups();
        // The array is sized to the list so toArray fills it in place.
        return oslcGroups.toArray(new IStateGroup.OSLCGroup[oslcGroups.size()]);
    }

    /**
     * @param workflowInfo the workflow information
     * @param id           the resolution id
     * @return the resolution id
     */
    public Identifier<IResolution> getResolutionById(IWorkflowInfo workflowInfo, String id) {
        // Returns an Identifier, not the resolution object itself.
        return this.workflowsService.getResolutionById(workflowInfo, id);
    }

    /**
     * @param workflowInfo the workflow information
     * @param name         the resolution name
     * @return the resolution id
     */
    public Identifier<IResolution> getResolutionByName(IWorkflowInfo workflowInfo, String name) {
        return this.workflowsService.getResolutionByName(workflowInfo, name);
    }

    /**
     * @param workflowInfo the workflow information
     * @param id           the state id
     * @return the state id
     */
    public Identifier<IState> getStateById(IWorkflowInfo workflowInfo, String id) {
        return this.workflowsService.getStateById(workflowInfo, id);
    }

    /**
     * Finds a state id by the state name
     *
     * @param workflowInfo the workflow information
     * @param name         the state name
     * @return the state id
     */
    public Identifier<IState> getStateByName(IWorkflowInfo workflowInfo, String name) {
        return this.workflowsService.getStateByName(workflowInfo, name);
    }

    /**
     * Finds a state group for a given <code>workItem</code>.
     *
     * @param workItem the work item
     * @return the state group associated with the state on the
     * given <code>workItem</code>
     */
    public IStateGroup getStateGroup(IWorkItem workItem) {
        // getOslcStateGroups treats a null result from here as no state group.
        return this.workflowsService.getStateGroup(workItem);
    }

    /**
     * Finds a state group for a given <code>State</code>.
     *
     * @param workflowInfo the workflow information
     * @param stateId      the state identity
     * @param resolutionId the resolution identity
     * @return the state group associated with the state of the given
     * <code>stateId</code>
     */
    public IStateGroup getStateGroupByStateId(IWorkflowInfo workflowInfo, String stateId, String resolutionId) {
        // Both ids go to the service as strings, unlike getStateResolutionById, which takes the
        // state as an Identifier.
        return this.workflowsService.getStateGroupByStateId(workflowInfo, stateId, resolutionId);
    }

    /**
     * Does the same as {@link WorkflowsApi#getResolutionById(IWorkflowInfo, String)},
     * but takes a state {@link Identifier} object as the context for the lookup.
     *
     * @param workflowInfo the workflow information
     * @param stateId      the state identity for a state
     * @param id           the resolution identity
     * @return the resolution identity
     */
    public Identifier<IResolution> getStateResolutionById(IWorkflowInfo workflowInfo, Identifier<IState> stateId, String id) {
        // The state comes as an Identifier, for example one returned by getStateById or
        // getStateByName.
        return this.workflowsService.getStateResolutionById(workflowInfo, stateId, id);
    }

    /**
     * Does the same as {@link WorkflowsApi#getResolutionByName(IWorkflowInfo, String)},
     * but takes a state {@link Identifier} object as the context for the lookup.
     *
     * @param workflowInfo the workflow information
     * @param stateId      the state identity for a state
     * @param name         the resolution name
     * @return the resolution identity
     */
    public Identifier<IResolution> getStateResolutionByName(IWorkflowInfo workflowInfo, Identifier<IState> stateId, String name) {
        return this.workflowsService.getStateResolutionByName(workflowInfo, stateId, name);
    }

    /**
     * @param workItem the work item
     * @return the workflow information for the work item's project area and type
     */
    public IWorkflowInfo getWorkflowInfo(IWorkItem workItem) {
        // The work item must not be null. Its project area and type id stand in for the two
        // arguments of getWorkflowInfoByWorkItemTypeId.
        return this.workflowsService.getWorkflowInfo(workItem.getProjectArea(), workItem.getWorkItemType());
    }

    /**
     * Loads the work item workflow information associated with a particular <code>workItemTypeId</code>.
     *
     * @param areaHandle the project area handle
     * @param typeId     the type identifier
     * @return the work item workflow information
     */
    public IWorkflowInfo getWorkflowInfoByWorkItemTypeId(IProjectAreaHandle areaHandle, String typeId) {
        return this.workflowsService.getWorkflowInfo(areaHandle, typeId);
    }

    /**
     * Determines if a work item is in the closed state group
     *
     * @param workItem the work item
     * @return true if the work item is in the closed state group, false
     * otherwise
     */
    public boolean isInClosedStateGroup(IWorkItem workItem) {
        // The open, in-progress and closed checks are separate service calls; this code does not
        // enforce that exactly one of them is true.
        return this.workflowsService.isInClosedStateGroup(workItem);
    }

    /**
     * Determines if a work item is in the open state group
     *
     * @param workItem the work item
     * @return true if the work item is in the open state group, false
     * otherwise
     */
    public boolean isInOpenStateGroup(IWorkItem workItem) {
        return this.workflowsService.isInOpenStateGroup(workItem);
    }

    /**
     * Determines if a work item is in the given OSLC state group
     *
     * @param workItem the work item
     * @param groupId  the state group id
     * @return true if the work item is in the state group, false
     * otherwise
     */
    public boolean isInOslcStateGroupById(IWorkItem workItem, String groupId) {
        // The OSLC checks take a group id or name, and getOslcStateGroups lists the groups tied to
        // a work item's current state.
        return this.workflowsService.isInOslcStateGroupById(workItem, groupId);
    }

    /**
     * Determines if a work item is in the given OSLC state group
     *
     * @param workItem  the work item
     * @param groupName the state group name
     * @return true if the work item is in the state group, false
     * otherwise
     */
    public boolean isInOslcStateGroupByName(IWorkItem workItem, String groupName) {
        return this.workflowsService.isInOslcStateGroupByName(workItem, groupName);
    }

    /**
     * Determines if a work item is in the in progress state group
     *
     * @param workItem the work item
     * @return true if the work item is in the in progress state group, false
     * otherwise
     */
    public boolean isInProgressStateGroup(IWorkItem workItem) {
        return this.workflowsService.isInProgressStateGroup(workItem);
    }

    /**
     * Determines if a work item is in the given state group
     *
     * @param workItem the work item
     * @param groupId  the state group id
     * @return true if the work item is in the state group, false
     * otherwise
     */
    public boolean isInStateGroupById(IWorkItem workItem, String groupId) {
        // The plain state group checks are separate from the OSLC ones above; each id or name goes
        // to the service unchanged.
        return this.workflowsService.isInStateGroupById(workItem, groupId);
    }

    /**
     * Determines if a work item is in the given state group
     *
     * @param workItem  the work item
     * @param groupName the state group name
     * @return true if the work item is in the state group, false
     * otherwise
     */
    public boolean isInStateGroupByName(IWorkItem workItem, String groupName) {
        return this.workflowsService.isInStateGroupByName(workItem, groupName);
    }
}
