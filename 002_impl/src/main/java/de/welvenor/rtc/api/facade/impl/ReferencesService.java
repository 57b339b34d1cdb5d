/*
 * Creates, looks up and removes links between work items, and between change sets and work items,
 * using the link, work item, filesystem and repository item services. Link type ids are turned
 * into endpoint descriptors, mostly through the link type registry, and the id-based overloads
 * convert the id and then delegate to their descriptor versions. createReferences and
 * removeReference(IWorkItem, IEndPointDescriptor, IWorkItem) change the resolved reference set of
 * a working copy of the source item and save it with saveWorkItemAndUpdateBacklinks. createLink
 * and removeReference(IReference) save or delete ILink objects directly. Referenced items are
 * resolved one at a time through the resolver service, and lookups that ask for work items drop
 * any result that is not one.
 */
package de.welvenor.rtc.api.facade.impl;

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

import de.welvenor.rtc.api.facade.ApiServiceException;
import de.welvenor.rtc.api.facade.IApiService;
import de.welvenor.rtc.api.facade.IReferencesService;
import de.welvenor.rtc.api.facade.IResolverService;
import de.welvenor.rtc.api.facade.IWorkItemsService;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReferencesService implements IReferencesService {
    private final IFilesystemWorkItemService filesystemWorkItemService;
    private final ILinkService linkService;
    private final IResolverService resolverService;
    private final IRepositoryItemService respositoryItemService;
    private final IWorkItemServer workItemServer;
    private final IWorkItemsService workItemsService;

    /**
     * Package-private. All collaborators are taken from the IApiService once and kept for the life
     * of the instance.
     */
    ReferencesService(IApiService apiService) {
        this.workItemServer = (IWorkItemServer) apiService.getRtcService(IWorkItemServer.class);
        this.linkService = (ILinkService) apiService.getRtcService(ILinkService.class);
        this.filesystemWorkItemService = (IFilesystemWorkItemService) apiService.getRtcService(IFilesystemWorkItemService.class);
        this.respositoryItemService = (IRepositoryItemService) apiService.getRtcService(IRepositoryItemService.class);
        this.workItemsService = apiService.getWorkItemsService();
        this.resolverService = apiService.getResolverService();
    }

    @Override
    public IWorkItem createChangeSetLink(IChangeSetHandle changeSet, IWorkItem targetWorkItem) {
        try {
            // The link service takes an array of work item handles, so the single target is
            // wrapped in a one-element array.
            IWorkItemHandle[] workItems = {(IWorkItemHandle) targetWorkItem.getItemHandle()};
            this.filesystemWorkItemService.createLink(null, changeSet, workItems, null);

            // This returns the same object that was passed in; it is not re-fetched after the link
            // is created.
            return targetWorkItem;
        } catch (TeamRepositoryException e) {
            throw new ApiServiceException("Failed to create ChangeSet link!", e);
        }
    }

    @Override
    public void createLink(String linkTypeId, IWorkItem sourceWorkItem, IWorkItem targetWorkItem) {
        try {
            // isCalmLink(String) goes through getTargetEndPointDescriptor, so an unknown id fails
            // with "Failed to resolve link type" before any reference is built. That exception is
            // not a TeamRepositoryException, so the catch below lets it pass through.
            if (isCalmLink(linkTypeId)) {
                throw new ApiServiceException("Only non-CALM links can created using this method!");
            }

            ILinkServiceLibrary linkServiceLibrary = (ILinkServiceLibrary) this.linkService.getServiceLibrary(ILinkServiceLibrary.class);
            IReferenceFactory referenceFactory = linkServiceLibrary.referenceFactory();
            IItemReference sourceReference = referenceFactory.createReferenceToItem(sourceWorkItem);
            IItemReference targetReference = referenceFactory.createReferenceToItem(targetWorkItem);

            // The link is created from item references to both work items and saved at once.
            // Unlike createReferences, this path does not check for an existing link of the same
            // type, so a repeated call may create another link.
            ILink link = linkServiceLibrary.createLink(linkTypeId, sourceReference, targetReference);
            linkServiceLibrary.saveLink(link);
        } catch (TeamRepositoryException e) {
            throw new ApiServiceException("Failed to create link!", e);
        }
    }

    @Override
    public IWorkItem createReference(IWorkItem sourceWorkItem, IEndPointDescriptor targetEndPointDescriptor, IWorkItem targetWorkItem) {
        // Single-descriptor form: the descriptor is wrapped in a one-element array and the array
        // version is used.
        return createReferences(sourceWorkItem, new IEndPointDescriptor[] { targetEndPointDescriptor }, targetWorkItem);
    }

    @Override
    public IWorkItem createReference(IWorkItem sourceWorkItem, String linkTypeId, IWorkItem targetWorkItem) {
        return createReferences(sourceWorkItem, new String[] { linkTypeId }, targetWorkItem);
    }

    @Override
    public IWorkItem createReferences(IWorkItem sourceWorkItem, IEndPointDescriptor[] targetEndPointDescriptors, IWorkItem targetWorkItem) {
        try {
            // All edits go to a working copy, and the references are resolved from that copy, so
            // additions land in the set that is saved at the end.
            IWorkItem sourceWorkItemCopy = (IWorkItem) this.workItemsService.getWorkingCopy(sourceWorkItem);
            if (targetWorkItem.isWorkingCopy()) {
                throw new ApiServiceException("The target work item may not be a working copy when creating new references!");
            }
            IWorkItemReferences sourceReferences = this.workItemServer.resolveWorkItemReferences(sourceWorkItemCopy, null);

            for (IEndPointDescriptor targetEndPointDescriptor : targetEndPointDescriptors) {
                // A reference is added only when none under this descriptor already resolves to a
                // work item with the same id. For example, asking twice for the same link type and
                // target adds only one reference.
                IReference reference = findWorkItemReference(sourceReferences, targetEndPointDescriptor, targetWorkItem);
                if (reference == null) {
                    final Object ref;
                    // CALM descriptors need a URI reference built from the target's id. Other
                    // descriptors get a direct work item reference.
                    if (isCalmLink(targetEndPointDescriptor)) {
                        URI targetURI = ItemURI.createWorkItemURI(this.workItemServer.getAuditableCommon(), targetWorkItem.getId());
                        ref = IReferenceFactory.INSTANCE.createReferenceFromURI(targetURI);
                    } else {
                        ref = WorkItemLinkTypes.createWorkItemReference(targetWorkItem);
                    }
                    sourceReferences.add(targetEndPointDescriptor, (IReference) ref);
                }
            }
            // A single save covers every descriptor in the array. It runs even when every
            // reference already existed and nothing was added.
            return this.workItemsService.saveWorkItemAndUpdateBacklinks(sourceWorkItemCopy, sourceReferences, null);
        } catch (TeamRepositoryException e) {
            throw new ApiServiceException(String.format("Failed to create %d reference(s) from work item %d to work item %d.", targetEndPointDescriptors.length, sourceWorkItem.getId(), targetWorkItem
                            .getId()), e);
        }
    }

    @Override
    public IWorkItem createReferences(IWorkItem sourceWorkItem, String[] linkTypeIds, IWorkItem targetWorkItem) {
        // Ids are mapped through WorkItemLinkTypes rather than the registry. An unknown id throws
        // before anything is changed, so a partly valid array saves nothing.
        IEndPointDescriptor[] targetEndPointDescriptors = new IEndPointDescriptor[linkTypeIds.length];
        for (int i = 0; i < linkTypeIds.length; i++) {
            String linkTypeId = linkTypeIds[i];
            IEndPointDescriptor targetEndPointDescriptor = WorkItemLinkTypes.findTargetEndPointDescriptor(linkTypeId);
            if (targetEndPointDescriptor == null) {
                throw new ApiServiceException(String.format("Failed to resolve link type '%s'!", linkTypeId));
            }
            targetEndPointDescriptors[i] = targetEndPointDescriptor;
        }
        return createReferences(sourceWorkItem, targetEndPointDescriptors, targetWorkItem);
    }

    /**
     * Matching is by work item id, not by handle. Each candidate reference is resolved on its own
     * call, and references that do not resolve to a work item are skipped.
     */
    private IReference findWorkItemReference(IWorkItemReferences workItemReferences, IEndPointDescriptor targetEndPointDescriptor, IWorkItem targetWorkItem) {
        for (Iterator iterator = workItemReferences.getReferences(targetEndPointDescriptor).iterator(); iterator.hasNext();) {
            IReference reference = (IReference) iterator.next();
            IWorkItem referenceTarget = getReferencedWorkItem(reference);
            if (referenceTarget != null) {
                if (referenceTarget.getId() == targetWorkItem.getId()) {
                    return reference;
                }
            }
        }
        return null;
    }

    /**
     * Unlike the other methods, this one lets TeamRepositoryException reach the caller. It queries
     * change-set links that have the work item as their target, takes the links from this page
     * onward, resolves each link's source to a change-set handle and fetches the complete change
     * set, one fetch per link.
     */
    public List<IChangeSet> getChangeSets(IWorkItem workItem)
            throws TeamRepositoryException {
        IItemReference linkTarget = IReferenceFactory.INSTANCE.createReferenceToItem(workItem);
        ILinkServiceLibrary linkLibrary = (ILinkServiceLibrary) this.linkService
                .getServiceLibrary(ILinkServiceLibrary.class);
        ILinkQueryPage linkPage = linkLibrary.findLinks(
                "com.ibm.team.filesystem.workitems.change_set", linkTarget);
        List<IChangeSet> changeSets = new ArrayList();

        for (ILink link : linkPage.getAllLinksFromHereOn()) {
            IChangeSetHandle changeSetHandle = (IChangeSetHandle) link
                    .getSourceRef().resolve();
            IChangeSet changeSet = (IChangeSet) this.respositoryItemService
                    .fetchItem(changeSetHandle,
                            IRepositoryItemService.COMPLETE);
            changeSets.add(changeSet);
        }

        return changeSets;
    }

    @Override
    public ILinkType getLinkType(String linkTypeId) {
        // A null result means the id is unknown. The two endpoint getters below check for it and
        // throw.
        return ILinkTypeRegistry.INSTANCE.getLinkType(linkTypeId);
    }
        
    @Override
    public IEndPointDescriptor getOppositeEndPointDescriptor(IEndPointDescriptor endPointDescriptor) {
    	return WorkItemLinkTypes.getOther(endPointDescriptor);
    }
    
    @Override
    public IEndPointDescriptor[] getOppositeEndPointDescriptors(IEndPointDescriptor[] endPointDescriptors) {
    	// The result is index-aligned with the input: position i holds the opposite of
    	// endPointDescriptors[i].
    	IEndPointDescriptor[] oppositeEndPointDescriptors = new IEndPointDescriptor[endPointDescriptors.length];
    	for (int i = 0; i < endPointDescriptors.length; i++) {
    		oppositeEndPointDescriptors[i] = getOppositeEndPointDescriptor(endPointDescriptors[i]);
    	}
    	return oppositeEndPointDescriptors;
    }

    @Override
    public IAuditable getReferencedAuditable(IReference reference) {
        return this.resolverService.resolveAuditableReference(reference);
    }

    @Override
    public List<IAuditable> getReferencedAuditables(IWorkItem sourceWorkItem, IEndPointDescriptor targetEndPointDescriptor) {
        List<IReference> references = getReferences(sourceWorkItem, targetEndPointDescriptor);
        // Null resolutions are skipped, so the list can be shorter than the reference list; the
        // size is only an initial capacity.
        List<IAuditable> auditables = new ArrayList(references.size());
        for (IReference reference : references) {
            IAuditable auditable = getReferencedAuditable(reference);
            if (auditable != null) {
                auditables.add(auditable);
            }
        }
        return auditables;
    }

    @Override
    public List<IAuditable> getReferencedAuditables(IWorkItem sourceWorkItem, String linkTypeId) {
        return getReferencedAuditables(sourceWorkItem, getTargetEndPointDescriptor(linkTypeId));
    }

    @Override
    public List<IEndPointDescriptor> getReferencedEndPoints(IWorkItem sourceWorkItem) {
        try {
            IWorkItemReferences workItemReferences = this.workItemServer.resolveWorkItemReferences(sourceWorkItem, null);
            // Returns the endpoint descriptors of the reference kinds present on the item,
            // resolved fresh on each call.
            return workItemReferences.getTypes();
        } catch (TeamRepositoryException e) {
            throw new ApiServiceException(String.format("Failed to fetch reference end points of work item %d!", sourceWorkItem.getId()), e);
        }
    }

    @Override
    public IWorkItem getReferencedWorkItem(IReference reference) {
        IAuditable referencedAuditable = getReferencedAuditable(reference);
        // instanceof is false for null, so both an unresolved reference and a non-work-item target
        // yield null.
        if ((referencedAuditable instanceof IWorkItem)) {
            return (IWorkItem) referencedAuditable;
        }
        return null;
    }

    @Override
    public List<IWorkItem> getReferencedWorkItems(IWorkItem sourceWorkItem, IEndPointDescriptor targetEndPointDescriptor) {
        List<IReference> references = getReferences(sourceWorkItem, targetEndPointDescriptor);
        List<IWorkItem> workItems = new ArrayList(references.size());

        for (IReference reference : references) {
            IWorkItem workItem = getReferencedWorkItem(reference);
            if (workItem != null) {
                workItems.add(workItem);
            }
        }
        return workItems;
    }

    @Override
    public List<IWorkItem> getReferencedWorkItems(IWorkItem sourceWorkItem, String linkTypeId) {
        IEndPointDescriptor targetEndPointDescriptor = getTargetEndPointDescriptor(linkTypeId);
        return getReferencedWorkItems(sourceWorkItem, targetEndPointDescriptor);
    }

    @Override
    public List<IReference> getReferences(IWorkItem sourceWorkItem, IEndPointDescriptor endPointDescriptor) {
        try {
            // References are resolved again on every call; nothing is cached between calls.
            IWorkItemReferences workItemReferences = this.workItemServer.resolveWorkItemReferences(sourceWorkItem, null);
            return workItemReferences.getReferences(endPointDescriptor);
        } catch (TeamRepositoryException e) {
            throw new ApiServiceException(String.format("Failed to fetch references of work item %d!", sourceWorkItem.getId()), e);
        }
    }

    @Override
    public List<IReference> getReferences(IWorkItem sourceWorkItem, String linkTypeId) {
        return getReferences(sourceWorkItem, getTargetEndPointDescriptor(linkTypeId));
    }

    @Override
    public IEndPointDescriptor getSourceEndPointDescriptor(String linkTypeId) {
        ILinkType linkType = getLinkType(linkTypeId);
        // Fails fast on an unknown id instead of returning a null descriptor to the caller.
        if (linkType == null) {
            throw new ApiServiceException(String.format("Failed to resolve link type '%s'!", linkTypeId));
        }
        return linkType.getSourceEndPointDescriptor();
    }

    @Override
    public IEndPointDescriptor getTargetEndPointDescriptor(String linkTypeId) {
        ILinkType linkType = getLinkType(linkTypeId);
        if (linkType == null) {
            throw new ApiServiceException(String.format("Failed to resolve link type '%s'!", linkTypeId));
        }
        return linkType.getTargetEndPointDescriptor();
    }

    @Override
    public boolean isCalmLink(IEndPointDescriptor descriptor) {
        return WorkItemLinkTypes.isCalmLink(descriptor);
    }

    @Override
    public boolean isCalmLink(String linkTypeId) {
        return isCalmLink(getTargetEndPointDescriptor(linkTypeId));
    }

    @Override
    public boolean isSymmetricLink(IEndPointDescriptor descriptor) {
        return WorkItemLinkTypes.isSymmetric(descriptor);
    }

    @Override
    public boolean isSymmetricLink(String linkTypeId) {
        return isSymmetricLink(getTargetEndPointDescriptor(linkTypeId));
    }

    public void removeReference(IReference reference) {
        try {
            ILink link = reference.getLink();
            // A reference with no backing link is ignored without error.
            if (link == null) {
                return;
            }

            ILinkServiceLibrary linkServiceLibrary = (ILinkServiceLibrary) this.linkService.getServiceLibrary(ILinkServiceLibrary.class);
            // Deletes the link directly, without going through a working copy or a save of either
            // work item.
            linkServiceLibrary.deleteLink(link);
        } catch (TeamRepositoryException e) {
            throw new ApiServiceException("Failed to delete link!", e);
        }
    }

    @Override
    public void removeReference(IWorkItem sourceWorkItem, IEndPointDescriptor targetEndPointDescriptor, IWorkItem targetWorkItem) {
        try {
            // The reference set is taken from the working copy so that the removal is part of what
            // gets saved.
            IWorkItem sourceWorkItemCopy = (IWorkItem) this.workItemsService.getWorkingCopy(sourceWorkItem);

            IWorkItemReferences sourceWorkItemReferences = this.workItemServer.resolveWorkItemReferences(sourceWorkItemCopy, null);

            IReference referenceToRemoveOnSource = findWorkItemReference(sourceWorkItemReferences, targetEndPointDescriptor, targetWorkItem);
            // The save runs only when a matching reference was found. If none exists under this
            // descriptor, the call changes nothing.
            if (referenceToRemoveOnSource != null) {
                sourceWorkItemReferences.remove(referenceToRemoveOnSource);
                this.workItemsService.saveWorkItemAndUpdateBacklinks(sourceWorkItemCopy, sourceWorkItemReferences, null);
            }
        } catch (TeamRepositoryException e) {
            // Integer.valueOf boxes the ids for the Object[] argument list that String.format
            // reads for the two %d slots.
            throw new ApiServiceException(String.format("Failed to remove references between work item %d and work item %d.", new Object[] { Integer.valueOf(sourceWorkItem.getId()),
                            Integer.valueOf(targetWorkItem.getId()) }), e);
        }
    }
}
