/*
 * Declares read access to work item attachments: all attachments of a work item, one or several by
 * handle, and a URI built from a numeric attachment id; the single-handle lookup and the URI may
 * be null.
 */
package de.welvenor.rtc.api.facade;

import com.ibm.team.workitem.common.model.IAttachment;
import com.ibm.team.workitem.common.model.IAttachmentHandle;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.net.URI;
import java.util.List;

import javax.annotation.CheckForNull;

public interface IAttachmentsService {

	List<IAttachment> getAttachmentsByWorkItem(final IWorkItem workItem);

	@CheckForNull
	IAttachment getAttachmentByHandle(final IAttachmentHandle handle);
	
	List<IAttachment> getAttachmentsByHandle(final List<IAttachmentHandle> handle);

	@CheckForNull
	URI createAttachmentUriById(final int attachmentId);
	
}
