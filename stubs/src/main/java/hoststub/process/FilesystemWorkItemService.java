/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.process;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.filesystem.common.workitems.internal.IFilesystemWorkItemService;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import hoststub.Repository;
import hoststub.links.Links;

/** Links change sets to work items. */
public class FilesystemWorkItemService implements IFilesystemWorkItemService {

    /** The link type of change set links. */
    public static final String CHANGE_SET_LINK_TYPE = "com.ibm.team.filesystem.workitems.change_set";

    /** Stores one change_set link from the stored change set to each stored work item. */
    @Override
    public void createLink(IItemHandle workspace, IChangeSetHandle changeSet, IWorkItemHandle[] workItems,
            IProgressMonitor monitor) throws TeamRepositoryException {
        if (!(Repository.get().fetch(changeSet) instanceof IChangeSet)) {
            throw new TeamRepositoryException("Not a change set: " + changeSet.getItemId());
        }
        for (IWorkItemHandle workItem : workItems) {
            Repository.get().fetch(workItem);
        }
        for (IWorkItemHandle workItem : workItems) {
            Links.link(CHANGE_SET_LINK_TYPE, changeSet, workItem);
        }
    }
}
