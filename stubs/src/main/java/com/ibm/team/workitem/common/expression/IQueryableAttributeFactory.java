/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.workitem.common.expression;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IAuditableCommon;

/** Finds the queryable attributes of an item type. */
public interface IQueryableAttributeFactory {

    /** The queryable attribute of the id in the project area; null when the id is unknown. */
    IQueryableAttribute findAttribute(IProjectAreaHandle projectArea, String attributeId,
            IAuditableCommon auditableCommon, IProgressMonitor monitor) throws TeamRepositoryException;
}
