/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.workitem.common.model;

import java.util.List;

import com.ibm.team.process.common.IProjectAreaHandle;

/** A work item type of a project area. */
public interface IWorkItemType {

    String getIdentifier();

    IProjectAreaHandle getProjectArea();

    /** The custom attributes that work items of this type carry. */
    List<IAttributeHandle> getCustomAttributes();
}
