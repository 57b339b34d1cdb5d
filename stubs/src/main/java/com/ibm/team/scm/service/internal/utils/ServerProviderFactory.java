/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.scm.service.internal.utils;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.providers.ProviderFactory;
import com.ibm.team.scm.service.internal.AbstractScmService;

/** Reads stored SCM items through the repository item service. */
public class ServerProviderFactory implements ProviderFactory {

    private final IRepositoryItemService itemService;

    /** scmService is the service asking; the items are read through itemService. */
    public ServerProviderFactory(AbstractScmService scmService, IRepositoryItemService itemService) {
        this.itemService = itemService;
    }

    /** The stored item of a handle (TeamRepositoryException when none is stored). */
    public IItem fetchItem(IItemHandle handle) throws TeamRepositoryException {
        return itemService.fetchItem(handle, null);
    }
}
