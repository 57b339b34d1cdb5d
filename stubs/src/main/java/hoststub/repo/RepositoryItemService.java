/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.repo;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;

import hoststub.Repository;

/** Fetches stored items through the repository; every fetch is complete. */
public final class RepositoryItemService implements IRepositoryItemService {

    @Override
    public IItem fetchItem(IItemHandle handle, String[] properties) throws TeamRepositoryException {
        if (handle == null) {
            throw new TeamRepositoryException("No item handle given");
        }
        return Repository.get().fetch(handle);
    }

    @Override
    public IItem[] fetchItems(IItemHandle[] handles, String[] properties) throws TeamRepositoryException {
        IItem[] items = new IItem[handles.length];
        for (int i = 0; i < handles.length; i++) {
            items[i] = fetchItem(handles[i], properties);
        }
        return items;
    }
}
