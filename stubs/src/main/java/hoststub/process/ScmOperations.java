/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package hoststub.process;

import java.util.ArrayList;
import java.util.List;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.process.DeliverOperationData;
import com.ibm.team.scm.common.process.SaveClosedChangeSetOperationData;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import hoststub.Repository;

/** The SCM operations the stand-in offers: saving a change set linked to work items, and delivering. */
public final class ScmOperations {

    /** Operation id of a change to a closed change set. */
    public static final String MODIFY_CHANGE_SET = "com.ibm.team.scm.server.modifyChangeset";
    /** Operation id of a deliver. */
    public static final String DELIVER = "com.ibm.team.scm.server.deliver";

    private ScmOperations() {
    }

    /**
     * Stores a change set with one file change per name, linked (change_set links) to the work items,
     * as the modifyChangeset operation (SaveClosedChangeSetOperationData, ADD_LINK) of area; answers
     * the stored change set. An advisor's problem cancels it (TeamOperationCanceledException).
     */
    public static IChangeSet saveChangeSet(IProjectArea area, String comment, List<String> fileNames,
            List<IWorkItemHandle> workItems) throws TeamRepositoryException {
        for (IWorkItemHandle workItem : workItems) {
            Repository.get().fetch(workItem);
        }
        ChangeSet changeSet = (ChangeSet) ProcessItemTypes.CHANGE_SET.createItem();
        changeSet.setComment(comment);
        changeSet.setProjectArea(area);
        List<FileItem> files = new ArrayList<>();
        for (String fileName : fileNames) {
            FileItem file = (FileItem) ProcessItemTypes.FILE_ITEM.createItem();
            file.setName(fileName);
            files.add(file);
            changeSet.changes().add(new Change(file));
        }
        SaveClosedChangeSetOperationData data = new SaveClosedChangeSetOperationData(workItems,
                SaveClosedChangeSetOperationData.ChangeType.ADD_LINK);
        IChangeSet[] saved = new IChangeSet[1];
        Operations.run(MODIFY_CHANGE_SET, new HostOperation(area, data), () -> {
            for (FileItem file : files) {
                Repository.get().save(file);
            }
            saved[0] = Repository.get().save(changeSet);
            new FilesystemWorkItemService().createLink(null, changeSet,
                    workItems.toArray(new IWorkItemHandle[0]), null);
        });
        return saved[0];
    }

    /**
     * Delivers stored change sets (marks them delivered) as the deliver operation (DeliverOperationData)
     * of area. An advisor's problem cancels it (TeamOperationCanceledException).
     */
    public static void deliver(IProjectArea area, List<IChangeSetHandle> changeSets) throws TeamRepositoryException {
        for (IChangeSetHandle handle : changeSets) {
            changeSetOf(handle);
        }
        Operations.run(DELIVER, new HostOperation(area, new DeliverOperationData(changeSets)), () -> {
            for (IChangeSetHandle handle : changeSets) {
                ChangeSet copy = (ChangeSet) changeSetOf(handle).getWorkingCopy();
                copy.setDelivered(true);
                Repository.get().save(copy);
            }
        });
    }

    private static ChangeSet changeSetOf(IChangeSetHandle handle) throws TeamRepositoryException {
        Object item = Repository.get().fetch(handle);
        if (!(item instanceof ChangeSet)) {
            throw new TeamRepositoryException("Not a change set: " + handle.getItemId());
        }
        return (ChangeSet) item;
    }
}
