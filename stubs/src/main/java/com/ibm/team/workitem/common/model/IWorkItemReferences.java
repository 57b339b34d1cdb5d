/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.workitem.common.model;

import java.util.List;

import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;

/**
 * The references of a work item per end point, with the references added (created) and removed
 * (deleted) since they were read.
 */
public interface IWorkItemReferences {

    /** Adds a reference on an end point; it counts as created. */
    void add(IEndPointDescriptor endPoint, IReference reference);

    /** Removes a reference; a read reference counts as deleted, a created one is simply dropped. */
    void remove(IReference reference);

    /** The current references on the end point. */
    List<IReference> getReferences(IEndPointDescriptor endPoint);

    /** The end points that hold at least one reference. */
    List<IEndPointDescriptor> getTypes();

    List<IReference> getCreatedReferences(IEndPointDescriptor endPoint);

    List<IReference> getDeletedReferences(IEndPointDescriptor endPoint);

    /** The end points with created or deleted references. */
    List<IEndPointDescriptor> getChangedReferenceTypes();
}
