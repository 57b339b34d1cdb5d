/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.filesystem.common.workitems.internal;

import org.eclipse.core.runtime.IProgressMonitor;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

public interface IFilesystemWorkItemService {

    /** Links a change set to work items (link type com.ibm.team.filesystem.workitems.change_set). */
    void createLink(IItemHandle workspace, IChangeSetHandle changeSet, IWorkItemHandle[] workItems,
            IProgressMonitor monitor) throws TeamRepositoryException;
}
