/*
 * Stand-in for the host server (work-item server API com.ibm.team.*): a plain in-memory
 * replacement that lets the plug-in build and run here. Not the host product.
 */
package com.ibm.team.workitem.service;

import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

/** The server's work item service. */
public interface IWorkItemServer extends IWorkItemCommon {

    /** The service that resolves auditables on the server. */
    IAuditableCommon getAuditableServer();

    /**
     * A new work item of the type (a working copy, not yet stored) in the type's initial workflow
     * state, carrying the type's custom attributes.
     */
    IWorkItem createWorkItem2(IWorkItemType workItemType) throws TeamRepositoryException;

    /** The stored work item of the id; null when there is none. */
    IWorkItem findWorkItemById(int id, ItemProfile<IWorkItem> profile, IProgressMonitor monitor)
            throws TeamRepositoryException;

    /** The type of the id in the project area; null when there is none. */
    IWorkItemType findWorkItemType(IProjectAreaHandle projectArea, String typeId, IProgressMonitor monitor)
            throws TeamRepositoryException;

    List<IWorkItemType> findWorkItemTypes(IProjectAreaHandle projectArea, IProgressMonitor monitor)
            throws TeamRepositoryException;

    /**
     * Changes the type of the working copy from oldType to newType: adds the custom attributes of
     * the new type and moves the item to the new workflow's initial state when its state is not
     * one of the new workflow. True when the type changed.
     */
    boolean updateWorkItemType(IWorkItem workItem, IWorkItemType newType, IWorkItemType oldType,
            IProgressMonitor monitor) throws TeamRepositoryException;

    void deleteWorkItem(IWorkItemHandle workItem) throws TeamRepositoryException;

    /** {@link #saveWorkItem3} without additional save parameters. */
    void saveWorkItem2(IWorkItem workItem, IWorkItemReferences references, String workflowAction)
            throws TeamRepositoryException;

    /**
     * Saves a work item working copy: applies the workflow action (may be null), assigns the id on
     * the first save, and runs the work item save operation (preconditions, storing the item and
     * the references, follow-up actions). Throws StaleDataException for an outdated copy and
     * TeamOperationCanceledException when a precondition fails.
     */
    void saveWorkItem3(IWorkItem workItem, IWorkItemReferences references, String workflowAction,
            Set<String> additionalSaveParameters) throws TeamRepositoryException;

    /** The references of the stored links of the work item. */
    IWorkItemReferences resolveWorkItemReferences(IWorkItemHandle workItem, IProgressMonitor monitor)
            throws TeamRepositoryException;

    IWorkflowInfo findWorkflowInfo(IWorkItem workItem, IProgressMonitor monitor) throws TeamRepositoryException;

    /** A new custom attribute (not yet stored; see {@link #saveAttribute}). */
    IAttribute createNewAttribute(IProjectAreaHandle projectArea, String identifier, String attributeTypeId,
            String displayName, IProgressMonitor monitor) throws TeamRepositoryException;

    IAttribute saveAttribute(IAttribute attribute, IProgressMonitor monitor) throws TeamRepositoryException;

    /** The attribute (built-in or custom) of the id in the project area; null when there is none. */
    IAttribute findAttribute(IProjectAreaHandle projectArea, String identifier, IProgressMonitor monitor)
            throws TeamRepositoryException;

    List<IAttributeHandle> findBuiltInAttributes(IProjectAreaHandle projectArea, IProgressMonitor monitor)
            throws TeamRepositoryException;

    /** The enumeration of an enumeration or enumeration list attribute. */
    IEnumeration<? extends ILiteral> resolveEnumeration(IAttributeHandle attribute, IProgressMonitor monitor)
            throws TeamRepositoryException;

    void renameCategory(ICategoryHandle category, String name, IProgressMonitor monitor)
            throws TeamRepositoryException;
}
