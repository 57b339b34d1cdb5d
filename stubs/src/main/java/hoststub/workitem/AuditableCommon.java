/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.workitem;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.model.ItemProfile;

import hoststub.Repository;

/** Resolves handles to the items stored in {@link Repository}. */
public final class AuditableCommon implements IAuditableCommon {

    /**
     * The profile and monitor are ignored here and the whole stored item is returned, whereas the
     * real service loads only the properties that the given profile names.
     */
    @Override
    public <T> T resolveAuditable(IAuditableHandle handle, ItemProfile<T> profile, IProgressMonitor monitor)
            throws TeamRepositoryException {
        if (handle == null) {
            throw new TeamRepositoryException("No item handle given");
        }
        return Repository.get().fetch(handle);
    }

    @Override
    public <T> List<T> resolveAuditables(List<? extends IAuditableHandle> handles, ItemProfile<T> profile,
            IProgressMonitor monitor) throws TeamRepositoryException {
        List<T> result = new ArrayList<>(handles.size());
        for (IAuditableHandle handle : handles) {
            result.add(resolveAuditable(handle, profile, monitor));
        }
        return result;
    }

    @Override
    public <T> T resolveAuditableByLocation(Location location, ItemProfile<T> profile, IProgressMonitor monitor)
            throws TeamRepositoryException {
        IItemHandle item = location.getStoredItem();
        if (item == null) {
            throw new TeamRepositoryException("No item is stored at " + location.toAbsoluteUri());
        }
        return Repository.get().fetch(item);
    }
}
