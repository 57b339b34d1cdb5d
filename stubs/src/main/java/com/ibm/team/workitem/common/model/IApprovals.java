/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.workitem.common.model;

import java.util.List;

import com.ibm.team.repository.common.IContributorHandle;

/** The approval descriptors of a work item and their approvals. */
public interface IApprovals {

    /** A new pending approval of descriptor by approver; {@link #add(IApproval)} puts it in. */
    IApproval createApproval(IApprovalDescriptor descriptor, IContributorHandle approver);

    /** A new descriptor; {@link #add(IApprovalDescriptor)} puts it in. */
    IApprovalDescriptor createDescriptor(String typeIdentifier, String name);

    void add(IApproval approval);

    void add(IApprovalDescriptor descriptor);

    List<IApproval> getContents();

    List<IApproval> getContents(IApprovalDescriptor descriptor);

    List<IApprovalDescriptor> getDescriptors();

    boolean remove(IApproval approval);

    /** Removes the descriptor and its approvals. */
    boolean remove(IApprovalDescriptor descriptor);
}
