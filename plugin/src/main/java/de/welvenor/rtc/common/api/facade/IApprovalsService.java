package de.welvenor.rtc.common.api.facade;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.workitem.common.model.IApproval;
import com.ibm.team.workitem.common.model.IApprovalDescriptor;
import com.ibm.team.workitem.common.model.IApprovalState;
import com.ibm.team.workitem.common.model.IApprovalType;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.Collection;

/**
 * This class provides features for approvals.
 */
public interface IApprovalsService
{
  /**
   * Creates an approval and attaches it to a work item.
   * @param workItem The work item the approval shall be attached to.
   * @param descriptor The approval descriptor.
   * @param approver 
   * @return
   */
  public IApproval createApproval (IWorkItem workItem, IApprovalDescriptor descriptor, IContributorHandle approver);

  /**
   * Creates an approval descriptor and attaches it to a work item.
   * @param workItem The work item the descriptor shall be attached to.
   * @param type The approval type.
   * @param name The descriptor name.
   * @return
   */
  public IApprovalDescriptor createDescriptor (IWorkItem workItem, IApprovalType type, String name);

  /**
   * Gets all approvals from a work item.
   * @param workItem The work item.
   * @return
   */
  public Collection<IApproval> getApprovals (IWorkItem workItem);

  /**
   * Gets all approvals of given descriptor from a work item.
   * @param workItem The work item.
   * @param descriptor The descriptor.
   * @return
   */
  public Collection<IApproval> getApprovals (IWorkItem workItem, IApprovalDescriptor descriptor);

  /**
   * Gets all approval descriptors from a work item.
   * @param workItem The work item.
   * @return
   */
  public Collection<IApprovalDescriptor> getDescriptors (IWorkItem workItem);

  /**
   * Gets all descriptors from a work item by a given state.
   * @param workItem The work item
   * @param state The state
   * @return
   */
  public Collection<IApprovalDescriptor> getDescriptorsByState (IWorkItem workItem, IApprovalState state);

  /**
   * Gets all descriptors from a work item by a given state Id.
   * @param workItem The work item.
   * @param stateId The state Id.
   * @return
   */
  public Collection<IApprovalDescriptor> getDescriptorsByStateId (IWorkItem workItem, String stateId);

  /**
   * Gets all descriptors from a work item by a given approval type.
   * @param workItem The work item.
   * @param type The type.
   * @return
   */
  public Collection<IApprovalDescriptor> getDescriptorsByType (IWorkItem workItem, IApprovalType type);

  /**
   * Gets an Approval State by Id.
   * @param stateId
   * @return
   */
  public IApprovalState getState (String stateId);

  /**
   * Gets all Approval States.
   * @return
   */
  public Collection<IApprovalState> getStates ();

  /**
   * Gets an Approval Type by Id.
   * @return
   */
  public IApprovalType getType (String typeId);

  /**
   * Gets all Approval Types.
   * @return
   */
  public Collection<IApprovalType> getTypes ();

  /**
   * Checks if a work item has any approvals.
   * @param workItem The work item.
   * @return
   */
  public boolean hasApproval (IWorkItem workItem, IApprovalState state);

  /**
   * Checks if a work item has any approvals with given descriptor.
   * @param workItem The work item.
   * @param descriptor The approval descriptor.
   * @param state The state.
   * @return
   */
  public boolean hasApproval (IWorkItem workItem, IApprovalDescriptor descriptor, IApprovalState state);

  /**
   * Checks if a work item has any approvals of given type and state.
   * @param workItem The work item.
   * @param type The approval type.
   * @param state The state.
   * @return
   */
  public boolean hasApproval (IWorkItem workItem, IApprovalType type, IApprovalState state);

  /**
   * Checks if a work item has any approval descriptors of given state.
   * @param workItem The work item.
   * @param state The state.
   * @return
   */
  public boolean hasDescriptor (IWorkItem workItem, IApprovalState state);

  /**
   * Checks if a work item has any approval descriptors of given type.
   * @param workItem The work item.
   * @param type The approval type.
   * @return
   */
  public boolean hasDescriptor (IWorkItem workItem, IApprovalType type);

  /**
   * Checks if a work item has any approval descriptors of given type and state.
   * @param workItem The work item.
   * @param type The approval type.
   * @param state The state.
   * @return
   */
  public boolean hasDescriptor (IWorkItem workItem, IApprovalType type, IApprovalState state);

  /**
   * Checks if a approval has a given state.
   * @param approval The approval.
   * @param state The state.
   * @return
   */
  public boolean hasState (IApproval approval, IApprovalState state);

  /**
   * Checks if a approval descriptor has a given state.
   * @param descriptor The approval descriptor.
   * @param state The state.
   * @return
   */
  public boolean hasState (IApprovalDescriptor descriptor, IApprovalState state);

  /**
   * Checks if a approval descriptor has a given type.
   * @param descriptor The approval descriptor.
   * @param type The approval type.
   * @return
   */
  public boolean hasType (IApprovalDescriptor descriptor, IApprovalType type);

  /**
   * Removes an approval from a work item.
   * @param workItem The work item.
   * @param approval The approval.
   * @return
   */
  public boolean removeApproval (IWorkItem workItem, IApproval approval);

  /**
   * Removes a approval descriptor from a work item.
   * @param workItem The work item.
   * @param descriptor The approval descriptor.
   * @return
   */
  public boolean removeDescriptor (IWorkItem workItem, IApprovalDescriptor descriptor);
}
