package de.welvenor.rtc.api.javascript.v1;

import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;

import de.welvenor.rtc.common.api.facade.IApiService;
import de.welvenor.rtc.common.api.facade.IReferencesService;

import java.util.Collection;
import java.util.List;

public class ReferencesApi {
	private final IReferencesService referencesService;

	/**
	 * These instances exist only to carry static constants, inherited and added. The fields are
	 * public, so their names are part of this API and renaming them breaks callers.
	 */
	public final WorkItemLinkTypesExtension					LinkTypes;
	public final WorkItemEndPointsExtension					EndPoints;

	public static class WorkItemEndPointsExtension extends WorkItemEndPoints {
		/**
		 * Both descriptors are resolved once, when this class is first initialized. The link types
		 * must be registered by then. An exception thrown here fails class initialization, and
		 * every later use of the class then errors.
		 */
		public static final IEndPointDescriptor	TRACKS_WORK_ITEM		= ILinkTypeRegistry.INSTANCE
				.getLinkType("com.ibm.team.workitem.linktype.tracksworkitem")
				.getTargetEndPointDescriptor();
		public static final IEndPointDescriptor	TRACKED_BY_WORK_ITEM	= ILinkTypeRegistry.INSTANCE
				.getLinkType("com.ibm.team.workitem.linktype.trackedworkitem")
				.getTargetEndPointDescriptor();
		/**
		 * The contributes-to end point is the same object as the tracked-by end point, the target
		 * end of the "trackedworkitem" link type. Creating or reading contributes-to links
		 * therefore creates or reads tracked-by links. Changing one constant changes both.
		 */
		public static final IEndPointDescriptor	CONTRIBUTES_TO_WORK_ITEM	= TRACKED_BY_WORK_ITEM;
	}

	public static class WorkItemLinkTypesExtension extends WorkItemLinkTypes {
		/**
		 * This is a link type id string, not an end point. It is derived from the child end point
		 * so it can be passed to the id-based methods such as createLink and
		 * getLinkedWorkItemsById.
		 */
		public static final String	CHILD_WORK_ITEM	= WorkItemEndPoints.CHILD_WORK_ITEMS.getLinkType().getLinkTypeId();
	}

	/**
	 * The constructor is package-private, so only code in this package creates the API. The
	 * service is fetched once and reused for every call, and both extension instances are built
	 * per API object.
	 */
	ReferencesApi(IApiService apiService) {
		this.referencesService = apiService.getReferencesService();
		LinkTypes = new WorkItemLinkTypesExtension();
		EndPoints = new WorkItemEndPointsExtension();
	}

	/**
	 * Creates a link between a work item and a changeset
	 * 
	 * @param changeSet source changeset
	 * @param workItem target work item
	 * @return work item
	 */
	public IWorkItem createChangeSetLink(IChangeSetHandle changeSet, IWorkItem workItem) {
		return referencesService.createChangeSetLink(changeSet, workItem);
	}

	/**
	 * Creates both a child link and a tracks-work-item link
	 * 
	 * @param parentWorkItem source work item
	 * @param childWorkItem target child work item
	 * @return work item
	 */
	public IWorkItem createChildAndTracksLink(IWorkItem parentWorkItem, IWorkItem childWorkItem) {
		// Both end points point from the parent to the child: the parent gets a child link and
		// also tracks the child. The order of this array is the order passed to the service.
		final IEndPointDescriptor[] targetEndPointDescriptors = new IEndPointDescriptor[] {
				WorkItemEndPoints.CHILD_WORK_ITEMS,
				WorkItemEndPointsExtension.TRACKS_WORK_ITEM };
		return this.createReferences(parentWorkItem, targetEndPointDescriptors, childWorkItem);
	}

	/**
	 * Creates a child link between two work items
	 * 
	 * @param parentWorkItem source parent work item
	 * @param childWorkItem target child work item
	 * @return work item
	 */
	public IWorkItem createChildLink(IWorkItem parentWorkItem, IWorkItem childWorkItem) {
		return this.createReference(parentWorkItem, WorkItemEndPoints.CHILD_WORK_ITEMS, childWorkItem);
	}

	/**
	 * Creates a contributes-to link between two work items
	 * 
	 * @param contributingWorkItem source contributing work item
	 * @param targetWorkItem target work item
	 * @return work item
	 */
	public IWorkItem createContributesToLink(IWorkItem contributingWorkItem, IWorkItem targetWorkItem) {
		return this.createReference(contributingWorkItem, WorkItemEndPointsExtension.CONTRIBUTES_TO_WORK_ITEM, targetWorkItem);
	}

	/**
	 * Creates a relation between two work items with a specific link type
	 * 
	 * @param sourceWorkItem source work item
	 * @param linkTypeId string representation of a link type
	 * @param targetWorkItem target work item
	 * @return work item
	 */
	public IWorkItem createLink(IWorkItem sourceWorkItem, String linkTypeId, IWorkItem targetWorkItem) {
		// The id string goes straight to the service and is not resolved to an end point here,
		// unlike the overload taking an end point descriptor.
		return this.referencesService.createReference(sourceWorkItem, linkTypeId, targetWorkItem);
	}

	/**
	 * Do a merge-less commit.
	 **/
	public IWorkItem createLinkAndCommitSync(IWorkItem sourceWorkItem, String linkTypeId, IWorkItem targetWorkItem) {
		return this.referencesService.createReferenceAndCommitSync(sourceWorkItem, linkTypeId, targetWorkItem);
	}

	/**
	 * Creates multiple relations between two work items with a given array of link types
	 * 
	 * @param sourceWorkItem source work item
	 * @param linkTypeIds array of string representations of link types
	 * @param targetWorkItem target work item
	 * @return work item
	 */
	public IWorkItem createLinks(IWorkItem sourceWorkItem, String[] linkTypeIds, IWorkItem targetWorkItem) {
		return referencesService.createReferences(sourceWorkItem, linkTypeIds, targetWorkItem);
	}

	/**
	 * Creates both a parent link and a contributes-to link
	 * 
	 * @param childWorkItem source work item
	 * @param parentWorkItem target parent work item
	 * @return work item
	 */
	public IWorkItem createParentAndContributesToLink(IWorkItem childWorkItem, IWorkItem parentWorkItem) {
		// The mirror of createChildAndTracksLink. Both end points point from the child to the
		// parent: the child gets a parent link and contributes to the parent, which here means the
		// tracked-by end.
		final IEndPointDescriptor[] targetEndPointDescriptors = new IEndPointDescriptor[] {
				WorkItemEndPoints.PARENT_WORK_ITEM,
				WorkItemEndPointsExtension.CONTRIBUTES_TO_WORK_ITEM };
		return this.createReferences(childWorkItem, targetEndPointDescriptors, parentWorkItem);
	}

	/**
	 * Creates a parent link between two work items
	 * 
	 * @param childWorkItem source child work item
	 * @param parentWorkItem target parent work item
	 * @return work item
	 */
	public IWorkItem createParentLink(IWorkItem childWorkItem, IWorkItem parentWorkItem) {
		return this.createReference(childWorkItem, WorkItemEndPoints.PARENT_WORK_ITEM, parentWorkItem);
	}

	/**
	 * Creates an relation between two work items. Depending on the target end point descriptor this may create a symmetric link on the related work
	 * item.
	 * 
	 * @param sourceWorkItem source work item
	 * @param targetEndPointDescriptor end point descriptor of the target work item
	 * @param targetWorkItem target work item
	 */
	public IWorkItem createReference(IWorkItem sourceWorkItem, IEndPointDescriptor targetEndPointDescriptor,
			IWorkItem targetWorkItem) {
		return this.referencesService.createReference(sourceWorkItem, targetEndPointDescriptor, targetWorkItem);
	}

	/**
	 * Do a merge-less commit.
	 **/
	public IWorkItem createReferenceAndCommitSync(IWorkItem sourceWorkItem, IEndPointDescriptor targetEndPointDescriptor,
			IWorkItem targetWorkItem) {
		return this.referencesService.createReferenceAndCommitSync(sourceWorkItem, targetEndPointDescriptor, targetWorkItem);
	}

	/**
	 * Create multiples relations between a source work item and a target work item and a set of target end point descriptors.
	 * 
	 * @param sourceWorkItem source work item
	 * @param targetEndPointDescriptors end point descriptors
	 * @param targetWorkItem target work item
	 */
	public IWorkItem createReferences(IWorkItem sourceWorkItem, IEndPointDescriptor[] targetEndPointDescriptors,
			IWorkItem targetWorkItem) {
		return referencesService.createReferences(sourceWorkItem, targetEndPointDescriptors, targetWorkItem);
	}

	/**
	 * Creates a tracks-work-item link between two work items
	 * 
	 * @param trackingWorkItem source tracking work item
	 * @param trackedWorkItem target tracked work item
	 * @return work item
	 */
	public IWorkItem createTracksLink(IWorkItem trackingWorkItem, IWorkItem trackedWorkItem) {
		// The tracking item is the source and the tracked item is the target end of the
		// "tracksworkitem" type. getTrackedWorkItems reads along the same end point.
		return this.createReference(trackingWorkItem, WorkItemEndPointsExtension.TRACKS_WORK_ITEM, trackedWorkItem);
	}

	/**
	 * Removes a relation based on a source work item, the end point descriptor of the target end point and a target work item
	 * 
	 * @param sourceWorkItem source work item
	 * @param endPointDescriptor end point descriptor of the target work item
	 * @param targetWorkItem target work item
	 */
	public void deleteLink(IWorkItem sourceWorkItem, IEndPointDescriptor endPointDescriptor, IWorkItem targetWorkItem) {
		referencesService.removeReference(sourceWorkItem, endPointDescriptor, targetWorkItem);
	}

	/**
	 * Do a merge-less commit.
	 * @param sourceWorkItem source work item
	 * @param endPointDescriptor end point descriptor of the target work item
	 * @param targetWorkItem target work item
	 */
	public void deleteLinkAndCommit(IWorkItem sourceWorkItem, IEndPointDescriptor endPointDescriptor, IWorkItem targetWorkItem) {
		// This differs from deleteLink only by committing through removeReferenceAndCommit.
		// deleteLink leaves committing to the service's non-committing removal.
		referencesService.removeReferenceAndCommit(sourceWorkItem, endPointDescriptor, targetWorkItem);
	}

	/**
	 * Gets all changesets that are associated with a given work item
	 * 
	 * @param workItem work item
	 * @return array of changesets
	 */
	public IChangeSet[] getChangeSets(IWorkItem workItem) {
		final List<IChangeSet> changeSets = referencesService.getChangeSets(workItem);
		// The array keeps the list's order. A null list from the service throws
		// NullPointerException here, not an empty array.
		return changeSets.toArray(new IChangeSet[changeSets.size()]);
	}

	/**
	 * Gets all child work items of a given work item
	 * 
	 * @param parentWorkItem parent work item
	 * @return array of work items
	 */
	public IWorkItem[] getChildWorkItems(IWorkItem parentWorkItem) {
		return getReferencedWorkItemsByEndPoint(parentWorkItem, WorkItemEndPoints.CHILD_WORK_ITEMS);
	}

	/**
	 * Gets all work items the given work item contributes to
	 * 
	 * @param contributingWorkItem contributing work item
	 * @return array of work items
	 */
	public IWorkItem[] getContributesToWorkItems(IWorkItem contributingWorkItem) {
		return getReferencedWorkItemsByEndPoint(contributingWorkItem, WorkItemEndPointsExtension.CONTRIBUTES_TO_WORK_ITEM);
	}

	/**
	 * Returns items related to a source work item over a link type
	 * 
	 * @param sourceWorkItem source work item
	 * @param linkTypeId string representation of a link type
	 * @return array of linked auditables
	 */
	public IAuditable[] getLinkedAuditables(IWorkItem sourceWorkItem, String linkTypeId) {
		// The id is turned into the link type's target end point, so links are followed from the
		// source toward the target end only. To walk the other direction, resolve the source end
		// point with getSourceEndPointDescriptor and call getReferencedAuditables directly.
		final IEndPointDescriptor endPointDescriptor = this.getTargetEndPointDescriptor(linkTypeId);
		return getReferencedAuditables(sourceWorkItem, endPointDescriptor);
	}

	/**
	 * Returns linked target work items for given source work item and link type id
	 * 
	 * @param sourceWorkItem source work item
	 * @param linkTypeId link type id
	 * @return array of target work items
	 */
	public IWorkItem[] getLinkedWorkItemsById(IWorkItem sourceWorkItem, String linkTypeId) {
		// Same as in getLinkedAuditables: only the target end of the link type is followed.
		final IEndPointDescriptor endPointDescriptor = this.getTargetEndPointDescriptor(linkTypeId);
		return getReferencedWorkItemsByEndPoint(sourceWorkItem, endPointDescriptor);
	}

	public ILinkType getLinkType(String linkTypeId) {
		return this.referencesService.getLinkType(linkTypeId);
	}

	/**
	 * Returns the opposite end point of given end point descriptor (i.e. for link type).
	 * 
	 * @param endPointDescriptor end point descriptor
	 * @return opposite end point descriptor
	 */
	public IEndPointDescriptor getOppositeEndPointDescriptor(IEndPointDescriptor endPointDescriptor) {
		return referencesService.getOppositeEndPointDescriptor(endPointDescriptor);
	}

	/**
	 * Returns the parent work item of a given work item
	 * 
	 * @param childWorkItem child work item
	 * @return parent work item, or null unless exactly one parent is linked
	 */
	public IWorkItem getParentWorkItem(IWorkItem childWorkItem) {
		final IWorkItem[] workItems = this.getReferencedWorkItemsByEndPoint(childWorkItem, WorkItemEndPoints.PARENT_WORK_ITEM);
		// Returns null both when no parent is linked and when more than one is, so callers cannot
		// tell those two cases apart.
		if (workItems.length == 1) { return workItems[0]; }
		return null;
	}

	/**
	 * Returns the associated element to a given reference (i.e. an IWorkItemReference).
	 * 
	 * @param reference reference
	 * @return element the reference is pointing to
	 */
	public IAuditable getReferencedAuditable(IReference reference) {
		return referencesService.getReferencedAuditable(reference);
	}

	/**
	 * Returns auditables based on ONE source work item to targeted auditables over given end point descriptor.
	 * 
	 * @param sourceWorkItem forward referenced work item
	 * @param targetEndPointDescriptor forward reference end point descriptor (i.e. IWorkItemEndPointDescriptor)
	 * @return array of associated auditables
	 */
	public IAuditable[] getReferencedAuditables(IWorkItem sourceWorkItem, IEndPointDescriptor targetEndPointDescriptor) {
		final Collection<IAuditable> referencedAuditables = referencesService.getReferencedAuditables(sourceWorkItem, targetEndPointDescriptor);
		return referencedAuditables.toArray(new IAuditable[referencedAuditables.size()]);
	}

	/**
	 * Get all work item end points given work item is referenced by. This information does not contain information which link type or link
	 * type direction applies.
	 * 
	 * @param workItem work item
	 * @return array of end point descriptors
	 */
	public IEndPointDescriptor[] getReferencedEndPoints(IWorkItem workItem) {
		final Collection<IEndPointDescriptor> endPoints = referencesService.getReferencedEndPoints(workItem);
		return endPoints.toArray(new IEndPointDescriptor[endPoints.size()]);
	}

	/**
	 * All work item getters here go through this method. An empty collection yields an empty
	 * array. A null collection from the service throws NullPointerException in toArray.
	 */
	public IWorkItem[] getReferencedWorkItemsByEndPoint(IWorkItem sourceWorkItem, IEndPointDescriptor targetEndPointDescriptor) {
		final Collection<IWorkItem> referencedWorkItems = referencesService.getReferencedWorkItems(sourceWorkItem, targetEndPointDescriptor);
		return referencedWorkItems.toArray(new IWorkItem[referencedWorkItems.size()]);
	}

	public IReference[] getReferencesByEndPoint(IWorkItem sourceWorkItem, IEndPointDescriptor endPointDescriptor) {
		final Collection<IReference> references = referencesService.getReferences(sourceWorkItem, endPointDescriptor);
		return references.toArray(new IReference[references.size()]);
	}

	public IReference[] getReferencesByLinkTypeId(IWorkItem sourceWorkItem, String linkTypeId) {
		// Only the target end of the link type is used, as in getLinkedWorkItemsById.
		IEndPointDescriptor endPointDescriptor = getTargetEndPointDescriptor(linkTypeId);
		return getReferencesByEndPoint(sourceWorkItem,  endPointDescriptor);
	}

	/**
	 * Returns source end point descriptor for given link type
	 * 
	 * @param linkTypeId link type id
	 * @return source end point descriptor
	 */
	public IEndPointDescriptor getSourceEndPointDescriptor(String linkTypeId) {
		return referencesService.getSourceEndPointDescriptor(linkTypeId);
	}

	/**
	 * Returns target end point descriptor for given link type
	 * 
	 * @param linkTypeId link type id
	 * @return target end point descriptor
	 */
	public IEndPointDescriptor getTargetEndPointDescriptor(String linkTypeId) {
		return this.referencesService.getTargetEndPointDescriptor(linkTypeId);
	}

	/**
	 * Get all work items a initial work item tracks
	 * 
	 * @param trackingWorkItem source work item (i.e. work item tracking other work items)
	 * @return target work items (i.e. tracked work items)
	 */
	public IWorkItem[] getTrackedWorkItems(IWorkItem trackingWorkItem) {
		return getReferencedWorkItemsByEndPoint(trackingWorkItem, WorkItemEndPointsExtension.TRACKS_WORK_ITEM);
	}

	public IWorkItem getWorkItemByReference(IReference reference) {
		return referencesService.getReferencedWorkItem(reference);
	}

	/**
	 * Checks whether a link type is calm type
	 * 
	 * @param linkTypeId link type id
	 * @return true if link type is calm type
	 */
	public boolean isCalmLink(String linkTypeId) {
		return referencesService.isCalmLink(linkTypeId);
	}

	/**
	 * Checks whether a end point descriptor is calm type
	 * 
	 * @param descriptor end point descriptor
	 * @return true if end point descriptor is calm type
	 */
	public boolean isCalmReference(IEndPointDescriptor descriptor) {
		// Delegates to the descriptor overload of isCalmLink. isCalmLink with a string checks by
		// link type id instead.
		return referencesService.isCalmLink(descriptor);
	}

	/**
	 * Checks whether a link type is symmetric type
	 * 
	 * @param linkTypeId link type id
	 * @return true if link type is symmetric type
	 */
	public boolean isSymmetricLink(String linkTypeId) {
		return referencesService.isSymmetricLink(linkTypeId);
	}

	/**
	 * Checks whether a end point descriptor is symmetric type
	 * 
	 * @param descriptor end point descriptor
	 * @return true if end point descriptor is symmetric type
	 */
	public boolean isSymmetricReference(IEndPointDescriptor descriptor) {
		// Delegates to the descriptor overload of isSymmetricLink. The string form checks by link
		// type id.
		return referencesService.isSymmetricLink(descriptor);
	}
}
