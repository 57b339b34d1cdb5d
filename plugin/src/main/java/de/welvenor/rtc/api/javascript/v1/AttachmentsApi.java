/*
 * Wraps IAttachmentsService, taken from IApiService at construction, to fetch the attachments of a
 * work item or by handle and to build an attachment URI from a numeric id. Results arrive from the
 * service as collections or lists and are returned as typed arrays.
 */
package de.welvenor.rtc.api.javascript.v1;

import com.ibm.team.workitem.common.model.IAttachment;
import com.ibm.team.workitem.common.model.IAttachmentHandle;
import com.ibm.team.workitem.common.model.IWorkItem;

import de.welvenor.rtc.common.api.facade.IApiService;
import de.welvenor.rtc.common.api.facade.IAttachmentsService;

import java.net.URI;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class AttachmentsApi
{
	private final IAttachmentsService attachmentsService;

	AttachmentsApi(IApiService apiService)
	{
		this.attachmentsService = apiService.getAttachmentsService();
	}

	/**
	 * The int id is forwarded to createAttachmentUriById; the URI itself is built by the service.
	 */
	public URI createAttachmentURI(int attachmentId)
	{
		return this.attachmentsService.createAttachmentUriById(attachmentId);
	}

	public IAttachment getAttachmentByHandle(IAttachmentHandle attachmentHandle)
	{
		return this.attachmentsService.getAttachmentByHandle(attachmentHandle);
	}

	public IAttachment[] getAttachments(IWorkItem workItem)
	{
		Collection<IAttachment> attachments = this.attachmentsService
				.getAttachmentsByWorkItem(workItem);
		return attachments.toArray(new IAttachment[attachments.size()]);
	}

	public IAttachment[] getAttachmentsByHandle(
		IAttachmentHandle[] attachmentHandles)
	{
		// Arrays.asList gives a fixed-size list view over the caller's array without copying it,
		// matching the List the service method takes.
		List<IAttachmentHandle> handles = Arrays.asList(attachmentHandles);
		List<IAttachment> attachments = this.attachmentsService
				.getAttachmentsByHandle(handles);
		return attachments.toArray(new IAttachment[attachments.size()]);
	}
}
