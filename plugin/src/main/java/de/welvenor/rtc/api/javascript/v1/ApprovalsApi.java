/*
 * Exposes approval operations on work items as a thin layer over IApprovalsService, fetched once
 * from IApiService in the constructor and held for the object's life. Lookups return the service's
 * collections converted into typed arrays, while boolean checks and create or remove calls pass
 * straight through. The is* helpers call hasState or hasType with one of the re-exported
 * WorkItemApprovals constants, so callers can test common states and types without naming them.
 */
package de.welvenor.rtc.api.javascript.v1;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.workitem.common.model.IApproval;
import com.ibm.team.workitem.common.model.IApprovalDescriptor;
import com.ibm.team.workitem.common.model.IApprovalState;
import com.ibm.team.workitem.common.model.IApprovalType;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.WorkItemApprovals;

import de.welvenor.rtc.common.api.facade.IApiService;
import de.welvenor.rtc.common.api.facade.IApprovalsService;

import java.util.Collection;

public class ApprovalsApi
{
	/**
	 * The six constants below are taken from WorkItemApprovals so callers reach the standard types
	 * and states through this class; the is* helpers use them.
	 */
	public static final IApprovalType APPROVAL_TYPE = WorkItemApprovals.APPROVAL_TYPE;

	public static final IApprovalState APPROVED_STATE = WorkItemApprovals.APPROVED_STATE;

	public static final IApprovalState PENDING_STATE = WorkItemApprovals.PENDING_STATE;

	public static final IApprovalState REJECTED_STATE = WorkItemApprovals.REJECTED_STATE;

	public static final IApprovalType REVIEW_TYPE = WorkItemApprovals.REVIEW_TYPE;

	public static final IApprovalType VERIFICATION_TYPE = WorkItemApprovals.VERIFICATION_TYPE;

	/**
	 * Obtained once in the constructor; every method delegates to it.
	 */
	private final IApprovalsService approvalsService;

	ApprovalsApi(IApiService apiService)
	{
		this.approvalsService = apiService.getApprovalsService();
	}

	/**
	 * The write methods take the work item under the parameter name workItemCopy, unlike the read
	 * methods; each returns the service's result without further handling.
	 */
	public IApproval createApproval(IWorkItem workItemCopy, IApprovalDescriptor descriptor, IContributorHandle approver)
	{
		return this.approvalsService.createApproval(workItemCopy, descriptor, approver);
	}

	public IApprovalDescriptor createDescriptor(IWorkItem workItemCopy, IApprovalType type, String name)
	{
		return this.approvalsService.createDescriptor(workItemCopy, type, name);
	}

	public IApproval[] getApprovals(IWorkItem workItem)
	{
		// The array is sized to the collection so toArray fills it exactly; an empty collection
		// yields a zero-length array. The same conversion recurs in every array-returning method
		// below.
		Collection<IApproval> approvals = this.approvalsService
				.getApprovals(workItem);
		return approvals.toArray(new IApproval[approvals.size()]);
	}

	/**
	 * Uses the two-argument getApprovals overload, narrowing the result to approvals under one
	 * descriptor.
	 */
	public IApproval[] getApprovalsByDescriptor(IWorkItem workItem,
		IApprovalDescriptor descriptor)
	{
		Collection<IApproval> approvals = this.approvalsService
				.getApprovals(workItem, descriptor);
		return approvals.toArray(new IApproval[approvals.size()]);
	}

	public IApprovalDescriptor[] getDescriptors(IWorkItem workItem)
	{
		Collection<IApprovalDescriptor> descriptors = this.approvalsService
				.getDescriptors(workItem);
		return descriptors.toArray(new IApprovalDescriptor[descriptors.size()]);
	}

	public IApprovalDescriptor[] getDescriptorsByState(IWorkItem workItem,
		IApprovalState state)
	{
		Collection<IApprovalDescriptor> descriptors = this.approvalsService
				.getDescriptorsByState(workItem, state);
		return descriptors.toArray(new IApprovalDescriptor[descriptors.size()]);
	}

	/**
	 * Like getDescriptorsByState, but the state is named by its string id instead of an
	 * IApprovalState object.
	 */
	public IApprovalDescriptor[] getDescriptorsByStateId(IWorkItem workItem,
		String stateId)
	{
		Collection<IApprovalDescriptor> descriptors = this.approvalsService
				.getDescriptorsByStateId(workItem, stateId);
		return descriptors.toArray(new IApprovalDescriptor[descriptors.size()]);
	}

	public IApprovalDescriptor[] getDescriptorsByType(IWorkItem workItem,
		IApprovalType type)
	{
		Collection<IApprovalDescriptor> descriptors = this.approvalsService
				.getDescriptorsByType(workItem, type);
		return descriptors.toArray(new IApprovalDescriptor[descriptors.size()]);
	}

	/**
	 * Single lookup of a state by id; the service's result is returned with no check on it here.
	 */
	public IApprovalState getStateById(String stateId)
	{
		return this.approvalsService.getState(stateId);
	}

	public IApprovalState[] getStates()
	{
		Collection<IApprovalState> states = this.approvalsService.getStates();
		return states.toArray(new IApprovalState[states.size()]);
	}

	public IApprovalType getTypeById(String typeId)
	{
		return this.approvalsService.getType(typeId);
	}

	public IApprovalType[] getTypes()
	{
		Collection<IApprovalType> types = this.approvalsService.getTypes();
		return types.toArray(new IApprovalType[types.size()]);
	}

	/**
	 * These three names select among the service's hasApproval overloads, which Java picks by
	 * parameter list: (workItem, descriptor, state), (workItem, state) and (workItem, type,
	 * state).
	 */
	public boolean hasApprovalByDescriptorAndState(IWorkItem workItem,
		IApprovalDescriptor descriptor, IApprovalState state)
	{
		return this.approvalsService.hasApproval(workItem, descriptor, state);
	}

	public boolean hasApprovalByState(IWorkItem workItem, IApprovalState state)
	{
		return this.approvalsService.hasApproval(workItem, state);
	}

	public boolean hasApprovalByTypeAndState(IWorkItem workItem,
		IApprovalType descriptorType, IApprovalState approvalState)
	{
		return this.approvalsService.hasApproval(workItem, descriptorType,
				approvalState);
	}

	/**
	 * Same pattern as hasApproval: distinct names route to the hasDescriptor overloads for state,
	 * type, or type plus state.
	 */
	public boolean hasDescriptorByState(IWorkItem workItem,
		IApprovalState state)
	{
		return this.approvalsService.hasDescriptor(workItem, state);
	}

	public boolean hasDescriptorByType(IWorkItem workItem, IApprovalType type)
	{
		return this.approvalsService.hasDescriptor(workItem, type);
	}

	public boolean hasDescriptorByTypeAndState(IWorkItem workItem,
		IApprovalType type, IApprovalState state)
	{
		return this.approvalsService.hasDescriptor(workItem, type, state);
	}

	/**
	 * hasState is overloaded for IApproval and IApprovalDescriptor; Java chooses by the argument's
	 * declared type, and each forwards to the matching service overload.
	 */
	public boolean hasState(IApproval approval, IApprovalState state)
	{
		return this.approvalsService.hasState(approval, state);
	}

	public boolean hasState(IApprovalDescriptor descriptor,
		IApprovalState state)
	{
		return this.approvalsService.hasState(descriptor, state);
	}

	public boolean hasType(IApprovalDescriptor descriptor, IApprovalType type)
	{
		return this.approvalsService.hasType(descriptor, type);
	}

	/**
	 * The is* helpers below all follow this form: a fixed constant from the top of the class is
	 * passed to hasType or hasState, so isApproval(d) equals hasType(d, APPROVAL_TYPE).
	 */
	public boolean isApproval(IApprovalDescriptor descriptor)
	{
		return this.approvalsService.hasType(descriptor,
				APPROVAL_TYPE);
	}

	/**
	 * isApproved, isPending and isRejected each exist for both an approval and a descriptor,
	 * mirroring the two hasState overloads.
	 */
	public boolean isApproved(IApproval approval)
	{
		return this.approvalsService.hasState(approval,
				APPROVED_STATE);
	}

	public boolean isApproved(IApprovalDescriptor descriptor)
	{
		return this.approvalsService.hasState(descriptor,
				APPROVED_STATE);
	}

	public boolean isPending(IApproval approval)
	{
		return this.approvalsService.hasState(approval,
				PENDING_STATE);
	}

	public boolean isPending(IApprovalDescriptor descriptor)
	{
		return this.approvalsService.hasState(descriptor,
				PENDING_STATE);
	}

	public boolean isRejected(IApproval approval)
	{
		return this.approvalsService.hasState(approval,
				REJECTED_STATE);
	}

	public boolean isRejected(IApprovalDescriptor descriptor)
	{
		return this.approvalsService.hasState(descriptor,
				REJECTED_STATE);
	}

	public boolean isReview(IApprovalDescriptor descriptor)
	{
		return this.approvalsService.hasType(descriptor,
				REVIEW_TYPE);
	}

	public boolean isVerification(IApprovalDescriptor descriptor)
	{
		return this.approvalsService.hasType(descriptor,
				VERIFICATION_TYPE);
	}

	/**
	 * Returns the service's boolean result directly; this class adds no meaning to true or false.
	 */
	public boolean removeApproval(IWorkItem workItemCopy, IApproval approval)
	{
		return this.approvalsService.removeApproval(workItemCopy, approval);
	}

	public boolean removeDescriptor(IWorkItem workItemCopy,
		IApprovalDescriptor descriptor)
	{
		return this.approvalsService.removeDescriptor(workItemCopy, descriptor);
	}
}
