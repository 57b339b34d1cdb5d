/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.workitem.common;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.ItemProfile;

/** Resolves handles of auditable items to the stored items. */
public interface IAuditableCommon {

    /** The stored item of handle; a TeamRepositoryException when none is stored. */
    <T> T resolveAuditable(IAuditableHandle handle, ItemProfile<T> profile, IProgressMonitor monitor)
            throws TeamRepositoryException;

    /** The stored items of handles, in the same order. */
    <T> List<T> resolveAuditables(List<? extends IAuditableHandle> handles, ItemProfile<T> profile,
            IProgressMonitor monitor) throws TeamRepositoryException;

    /** The stored item a location (item URI) points at. */
    <T> T resolveAuditableByLocation(Location location, ItemProfile<T> profile, IProgressMonitor monitor)
            throws TeamRepositoryException;
}
