package de.welvenor.rtc.api.javascript.v1;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;

import de.welvenor.rtc.common.api.facade.IApiService;
import de.welvenor.rtc.common.api.facade.IProjectAreasService;
import de.welvenor.rtc.common.api.facade.IResolverService;
import de.welvenor.rtc.common.api.facade.IWorkItemsService;

import java.net.URI;
import java.util.Collection;
import java.util.List;

/**
 * The Work Items API provides all necessary methods to do the main CRUD operations on work items.
 */
public class WorkItemsApi {

    /**
     * All three services are taken from the API service once in the constructor.
     */
    private final IWorkItemsService workItemsService;
    private final IResolverService resolverService;
    private final IProjectAreasService projectAreasService;

    WorkItemsApi(IApiService apiService) {
        this.workItemsService = apiService.getWorkItemsService();
        this.projectAreasService = apiService.getProjectAreaService();
        this.resolverService = apiService.getResolverService();
    }

    /**
     * This changes the work item's type.
     *
     * @param workItemCopy The work items copy.
     * @param newTypeId    unique identifier id for the new work item type, e.g.: <em>defect</em>
     * @return The work item with the new type.
     */
    public IWorkItem changeWorkItemType(IWorkItem workItemCopy, String newTypeId) {
        // The type id is not looked up here; it goes to the service as given.
        return this.workItemsService.changeWorkItemType(workItemCopy, newTypeId);
    }

    /**
     * This performs a combined save and change state operation of the initial work item.
     *
     * @param workItemCopy The work items copy.
     * @return the work item returned by the commit
     */
    public IWorkItem commitWorkItem(IWorkItem workItemCopy) {
        // Null is passed as the second argument and as the action id. commitWorkItemAndChangeState
        // differs only in supplying the action id.
        return this.workItemsService.commitWorkItem(workItemCopy, null, null);
    }

    /**
     * This performs a combined save and change state operation of the initial work item,
     * passing additional save parameters.
     *
     * @param workItemCopy         The work items copy.
     * @param additionalSaveParams The additional save parameters included in the operation.
     * @return the work item returned by the commit
     */
    public IWorkItem commitWorkItemWithSaveParams(IWorkItem workItemCopy, String[] additionalSaveParams) {
        // Same pairing as commitWorkItem, with the save parameters forwarded unchanged; the array
        // is neither checked nor copied here.
        return this.workItemsService.commitWorkItemWithSaveParams(workItemCopy, null, null, additionalSaveParams);
    }

    /**
     * This performs a combined save and change state operation of the initial work item,
     * using the given workflow action.
     *
     * @param workItemCopy The work items copy.
     * @param actionId     the workflow action id.
     * @return the work item returned by the commit
     */
    public IWorkItem commitWorkItemAndChangeState(IWorkItem workItemCopy, String actionId) {
        return this.workItemsService.commitWorkItem(workItemCopy, null, actionId);
    }

    /**
     * This performs a combined save and change state operation of the initial work item,
     * using the given workflow action and passing additional save parameters.
     *
     * @param workItemCopy         The work items copy.
     * @param actionId             the workflow action id.
     * @param additionalSaveParams The additional save parameters included in the operation.
     * @return the work item returned by the commit
     */
    public IWorkItem commitWorkItemAndChangeStateWithSaveParams(IWorkItem workItemCopy, String actionId, String[] additionalSaveParams) {
        return this.workItemsService.commitWorkItemWithSaveParams(workItemCopy, null, actionId, additionalSaveParams);
    }

    /**
     * This performs a combined save and change state operation of the initial work item,
     * using the given workflow action. The operation happens synchronously.
     *
     * @param workItemCopy The work items copy.
     * @param actionId     The workflow action id.
     * @return The saved working item (return value from the save process)
     */
    public IWorkItem commitWorkItemAndChangeStateSync(IWorkItem workItemCopy, String actionId) {
        // Uses commitWorkItemSync instead of commitWorkItem, with the same argument pattern as the
        // non-Sync variant.
        return this.workItemsService.commitWorkItemSync(workItemCopy, null, actionId);
    }

    /**
     * This performs a combined save and change state operation of the initial work item.
     * The operation happens synchronously.
     *
     * @param workItemCopy The work items copy.
     * @return The saved working item (return value from the save process)
     */
    public IWorkItem commitWorkItemSync(IWorkItem workItemCopy) {
        return this.workItemsService.commitWorkItemSync(workItemCopy, null, null);
    }

    /**
     * @param summary the value of the summary of the work item
     * @return the newly created summary
     */
    public XMLString createSummary(String summary) {
        // The summary is taken as plain text, not as markup. This is the form createWorkItem
        // stores via setHTMLSummary.
        return XMLString.createFromPlainText(summary);
    }

    /**
     * Creates a work item from the passed type. The IWorkItem is not saved.
     *
     * @param type    the type
     * @param summary the value of the summary of the work item
     * @return the work item copy
     */
    public IWorkItem createWorkItem(IWorkItemType type, String summary) {
        IWorkItem newWorkItem = this.workItemsService.createWorkItem(type);
        // A null summary leaves the summary as the service created it, while an empty string is
        // still set.
        if(summary != null) {
            newWorkItem.setHTMLSummary(this.createSummary(summary));
        }
        return newWorkItem;
    }

    /**
     * Tries to resolve the work item type by the passed id and area handle and creates a work item.
     *
     * @param areaHandle the area handle
     * @param id         the id, e.g.: <em>task</em>
     * @param summary    the value of the summary of the work item
     * @return the work item copy
     */
    public IWorkItem createWorkItemByAreaHandleAndTypeId(IProjectAreaHandle areaHandle, String id, String summary) {
        // The type lookup happens first, so an unknown id fails before any work item exists.
        IWorkItemType type = this.getWorkItemTypeById(areaHandle, id);
        if (type == null) {
            // A null result from the type lookup becomes a RuntimeException that names the id.
            throw new RuntimeException(String.format("Failed to resolve work item type '%s'!", id));
        }
        return this.createWorkItem(type, summary);
    }


    /**
     * Resolves the project area by the passed name and tries to resolve the work item type.
     *
     * @param areaName the name of the project area, e.g.: <em>JKE Banking</em>
     * @param id       the unique identifier id of the work item type, e.g.: <em>task</em>
     * @param summary  the value of the summary of the work item
     * @return the work item
     */
    public IWorkItem createWorkItemByAreaNameAndTypeId(String areaName, String id, String summary) {

        // Resolved by name. An unknown name ends in a RuntimeException naming it, before the type
        // is looked up.
        IProjectArea area = this.projectAreasService.getProjectAreaByName(areaName);
        if (area == null) {
            throw new RuntimeException(String.format("Failed to resolve project area '%s'!", areaName));
        }
        // The resolved IProjectArea is passed where an IProjectAreaHandle is expected.
        return this.createWorkItemByAreaHandleAndTypeId(area, id, summary);
    }

    /**
     * Creates the URI of the passed IWorkItem from its id.
     *
     * @return the URI of the work item
     */
    public URI createWorkItemUri(IWorkItem wi) {
        // Only the numeric id of the item is used, and a null item throws NullPointerException
        // here.
        return this.workItemsService.createWorkItemUri(wi.getId());
    }

    /**
     * Resolves the tags of the passed {@link IWorkItem}.
     *
     * @return the tags
     */
    public String[] getTags(IWorkItem wi) {
        // Reads the tags straight from the item rather than through the service used by hasTag,
        // setTag and removeTag. The list is copied into a new array.
        List<String> myTags = wi.getTags2();
        return myTags.toArray(new String[myTags.size()]);
    }

    /**
     * Resolves the work item based on its id.
     *
     * @param id the id of the work item
     * @return the work item
     */
    public IWorkItem getWorkItemById(int id) {
        return this.workItemsService.getWorkItemById(id);
    }

    /**
     * Retrieves a work item type by project area and identifier.
     *
     * @param areaHandle the project area handle
     * @param id         the unique identifier
     * @return the work item type with the given identifier
     */
    public IWorkItemType getWorkItemTypeById(IProjectAreaHandle areaHandle, String id) {
        return this.workItemsService.getWorkItemType(areaHandle, id);
    }

    /**
     * Retrieves the work item types by project area.
     *
     * @param areaHandle the project area handle
     * @return returns the list of work item type for the given project area
     */
    public IWorkItemType[] getWorkItemTypes(IProjectAreaHandle areaHandle) {
        Collection<IWorkItemType> workItemTypes = this.workItemsService.getWorkItemTypes(areaHandle);
        return workItemTypes.toArray(new IWorkItemType[workItemTypes.size()]);
    }

    /**
     * Checks if the passed {@link IWorkItem} contains the passed tag.
     *
     * @param wi   the work item
     * @param name of tag
     * @return true if the tag is set, false otherwise
     */
    public boolean hasTag(IWorkItem wi, String name) {
        return this.workItemsService.hasTag(wi, name);
    }

    /**
     * Resolves the work item.
     *
     * @param wi the IWorkItem handle
     * @return an up-to-date work item
     */
    public IWorkItem reloadWorkItem(IWorkItem wi) {
        // The argument is treated as a handle and resolved again with the full profile, and the
        // result is cast to IWorkItem.
        return (IWorkItem) this.resolverService.resolveAuditableHandle(wi, IWorkItem.FULL_PROFILE);
    }

    /**
     * Removes the tag from the passed {@link IWorkItem}.
     *
     * @param wi   the work item
     * @param name of tag
     * @return true if the tag was actually removed, false otherwise
     */
    public boolean removeTag(IWorkItem wi, String name) {
        return this.workItemsService.removeTag(wi, name);
    }

    /**
     * Removes the passed {@link IWorkItem} from the server.
     *
     * @param wih the work item
     */
    public void removeWorkItem(IWorkItemHandle wih) {
        this.workItemsService.removeWorkItem(wih);
    }

    /**
     * Updates the work item.
     *
     * @param wi the IWorkItem copy
     * @return the saved working item (return value from the save process)
     */
    public IWorkItem saveWorkItem(IWorkItem wi) {
        // Same null arguments as commitWorkItem, but through saveWorkItem instead of
        // commitWorkItem.
        return this.workItemsService.saveWorkItem(wi, null, null);
    }

    /**
     * Updates the work item saving the supplied parameters into the repository.
     *
     * @param wi                   the IWorkItem copy
     * @param additionalSaveParams the save parameters
     * @return the saved working item (return value from the save process)
     */
    public IWorkItem saveWorkItemWithSaveParams(IWorkItem wi, String[] additionalSaveParams) {
        return this.workItemsService.saveWorkItemWithSaveParams(wi, null, null, additionalSaveParams);
    }

    /**
     * Updates the work item using the given workflow action.
     *
     * @param wi       the IWorkItem copy
     * @param actionId the action id
     * @return the saved working item
     */
    public IWorkItem saveWorkItemAndChangeState(IWorkItem wi, String actionId) {
        // Only the action id differs from saveWorkItem, which passes null in its place.
        return this.workItemsService.saveWorkItem(wi, null, actionId);
    }

    /**
     * Updates the work item using the given workflow action, including the save parameters supplied.
     *
     * @param wi           the IWorkItem copy
     * @param actionId     the action id
     * @param additionalSaveParams the additional save parameters
     * @return the saved working item
     */
    public IWorkItem saveWorkItemAndChangeStateWithSaveParams(IWorkItem wi, String actionId, String[] additionalSaveParams) {
        return this.workItemsService.saveWorkItemWithSaveParams(wi, null, actionId, additionalSaveParams);
    }

    /**
     * Adds the tag to the passed {@link IWorkItem}.
     *
     * @param wi   the work item
     * @param name of tag
     * @return true if the tag was actually added, false otherwise
     */
    public boolean setTag(IWorkItem wi, String name) {
        return this.workItemsService.setTag(wi, name);
    }
}
