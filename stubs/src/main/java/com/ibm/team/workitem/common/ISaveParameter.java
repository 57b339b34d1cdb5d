/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.workitem.common;

import java.util.List;
import java.util.Set;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.workitem.common.model.IAttachmentHandle;
import com.ibm.team.workitem.common.model.IWorkItemReferences;

/** The operation data of a work item save. */
public interface ISaveParameter {

    /** The extra save parameters the caller passed, unchanged. */
    Set<String> getAdditionalSaveParameters();

    /** The work item as it is saved. */
    IAuditable getNewState();

    /** The work item as it was stored before the save; null when it is created. */
    IAuditable getOldState();

    /** The references saved with the work item (created and deleted ones per end point). */
    IWorkItemReferences getNewReferences();

    /** The attachments whose references the save deletes. */
    List<IAttachmentHandle> getDeletedAttachments();
}
