/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.workitem.common.model;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IAuditableCommon;

import hoststub.workitem.WorkItemItemTypes;

/** A work item attribute of a project area: built-in or custom. */
public interface IAttribute extends IAuditable, IAttributeHandle {

    ItemProfile<IAttribute> FULL_PROFILE = ItemProfile.createFullProfile(WorkItemItemTypes.ATTRIBUTE);

    String getIdentifier();

    String getDisplayName();

    void setDisplayName(String displayName);

    /** The attribute type id (see {@link AttributeTypes}). */
    String getAttributeType();

    boolean isInternal();

    void setInternal(boolean internal);

    boolean isReadOnly();

    boolean isBuiltIn();

    /**
     * The values the attribute may take on workItem: the literal identifiers for an enumeration
     * (list) attribute, the state or resolution identifiers of the item's workflow for the state and
     * resolution attributes, otherwise an empty array.
     */
    Object[] getValueSet(IAuditableCommon auditableCommon, IWorkItem workItem, IProgressMonitor monitor)
            throws TeamRepositoryException;
}
