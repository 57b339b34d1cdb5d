/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.workitem.common.model;

import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;

import hoststub.links.EndPoint;

/** Helpers around the work item link types. */
public class WorkItemLinkTypes {

    public WorkItemLinkTypes() {
    }

    /** An item reference to the work item. */
    public static IReference createWorkItemReference(IWorkItemHandle workItem) {
        return IReferenceFactory.INSTANCE.createReferenceToItem(workItem);
    }

    /** The target end of the link type; null when the id is unknown. */
    public static IEndPointDescriptor findTargetEndPointDescriptor(String linkTypeId) {
        ILinkType type = ILinkTypeRegistry.INSTANCE.getLinkType(linkTypeId);
        return type == null ? null : type.getTargetEndPointDescriptor();
    }

    /**
     * The end at which the work item holding a reference on endPoint appears on the referenced
     * work item: the other end of the link type, or for a link stored on one side only (tracks,
     * tracked by) the end of the paired link type.
     */
    public static IEndPointDescriptor getOther(IEndPointDescriptor endPoint) {
        return endPoint instanceof EndPoint ? ((EndPoint) endPoint).getOther() : null;
    }

    /** Whether the end point belongs to a link type stored as a URI reference on one side only. */
    public static boolean isCalmLink(IEndPointDescriptor endPoint) {
        return endPoint instanceof EndPoint && ((EndPoint) endPoint).getType().isCalm();
    }

    /** Whether the link type has the same meaning seen from either end. */
    public static boolean isSymmetric(IEndPointDescriptor endPoint) {
        return endPoint instanceof EndPoint && ((EndPoint) endPoint).getType().isSymmetric();
    }
}
