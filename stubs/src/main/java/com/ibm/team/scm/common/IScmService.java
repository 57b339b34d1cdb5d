/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.scm.common;

import org.eclipse.core.runtime.IProgressMonitor;
import com.ibm.team.repository.common.TeamRepositoryException;

public interface IScmService {

    /** The stored state of a versionable. */
    IVersionable fetchState(IVersionableHandle state, String[] properties, IProgressMonitor monitor)
            throws TeamRepositoryException;
}
