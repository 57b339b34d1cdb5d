/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.process.service;

import org.eclipse.core.runtime.IProgressMonitor;
import com.ibm.team.process.common.IIterationType;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;

public interface IProcessServerService {

    /** The process definition with this process id, or null when none is stored. */
    IProcessDefinition findProcessDefinition(String processId, String[] properties, IProgressMonitor monitor)
            throws TeamRepositoryException;

    /** Stores a working copy; the response holds the stored item. */
    IItemsResponse saveProcessItem(IProcessItem item) throws TeamRepositoryException;

    /** Stores working copies; the response holds the stored items in input order. */
    IItemsResponse saveProcessItems(IProcessItem[] items) throws TeamRepositoryException;

    /** Gives a saved project area the process specification of its process definition. */
    void initializeProjectArea(IProjectArea projectArea, IProgressMonitor monitor) throws TeamRepositoryException;

    IServerProcess getServerProcess(IProcessArea processArea) throws TeamRepositoryException;

    /** The area at a URL-encoded path "PA" or "PA/TA/...", or null when there is none. */
    IProcessArea findProcessArea(String path, IProgressMonitor monitor) throws TeamRepositoryException;

    IContributor[] findAdministratorsFor(IProcessAreaHandle processArea) throws TeamRepositoryException;

    IContributor[] fetchMembersSortedByUserName(IProcessArea processArea, int flags) throws TeamRepositoryException;

    IIterationType[] getInheritedIterationTypes(IProjectAreaHandle projectArea) throws TeamRepositoryException;
}
