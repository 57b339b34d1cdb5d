/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.workitem.common.model;

import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;

import hoststub.links.LinkTypeRegistry;

/**
 * The end points of the work item link types. Each constant is the end at which the other item
 * appears, seen from the work item holding the reference.
 */
public class WorkItemEndPoints {

    public static final IEndPointDescriptor PARENT_WORK_ITEM = source(LinkTypeRegistry.PARENT);
    public static final IEndPointDescriptor CHILD_WORK_ITEMS = target(LinkTypeRegistry.PARENT);
    public static final IEndPointDescriptor RELATED_WORK_ITEM = target(LinkTypeRegistry.RELATED);
    public static final IEndPointDescriptor BLOCKS_WORK_ITEM = target(LinkTypeRegistry.BLOCKS);
    public static final IEndPointDescriptor DEPENDS_ON_WORK_ITEM = source(LinkTypeRegistry.BLOCKS);
    public static final IEndPointDescriptor DUPLICATE_OF_WORK_ITEM = target(LinkTypeRegistry.DUPLICATE);
    public static final IEndPointDescriptor DUPLICATE_WORK_ITEM = source(LinkTypeRegistry.DUPLICATE);
    public static final IEndPointDescriptor COPIED_WORK_ITEM = target(LinkTypeRegistry.COPIED);
    public static final IEndPointDescriptor COPIED_FROM_WORK_ITEM = source(LinkTypeRegistry.COPIED);
    public static final IEndPointDescriptor TRACKS_WORK_ITEM = target(LinkTypeRegistry.TRACKS);
    public static final IEndPointDescriptor TRACKED_BY_WORK_ITEM = target(LinkTypeRegistry.TRACKED_BY);
    public static final IEndPointDescriptor ATTACHMENT = target(LinkTypeRegistry.ATTACHMENT);
    public static final IEndPointDescriptor CHANGE_SET = source(LinkTypeRegistry.CHANGE_SET);

    public WorkItemEndPoints() {
    }

    private static IEndPointDescriptor source(String linkTypeId) {
        return ILinkTypeRegistry.INSTANCE.getLinkType(linkTypeId).getSourceEndPointDescriptor();
    }

    private static IEndPointDescriptor target(String linkTypeId) {
        return ILinkTypeRegistry.INSTANCE.getLinkType(linkTypeId).getTargetEndPointDescriptor();
    }
}
