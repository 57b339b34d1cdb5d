package de.welvenor.rtc.common.api.facade;

import com.ibm.team.workitem.common.model.IAttachment;
import com.ibm.team.workitem.common.model.IAttachmentHandle;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.net.URI;
import java.util.List;

/**
 * This class provides features to read attachments from a work item.
 */
public interface IAttachmentsService
{
  /**
   * Get an URI for a specific attachment.
   * @param attachmentId The attachment Id.
   * @return
   */
  URI createAttachmentUriById (int attachmentId);

  /**
   * Gets an attachment by handle.
   * @param attachmentHandle The attachment handle.
   * @return
   */
  IAttachment getAttachmentByHandle (IAttachmentHandle attachmentHandle);

  /**
   * Gets attachments by handles.
   * @param attachmentHandles The attachment handles.
   * @return
   */
  List<IAttachment> getAttachmentsByHandle (List<IAttachmentHandle> attachmentHandles);

  /**
   * Gets all attachments from the given work item.
   * @param workItem Gets attachments from the work item.
   * @return
   */
  List<IAttachment> getAttachmentsByWorkItem (IWorkItem workItem);
}
