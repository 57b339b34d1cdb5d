package de.welvenor.rtc.services.api.facade.impl;

import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.filesystem.common.workitems.internal.IFilesystemWorkItemService;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkQueryPage;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.ItemURI;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;
import com.ibm.team.workitem.service.IWorkItemServer;

import de.welvenor.rtc.common.api.ApiServiceException;
import de.welvenor.rtc.common.api.facade.IApiService;
import de.welvenor.rtc.common.api.facade.IReferencesService;
import de.welvenor.rtc.common.api.facade.IResolverService;
import de.welvenor.rtc.common.api.facade.IWorkItemsService;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class ReferencesService implements IReferencesService {
	private final IFilesystemWorkItemService	filesystemWorkItemService;
	private final ILinkService					linkService;
	private final IResolverService				resolverService;
	private final IRepositoryItemService		repositoryItemService;
	private final IWorkItemServer				workItemServer;
	private final IWorkItemsService				workItemsService;

	/**
	 * All services are looked up once here and kept for the life of this instance. The constructor
	 * is package-private, so instances come only from within this package.
	 */
	ReferencesService(final IApiService apiService) {
		this.workItemServer 			= apiService.getRtcService(IWorkItemServer.class);
		this.linkService 				= apiService.getRtcService(ILinkService.class);
		this.filesystemWorkItemService 	= apiService.getRtcService(IFilesystemWorkItemService.class);
		this.repositoryItemService 	= apiService.getRtcService(IRepositoryItemService.class);
		this.workItemsService 			= apiService.getWorkItemsService();
		this.resolverService 			= apiService.getResolverService();
	}

	/**
	 * Returns the same targetWorkItem instance that was passed in, not a re-fetched copy.
	 */
	@Override
	public IWorkItem createChangeSetLink(final IChangeSetHandle changeSet, final IWorkItem targetWorkItem) {
		try {
			final IWorkItemHandle[] workItems = {(IWorkItemHandle) targetWorkItem.getItemHandle()};
			// The change set is the link source and the work item array is the target side, here
			// with exactly one element.
			this.filesystemWorkItemService.createLink(null, changeSet, workItems, null);
			return targetWorkItem;
		} catch (final TeamRepositoryException e) {
			throw new ApiServiceException("Failed to create ChangeSet link!", e);
		}
	}

	/**
	 * Rejects CALM link types. isCalmLink resolves the id through getTargetEndPointDescriptor, so
	 * an unknown id also ends in an ApiServiceException. The link is stored through the link
	 * service library directly, without a work item working copy.
	 */
	@Override
	public void createLink(final String linkTypeId, final IWorkItem sourceWorkItem, final IWorkItem targetWorkItem) {
		try {
			if (isCalmLink(linkTypeId)) {
				throw new ApiServiceException("Only non-CALM links can created using this method!");
			}

			// Obtain link service library (not IWorkItemServer-specific)
			final ILinkServiceLibrary linkServiceLibrary = (ILinkServiceLibrary) linkService.getServiceLibrary(ILinkServiceLibrary.class);

			// Get implementation of IReferenceFactory
			final IReferenceFactory referenceFactory = linkServiceLibrary.referenceFactory();

			// Create references for source and target work item
			IItemReference sourceReference = referenceFactory.createReferenceToItem(sourceWorkItem);
			IItemReference targetReference = referenceFactory.createReferenceToItem(targetWorkItem);

			// Create the new link
			final ILink link = linkServiceLibrary.createLink(linkTypeId, sourceReference, targetReference);
			// Nothing checks for an existing link of this type between the two items before
			// saving.
			linkServiceLibrary.saveLink(link);
		} catch (final TeamRepositoryException e) {
			throw new ApiServiceException("Failed to delete link!", e);
		}
	}

	/**
	 * Both single-reference overloads wrap their argument in a one-element array and share the
	 * duplicate check of createReferences.
	 */
	@Override
	public IWorkItem createReference(final IWorkItem sourceWorkItem, final IEndPointDescriptor targetEndPointDescriptor,
			final IWorkItem targetWorkItem) {
		return createReferences(sourceWorkItem, new IEndPointDescriptor[]{targetEndPointDescriptor}, targetWorkItem);
	}

	@Override
	public IWorkItem createReference(final IWorkItem sourceWorkItem, final String linkTypeId, final IWorkItem targetWorkItem) {
		return createReferences(sourceWorkItem, new String[]{linkTypeId}, targetWorkItem);
	}

	/**
	 * The single-reference commit overloads use one-element arrays in the same way, delegating to
	 * createReferencesAndCommit.
	 */
	@Override
	public IWorkItem createReferenceAndCommitSync(final IWorkItem sourceWorkItem, final IEndPointDescriptor targetEndPointDescriptor,
			final IWorkItem targetWorkItem) {
		return createReferencesAndCommit(sourceWorkItem, new IEndPointDescriptor[]{targetEndPointDescriptor}, targetWorkItem);
	}

	@Override
	public IWorkItem createReferenceAndCommitSync(final IWorkItem sourceWorkItem, final String linkTypeId, final IWorkItem targetWorkItem) {
		return createReferencesAndCommit(sourceWorkItem, new String[]{linkTypeId}, targetWorkItem);
	}

	/**
	 * The target is checked only after the source working copy has been obtained. Each descriptor
	 * adds at most one reference, and only when findWorkItemReference finds no existing reference
	 * to a work item with the same id. Descriptors that already link, or that repeat, are skipped.
	 * An empty array still saves the working copy with its references unchanged.
	 */
	@Override
	public IWorkItem createReferences(final IWorkItem sourceWorkItem, final IEndPointDescriptor[] targetEndPointDescriptors,
			final IWorkItem targetWorkItem) {
		try {
			// Create working copy of source work item
			IWorkItem sourceWorkItemCopy = workItemsService.getWorkingCopy(sourceWorkItem);
			// ApiServiceException is not a TeamRepositoryException, so this propagates unwrapped
			// past the catch below.
			if (targetWorkItem.isWorkingCopy()) {
				throw new ApiServiceException("The target work item may not be a working copy when creating new references!");
			}

			// Obtain currently linked references
			final IWorkItemReferences sourceReferences = workItemServer.resolveWorkItemReferences(sourceWorkItemCopy, null);

			// For each link type specified by the given targetEndPointDescriptors, ...
			for (final IEndPointDescriptor targetEndPointDescriptor : targetEndPointDescriptors) {
				// If the link does not already exist, ...
				if (findWorkItemReference(sourceReferences, targetEndPointDescriptor, targetWorkItem) == null) {
					// Determine the correct type of reference
					final Object reference;
					// If the link to be added is a CALM link, ...
					if (isCalmLink(targetEndPointDescriptor)) {
						// CALM links get a URI-based reference built from the target's id. All
						// other link types get an item reference to the target work item itself.
						final URI targetURI = ItemURI.createWorkItemURI(workItemServer.getAuditableCommon(), targetWorkItem.getId());
						reference = IReferenceFactory.INSTANCE.createReferenceFromURI(targetURI);
					}
					// Otherwise the link to be added is no CALM link, ...
					else {
						reference = WorkItemLinkTypes.createWorkItemReference(targetWorkItem);
					}

					// Append the reference to the list of new references
					sourceReferences.add(targetEndPointDescriptor, (IReference) reference);
				}
			}

			// Save the new references on the working copy and obtain it in saved form
			sourceWorkItemCopy = workItemsService.saveWorkItemAndUpdateBacklinks(sourceWorkItemCopy, sourceReferences, null);

			// Return the saved work item
			return sourceWorkItemCopy;
		} catch (final TeamRepositoryException e) {
			// The count is the number of descriptors requested, including any that were skipped as
			// already linked.
			throw new ApiServiceException(String.format("Failed to create %d reference(s) from work item %d to work item %d.",
					targetEndPointDescriptors.length, sourceWorkItem.getId(), targetWorkItem.getId()), e);
		}
	}

	/**
	 * Every link type id is resolved before anything is written. An unknown id therefore throws
	 * before the source work item is touched.
	 */
	@Override
	public IWorkItem createReferences(final IWorkItem sourceWorkItem, final String[] linkTypeIds, final IWorkItem targetWorkItem) {
		// Convert link type ids into target end point descriptors
		final IEndPointDescriptor[] targetEndPointDescriptors = new IEndPointDescriptor[linkTypeIds.length];
		for (int i = 0; i < linkTypeIds.length; ++i) {
			// Obtain link type ID
			final String linkTypeId = linkTypeIds[i];
			// Obtain matching target end point descriptor
			final IEndPointDescriptor targetEndPointDescriptor = WorkItemLinkTypes.findTargetEndPointDescriptor(linkTypeId);
			// If no matching end point descriptor could be found, throw exception
			if (targetEndPointDescriptor == null) {
				throw new ApiServiceException(String.format("Failed to resolve link type '%s'!", linkTypeId));
			}
			// Append end point descriptor
			targetEndPointDescriptors[i] = targetEndPointDescriptor;
		}

		// Work with end point descriptors to create the references
		return createReferences(sourceWorkItem, targetEndPointDescriptors, targetWorkItem);
	}

	/**
	 * Identical to the saving variant of createReferences except for the final step, which commits
	 * instead of saving.
	 */
	@Override
	public IWorkItem createReferencesAndCommit(final IWorkItem sourceWorkItem, final IEndPointDescriptor[] targetEndPointDescriptors,
			final IWorkItem targetWorkItem) {
		try {
			// Create working copy of source work item
			IWorkItem sourceWorkItemCopy = workItemsService.getWorkingCopy(sourceWorkItem);
			if (targetWorkItem.isWorkingCopy()) {
				throw new ApiServiceException("The target work item may not be a working copy when creating new references!");
			}

			// Obtain currently linked references
			final IWorkItemReferences sourceReferences = workItemServer.resolveWorkItemReferences(sourceWorkItemCopy, null);

			// For each link type specified by the given targetEndPointDescriptors, ...
			for (final IEndPointDescriptor targetEndPointDescriptor : targetEndPointDescriptors) {
				// If the link does not already exist, ...
				if (findWorkItemReference(sourceReferences, targetEndPointDescriptor, targetWorkItem) == null) {
					// Determine the correct type of reference
					final Object reference;
					// If the link to be added is a CALM link, ...
					if (isCalmLink(targetEndPointDescriptor)) {
						final URI targetURI = ItemURI.createWorkItemURI(workItemServer.getAuditableCommon(), targetWorkItem.getId());
						reference = IReferenceFactory.INSTANCE.createReferenceFromURI(targetURI);
					}
					// Otherwise the link to be added is no CALM link, ...
					else {
						reference = WorkItemLinkTypes.createWorkItemReference(targetWorkItem);
					}

					// Append the reference to the list of new references
					sourceReferences.add(targetEndPointDescriptor, (IReference) reference);
				}
			}

			// Commit the new references on the working copy and obtain it in saved form
			sourceWorkItemCopy = workItemsService.commitWorkItemAndUpdateBacklinks(sourceWorkItemCopy, sourceReferences, null);

			// Return the saved work item
			return sourceWorkItemCopy;
		} catch (final TeamRepositoryException e) {
			throw new ApiServiceException(String.format("Failed to create %d reference(s) from work item %d to work item %d.",
					targetEndPointDescriptors.length, sourceWorkItem.getId(), targetWorkItem.getId()), e);
		}
	}

	/**
	 * Resolves every id first, like the saving overload, so an unknown id aborts before the
	 * commit.
	 */
	@Override
	public IWorkItem createReferencesAndCommit(final IWorkItem sourceWorkItem, final String[] linkTypeIds, final IWorkItem targetWorkItem) {
		// Convert link type ids into target end point descriptors
		final IEndPointDescriptor[] targetEndPointDescriptors = new IEndPointDescriptor[linkTypeIds.length];
		for (int i = 0; i < linkTypeIds.length; ++i) {
			// Obtain link type ID
			final String linkTypeId = linkTypeIds[i];
			// Obtain matching target end point descriptor
			final IEndPointDescriptor targetEndPointDescriptor = WorkItemLinkTypes.findTargetEndPointDescriptor(linkTypeId);
			// If no matching end point descriptor could be found, throw exception
			if (targetEndPointDescriptor == null) {
				throw new ApiServiceException(String.format("Failed to resolve link type '%s'!", linkTypeId));
			}
			// Append end point descriptor
			targetEndPointDescriptors[i] = targetEndPointDescriptor;
		}

		// Work with end point descriptors to create the references
		return createReferencesAndCommit(sourceWorkItem, targetEndPointDescriptors, targetWorkItem);
	}

	/**
	 * Searches the given list of work item references for a reference to the given target work item via the
	 * link defined by the given end point descriptor. If such a reference exists in the list, the respective reference is returned; otherwise
	 * null.
	 * 
	 * @param workItemReferences The list of work item references to search.
	 * @param targetEndPointDescriptor The descriptor of the link via which the reference needs to be pointing to the target work item.
	 * @param targetWorkItem The target work item we are searching for.
	 * @return The reference if it was found in the given list; otherwise null.
	 */
	private IReference findWorkItemReference(final IWorkItemReferences workItemReferences, final IEndPointDescriptor targetEndPointDescriptor,
			final IWorkItem targetWorkItem) {
		// For each reference of the current work item that is of the given type, ...
		for (final Object object : workItemReferences.getReferences(targetEndPointDescriptor)) {
			// Obtain reference
			final IReference reference = (IReference) object;
			// Obtain referenced work item
			final IWorkItem referencedWorkItem = getReferencedWorkItem(reference);
			// If the referenced work item could be resolved and if that work item is the work item we are looking for, ...
			if ((referencedWorkItem != null) && (referencedWorkItem.getId() == targetWorkItem.getId())) {
				// Return early
				return reference;
			}
		}

		// If the routine makes it until this point, the given target work item was not found in the given list of references
		return null;
	}

	/**
	 * The work item is the target of each link and the change set is its source.
	 * getAllLinksFromHereOn walks every remaining page of the query result. Each link costs one
	 * complete fetch of its change set. An empty list means no links were found.
	 */
	@Override
	public List<IChangeSet> getChangeSets(final IWorkItem workItem) {
		// Create reference to work item for link lookup
		final IItemReference linkTarget = IReferenceFactory.INSTANCE.createReferenceToItem(workItem);
		final ILinkServiceLibrary linkLibrary = (ILinkServiceLibrary) linkService.getServiceLibrary(ILinkServiceLibrary.class);

		// Initialise resulting list of change sets
		final List<IChangeSet> changeSets = new ArrayList<IChangeSet>();

		try {
			// Query links to all change sets related to the given work item
			final ILinkQueryPage linkPage = linkLibrary.findLinks("com.ibm.team.filesystem.workitems.change_set", linkTarget);
			for (final Object object : linkPage.getAllLinksFromHereOn()) {
				// Obtain link to current change set
				final ILink link = (ILink) object;

				// Follow link to change set
				final IChangeSetHandle changeSetHandle = (IChangeSetHandle) link.getSourceRef().resolve();

				// Resolve change set handle to actual change set
				final IChangeSet changeSet = (IChangeSet) repositoryItemService.fetchItem(changeSetHandle, IRepositoryItemService.COMPLETE);

				// Add current change set to result list
				changeSets.add(changeSet);
			}
		} catch (final TeamRepositoryException e) {
			// The id is concatenated into the format string, so the string contains no format
			// specifiers.
			throw new ApiServiceException(String.format("Failed to fetch changeSets for workItem (" + workItem.getId() + ")!"), e);
		}

		// Return result
		return changeSets;
	}

	@Override
	public ILinkType getLinkType(final String linkTypeId) {
		return ILinkTypeRegistry.INSTANCE.getLinkType(linkTypeId);
	}

	@Override
	public IEndPointDescriptor getOppositeEndPointDescriptor(final IEndPointDescriptor endPointDescriptor) {
		return WorkItemLinkTypes.getOther(endPointDescriptor);
	}

	/**
	 * Element i of the result is the opposite end of element i of the input, so length and order
	 * are preserved.
	 */
	@Override
	public IEndPointDescriptor[] getOppositeEndPointDescriptors(final IEndPointDescriptor[] endPointDescriptors) {
		final IEndPointDescriptor[] oppositeEndPointDescriptors = new IEndPointDescriptor[endPointDescriptors.length];
		for (int i = 0; i < endPointDescriptors.length; ++i) {
			oppositeEndPointDescriptors[i] = getOppositeEndPointDescriptor(endPointDescriptors[i]);
		}
		return oppositeEndPointDescriptors;
	}

	@Override
	public IAuditable getReferencedAuditable(final IReference reference) {
		return resolverService.resolveAuditableReference(reference);
	}

	/**
	 * References that do not resolve to an auditable are dropped. The result can therefore be
	 * shorter than the reference list, whose size only sets the initial capacity.
	 */
	@Override
	public List<IAuditable> getReferencedAuditables(final IWorkItem sourceWorkItem,
			final IEndPointDescriptor targetEndPointDescriptor) {
		// Obtain matching references
		final List<IReference> references = getReferences(sourceWorkItem, targetEndPointDescriptor);

		// Create a list for the referenced auditables with correct initial capacity
		final List<IAuditable> auditables = new ArrayList<IAuditable>(references.size());

		// For each reference in turn, ...
		for (final IReference reference : references) {
			// Resolve referenced auditable
			final IAuditable auditable = getReferencedAuditable(reference);
			// If the lookup was successful, ...
			if (auditable != null) {
				// Append the auditable to the resulting list
				auditables.add(auditable);
			}
		}

		// Return resulting list
		return auditables;
	}

	@Override
	public List<IAuditable> getReferencedAuditables(final IWorkItem sourceWorkItem, final String linkTypeId) {
		return getReferencedAuditables(sourceWorkItem, getTargetEndPointDescriptor(linkTypeId));
	}

	@Override
	public List<IEndPointDescriptor> getReferencedEndPoints(final IWorkItem sourceWorkItem) {
		try {
			// Obtain work item references
			final IWorkItemReferences workItemReferences = workItemServer.resolveWorkItemReferences(sourceWorkItem, null);
			// Return list of all referenced end point descriptors
			return workItemReferences.getTypes();
		} catch (final TeamRepositoryException e) {
			throw new ApiServiceException(String.format("Failed to fetch reference end points of work item %d!", sourceWorkItem.getId()), e);
		}
	}

	/**
	 * Returns null rather than throwing for references that are not work items. A build result
	 * handle with a null item type, or a URI whose location has a null item type, exits early, so
	 * resolveAuditableReference is never reached for those references. Only a failure while
	 * reading the location is wrapped in an ApiServiceException.
	 */
	@Override
	public IWorkItem getReferencedWorkItem(final IReference reference) {
		// If the given reference is an item reference, ...
		if (reference.isItemReference()) {
			// Obtain referenced object
			final Object referencedObject = reference.resolve();
			// If the referenced object could be resolved and if it is a build result handle, ...
			if ((referencedObject != null) && (referencedObject instanceof IBuildResultHandle)) {
				// Obtain referenced build result handle
				final IBuildResultHandle buildResultHandle = (IBuildResultHandle) referencedObject;
				// If the item type is null, ...
				if (buildResultHandle.getItemType() == null) {
					// Return early
					return null;
				}
			}
		}

		// Check whether this reference points to a work item or some other type of item
		try {
			// Check for null interface type code
			final Location location = Location.location(reference.createURI());
			// If the location's item type is null, ...
			if (location.getItemType() == null) {
				// Return early
				return null;
			}
		} catch (final TeamRepositoryException e) {
			throw new ApiServiceException(String.format("Failed to fetch location of reference %s!", reference.createURI().toString()), e);
		}

		// Resolve reference (but as a general object, since it could also be referencing an arbitrary object)
		final IAuditable referencedAuditable = getReferencedAuditable(reference);

		// Return only the referenced work item or nothing if it does not concern a work item
		if (referencedAuditable instanceof IWorkItem) {
			return (IWorkItem) referencedAuditable;
		}
		else {
			return null;
		}
	}

	/**
	 * As with auditables, references that are not work items yield null from getReferencedWorkItem
	 * and are left out.
	 */
	@Override
	public List<IWorkItem> getReferencedWorkItems(final IWorkItem sourceWorkItem, final IEndPointDescriptor targetEndPointDescriptor) {
		// Obtain matching references
		final List<IReference> references = getReferences(sourceWorkItem, targetEndPointDescriptor);

		// Create a list for the referenced work items with correct initial capacity
		final List<IWorkItem> workItems = new ArrayList<IWorkItem>(references.size());

		// For each reference in turn, ...
		for (final IReference reference : references) {
			// Obtain referenced work item
			final IWorkItem workItem = getReferencedWorkItem(reference);
			// If the lookup was successful, ...
			if (workItem != null) {
				// Append the work item to the resulting list
				workItems.add(workItem);
			}
		}

		// Return resulting list
		return workItems;
	}

	@Override
	public List<IWorkItem> getReferencedWorkItems(final IWorkItem sourceWorkItem, final String linkTypeId) {
		final IEndPointDescriptor targetEndPointDescriptor = getTargetEndPointDescriptor(linkTypeId);
		return getReferencedWorkItems(sourceWorkItem, targetEndPointDescriptor);
	}

	/**
	 * The references are resolved from the stored work item given here, so changes pending on a
	 * different working copy are not seen.
	 */
	@Override
	public List<IReference> getReferences(final IWorkItem sourceWorkItem, final IEndPointDescriptor endPointDescriptor) {
		try {
			// Obtain work item references
			final IWorkItemReferences workItemReferences = workItemServer.resolveWorkItemReferences(sourceWorkItem, null);
			// Return list of all IReferences of the given end point descriptor
			return workItemReferences.getReferences(endPointDescriptor);
		} catch (final TeamRepositoryException e) {
			throw new ApiServiceException(String.format("Failed to fetch references of work item %d!", sourceWorkItem.getId()), e);
		}
	}

	@Override
	public List<IReference> getReferences(final IWorkItem sourceWorkItem, final String linkTypeId) {
		return getReferences(sourceWorkItem, getTargetEndPointDescriptor(linkTypeId));
	}

	/**
	 * Throws for an unknown id instead of returning null. Every String overload that needs a
	 * descriptor goes through this or getTargetEndPointDescriptor, so they fail the same way.
	 */
	@Override
	public IEndPointDescriptor getSourceEndPointDescriptor(final String linkTypeId) {
		final ILinkType linkType = getLinkType(linkTypeId);

		// If the link type could not be resolved, ...
		if (linkType == null) {
			// Throw an exception
			throw new ApiServiceException(String.format("Failed to resolve link type '%s'!", linkTypeId));
		}

		return linkType.getSourceEndPointDescriptor();
	}

	@Override
	public IEndPointDescriptor getTargetEndPointDescriptor(final String linkTypeId) {
		final ILinkType linkType = getLinkType(linkTypeId);

		// If the link type could not be resolved, ...
		if (linkType == null) {
			// Throw an exception
			throw new ApiServiceException(String.format("Failed to resolve link type '%s'!", linkTypeId));
		}

		return linkType.getTargetEndPointDescriptor();
	}

	@Override
	public boolean isCalmLink(final IEndPointDescriptor descriptor) {
		return WorkItemLinkTypes.isCalmLink(descriptor);
	}

	/**
	 * An unknown link type id throws an ApiServiceException rather than returning false.
	 */
	@Override
	public boolean isCalmLink(final String linkTypeId) {
		return isCalmLink(getTargetEndPointDescriptor(linkTypeId));
	}

	@Override
	public boolean isSymmetricLink(final IEndPointDescriptor descriptor) {
		return WorkItemLinkTypes.isSymmetric(descriptor);
	}

	@Override
	public boolean isSymmetricLink(final String linkTypeId) {
		return isSymmetricLink(getTargetEndPointDescriptor(linkTypeId));
	}

	/**
	 * A reference without a link is ignored silently. Otherwise the link is deleted straight
	 * through the link service, with no working copy save.
	 */
	@Override
	public void removeReference(final IReference reference) {
		try {
			// Obtain link for this reference
			final ILink link = reference.getLink();

			// If no corresponding link was found, ...
			if (link == null) {
				// Return immediately
				return;
			}

			// Obtain link service library (not IWorkItemServer-specific)
			final ILinkServiceLibrary linkServiceLibrary = (ILinkServiceLibrary) linkService.getServiceLibrary(ILinkServiceLibrary.class);
			// Delete given link
			linkServiceLibrary.deleteLink(link);
		} catch (final TeamRepositoryException e) {
			throw new ApiServiceException("Failed to delete link!", e);
		}
	}

	/**
	 * Removes only the first reference that matches by target work item id. If none matches,
	 * nothing is saved at all.
	 */
	@Override
	public void removeReference(final IWorkItem sourceWorkItem, final IEndPointDescriptor targetEndPointDescriptor,
			final IWorkItem targetWorkItem) {
		try {
			// Create working copy of source work item
			final IWorkItem sourceWorkItemCopy = workItemsService.getWorkingCopy(sourceWorkItem);

			// Obtain currently linked references
			final IWorkItemReferences sourceWorkItemReferences = workItemServer.resolveWorkItemReferences(sourceWorkItemCopy, null);

			// Search in source work item references for a reference that targets the given target work item
			final IReference referenceToRemoveOnSource = findWorkItemReference(sourceWorkItemReferences, targetEndPointDescriptor, targetWorkItem);

			// If a reference to remove could be found, ...
			if (referenceToRemoveOnSource != null) {
				// Remove from reference list the reference that links the source work item to the target work item
				sourceWorkItemReferences.remove(referenceToRemoveOnSource);

				// Save the working copy and update the backlinks
				workItemsService.saveWorkItemAndUpdateBacklinks(sourceWorkItemCopy, sourceWorkItemReferences, null);
			}
		} catch (final TeamRepositoryException e) {
			throw new ApiServiceException(String.format("Failed to remove references between work item %d and work item %d.",
					sourceWorkItem.getId(),
					targetWorkItem.getId()), e);
		}
	}

	/**
	 * Same as removeReference with a source and target work item, but commits instead of saving.
	 */
	@Override
	public void removeReferenceAndCommit(final IWorkItem sourceWorkItem, final IEndPointDescriptor endPointDescriptor,
			final IWorkItem targetWorkItem) {
		try {
			// Create working copy of source work item
			final IWorkItem sourceWorkItemCopy = workItemsService.getWorkingCopy(sourceWorkItem);

			// Obtain currently linked references
			final IWorkItemReferences sourceWorkItemReferences = workItemServer.resolveWorkItemReferences(sourceWorkItemCopy, null);

			// Search in source work item references for a reference that targets the given target work item
			final IReference referenceToRemoveOnSource = findWorkItemReference(sourceWorkItemReferences, endPointDescriptor, targetWorkItem);

			// If a reference to remove could be found, ...
			if (referenceToRemoveOnSource != null) {
				// Remove from reference list the reference that links the source work item to the target work item
				sourceWorkItemReferences.remove(referenceToRemoveOnSource);

				// Commit the working copy and update the backlinks
				workItemsService.commitWorkItemAndUpdateBacklinks(sourceWorkItemCopy, sourceWorkItemReferences, null);
			}
		} catch (final TeamRepositoryException e) {
			throw new ApiServiceException(String.format("Failed to remove references between work item %d and work item %d.",
					sourceWorkItem.getId(),
					targetWorkItem.getId()), e);
		}
	}
}
