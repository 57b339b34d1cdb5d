package de.welvenor.rtc.api.facade.impl;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IStateGroup;
import com.ibm.team.workitem.common.workflow.IWorkflowAction;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import de.welvenor.rtc.api.facade.ApiServiceException;
import de.welvenor.rtc.api.facade.IApiService;
import de.welvenor.rtc.api.facade.IWorkflowsService;

import javax.annotation.CheckForNull;

/**
 * Lookups over an IWorkflowInfo. Lookup methods return null when nothing matches.
 * getStateGroupByStateId instead throws for an unknown state.
 */
public class WorkflowsService implements IWorkflowsService {

	private final IWorkItemCommon workItemCommon;

	WorkflowsService(final IApiService apiService) {
		this.workItemCommon = (IWorkItemCommon) apiService.getRtcService(IWorkItemCommon.class);
	}

	/**
	 * Gets the action identifier by the target state id.
	 * 
	 * @param workflowInfo A workflow info.
	 * @param currentStateId The identifier of the current state.
	 * @param targetStateId The identifier of the target state.
	 * @return The action identifier. Null if no action is found to reach the
	 *         target state.
	 */
	@SuppressWarnings("unchecked")
	public Identifier<IWorkflowAction> getActionForTargetStateById(IWorkflowInfo workflowInfo, String currentStateId,
		String targetStateId) {
		// The first action whose result state has the target's scoped id wins. When several
		// actions reach the same state, the order from getActionIds decides which one is returned.
		Identifier<IState> currentState = getStateById(workflowInfo, currentStateId);
		for (Identifier<IWorkflowAction> action : workflowInfo.getActionIds(currentState)) {
			Identifier<IState> actionResultState = workflowInfo.getActionResultState(action);
			// Target states are matched by scoped identifier, not by display name.
			if (targetStateId.equals(actionResultState.getScopedIdentifier())) {
				return action;
			}
		}

		return null;
	}

	/**
	 * Removes the leading 'r' of resolution ids of the form 'r' followed by digits.
	 * 
	 * @param resolutionId The full resolution id.
	 * @return The resolution identifier.
	 */
	private String getRealResolutionId(String resolutionId) {
		// The regex matches the whole string. For example, "r12" becomes "12", while "r", "rx3"
		// and "res1" are returned unchanged. Both id-based resolution lookups apply this before
		// comparing with scoped identifiers.
		if (resolutionId.matches("^r\\d+$")) {
			return resolutionId.substring(1);
		}

		return resolutionId;
	}

	/**
	 * Gets the resolution identifier by the given id.
	 * 
	 * @param workflowInfo Current workflow information.
	 * @param resolutionId The identifier of the resolution.
	 * @return The resolution identifier. Null if not available.
	 */
	@SuppressWarnings("unchecked")
	public Identifier<IResolution> getResolutionById(IWorkflowInfo workflowInfo, String resolutionId) {
		Identifier<IResolution>[] resolutions = workflowInfo.getAllResolutionIds();
		String realResolutionId = getRealResolutionId(resolutionId);
		for (Identifier<IResolution> resolution : resolutions) {
			if (realResolutionId.equals(resolution.getScopedIdentifier())) {
				return resolution;
			}
		}

		return null;
	}

	/**
	 * Gets a resolution identifier by the given name.
	 * 
	 * @param workflowInfo Current workflow information.
	 * @param resolutionName The name of the resolution.
	 * @return The resolution identifier. Null if not available.
	 */
	@SuppressWarnings("unchecked")
	public Identifier<IResolution> getResolutionByName(IWorkflowInfo workflowInfo, String resolutionName) {
		Identifier<IResolution>[] resolutions = workflowInfo.getAllResolutionIds();
		for (Identifier<IResolution> resolution : resolutions) {
			// Names are compared exactly, including case, and the first match wins if two
			// resolutions share a display name.
			if (resolutionName.equals(workflowInfo.getResolutionName(resolution))) {
				return resolution;
			}
		}

		return null;
	}

	/**
	 * Gets the state identifier by the given id.
	 * 
	 * @param workflowInfo Current workflow information.
	 * @param stateId The identifier of the state.
	 * @return The state identifier. Null if not available.
	 */
	@SuppressWarnings("unchecked")
	public Identifier<IState> getStateById(IWorkflowInfo workflowInfo, String stateId) {
		Identifier<IState>[] states = workflowInfo.getAllStateIds();
		for (Identifier<IState> state : states) {
			if (stateId.equals(state.getScopedIdentifier())) {
				return state;
			}
		}

		return null;
	}

	/**
	 * Gets a state identifier by the given name.
	 * 
	 * @param workflowInfo Current workflow information.
	 * @param stateName The name of the state.
	 * @return The state identifier. Null if not available.
	 */
	@SuppressWarnings("unchecked")
	public Identifier<IState> getStateByName(IWorkflowInfo workflowInfo, String stateName) {
		Identifier<IState>[] states = workflowInfo.getAllStateIds();
		for (Identifier<IState> state : states) {
			// Names are compared exactly, including case, and the first state with that name is
			// returned.
			if (stateName.equals(workflowInfo.getStateName(state))) {
				return state;
			}
		}
		return null;
	}

	/**
	 * Gets the state group of the specified work item. 
	 * 
	 * @param workItem The work item the get the state group from.
	 * @return The state group of the work item or {@code null} if state group is unavailable.
	 */
	public IStateGroup getStateGroup(IWorkItem workItem) {
		// The workflow is chosen by the item's project area and type id. A missing workflow yields
		// null, which the isIn… checks turn into false.
		IWorkflowInfo workflowInfo = getWorkflowInfo(workItem.getProjectArea(), workItem.getWorkItemType());
		if (workflowInfo == null) {
			return null;
		}
		Identifier<IState> workItemState = workItem.getState2();
		Identifier<IResolution> workItemResolution = workItem.getResolution2();
		return workflowInfo.getStateGroup(workItemState, workItemResolution);
	}

	/**
	 * Gets a state group using a state and resolution descriptor.
	 * 
	 * @param workflowInfo Current workflow information.
	 * @param stateId The identifier of the state.
	 * @param resolutionId The identifier of the resolution (if any).
	 * @return The state group of the specified state.
	 */
	@SuppressWarnings("unchecked")
	public IStateGroup getStateGroupByStateId(IWorkflowInfo workflowInfo, String stateId, @CheckForNull String resolutionId) {
		Identifier<IState> state = getStateById(workflowInfo, stateId);
		// An unknown state is an error here rather than a null result, so getStateGroup is never
		// called with a null state.
		if (state == null) {
			throw new ApiServiceException(String.format("Failed to resolve state id '%s'!", stateId));
		}

		// A null resolutionId passes a null resolution to getStateGroup. A non-null id that does
		// not resolve within this state also ends up as null.
		Identifier<IResolution> resolution = resolutionId == null ? null
			: getStateResolutionById(workflowInfo, state, resolutionId);
		return workflowInfo.getStateGroup(state, resolution);
	}

	/**
	 * Gets the resolution identifier by the given id.
	 * 
	 * @param workflowInfo Current workflow information.
	 * @param state The identifier of the state that contains the resolution.
	 * @param resolutionId The identifier of the resolution.
	 * @return The resolution identifier. Null if not available.
	 */
	@SuppressWarnings("unchecked")
	public Identifier<IResolution> getStateResolutionById(IWorkflowInfo workflowInfo, Identifier<IState> state,
		String resolutionId) {
		// Only the resolutions allowed in the given state are searched. getResolutionById, by
		// contrast, searches all resolutions of the workflow.
		Identifier<IResolution>[] resolutions = workflowInfo.getStateResolutionIds(state);
		String realResolutionId = getRealResolutionId(resolutionId);
		for (Identifier<IResolution> resolution : resolutions) {
			if (realResolutionId.equals(resolution.getScopedIdentifier())) {
				return resolution;
			}
		}
		return null;
	}

	/**
	 * Gets a resolution identifier by the given name.
	 * 
	 * @param workflowInfo Current workflow information.
	 * @param state The identifier of the state that contains the resolution.
	 * @param resolutionName The name of the resolution.
	 * @return The resolution identifier. Null if not available.
	 */
	@SuppressWarnings("unchecked")
	public Identifier<IResolution> getStateResolutionByName(IWorkflowInfo workflowInfo, Identifier<IState> state,
		String resolutionName) {
		Identifier<IResolution>[] resolutions = workflowInfo.getStateResolutionIds(state);
		for (Identifier<IResolution> resolution : resolutions) {
			if (resolutionName.equals(workflowInfo.getResolutionName(resolution))) {
				return resolution;
			}
		}
		return null;
	}

	/**
	 * Gets the current workflow information of the specified project area
	 * and work item type.
	 * 
	 * @param projectAreaHandle The project area.
	 * @param workItemTypeId The identifier of the work item type that should use the workflow.
	 * @return Current workflow information or {@code null} if unavailable.
	 * @throws ApiServiceException if the workflow could not be retrieved.
	 */
	public IWorkflowInfo getWorkflowInfo(IProjectAreaHandle projectAreaHandle, String workItemTypeId) {
		try {
			// A null progress monitor is passed. Every exception from the lookup is wrapped in
			// ApiServiceException.
			return workItemCommon.getWorkflow(workItemTypeId, projectAreaHandle, null);
		} catch (Exception e) {
			throw new ApiServiceException(String.format("Failed to get workflow info for work item type '%s", workItemTypeId), e);
		}
	}

	/**
	 * Check if a work item is in closed state group.
	 * 
	 * @param workItem The work item to check.
	 * @return {@code true} if the work item is is closed state group. {@code false} otherwise.
	 */
	public boolean isInClosedStateGroup(IWorkItem workItem) {
		// The group ids "closed", "open" and "inprogress" are compared exactly against the state
		// group's identifier.
		return isInStateGroupById(workItem, "closed");
	}

	/**
	 * Check if a work item is in open state group.
	 * 
	 * @param workItem The work item to check.
	 * @return {@code true} if the work item is is open state group. {@code false} otherwise.
	 */
	public boolean isInOpenStateGroup(IWorkItem workItem) {
		return isInStateGroupById(workItem, "open");
	}

	/**
	 * Check if a work item is in a specific OSLC state group (case sensitive).
	 * 
	 * @param workItem The work item to check.
	 * @param oslcGroupId The identifier of the OSLC state group.
	 * @return {@code true} if the work item is in the provided state group. {@code false} otherwise.
	 */
	public boolean isInOslcStateGroupById(IWorkItem workItem, String oslcGroupId) {
		IStateGroup workItemStateGroup = getStateGroup(workItem);
		if (workItemStateGroup == null) {
			return false;
		}
		// A state group can belong to several OSLC groups. A match on any one of them counts.
		for (IStateGroup.OSLCGroup oslcGroup : workItemStateGroup.getOSLCGroups()) {
			if (oslcGroupId.equals(oslcGroup.getId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Check if a work item is in a specific OSLC state group (case sensitive).
	 * 
	 * @param workItem The work item to check.
	 * @param oslcGroupName The name of the OSLC state group.
	 * @return {@code true} if the work item is in the provided state group. {@code false} otherwise.
	 */
	public boolean isInOslcStateGroupByName(IWorkItem workItem, String oslcGroupName) {
		IStateGroup workItemStateGroup = getStateGroup(workItem);
		if (workItemStateGroup == null) {
			return false;
		}
		for (IStateGroup.OSLCGroup oslcGroup : workItemStateGroup.getOSLCGroups()) {
			// Matching uses name(), whereas isInOslcStateGroupById matches getId(). The two
			// methods therefore take different strings for the same group.
			if (oslcGroupName.equals(oslcGroup.name())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Check if a work item is in progress state group.
	 * 
	 * @param workItem The work item to check.
	 * @return {@code true} if the work item is is in progress state group. {@code false} otherwise.
	 */
	public boolean isInProgressStateGroup(IWorkItem workItem) {
		return isInStateGroupById(workItem, "inprogress");
	}

	/**
	 * Check if a work item is in a specific state group (case sensitive).
	 * 
	 * @param workItem The work item to check.
	 * @param stateGroupId The identifier of the state group.
	 * @return {@code true} if the work item is in state group. {@code false} otherwise.
	 */
	public boolean isInStateGroupById(IWorkItem workItem, String stateGroupId) {
		IStateGroup workItemStateGroup = getStateGroup(workItem);
		// A work item with no resolvable workflow or state group is treated as not in the group.
		if (workItemStateGroup != null) {
			return stateGroupId.equals(workItemStateGroup.getIdentifier());
		}
		return false;
	}

	/**
	 * Check if a work item is in a specific state group (case sensitive).
	 * 
	 * @param workItem The work item to check.
	 * @param stateGroupName The name of the state group.
	 * @return {@code true} if the work item is in the state group. {@code false} otherwise.
	 */
	public boolean isInStateGroupByName(IWorkItem workItem, String stateGroupName) {
		IStateGroup workItemStateGroup = getStateGroup(workItem);
		if (workItemStateGroup != null) {
			// Matching uses the display name, whereas isInStateGroupById matches the identifier.
			return stateGroupName.equals(workItemStateGroup.getName());
		}
		return false;
	}

}
