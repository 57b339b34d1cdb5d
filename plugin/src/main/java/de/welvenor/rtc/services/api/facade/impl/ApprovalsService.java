/*
 * Reads and edits the approvals kept on a work item: descriptors, which carry a type and a
 * cumulative state, and the individual approvals filed under a descriptor. Every query starts from
 * workItem.getApprovals() and treats a null result as empty, and the filters and has-methods build
 * on getDescriptors, getApprovals and the identifier comparisons in hasState and hasType. Methods
 * that add or remove entries demand a working copy and throw ApiServiceException otherwise; none
 * of them saves, so the caller must persist the copy. State and type objects are looked up from
 * string ids through the static WorkItemApprovals methods.
 */
package de.welvenor.rtc.services.api.facade.impl;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.workitem.common.model.IApproval;
import com.ibm.team.workitem.common.model.IApprovalDescriptor;
import com.ibm.team.workitem.common.model.IApprovalState;
import com.ibm.team.workitem.common.model.IApprovalType;
import com.ibm.team.workitem.common.model.IApprovals;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.WorkItemApprovals;

import de.welvenor.rtc.common.api.ApiServiceException;
import de.welvenor.rtc.common.api.facade.IApprovalsService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Implementation of {@link IApprovalsService}.
 */
public class ApprovalsService implements IApprovalsService {

	/**
	 * Package-private, so instances come from ApiService, which caches one; the class has no
	 * fields, so the shared instance carries no state between calls.
	 */
	ApprovalsService() {
	}

	@Override
	public IApproval createApproval(IWorkItem workItemCopy, IApprovalDescriptor descriptor, IContributorHandle approver) {
		// Edits are allowed only on a working copy; any other work item fails here before its
		// approvals are touched.
		if (!workItemCopy.isWorkingCopy()) {
			throw new ApiServiceException(
					String.format("Cannot create a new approval without a working copy! You have to provide a working copy of your work item!"));
		}
		IApprovals approvals = workItemCopy.getApprovals();
		// The approval is built for the given descriptor and approver, then added to the copy's
		// approvals and returned so the caller can adjust it before saving the copy.
		IApproval approval = approvals.createApproval(descriptor, approver);
		approvals.add(approval);
		return approval;
	}

	@Override
	public IApprovalDescriptor createDescriptor(IWorkItem workItemCopy, IApprovalType type, String name) {
		if (!workItemCopy.isWorkingCopy()) {
			throw new ApiServiceException(
					String.format("Cannot create a new descriptor without a working copy! You have to provide a working copy of your work item!"));
		}
		IApprovals approvals = workItemCopy.getApprovals();
		// The descriptor is created from the type's identifier string rather than the type object,
		// then added in the same way as approvals. As with createApproval, nothing is persisted
		// here.
		IApprovalDescriptor descriptor = approvals.createDescriptor(type.getIdentifier(), name);
		approvals.add(descriptor);
		return descriptor;
	}

	@Override
	public Collection<IApproval> getApprovals(IWorkItem workItem) {
		IApprovals approvals = workItem.getApprovals();
		// A work item whose approvals are null yields an immutable empty list, so callers can
		// iterate the result without a null check; the next two methods follow the same rule.
		if (approvals == null) {
			return Collections.emptyList();
		}
		return approvals.getContents();
	}

	@Override
	public Collection<IApproval> getApprovals(IWorkItem workItem, IApprovalDescriptor descriptor) {
		IApprovals approvals = workItem.getApprovals();
		if (approvals == null) {
			return Collections.emptyList();
		}
		return approvals.getContents(descriptor);
	}

	@Override
	public Collection<IApprovalDescriptor> getDescriptors(IWorkItem workItem) {
		IApprovals approvals = workItem.getApprovals();
		if (approvals == null) {
			return Collections.emptyList();
		}
		return approvals.getDescriptors();
	}

	@Override
	public Collection<IApprovalDescriptor> getDescriptorsByState(IWorkItem workItem, IApprovalState state) {
		Collection<IApprovalDescriptor> descriptors = getDescriptors(workItem);
		// Presized to the full descriptor count as an upper bound. Matches keep the order in which
		// getDescriptors returns them, and an item without approvals gives an empty list.
		List<IApprovalDescriptor> resultList = new ArrayList<>(descriptors.size());
		for (IApprovalDescriptor descriptor : descriptors) {
			if (hasState(descriptor, state)) {
				resultList.add(descriptor);
			}
		}
		return resultList;
	}

	@Override
	public Collection<IApprovalDescriptor> getDescriptorsByStateId(IWorkItem workItem, String stateId) {
		// Unlike getState, an id that does not resolve to a state is an error here rather than a
		// null.
		IApprovalState state = getState(stateId);
		if (state == null) {
			throw new ApiServiceException(String.format("Failed to resolve state '%s'!", stateId));
		}
		return getDescriptorsByState(workItem, state);
	}

	@Override
	public Collection<IApprovalDescriptor> getDescriptorsByType(IWorkItem workItem, IApprovalType type) {
		Collection<IApprovalDescriptor> descriptors = getDescriptors(workItem);
		List<IApprovalDescriptor> resultList = new ArrayList<>(descriptors.size());
		for (IApprovalDescriptor descriptor : descriptors) {
			if (hasType(descriptor, type)) {
				resultList.add(descriptor);
			}
		}
		return resultList;
	}

	@Override
	public IApprovalState getState(String stateId) {
		return WorkItemApprovals.getState(stateId);
	}

	@Override
	public Collection<IApprovalState> getStates() {
		return WorkItemApprovals.getStates();
	}

	@Override
	public IApprovalType getType(String typeId) {
		return WorkItemApprovals.getType(typeId);
	}

	@Override
	public Collection<IApprovalType> getTypes() {
		return WorkItemApprovals.getTypes();
	}

	@Override
	public boolean hasApproval(IWorkItem workItem, IApprovalDescriptor descriptor, IApprovalState approvalState) {
		// True as soon as one approval under the given descriptor has the wanted state. The
		// individual approval's state is compared, not the descriptor's cumulative state.
		Collection<IApproval> approvals = getApprovals(workItem, descriptor);
		for (IApproval approval : approvals) {
			if (hasState(approval, approvalState)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean hasApproval(IWorkItem workItem, IApprovalState approvalState) {
		Collection<IApproval> approvals = getApprovals(workItem);
		for (IApproval approval : approvals) {
			if (hasState(approval, approvalState)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean hasApproval(IWorkItem workItem, IApprovalType descriptorType, IApprovalState approvalState) {
		// Two-level search: take each descriptor of the given type, then look for an approval in
		// the wanted state under it. Example: with descriptor A of type T and descriptor B of
		// another type, an approval in state S filed only under B gives false for (T, S), since
		// only A is examined.
		Collection<IApprovalDescriptor> descriptors = getDescriptorsByType(workItem, descriptorType);
		for (IApprovalDescriptor descriptor : descriptors) {
			if (hasApproval(workItem, descriptor, approvalState)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean hasDescriptor(IWorkItem workItem, IApprovalState descriptorState) {
		Collection<IApprovalDescriptor> descriptors = getDescriptors(workItem);
		for (IApprovalDescriptor descriptor : descriptors) {
			// Compares the descriptor's cumulative state, not the states of its individual
			// approvals.
			if (hasState(descriptor, descriptorState)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean hasDescriptor(IWorkItem workItem, IApprovalType descriptorType) {
		Collection<IApprovalDescriptor> descriptors = getDescriptors(workItem);
		for (IApprovalDescriptor descriptor : descriptors) {
			if (hasType(descriptor, descriptorType)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean hasDescriptor(IWorkItem workItem, IApprovalType descriptorType, IApprovalState descriptorState) {
		Collection<IApprovalDescriptor> descriptors = getDescriptors(workItem);
		for (IApprovalDescriptor descriptor : descriptors) {
			// Both conditions must hold for the same descriptor. With descriptor A of type T in
			// state S1 and descriptor B of type U in state S2, asking for T and S2 returns false.
			if (hasType(descriptor, descriptorType)) {
				if (hasState(descriptor, descriptorState)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean hasState(IApproval approval, IApprovalState state) {
		// States are compared by identifier string, so two distinct state objects with the same id
		// count as equal.
		return approval.getStateIdentifier().equals(state.getIdentifier());
	}

	@Override
	public boolean hasState(IApprovalDescriptor descriptor, IApprovalState state) {
		return descriptor.getCumulativeStateIdentifier().equals(state.getIdentifier());
	}

	@Override
	public boolean hasType(IApprovalDescriptor descriptor, IApprovalType type) {
		return descriptor.getTypeIdentifier().equals(type.getIdentifier());
	}

	@Override
	public boolean removeApproval(IWorkItem workItemCopy, IApproval approval) {
		if (!workItemCopy.isWorkingCopy()) {
			throw new ApiServiceException(
					String.format("Cannot remove an approval without a working copy! You have to provide a working copy of your work item!"));
		}
		return workItemCopy.getApprovals().remove(approval);
	}

	@Override
	public boolean removeDescriptor(IWorkItem workItemCopy, IApprovalDescriptor descriptor) {
		if (!workItemCopy.isWorkingCopy()) {
			throw new ApiServiceException(
					String.format("Cannot remove a descriptor without a working copy! You have to provide a working copy of your work item!"));
		}
		return workItemCopy.getApprovals().remove(descriptor);
	}
}
