/*
 * Wraps the work item server from the API service into a facade that creates, looks up, retypes,
 * tags, saves and deletes work items, and rethrows TeamRepositoryExceptions from the server as
 * ApiServiceExceptions. Every save and commit variant builds its own set of extra save parameters
 * and then calls the private saveWorkItem, which calls saveWorkItem3 and returns the item it was
 * given. The commit variants first switch to a working copy when the item is not one, while
 * saveWorkItem and saveWorkItemWithSaveParams reject non-working copies. The tag helpers lowercase
 * tags with Locale.ROOT before they read or write the tag list.
 */
package de.welvenor.rtc.services.api.facade.impl;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.ItemURI;
import com.ibm.team.workitem.service.IWorkItemServer;

import de.welvenor.rtc.common.api.ApiServiceException;
import de.welvenor.rtc.common.api.facade.IApiService;
import de.welvenor.rtc.common.api.facade.IResolverService;
import de.welvenor.rtc.common.api.facade.IWorkItemsService;

import java.net.URI;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class WorkItemsService implements IWorkItemsService {
    private final IResolverService resolverService;
    private final IWorkItemServer workItemServer;

    /**
     * Package-private, so instances are created within this package; both collaborators are
     * fetched once here and reused by every call.
     */
    WorkItemsService(IApiService apiService) {
        this.workItemServer = apiService.getRtcService(IWorkItemServer.class);
        this.resolverService = apiService.getResolverService();
    }

    public IWorkItem changeWorkItemType(IWorkItem workItem, IWorkItemType newType) {
        try {
            String oldTypeId = workItem.getWorkItemType();
            // The server call needs the current type as an object, so the type id stored on the
            // item is resolved in the item's own project area; a null result becomes an exception
            // below rather than being passed on.
            IWorkItemType oldType = getWorkItemType(workItem.getProjectArea(), oldTypeId);
            if (oldType == null) {
                throw new ApiServiceException(String.format("Failed to resolve work item type '%s'!", oldTypeId));
            }
            // Returns the same instance it received, so callers keep using their own reference.
            this.workItemServer.updateWorkItemType(workItem, newType, oldType, null);
            return workItem;
        } catch (TeamRepositoryException e) {
            throw new ApiServiceException(String.format("Failed to change the type of work item %d to '%s'", workItem.getId(), newType.getIdentifier()), e);
        }
    }

    /**
     * Validates both arguments, resolves the type id in the work item's project area and delegates
     * to the overload above, so an unknown id fails here before any server update.
     */
    public IWorkItem changeWorkItemType(IWorkItem workItem, String newTypeId) {
        if (workItem == null) {
            throw new ApiServiceException("WorkItem must not be null!");
        }
        if (newTypeId == null) {
            throw new ApiServiceException("Type Id must not be null!");
        }
        IWorkItemType newType = getWorkItemType(workItem.getProjectArea(), newTypeId);
        if (newType == null) {
            throw new ApiServiceException(String.format("Failed to resolve work item type '%s'!", newTypeId));
        }
        return changeWorkItemType(workItem, newType);
    }

    public IWorkItem commitWorkItem(IWorkItem workItem, IWorkItemReferences references, String workflowAction) {
        // Unlike saveWorkItem, this accepts a non-working copy by taking its working copy first;
        // the parameter set stays empty.
        IWorkItem workItemCopy = workItem.isWorkingCopy() ? workItem : (IWorkItem) workItem.getWorkingCopy();
        Set<String> additionalParams = new HashSet<>();
        return saveWorkItem(workItemCopy, references, workflowAction, additionalParams);
    }

    public IWorkItem commitWorkItemWithSaveParams(IWorkItem workItem, IWorkItemReferences references, String workflowAction, String[] additionalSaveParameters) {
        IWorkItem workItemCopy = workItem.isWorkingCopy() ? workItem : (IWorkItem) workItem.getWorkingCopy();
        Set<String> additionalParams = new HashSet<>();
        // A null array just means no extra parameters, and duplicates collapse because they go
        // into a set, e.g. {"a","a"} yields one entry.
        if (additionalSaveParameters != null) {
            for (String param : additionalSaveParameters) {
                additionalParams.add(param);
            }
        }
        return saveWorkItem(workItemCopy, references, workflowAction, additionalParams);
    }

    @Override
    public IWorkItem commitWorkItemAndUpdateBacklinks(IWorkItem workItem, IWorkItemReferences references, String workflowAction) {
        IWorkItem workItemCopy = workItem.isWorkingCopy() ? workItem : (IWorkItem) workItem.getWorkingCopy();
        Set<String> additionalParams = new HashSet<>();
        // Sends both the backlink parameter and the synchronous parameter; commitWorkItemSync
        // sends only the latter.
        additionalParams.add("com.ibm.team.workitem.common.internal.updateBacklinks");
        additionalParams.add("de.welvenor.stages.rtc.internal.saveParameterSynchronous");
        return saveWorkItem(workItemCopy, references, workflowAction, additionalParams);
    }

    public IWorkItem commitWorkItemSync(IWorkItem workItem, IWorkItemReferences references, String workflowAction) {
        IWorkItem workItemCopy = workItem.isWorkingCopy() ? workItem : (IWorkItem) workItem.getWorkingCopy();
        Set<String> additionalParams = new HashSet<>();
        additionalParams.add("de.welvenor.stages.rtc.internal.saveParameterSynchronous");
        return saveWorkItem(workItemCopy, references, workflowAction, additionalParams);
    }

    @Override
    public IWorkItem createWorkItem(IWorkItemType workItemType) {
        try {
            return this.workItemServer.createWorkItem2(workItemType);
        } catch (TeamRepositoryException e) {
            throw new ApiServiceException(String.format("Failed to create new work item of type '%s'.", workItemType.getIdentifier()), e);
        }
    }

    public URI createWorkItemUri(int workItemId) {
        try {
            // Builds the item URI from the auditable common service and the numeric id, then makes
            // it absolute via Location; a null URI from ItemURI is returned as null rather than
            // raising.
            URI workItemUri = ItemURI.createWorkItemURI(this.workItemServer.getAuditableCommon(), workItemId);
            if (workItemUri == null) {
                return null;
            }
            return Location.location(workItemUri).toAbsoluteUri();
        } catch (TeamRepositoryException e) {
            throw new ApiServiceException(String.format("Failed to resolve URI of work item %d.", workItemId));
        }
    }

    @Override
    public IWorkItem getWorkingCopy(IWorkItem workItem) {
        // The same working-copy selection the commit methods use, for callers that want to edit
        // before saving.
        return workItem.isWorkingCopy() ? workItem : (IWorkItem) workItem.getWorkingCopy();
    }

    public IWorkItem getWorkItemById(int id) {
        try {
            return this.workItemServer.findWorkItemById(id, IWorkItem.FULL_PROFILE, null);
        } catch (TeamRepositoryException e) {
            throw new ApiServiceException(String.format("Failed to get work item %d.", id), e);
        }
    }

    @Override
    public IWorkItemType getWorkItemType(IProjectAreaHandle projectAreaHandle, String workItemTypeId) {
        try {
            return this.workItemServer.findWorkItemType(projectAreaHandle, workItemTypeId, null);
        } catch (TeamRepositoryException e) {
            throw new ApiServiceException(String.format("Failed to resolve work item type '%s'.", workItemTypeId), e);
        }
    }

    @Override
    public Collection<IWorkItemType> getWorkItemTypes(IProjectAreaHandle projectAreaHandle) {
        try {
            return this.workItemServer.findWorkItemTypes(projectAreaHandle, null);
        } catch (TeamRepositoryException e) {
            throw new ApiServiceException("Failed to resolve work item types of project area.", e);
        }
    }

    public boolean hasTag(IWorkItem workItem, String tag) {
        // The tag is lowercased with Locale.ROOT to match the form setTag stores, so hasTag(item,
        // "Urgent") finds a stored "urgent"; a stored tag containing uppercase letters would not
        // match, and a null tag throws NullPointerException.
        return workItem.getTags2().contains(tag.toLowerCase(Locale.ROOT));
    }

    public IWorkItem reloadWorkItem(IWorkItem workItem) {
        // Re-resolves the item as a handle through the resolver service with the full profile,
        // instead of going through the work item server.
        return (IWorkItem) this.resolverService.resolveAuditableHandle(workItem, IWorkItem.FULL_PROFILE);
    }

    public boolean removeTag(IWorkItem workItemCopy, String tag) {
        List<String> tags = workItemCopy.getTags2();
        String lcTag = tag.toLowerCase(Locale.ROOT);
        // List.remove drops only the first equal entry, and the list is written back only when
        // something was removed, so the return value tells whether the item changed.
        if (tags.remove(lcTag)) {
            workItemCopy.setTags2(tags);
            return true;
        }
        return false;
    }

    public void removeWorkItem(IWorkItemHandle workItemHandle) {
        try {
            this.workItemServer.deleteWorkItem(workItemHandle);
        } catch (TeamRepositoryException e) {
            throw new ApiServiceException("Failed to delete work item.", e);
        }
    }

    public IWorkItem saveWorkItem(IWorkItem workItem, IWorkItemReferences references, String workflowAction) {
        // Unlike the commit methods, no working copy is taken here; the caller must already hold
        // one, otherwise an ApiServiceException is thrown before anything is sent.
        if (!workItem.isWorkingCopy()) {
            throw new ApiServiceException(String.format("Work item %d can not be save as it is not a working copy!", workItem.getId()));
        }
        Set<String> additionalParams = new HashSet<>();
        // Each public save method adds this parameter, and no commit method sends it.
        additionalParams.add("de.welvenor.stages.rtc.internal.saveParameterIncomplete");
        return saveWorkItem(workItem, references, workflowAction, additionalParams);
    }

    public IWorkItem saveWorkItemWithSaveParams(IWorkItem workItem, IWorkItemReferences references, String workflowAction, String[] additionalSaveParameters) {
        if (!workItem.isWorkingCopy()) {
            throw new ApiServiceException(String.format("Work item %d can not be save as it is not a working copy!", workItem.getId()));
        }
        Set<String> additionalParams = new HashSet<>();
        additionalParams.add("de.welvenor.stages.rtc.internal.saveParameterIncomplete");
        // Caller parameters are merged with the fixed one; passing the fixed one again has no
        // effect because of the set.
        if (additionalSaveParameters != null) {
            for (String param : additionalSaveParameters) {
                additionalParams.add(param);
            }
        }
        return saveWorkItem(workItem, references, workflowAction, additionalParams);
    }

    private IWorkItem saveWorkItem(IWorkItem workItem, IWorkItemReferences references, String workflowAction, Set<String> additionalSaveParameters) {
        try {
            // All save and commit variants end here; the item passed in is returned once
            // saveWorkItem3 completes.
            this.workItemServer.saveWorkItem3(workItem, references, workflowAction, additionalSaveParameters);
            return workItem;
        } catch (Exception e) {
            throw new ApiServiceException(String.format("Failed to save work item '%s' (%d): %s!", workItem.getHTMLSummary().getPlainText(), workItem.getId(), e.getMessage()), e);
        }
    }

    @Override
    public IWorkItem saveWorkItemAndUpdateBacklinks(IWorkItem workItem, IWorkItemReferences references, String workflowAction) {
        // Unlike saveWorkItem, this variant does not check for a working copy before saving.
        Set<String> additionalParams = new HashSet<>();
        additionalParams.add("com.ibm.team.workitem.common.internal.updateBacklinks");
        additionalParams.add("de.welvenor.stages.rtc.internal.saveParameterIncomplete");
        return saveWorkItem(workItem, references, workflowAction, additionalParams);
    }

    public boolean setTag(IWorkItem workItemCopy, String tag) {
        List<String> tags = workItemCopy.getTags2();
        String lcTag = tag.toLowerCase(Locale.ROOT);
        // Adds the lowercased tag only when absent: setTag(item, "Review") on an item without it
        // stores "review" and returns true, and a second call returns false and leaves the list
        // untouched.
        if (!tags.contains(lcTag)) {
            tags.add(lcTag);
            workItemCopy.setTags2(tags);
            return true;
        }
        return false;
    }
}
