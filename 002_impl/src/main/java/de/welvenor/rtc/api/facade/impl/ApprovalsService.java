/*
 * Reads and edits the approvals of a work item through its IApprovals container. Matching is done
 * by comparing identifier strings of approval states and types, which WorkItemApprovals resolves
 * from ids. Changes require a working copy of the work item and throw ApiServiceException
 * otherwise. Reads accept any work item and return an empty collection when it has no approvals
 * container. The filters and has-predicates are built on getDescriptors and getApprovals and stop
 * at the first match. The class holds no state.
 */
package de.welvenor.rtc.api.facade.impl;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.workitem.common.model.IApproval;
import com.ibm.team.workitem.common.model.IApprovalDescriptor;
import com.ibm.team.workitem.common.model.IApprovalState;
import com.ibm.team.workitem.common.model.IApprovalType;
import com.ibm.team.workitem.common.model.IApprovals;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.WorkItemApprovals;

import de.welvenor.rtc.api.facade.ApiServiceException;
import de.welvenor.rtc.api.facade.IApprovalsService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ApprovalsService implements IApprovalsService {

    /**
     * Package-private and without arguments, so only code in this package, such as ApiService,
     * creates it. No fields depend on setup.
     */
    ApprovalsService() {
    }

    /**
     * The approval is created by the container and added to it, so it becomes part of the working
     * copy. The same object is returned to the caller.
     */
    public IApproval createApproval(IWorkItem workItemCopy, IApprovalDescriptor descriptor, IContributorHandle approver) {
        if (!workItemCopy.isWorkingCopy()) {
            throw new ApiServiceException(String.format("Cannot create a new approval without a working copy! You have to provide a working copy of your work item!"));
        }

        // There is no null check here, unlike the read methods: the container of a working copy is
        // used as returned.
        IApprovals approvals = workItemCopy.getApprovals();
        IApproval approval = approvals.createApproval(descriptor, approver);

        approvals.add(approval);

        return approval;
    }

    /**
     * The descriptor is keyed by the type's identifier string together with the given name, then
     * added to the working copy's container.
     */
    public IApprovalDescriptor createDescriptor(IWorkItem workItemCopy, IApprovalType type, String name) {
        if (!workItemCopy.isWorkingCopy()) {
            throw new ApiServiceException(String.format("Cannot create a new descriptor without a working copy! You have to provide a working copy of your work item!"));
        }

        IApprovals approvals = workItemCopy.getApprovals();
        IApprovalDescriptor descriptor = approvals.createDescriptor(type.getIdentifier(), name);

        approvals.add(descriptor);

        return descriptor;
    }

    /**
     * Returns the container's own collection rather than a copy. A work item without a container
     * yields an immutable empty list.
     */
    public Collection<IApproval> getApprovals(IWorkItem workItem) {
        IApprovals approvals = workItem.getApprovals();

        if (approvals == null) {
            return Collections.emptyList();
        }

        return approvals.getContents();
    }

    public Collection<IApproval> getApprovals(IWorkItem workItem, IApprovalDescriptor descriptor) {
        IApprovals approvals = workItem.getApprovals();

        if (approvals == null) {
            return Collections.emptyList();
        }

        return approvals.getContents(descriptor);
    }

    public Collection<IApprovalDescriptor> getDescriptors(IWorkItem workItem) {
        IApprovals approvals = workItem.getApprovals();

        if (approvals == null) {
            return Collections.emptyList();
        }

        return approvals.getDescriptors();
    }

    /**
     * Builds a new list, sized to the number of descriptors, that holds only the descriptors whose
     * cumulative state matches. With no descriptors the result is an empty list.
     */
    public Collection<IApprovalDescriptor> getDescriptorsByState(IWorkItem workItem, IApprovalState state) {
        Collection<IApprovalDescriptor> descriptors = getDescriptors(workItem);
        List<IApprovalDescriptor> resultList = new ArrayList<IApprovalDescriptor>(descriptors.size());

        for (IApprovalDescriptor descriptor : descriptors) {
            if (hasState(descriptor, state)) {
                resultList.add(descriptor);
            }
        }

        return resultList;
    }

    /**
     * An id that WorkItemApprovals cannot resolve throws instead of giving an empty result, so a
     * misspelled id is not mistaken for "no matches".
     */
    public Collection<IApprovalDescriptor> getDescriptorsByStateId(IWorkItem workItem, String stateId) {
        IApprovalState state = getState(stateId);

        if (state == null) {
            throw new ApiServiceException(String.format("Failed to resolve state '%s'!", stateId));
        }

        return getDescriptorsByState(workItem, state);
    }

    /**
     * Works like getDescriptorsByState but compares type identifiers instead of cumulative state.
     */
    public Collection<IApprovalDescriptor> getDescriptorsByType(IWorkItem workItem, IApprovalType type) {
        Collection<IApprovalDescriptor> descriptors = getDescriptors(workItem);
        List<IApprovalDescriptor> resultList = new ArrayList<IApprovalDescriptor>(descriptors.size());

        for (IApprovalDescriptor descriptor : descriptors) {
            if (hasType(descriptor, type)) {
                resultList.add(descriptor);
            }
        }

        return resultList;
    }

    public IApprovalState getState(String stateId) {
        return WorkItemApprovals.getState(stateId);
    }

    public Collection<IApprovalState> getStates() {
        return WorkItemApprovals.getStates();
    }

    public IApprovalType getType(String typeId) {
        return WorkItemApprovals.getType(typeId);
    }

    public Collection<IApprovalType> getTypes() {
        return WorkItemApprovals.getTypes();
    }

    /**
     * Looks only at approvals that belong to the given descriptor and checks the state of each
     * single approval, not the descriptor's cumulative state.
     */
    public boolean hasApproval(IWorkItem workItem, IApprovalDescriptor descriptor, IApprovalState approvalState) {
        Collection<IApproval> approvals = getApprovals(workItem, descriptor);

        for (IApproval approval : approvals) {
            if (hasState(approval, approvalState)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks every approval of the work item whatever its descriptor and returns true on the first
     * one in the given state.
     */
    public boolean hasApproval(IWorkItem workItem, IApprovalState approvalState) {
        Collection<IApproval> approvals = getApprovals(workItem);

        for (IApproval approval : approvals) {
            if (hasState(approval, approvalState)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Example: if the work item has two descriptors of the given type and only the second has an
     * approval in the wanted state, the first descriptor's check fails, the second returns true,
     * and so does this method.
     */
    public boolean hasApproval(IWorkItem workItem, IApprovalType descriptorType, IApprovalState approvalState) {
        Collection<IApprovalDescriptor> descriptors = getDescriptorsByType(workItem, descriptorType);

        for (IApprovalDescriptor descriptor : descriptors) {
            if (hasApproval(workItem, descriptor, approvalState)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Matches descriptors by cumulative state, so a descriptor can match even when no single
     * approval carries that state.
     */
    public boolean hasDescriptor(IWorkItem workItem, IApprovalState descriptorState) {
        Collection<IApprovalDescriptor> descriptors = getDescriptors(workItem);

        for (IApprovalDescriptor descriptor : descriptors) {
            if (hasState(descriptor, descriptorState)) {
                return true;
            }
        }

        return false;
    }

    public boolean hasDescriptor(IWorkItem workItem, IApprovalType descriptorType) {
        Collection<IApprovalDescriptor> descriptors = getDescriptors(workItem);

        for (IApprovalDescriptor descriptor : descriptors) {
            if (hasType(descriptor, descriptorType)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Both type and cumulative state must match on the same descriptor. One descriptor with the
     * right type and another with the right state do not count.
     */
    public boolean hasDescriptor(IWorkItem workItem, IApprovalType descriptorType, IApprovalState descriptorState) {
        Collection<IApprovalDescriptor> descriptors = getDescriptors(workItem);

        for (IApprovalDescriptor descriptor : descriptors) {
            if (hasType(descriptor, descriptorType) && hasState(descriptor, descriptorState)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Compares identifier strings rather than object identity, so two distinct state objects with
     * the same identifier count as equal.
     */
    public boolean hasState(IApproval approval, IApprovalState state) {
        return approval.getStateIdentifier().equals(state.getIdentifier());
    }

    /**
     * Uses the descriptor's cumulative state identifier, which is the combined result of its
     * approvals.
     */
    public boolean hasState(IApprovalDescriptor descriptor, IApprovalState state) {
        return descriptor.getCumulativeStateIdentifier().equals(state.getIdentifier());
    }

    public boolean hasType(IApprovalDescriptor descriptor, IApprovalType type) {
        return descriptor.getTypeIdentifier().equals(type.getIdentifier());
    }

    /**
     * Returns the result of the container's remove, so false reports that the approval was not
     * removed and nothing else signals it.
     */
    public boolean removeApproval(IWorkItem workItemCopy, IApproval approval) {
        if (!workItemCopy.isWorkingCopy()) {
            throw new ApiServiceException(String.format("Cannot remove an approval without a working copy! You have to provide a working copy of your work item!"));
        }

        return workItemCopy.getApprovals().remove(approval);
    }

    public boolean removeDescriptor(IWorkItem workItemCopy, IApprovalDescriptor descriptor) {
        if (!workItemCopy.isWorkingCopy()) {
            throw new ApiServiceException(String.format("Cannot remove a descriptor without a working copy! You have to provide a working copy of your work item!"));
        }

        return workItemCopy.getApprovals().remove(descriptor);
    }
}
