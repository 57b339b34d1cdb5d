/*
 * Finds the attachments of work items and builds URIs for attachments by id. The constructor takes
 * the work item server, the references facade and the resolver facade from ApiService, so those
 * are fixed when the object is created. To get a work item's attachments, it follows the work
 * item's attachment references to handles, then resolves all handles in one batch with the full
 * attachment profile.
 */
package de.welvenor.rtc.api.facade.impl;

import com.ibm.team.links.common.IReference;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IAttachment;
import com.ibm.team.workitem.common.model.IAttachmentHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.ItemURI;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.service.IWorkItemServer;

import de.welvenor.rtc.api.facade.ApiServiceException;
import de.welvenor.rtc.api.facade.IApiService;
import de.welvenor.rtc.api.facade.IAttachmentsService;
import de.welvenor.rtc.api.facade.IReferencesService;
import de.welvenor.rtc.api.facade.IResolverService;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AttachmentsService implements IAttachmentsService {

    private final IReferencesService referencesService;

    private final IResolverService resolverService;

    private final IWorkItemServer workItemServer;

    AttachmentsService(IApiService apiService) {
        // getRtcService returns null when the lookup fails, and this field then stays null for the
        // life of the object.
        this.workItemServer = apiService.getRtcService(IWorkItemServer.class);
        this.referencesService = apiService.getReferencesService();
        this.resolverService = apiService.getResolverService();
    }

    /**
     * The URI is built from the auditable common of the work item server, then made absolute
     * through Location. A null URI from ItemURI is returned as null, and a TeamRepositoryException
     * is wrapped in ApiServiceException with the attachment id.
     */
    public URI createAttachmentUriById(int attachmentId) {
        try {
            URI attachmentUri = ItemURI.createAttachmentURI(workItemServer.getAuditableCommon(), attachmentId);

            if (attachmentUri == null) {
                return null;
            }

            return Location.location(attachmentUri).toAbsoluteUri();
        } catch (TeamRepositoryException e) {
            throw new ApiServiceException(String.format("Failed to resolve attachment URI of attachment %d.", attachmentId), e);
        }
    }

    public IAttachment getAttachmentByHandle(IAttachmentHandle attachmentHandle) {
        return resolverService.resolveAuditableHandle(attachmentHandle, IAttachment.FULL_PROFILE);
    }

    /**
     * All handles go to the resolver in one call with the full profile, not one call per handle.
     */
    public List<IAttachment> getAttachmentsByHandle(List<IAttachmentHandle> attachmentHandles) {
        return resolverService.resolveAuditableHandles(attachmentHandles, IAttachment.FULL_PROFILE);
    }

    public List<IAttachment> getAttachmentsByWorkItem(IWorkItem workItem) {
        Collection<IReference> attachmentReferences = referencesService.getReferences(workItem, WorkItemEndPoints.ATTACHMENT);
        List<IAttachmentHandle> attachmentHandles = new ArrayList<IAttachmentHandle>(attachmentReferences.size());

        for (IReference reference : attachmentReferences) {
            // The cast assumes that each reference from the attachment end point resolves to an
            // attachment handle. Any other item would throw ClassCastException.
            attachmentHandles.add((IAttachmentHandle) reference.resolve());
        }

        return resolverService.resolveAuditableHandles(attachmentHandles, IAttachment.FULL_PROFILE);
    }
}
