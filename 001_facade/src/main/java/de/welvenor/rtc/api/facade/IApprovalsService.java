/*
 * Declares approval handling on work items: approval types and states are listed or looked up by
 * id, descriptors are attached to a work item, and approvals for contributors sit under a
 * descriptor. createApproval needs a descriptor, so one from createDescriptor or getDescriptors
 * has to exist first.
 */
package de.welvenor.rtc.api.facade;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.workitem.common.model.IApproval;
import com.ibm.team.workitem.common.model.IApprovalDescriptor;
import com.ibm.team.workitem.common.model.IApprovalState;
import com.ibm.team.workitem.common.model.IApprovalType;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.Collection;

import javax.annotation.CheckForNull;

public interface IApprovalsService {

	Collection<IApprovalType> getTypes();

	/**
	 * Marked as possibly returning null, as is getState below, so callers check before use.
	 */
	@CheckForNull
	IApprovalType getType(String typeId);

	Collection<IApprovalState> getStates();

	@CheckForNull
	IApprovalState getState(String stateId);

    IApprovalDescriptor createDescriptor(IWorkItem workItem, IApprovalType type, String description);
	
    IApproval createApproval(IWorkItem workItem, IApprovalDescriptor descriptor, IContributorHandle contributor);

	Collection<IApprovalDescriptor> getDescriptors(IWorkItem workItem);

	Collection<IApproval> getApprovals(IWorkItem workItem);

	Collection<IApproval> getApprovals(IWorkItem workItem, IApprovalDescriptor descriptor);

	/**
	 * Same query as getDescriptorsByState, but takes the state as an id string instead of a state
	 * object.
	 */
	Collection<IApprovalDescriptor> getDescriptorsByState(IWorkItem workItem, IApprovalState state);

	Collection<IApprovalDescriptor> getDescriptorsByStateId(IWorkItem workItem, String stateId);

	Collection<IApprovalDescriptor> getDescriptorsByType(IWorkItem workItem, IApprovalType type);
	
	/**
	 * The three hasDescriptor overloads test a work item's descriptors by state, by type, or by
	 * both together.
	 */
	boolean hasDescriptor(IWorkItem workItem, IApprovalState state);

	boolean hasDescriptor(IWorkItem workItem, IApprovalType type);

	boolean hasDescriptor(IWorkItem workItem, IApprovalType type, IApprovalState state);

	/**
	 * The hasApproval overloads test by descriptor and state, by state alone, or by type and
	 * state.
	 */
	boolean hasApproval(IWorkItem workItem, IApprovalDescriptor descriptor, IApprovalState state);

	boolean hasApproval(IWorkItem workItem, IApprovalState state);

	boolean hasApproval(IWorkItem workItem, IApprovalType type, IApprovalState state);

	boolean hasState(IApproval approval, IApprovalState state);

	boolean hasState(IApprovalDescriptor descriptor, IApprovalState state);

	boolean hasType(IApprovalDescriptor descriptor, IApprovalType type);
	
	/**
	 * Both remove methods report their outcome as a boolean that callers can check.
	 */
	boolean removeDescriptor(IWorkItem workItem, IApprovalDescriptor descriptor);

	boolean removeApproval(IWorkItem workItem, IApproval approval);

}
