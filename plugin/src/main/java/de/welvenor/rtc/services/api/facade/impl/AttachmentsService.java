/*
 * Resolves and addresses work item attachments. Handles are turned into full attachment items
 * through the resolver service, and a work item's attachments are found by following its
 * attachment references. An attachment number is turned into an absolute URI through the work item
 * server. All three collaborators are fetched once from the facade in the constructor and reused
 * by every call.
 */
package de.welvenor.rtc.services.api.facade.impl;

import com.ibm.team.links.common.IReference;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IAttachment;
import com.ibm.team.workitem.common.model.IAttachmentHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.ItemURI;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.service.IWorkItemServer;

import de.welvenor.rtc.common.api.ApiServiceException;
import de.welvenor.rtc.common.api.facade.IApiService;
import de.welvenor.rtc.common.api.facade.IAttachmentsService;
import de.welvenor.rtc.common.api.facade.IReferencesService;
import de.welvenor.rtc.common.api.facade.IResolverService;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Implementation of {@link IAttachmentsService}.
 */
public class AttachmentsService implements IAttachmentsService {

	/**
	 * Reference to the {@link IReferencesService}. Used to resolve work items' references.
	 */
	private final IReferencesService referencesService;

	/**
	 * Reference to the {@link IResolverService}. Used to resolve handles.
	 */
	private final IResolverService resolverService;

	/**
	 * Reference to the {@link IWorkItemServer}. Used to create attachment URIs.
	 */
	private final IWorkItemServer workItemServer;

	/**
	 * Runs inside ApiService.getAttachmentsService while its lock is held, and the nested getter
	 * calls reenter that lock. getRtcService returns null if the work item server cannot be
	 * obtained, and that null is stored in the field.
	 */
	AttachmentsService(IApiService apiService) {
		workItemServer = apiService.getRtcService(IWorkItemServer.class);
		referencesService = apiService.getReferencesService();
		resolverService = apiService.getResolverService();
	}

	@Override
	public URI createAttachmentUriById(int attachmentId) {
		try {
			// The item URI is built from the attachment number, then made absolute through
			// Location. A null URI is passed back as null, and a TeamRepositoryException is
			// rethrown as ApiServiceException naming the number.
			URI attachmentUri = ItemURI.createAttachmentURI(workItemServer.getAuditableCommon(), attachmentId);
			if (attachmentUri == null) {
				return null;
			}
			return Location.location(attachmentUri).toAbsoluteUri();
		} catch (TeamRepositoryException e) {
			throw new ApiServiceException(String.format("Failed to resolve attachment URI of attachment %d.", attachmentId), e);
		}
	}

	@Override
	public IAttachment getAttachmentByHandle(IAttachmentHandle attachmentHandle) {
		return resolverService.resolveAuditableHandle(attachmentHandle, IAttachment.FULL_PROFILE);
	}

	@Override
	public List<IAttachment> getAttachmentsByHandle(List<IAttachmentHandle> attachmentHandles) {
		return resolverService.resolveAuditableHandles(attachmentHandles, IAttachment.FULL_PROFILE);
	}

	@Override
	public List<IAttachment> getAttachmentsByWorkItem(IWorkItem workItem) {
		Collection<IReference> attachmentReferences = referencesService.getReferences(workItem, WorkItemEndPoints.ATTACHMENT);
		List<IAttachmentHandle> attachmentHandles = new ArrayList<>(attachmentReferences.size());
		for (IReference reference : attachmentReferences) {
			// Each attachment reference is resolved and cast to IAttachmentHandle. The collected
			// handles are then fetched together with the full profile in one resolver call.
			attachmentHandles.add((IAttachmentHandle) reference.resolve());
		}

		return resolverService.resolveAuditableHandles(attachmentHandles, IAttachment.FULL_PROFILE);
	}
}
