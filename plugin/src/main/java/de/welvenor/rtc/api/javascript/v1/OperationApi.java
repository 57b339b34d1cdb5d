/*
 * Holds the context of the operation a script runs in and answers the script's questions about it.
 * setWorkflowOperationType records the kind of operation, and setOperation unpacks an
 * AdvisableOperation's data into save parameters, closed change set data or deliver data. Most
 * query methods first check the recorded type. They throw IllegalStateException if no type was
 * set, or UnsupportedOperationException if it does not match. They then read from the matching
 * stored data, resolving handles into full items through the resolver service where needed. Only
 * the two work item fields are reset on each setOperation; the other data fields keep their last
 * value until replaced.
 */
package de.welvenor.rtc.api.javascript.v1;

import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.process.DeliverOperationData;
import com.ibm.team.scm.common.process.SaveClosedChangeSetOperationData;
import com.ibm.team.workitem.common.ISaveParameter;
import com.ibm.team.workitem.common.model.IAttachment;
import com.ibm.team.workitem.common.model.IAttachmentHandle;
import com.ibm.team.workitem.common.model.IWorkItem;

import de.welvenor.rtc.common.api.facade.IApiService;
import de.welvenor.rtc.common.api.facade.IReferencesService;
import de.welvenor.rtc.common.api.facade.IResolverService;
import de.welvenor.rtc.common.api.facade.IWorkItemsService;
import de.welvenor.rtc.common.operations.WorkflowOperationType;
import de.welvenor.rtc.scriptengine.ScriptError;

import java.util.List;

public class OperationApi {

    /**
     * The post-save state, filled only by initSaveOperation when the new state is a work item.
     * Otherwise it stays null after setOperation clears it.
     */
    private IWorkItem currentWorkItem = null;
    private DeliverOperationData deliverOperationData = null;
    /**
     * The pre-save state, filled only when the save's old state is a work item. It stays null for
     * other operations.
     */
    private IWorkItem originalWorkItem = null;

    private final IReferencesService referencesService;
    private final IResolverService resolverService;
    private SaveClosedChangeSetOperationData saveClosedChangeSetOperationData = null;
    private ISaveParameter saveParameter = null;
    private WorkflowOperationType workflowOperationType = null;
    private final IWorkItemsService workItemsService;

    OperationApi(final IApiService apiService) {
        referencesService = apiService.getReferencesService();
        resolverService = apiService.getResolverService();
        workItemsService = apiService.getWorkItemsService();
    }

    /**
     * Used as a guard that setWorkflowOperationType has been called before a query method runs.
     * Every type-checked query calls it first.
     */
    private void assertNotNull(final Object object) {
        if (object == null) {
            throw new IllegalStateException("The API has not been properly initialized! Please report this error."); //$NON-NLS-1$
        }
    }

    /**
     * Fail
     */
    public void failure(final String message) {
        // Always throws, so the method never returns normally and the calling script stops at this
        // point with the given message.
        throw new ScriptError(message);
    }

    /**
     * Fail
     */
    public void failure(final String message, final Throwable cause) {
        // Same as the single-argument form, but the cause is kept on the thrown error.
        throw new ScriptError(message, cause);
    }

    public IEndPointDescriptor[] getChangedReferenceEndPoints() {
        assertNotNull(workflowOperationType);
        // Only save-work-item operations fill saveParameter, so other types are refused before it
        // is dereferenced.
        if (!workflowOperationType.isSaveWorkItem()) {
            throw new UnsupportedOperationException("The current operation does not support changed references."); //$NON-NLS-1$
        }

        // Reads the reference types that changed in this save from the save parameter's
        // new-references data.
        final List<IEndPointDescriptor> endPointDescriptors = saveParameter.getNewReferences().getChangedReferenceTypes();

        return endPointDescriptors.toArray(new IEndPointDescriptor[endPointDescriptors.size()]);
    }

    public IReference[] getCreatedReferencesByEndPoint(final IEndPointDescriptor targetEndPointDescriptor) {
        assertNotNull(workflowOperationType);
        if (!workflowOperationType.isSaveWorkItem()) {
            throw new UnsupportedOperationException("The current operation does not support new references."); //$NON-NLS-1$
        }

        final List<IReference> references = saveParameter.getNewReferences().getCreatedReferences(targetEndPointDescriptor);

        return references.toArray(new IReference[references.size()]);
    }

    public IReference[] getCreatedReferencesByLinkTypeId(final String linkTypeId) {
        // Resolves the link type id to its target end point and then reuses the end-point variant,
        // so the same type checks apply. For example, a script passing a link type id gets the
        // created references whose target end point matches that id.
        final IEndPointDescriptor endPointDescriptor = referencesService.getTargetEndPointDescriptor(linkTypeId);

        return getCreatedReferencesByEndPoint(endPointDescriptor);
    }

    public IWorkItem getCurrentWorkItem() {
        // With no work item stored, null is returned without calling the service.
        if (currentWorkItem == null) {
            return null;
        }

        // Unlike getCurrentWorkItemAfterSave, which returns the held object unchanged, this passes
        // the held work item to the work items service's reload.
        return workItemsService.reloadWorkItem(currentWorkItem);
    }

    /**
     * @return The workitem after the save
     */
    public IWorkItem getCurrentWorkItemAfterSave() {
        return currentWorkItem;
    }

    /**
     * @return The workitem before the save
     */
    public IWorkItem getCurrentWorkItemBeforeSave() {
        return originalWorkItem;
    }

    public IAttachment[] getDeletedAttachments() {
        assertNotNull(workflowOperationType);
        if (!workflowOperationType.isSaveWorkItem()) {
            throw new UnsupportedOperationException("The current operation does not support fetching deleted attachments."); //$NON-NLS-1$
        }

        final List<IAttachmentHandle> deletedAttachments = saveParameter.getDeletedAttachments();

        // Deleted attachments arrive as handles and are resolved with the full profile into
        // IAttachment objects before being returned.
        return resolverService.resolveAuditableHandlesAsArray(deletedAttachments, IAttachment.FULL_PROFILE, IAttachment.class);
    }

    public IReference[] getDeletedReferencesByEndPoint(final IEndPointDescriptor targetEndPointDescriptor) {
        assertNotNull(workflowOperationType);
        if (!workflowOperationType.isSaveWorkItem()) {
            throw new UnsupportedOperationException("The current operation does not support old references."); //$NON-NLS-1$
        }

        // Deleted references are read from the same new-references data as the created ones,
        // filtered by the given end point.
        final List<IReference> references = saveParameter.getNewReferences().getDeletedReferences(targetEndPointDescriptor);

        return references.toArray(new IReference[references.size()]);
    }

    /**
     * Mirrors getCreatedReferencesByLinkTypeId, but for references removed in the save.
     */
    public IReference[] getDeletedReferencesByLinkTypeId(final String linkTypeId) {
        final IEndPointDescriptor endPointDescriptor = referencesService.getTargetEndPointDescriptor(linkTypeId);

        return getDeletedReferencesByEndPoint(endPointDescriptor);
    }

    public IChangeSet[] getDeliveredChangesetHandles() {
        assertNotNull(workflowOperationType);
        if (!workflowOperationType.isDeliver()) {
            throw new UnsupportedOperationException("The current operation does not support getting delivered changeSets."); //$NON-NLS-1$
        }

        final List<IChangeSetHandle> changeSetHandles = deliverOperationData.getChangeSetHandles();

        // Resolves the delivered change set handles into full IChangeSet items. The deliver type
        // check guarantees deliverOperationData was meant for this operation.
        return resolverService.resolveItemHandlesAsArray(changeSetHandles, IChangeSet.class);
    }

    public DeliverOperationData getDeliverOperationData() {
        // Returns the stored deliver data without any type check. It is null until a deliver
        // operation has been set.
        return deliverOperationData;
    }

    public IWorkItem[] getModifyChangeSetLinks() {
        assertNotNull(workflowOperationType);
        if (!workflowOperationType.isModifyChangeSet()) {
            throw new UnsupportedOperationException("The current operation does not support fetching changeSet links."); //$NON-NLS-1$
        }

        final List<? extends IAuditableHandle> modifyChangeSetLinks = saveClosedChangeSetOperationData.getLinks();

        // Links of the closed change set data are resolved as work items with the full profile.
        return resolverService.resolveAuditableHandlesAsArray(modifyChangeSetLinks, IWorkItem.FULL_PROFILE, IWorkItem.class);
    }

    public SaveClosedChangeSetOperationData getSaveClosedChangeSetOperationData() {
        // Returns the stored data without any type check. It is null until a modify change set
        // operation has been set.
        return saveClosedChangeSetOperationData;
    }

    public ISaveParameter getSaveParameter() {
        // Returns the stored save parameters without any type check. They are null until a save
        // operation has been set.
        return saveParameter;
    }

    private void initDeliverOperation(final DeliverOperationData operationData) {
        deliverOperationData = operationData;
    }

    private void initModifyChangeSetOperation(final SaveClosedChangeSetOperationData operationData) {
        saveClosedChangeSetOperationData = operationData;
    }

    private void initSaveOperation(final ISaveParameter saveParameter) {
        // Stored before the states are read so the reference-related queries can reach it later.
        this.saveParameter = saveParameter;

        final IAuditable oldAuditable = saveParameter.getOldState();
        // Old and new states are kept only when they are work items. For any other auditable, the
        // fields stay null as setOperation left them.
        if (oldAuditable instanceof IWorkItem) {
            originalWorkItem = (IWorkItem) oldAuditable;
        }

        final IAuditable newAuditable = saveParameter.getNewState();
        if (newAuditable instanceof IWorkItem) {
            currentWorkItem = (IWorkItem) newAuditable;
        }
    }

    /**
     * Returns true if the current operation is work item save operation of type followup action.
     * This could for example, be used to differentiate and only execute some code for followup
     * action and not for save operations or precondition actions.
     */
    public boolean isSaveItemFollowupAction() {
        assertNotNull(workflowOperationType);
        // Both parts must hold, so a followup action on a non-save operation returns false.
        if (workflowOperationType.isSaveWorkItem() && workflowOperationType.isFollowup()) {
            return true;
        }

        return false;
    }

    /**
     * Returns true if the current operation is work item save operation of type precondition
     * action. This could for example, be used to differentiate and only execute some code for
     * precondition action and not for save operations or followup actions.
     */
    public boolean isSaveItemPrecondition() {
        assertNotNull(workflowOperationType);
        // Returns true only for a save operation in its precondition phase; a followup on a save
        // returns false.
        if (workflowOperationType.isSaveWorkItem() && workflowOperationType.isPrecondition()) {
            return true;
        }

        return false;
    }

    /**
     * Returns true if the current operation is a script service action.
     * This could for example, be used to differentiate and only execute some code for script
     * service action and not for save operations or followup actions.
     */
    public boolean isScriptServiceAction() {
        assertNotNull(workflowOperationType);

        // Unlike the two checks above, this one does not require a save operation.
        return workflowOperationType.isScript();
    }

    void setOperation(final Object operation) {
        // The work item fields are cleared first, so an operation without save data never exposes
        // work items from an earlier call.
        currentWorkItem = null;
        originalWorkItem = null;

        // we only handle advisable operations right now
        if (operation != null) {
            // A null operation or any non-advisable object leaves only the cleared work item
            // fields. No other field is touched.
            if (operation instanceof AdvisableOperation) {
                final AdvisableOperation advisableOperation = (AdvisableOperation) operation;
                final Object operationData = advisableOperation.getOperationData();
                // The data is tested against the three types in order, and the first match wins.
                // Data of any other type is ignored.
                if (operationData instanceof ISaveParameter) {
                    initSaveOperation((ISaveParameter) operationData);
                } else if (operationData instanceof SaveClosedChangeSetOperationData) {
                    initModifyChangeSetOperation((SaveClosedChangeSetOperationData) operationData);
                } else if (operationData instanceof DeliverOperationData) {
                    initDeliverOperation((DeliverOperationData) operationData);
                }
            }
        }
    }

    void setWorkflowOperationType(final WorkflowOperationType workflowOperationType) {
        // Must be called before any type-checked query, otherwise assertNotNull throws
        // IllegalStateException.
        this.workflowOperationType = workflowOperationType;
    }

}
