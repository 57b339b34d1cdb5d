/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.workitem.common.model;

/** A named approval (approval, review or verification) of a work item, voted on by approvals. */
public interface IApprovalDescriptor {

    String getTypeIdentifier();

    /**
     * Derived from the descriptor's approvals: rejected when one is rejected, approved when there is
     * at least one and all are approved, otherwise pending.
     */
    String getCumulativeStateIdentifier();
}
