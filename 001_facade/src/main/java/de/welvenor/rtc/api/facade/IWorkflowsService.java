/*
 * Declares lookups into the workflow of a work item type within a project area. getWorkflowInfo
 * may return null, and its result is the first argument of the state, resolution, action and state
 * group lookups. Callers therefore check it before chaining these calls. The membership checks at
 * the end take a work item directly and answer with a boolean.
 */
package de.welvenor.rtc.api.facade;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IStateGroup;
import com.ibm.team.workitem.common.workflow.IWorkflowAction;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import javax.annotation.CheckForNull;

public interface IWorkflowsService {

  public abstract @CheckForNull IWorkflowInfo getWorkflowInfo(final IProjectAreaHandle pa, final String workItemType);

  /**
   * Each lookup comes in an id and a name variant and may return null when nothing matches.
   */
  public abstract @CheckForNull Identifier<IState> getStateById(final IWorkflowInfo workflow, final String id);

  public abstract @CheckForNull Identifier<IState> getStateByName(final IWorkflowInfo workflow, final String name);

  public abstract @CheckForNull Identifier<IResolution> getResolutionById(final IWorkflowInfo workflow, final String id);

  public abstract @CheckForNull Identifier<IResolution> getResolutionByName(final IWorkflowInfo workflow, final String name);

  /**
   * Unlike the two lookups above, these resolve a resolution only within the given source state.
   */
  public abstract @CheckForNull Identifier<IResolution> getStateResolutionById(IWorkflowInfo workflow, Identifier<IState> sourceState, String id);

  public abstract @CheckForNull Identifier<IResolution> getStateResolutionByName(IWorkflowInfo workflow, Identifier<IState> sourceState, String name);

  /**
   * Source and target are passed as state id strings here, not as Identifiers.
   */
  public abstract @CheckForNull Identifier<IWorkflowAction> getActionForTargetStateById(IWorkflowInfo workflow, String sourceStateId, String targetStateId);

  /**
   * The work item type id is optional; the state id is required.
   */
  public abstract @CheckForNull IStateGroup getStateGroupByStateId(IWorkflowInfo workflow, String stateId, @CheckForNull String workItemTypeId);

  public abstract @CheckForNull IStateGroup getStateGroup(final IWorkItem workItem);

  public abstract boolean isInProgressStateGroup(final IWorkItem workItem);

  public abstract boolean isInOpenStateGroup(final IWorkItem workItem);

  public abstract boolean isInClosedStateGroup(final IWorkItem workItem);

  /**
   * These OSLC group checks are kept separate from the plain state-group checks below, each
   * offered by name and by id.
   */
  public abstract boolean isInOslcStateGroupByName(final IWorkItem workItem, final String stateGroupName);

  public abstract boolean isInOslcStateGroupById(final IWorkItem workItem, final String stateGroupId);

  public abstract boolean isInStateGroupByName(final IWorkItem workItem, final String stateGroupName);

  public abstract boolean isInStateGroupById(final IWorkItem workItem, final String stateGroupId);

}
