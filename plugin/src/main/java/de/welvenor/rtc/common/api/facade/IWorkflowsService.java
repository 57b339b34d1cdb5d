package de.welvenor.rtc.common.api.facade;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IStateGroup;
import com.ibm.team.workitem.common.workflow.IWorkflowAction;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

/**
 * Facade for all workflow related operations.
 */
public interface IWorkflowsService {
	/**
	 * Gets a complete action identifier for the given work item and target state.
	 * 
	 * @param workflowInfo - The workflow info to search in.
	 * @param sourceStateId - The identifier of the current state.
	 * @param targetStateId - The identifier of the target state.
	 * @return The action identifier, if exists. Path is null, otherwise (e.g. not reachable).
	 */
	Identifier<IWorkflowAction> getActionForTargetStateById(IWorkflowInfo workflowInfo, String sourceStateId, String targetStateId);
	
	/**
	 * Gets a complete state identifier for the given work flow and state name.
	 * 
	 * @param workflowInfo - The workflow info to get the state for.
	 * @param state - The state name.
	 * @return The state identifier, if existing. The key of the identifier is null, otherwise.
	 * 
	 * @see getStateById
	 * @see getResolutionByName
	 * @see getResolutionById
	 * @see getStateResolutionByName
	 * @see getStateResolutionById
	 */
	Identifier<IState> getStateByName(IWorkflowInfo workflowInfo, String state);
	
	/**
	 * Gets a state by identifier for the given work flow and state identifier.
	 * 
	 * @param workflowInfo - The workflow info to get the state for.
	 * @param stateId - The state identifier.
	 * @return The state identifier, if existing. The key of the identifier is null, otherwise.
	 * 
	 * @see getStateByName
	 * @see getResolutionByName
	 * @see getResolutionById
	 * @see getStateResolutionByName
	 * @see getStateResolutionById
	 */
	Identifier<IState> getStateById(IWorkflowInfo workflowInfo, String stateId);
	
	/**
	 * Gets a complete resolution identifier for the given work flow and resolution name.
	 * 
	 * @param workflowInfo - The workflow info to get the resolution for.
	 * @param name - The resolution name.
	 * @return The resolution identifier, if existing. The key of the identifier is null, otherwise.
	 * 
	 * @see getResolutionById
	 * @see getStateByName
	 * @see getStateById
	 * @see getStateResolutionByName
	 * @see getStateResolutionById
	 */
	Identifier<IResolution> getResolutionByName(IWorkflowInfo workflowInfo, String name);
	
	/**
	 * Gets a resolution by identifier for the given work flow and resolution identifier.
	 * 
	 * @param workflowInfo - The workflow info to get the resolution for.
	 * @param resolutionId - The resolution identifier.
	 * @return The resolution identifier, if existing. The key of the identifier is null, otherwise.
	 * 
	 * @see getResolutionByName
	 * @see getStateByName
	 * @see getStateById
	 * @see getStateResolutionByName
	 * @see getStateResolutionById
	 */
	Identifier<IResolution> getResolutionById(IWorkflowInfo workflowInfo, String resolutionId);
	
	/**
	 * Gets a complete state resolution identifier for the given work item, state and resolution name.
	 * 
	 * @param workflowInfo - The workflow info to get the state for.
	 * @param state - The state to fetch the resolution of.
	 * @param resolutionName - The resolution name to search for.
	 * @return The resolution identifier, if existing. The key of the identifier is null, otherwise.
	 * 
	 * @see getStateResolutionById
	 * @see getStateByName
	 * @see getStateById
	 * @see getResolutionByName
	 * @see getResolutionById
	 */
	Identifier<IResolution> getStateResolutionByName(IWorkflowInfo workflowInfo, Identifier<IState> state, String resolutionName);

	/**
	 * Gets a resolution by identifier for the given work flow, state and resolution identifier.
	 * 
	 * @param workflowInfo - The workflow info to get the state for.
	 * @param state - The state to fetch the resolution of.
	 * @param resolutionId - The resolution identifier.
	 * @return The resolution identifier, if existing. The key of the identifier is null, otherwise.
	 * 
	 * @see getStateResolutionByName
	 * @see getStateByName
	 * @see getStateById
	 * @see getResolutionByName
	 * @see getResolutionById
	 */
	Identifier<IResolution> getStateResolutionById(IWorkflowInfo workflowInfo, Identifier<IState> state, String resolutionId);
	
	/**
	 * Gets the workflow info for the given work item type identifier in the given project area.
	 * 
	 * @param project - The project area to get the workflow from.
	 * @param workItemTypeId - The work item type identifier.
	 * @return The workflow info containing all workflow relations.
	 */
	IWorkflowInfo getWorkflowInfo(IProjectAreaHandle project, String workItemTypeId);
	
	/**
	 * returns the state group the current work item is in.
	 * 
	 * @param workItem - The work item to check.
	 * @return - The state group, or null, if not found, which should not be possible.
	 */
	IStateGroup getStateGroup(IWorkItem workItem);
	
	/**
	 * Retrieves the state group state the work item is in with by its state id.<br/>
	 * 
	 * @param workflowInfo - The workflow info to search in.
	 * @param stateId - The id of the work item state.
	 * @param resolutionId - The id of the resolution within that state.
	 * @return The found state group identifier or null, if missing.
	 * 
	 * @see getStateGroup(IWorkItem)
	 */
	IStateGroup getStateGroupByStateId(IWorkflowInfo workflowInfo, String stateId, String resolutionId);
	
	/**
	 * Gets if the given work item is in the specified state group.
	 * 
	 * @param workItem - The work item to check the state.
	 * @param stateGroup - The state group the work item must be within.
	 * @return True, if the work item is the specified state group, false otherwise.
	 * 
	 * @see isInOslcStateGroupByName
	 * @see isInOpenStateGroup
	 * @see isInProgressStateGroup
	 * @see isInClosedStateGroup
	 */
	boolean isInStateGroupByName(IWorkItem workItem, String stateGroup);

	/**
     * Gets if the given work item is in the specified state group.
     * 
     * @param workItem - The work item to check the state.
     * @param stateGroupId - The id of the state group the work item must be within.
     * @return True, if the work item is the specified state group, false otherwise.
     * 
     * @see isInOslcStateGroupById
     * @see isInOpenStateGroup
     * @see isInProgressStateGroup
     * @see isInClosedStateGroup
     */
    boolean isInStateGroupById(IWorkItem workItem, String stateGroupId);
	
	/**
	 * Gets if the given work item is in the specified open lifecycle state group.
	 * 
	 * @param workItem - The work item to check the state.
	 * @param stateGroup - The open state group the work item must be within.
	 * @return True, if the work item is the specified state group, false otherwise.
	 * 
	 * @see isInOslcStateGroupById
	 */
	boolean isInOslcStateGroupByName(IWorkItem workItem, String stateGroup);
	
	/**
     * Gets if the given work item is in the specified open lifecycle state group.
     * 
     * @param workItem - The work item to check the state.
     * @param stateGroupId - The id of the open state group the work item must be within.
     * @return True, if the work item is the specified state group, false otherwise.
     * 
     * @see isInOslcStateGroupByName
     */
    boolean isInOslcStateGroupById(IWorkItem workItem, String stateGroupId);
	
	/**
	 * Gets if the given work item is in the open state group.
	 * 
	 * @param workItem - The work item to check the state.
	 * @return True, if the work item is the open state group, false otherwise.
	 * 
	 * @see isInProgressStateGroup
	 * @see isInClosedStateGroup
	 */
	boolean isInOpenStateGroup(IWorkItem workItem);
	
	/**
	 * Gets if the given work item is in the progress state group.
	 * 
	 * @param workItem - The work item to check the state.
	 * @return True, if the work item is the progress state group, false otherwise.
	 * 
	 * @see isInOpenStateGroup
	 * @see isInClosedStateGroup
	 */
	boolean isInProgressStateGroup(IWorkItem workItem);
	
	/**
	 * Gets if the given work item is in the closed state.
	 * 
	 * @param workItem - The work item to check the state.
	 * @return True, if the work item is the closed state group, false otherwise.
	 * 
	 * @see IStateGroup
	 * @see isInOpenStateGroup
	 * @see isInProgressStateGroup
	 */
	boolean isInClosedStateGroup(IWorkItem workItem);
}
