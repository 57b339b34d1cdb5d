package de.welvenor.rtc.api.facade.impl;

import static java.lang.String.format;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.ItemURI;
import com.ibm.team.workitem.service.IWorkItemServer;

import de.welvenor.rtc.api.facade.ApiServiceException;
import de.welvenor.rtc.api.facade.IApiService;
import de.welvenor.rtc.api.facade.IResolverService;
import de.welvenor.rtc.api.facade.IWorkItemsService;

import java.net.URI;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Facade over IWorkItemServer. Each TeamRepositoryException is rethrown as an unchecked
 * ApiServiceException, so callers never handle checked repository exceptions.
 */
public class WorkItemsService implements IWorkItemsService {

	private final IResolverService resolverService;
	private final IWorkItemServer workItemServer;

	WorkItemsService(final IApiService apiService) {
		this.workItemServer = (IWorkItemServer) apiService.getRtcService(IWorkItemServer.class);
		this.resolverService = apiService.getResolverService();
	}

	/**
	 * Changes the type of a work item
	 * 
	 * @param workItem
	 *            The work item to change.
	 * @param newType
	 *            The type to change the work item to.
	 * @return The changed work item.
	 */
	public IWorkItem changeWorkItemType(final IWorkItem workItem, final IWorkItemType newType) {
		try {
			String oldTypeId = workItem.getWorkItemType();
			// The old type is resolved in the work item's own project area, because
			// updateWorkItemType needs both the old and the new type. An unresolvable old type
			// stops the change before anything is updated.
			IWorkItemType oldType = getWorkItemType(workItem.getProjectArea(), oldTypeId);
			if(oldType == null)
				throw new ApiServiceException(format("Failed to resolve work item type '%s'!", oldTypeId));
			workItemServer.updateWorkItemType(workItem, newType, oldType, null);
			// The same instance that was passed in is returned, updated in place. The change is
			// not saved here.
			return workItem;
		} catch (TeamRepositoryException e) {
			throw new ApiServiceException(format("Failed to change the type of work item %d to '%s'", workItem.getId(), newType.getIdentifier()), e);
		}
	}

	/**
	 * Commits a work item without additional save parameters.
	 * A working copy is used if the specified work item is not one already.
	 * 
	 * @param workItem The work item to commit.
	 * @param references The references container
	 * @param workflowAction The workflow action that will be performed when saving the work item.
	 * @return The committed work item.
	 * @throws ApiServiceException if work item could not be saved.
	 */
	public IWorkItem commitWorkItem(final IWorkItem workItem, final IWorkItemReferences references, final String workflowAction) {
		// A null parameter set routes the save through saveWorkItem2. No "incomplete" flag is
		// sent, unlike with saveWorkItem or saveWorkItemAndUpdateBacklinks.
		IWorkItem workItemCopy = workItem.isWorkingCopy() ? workItem : (IWorkItem) workItem.getWorkingCopy();
		return saveWorkItem(workItemCopy, references, workflowAction, null);
	}

	/**
	 * Creates a work item URI. The work item can/could not exist.
	 * 
	 * @return Returns null if no URI could be created for the specified id.
	 */
	public URI createWorkItemUri(final int workItemId) {
		try {
			URI myURI = ItemURI.createWorkItemURI(workItemServer.getAuditableCommon(), workItemId);
			// If no URI can be built, null is returned without an exception. Otherwise the
			// repository-relative URI is turned into an absolute one.
			if (myURI == null) {
				return null;
			}

			return Location.location(myURI).toAbsoluteUri();
		} catch (TeamRepositoryException e) {
			throw new ApiServiceException(format("Failed to resolve URI of work item %d.", workItemId));
		}
	}

	/**
	 * Returns a working copy of the specified work item.
	 * 
	 * @param workItem The work item to get a working copy of.
	 * @return The working copy.
	 */
	public IWorkItem getWorkingCopy(final IWorkItem workItem) {
		// When the item already is a working copy, the argument itself is returned. Edits
		// therefore affect the caller's object.
		return workItem.isWorkingCopy() ? workItem : (IWorkItem) workItem.getWorkingCopy();
	}

	/**
	 * Creates a new unsaved work item.
	 * 
	 * @param workItemType The type of the new work item.
	 * @return The new work item
	 * @throws ApiServiceException if the creation of the new work item fails.
	 */
	public IWorkItem createWorkItem(final IWorkItemType workItemType) {
		try {
			return workItemServer.createWorkItem2(workItemType);
		} catch (TeamRepositoryException e) {
			throw new ApiServiceException(format("Failed to create new work item of type '%s'.", workItemType.getIdentifier()), e);
		}
	}

	/**
	 * Gets a work item by id.
	 * 
	 * @param id The id of the work item to get.
	 * @return The work item.
	 * @throws ApiServiceException if the work item could not be retrieved.
	 */
	public IWorkItem getWorkItemById(int id) {
		try {
			// FULL_PROFILE loads all attributes of the work item.
			return workItemServer.findWorkItemById(id, IWorkItem.FULL_PROFILE, null);
		} catch (TeamRepositoryException e) {
			throw new ApiServiceException(format("Failed to get work item %d.", id), e);
		}
	}

	/**
	 * Gets a work item type by id.
	 * 
	 * @param projectAreaHandle The project area of the work item type.
	 * @param workItemTypeId The id of the work item type to get.
	 * @return The work item type.
	 * @throws ApiServiceException if the work item type could not be retrieved.
	 */
	public IWorkItemType getWorkItemType(IProjectAreaHandle projectAreaHandle, String workItemTypeId) {
		try {
			return workItemServer.findWorkItemType(projectAreaHandle, workItemTypeId, null);
		} catch (TeamRepositoryException e) {
			throw new ApiServiceException(format("Failed to resolve work item type '%s'.", workItemTypeId), e);
		}
	}

	/**
	 * Gets all work types of the specified project area. 
	 * 
	 * @param projectAreaHandle The project area to get the work item types of.
	 * @return The work item types in the specified project area.
	 * @throws ApiServiceException if the work item types could not be retrieved.
	 */
	public Collection<IWorkItemType> getWorkItemTypes(IProjectAreaHandle projectAreaHandle) {
		try {
			return workItemServer.findWorkItemTypes(projectAreaHandle, null);
		} catch (TeamRepositoryException e) {
			throw new ApiServiceException("Failed to resolve work item types of project area.", e);
		}
	}

	/**
	 * Check if a work item contains a specific tag.
	 * 
	 * @param workItem The work item to check.
	 * @param tag The tag to lookup in lower case.
	 * @return {@code true} if the work item contains the tag, {@code false} otherwise
	 */
	public boolean hasTag(IWorkItem workItem, String tag) {
		// Comparison uses Locale.ROOT lower case, so "Review" and "REVIEW" both match a stored
		// "review". The result does not depend on the default locale's casing rules.
		return workItem.getTags2().contains(tag.toLowerCase(Locale.ROOT));
	}

	/**
	 * Refresh a work item. 
	 * 
	 * @param workItem The work item to refresh.
	 * @return The refreshed work item.
	 */
	public IWorkItem reloadWorkItem(IWorkItem workItem) {
		// The item is re-resolved with FULL_PROFILE. The result may be a different instance from
		// the argument.
		return resolverService.resolveAuditableHandle(workItem, IWorkItem.FULL_PROFILE);
	}

	/**
	 * Removes the provided tag from the provided workItem.
	 * 
	 * @param workItemCopy The work item the tag should be removed from.
	 * @param tag The tag that should be removed.
	 * @return boolean Indicates whether the tags of the workItem were changed.
	 */
	public boolean removeTag(IWorkItem workItemCopy, String tag) {
		// The tag list is edited and then written back with setTags2. The parameter is expected to
		// be a working copy.
		List<String> tags = workItemCopy.getTags2();
		String lcTag = tag.toLowerCase(Locale.ROOT);
		// List.remove drops only the first equal entry. setTags2 is called only when something was
		// actually removed.
		if(tags.remove(lcTag)) {
			workItemCopy.setTags2(tags);
			return true;
		}
		return false;
	}

	/**
	 * Save the modified version of a work item.
	 * This will set the flag parameter to include a state incomplete flag.
	 * 
	 * @param workItem The work item to save.
	 * @return The saved work item.
	 */
	public IWorkItem saveWorkItem(IWorkItem workItem, IWorkItemReferences references, String workflowAction) {
		// Unlike commitWorkItem, this method does not convert the item to a working copy. It
		// rejects anything that is not already one.
		if(!workItem.isWorkingCopy())
			throw new ApiServiceException(format("Work item %d can not be save as it is not a working copy!", workItem.getId()));
		
		// Work item may be saved in a state that may be incomplete.
		Set<String> additionalParams = new HashSet<String>();
		// This key is passed through exactly as written. saveWorkItemAndUpdateBacklinks adds the
		// same key, so both places must stay in step.
		additionalParams.add("de.welvenor.stages.rtc.internal.saveParameterIncomplete");
		
		// Save work item
		return saveWorkItem(workItem, references, workflowAction, additionalParams);
	}

	/**
	 * Save the modified version of a work item.
	 * 
	 * @param workItem The working copy of the work item to save.
	 * @param additionalSaveParameters Additional save parameters
	 * @return The saved work item.
	 */
	private IWorkItem saveWorkItem(IWorkItem workItem, IWorkItemReferences references, String workflowAction, Set<String> additionalSaveParameters) {
		try {
			// A null parameter set selects saveWorkItem2. Any non-null set, even an empty one,
			// goes through saveWorkItem3 with the parameters passed unchanged.
			if(additionalSaveParameters == null)
				workItemServer.saveWorkItem2(workItem, references, workflowAction);
			else
				workItemServer.saveWorkItem3(workItem, references, workflowAction, additionalSaveParameters);

			return workItem;
		} catch (Exception e) {
			// Any exception is wrapped, not only TeamRepositoryException. The message combines the
			// plain-text summary, the id and the cause's message.
			throw new ApiServiceException(format("Failed to save work item '%s' (%d): %s!", workItem.getHTMLSummary().getPlainText(), workItem.getId(), e.getMessage()), e);
		}
	}

	/**
	 * Commits a working copy of a specified work item and tries to update any backlinks. 
	 * 
	 * @param workItem The working copy of a work item to commit.
	 * @param references The references container
	 * @param workflowAction The workflow action that will be performed when saving the work item.
	 * @return The committed work item.
	 * @throws ApiServiceException if work item could not be saved.
	 */
	public IWorkItem saveWorkItemAndUpdateBacklinks(IWorkItem workItem, IWorkItemReferences references, String workflowAction) {
		
		// Both keys go in one set, so backlink updating and the "incomplete" flag are always
		// requested together. No working-copy check is made before saving.
		Set<String> additionalParams = new HashSet<String>();
		// Try to update work item backlinks
		additionalParams.add("com.ibm.team.workitem.common.internal.updateBacklinks");
		// Do not fail commit if work item is in a state that may be incomplete
		additionalParams.add("de.welvenor.stages.rtc.internal.saveParameterIncomplete");
		
		return saveWorkItem(workItem, references, workflowAction, additionalParams);
	}

	/**
	 * Adds the provided tag to the provided workItem.
	 * 
	 * @param workItemCopy The work item that should get a new tag.
	 * @param tag The tag that should be added.
	 * @return boolean Indicates whether the tags of the workItem were changed.
	 */
	public boolean setTag(IWorkItem workItemCopy, String tag) {
		List<String> tags = workItemCopy.getTags2();
		String lcTag = tag.toLowerCase(Locale.ROOT);
		// An existing tag is not added twice. In that case the item is left untouched and false is
		// returned.
		if(!tags.contains(lcTag)) {
			tags.add(lcTag);
			workItemCopy.setTags2(tags);
			return true;
		}
		return false;
	}

	/**
	 * Deletes a work items.
	 * 
	 * @param workItemHandle The handle of the work item that should be deleted.
	 * @throws ApiServiceException if the work item could not be deleted.
	 */
	public void removeWorkItem(IWorkItemHandle workItemHandle) {
		try {
			// Deletion goes by handle, so no full work item needs to be loaded first.
			workItemServer.deleteWorkItem(workItemHandle);
		} catch (TeamRepositoryException e) {
			throw new ApiServiceException("Failed to delete work item.", e);
		}
	}

}
