/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.workitem.common.model;

import java.net.URI;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IAuditableCommon;

import hoststub.links.ItemLocations;

/** URIs of work items and attachments by their numeric ids. */
public final class ItemURI {

    private ItemURI() {
    }

    /** The URI of the work item with the id (whether stored or not). */
    public static URI createWorkItemURI(IAuditableCommon auditableCommon, int id) throws TeamRepositoryException {
        return ItemLocations.uri(ItemLocations.WORK_ITEM, Integer.toString(id));
    }

    /** The URI of the attachment with the id (whether stored or not). */
    public static URI createAttachmentURI(IAuditableCommon auditableCommon, int id) throws TeamRepositoryException {
        return ItemLocations.uri(ItemLocations.ATTACHMENT, Integer.toString(id));
    }
}
