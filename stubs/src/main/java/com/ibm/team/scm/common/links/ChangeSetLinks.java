/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.scm.common.links;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.eclipse.core.runtime.IProgressMonitor;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.providers.ProviderFactory;
import com.ibm.team.scm.service.internal.utils.ServerProviderFactory;
import hoststub.Repository;
import hoststub.links.Links;

/** Resolves the links of change sets. */
public final class ChangeSetLinks {

    private ChangeSetLinks() {
    }

    /**
     * Each change set (in the given order) with the stored items at the other end of its links of
     * linkTypeId.
     */
    public static Map<IChangeSet, List<IAuditable>> resolveLinks(ProviderFactory providerFactory,
            List<IChangeSetHandle> changeSets, String linkTypeId, IProgressMonitor monitor)
            throws TeamRepositoryException {
        Map<IChangeSet, List<IAuditable>> result = new LinkedHashMap<>();
        for (IChangeSetHandle handle : changeSets) {
            IItem item = providerFactory instanceof ServerProviderFactory
                    ? ((ServerProviderFactory) providerFactory).fetchItem(handle)
                    : Repository.get().fetch(handle);
            if (!(item instanceof IChangeSet)) {
                throw new TeamRepositoryException("Not a change set: " + handle.getItemId());
            }
            List<IAuditable> linked = new ArrayList<>();
            for (IItemHandle other : Links.linkedItems(handle, linkTypeId)) {
                Object stored = Repository.get().find(other);
                if (stored instanceof IAuditable) {
                    linked.add((IAuditable) stored);
                }
            }
            result.put((IChangeSet) item, linked);
        }
        return result;
    }
}
