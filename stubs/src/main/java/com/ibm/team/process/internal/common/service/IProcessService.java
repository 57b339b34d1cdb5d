/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.process.internal.common.service;

import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;

public interface IProcessService {

    /**
     * Stores a process definition imported from a template zip (its content), answering the stored
     * definition as first item.
     */
    IItemsResponse saveProcessDefinitionImportWithParticipants(IContent zip, String processId, String name,
            boolean overwrite, String sentinelId) throws TeamRepositoryException;
}
