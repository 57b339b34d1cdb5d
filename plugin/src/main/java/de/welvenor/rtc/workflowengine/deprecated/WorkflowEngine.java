package de.welvenor.rtc.workflowengine.deprecated;

import com.ibm.team.workitem.common.model.IWorkItem;

import de.welvenor.enactment.message.scripting.RestScript;
import de.welvenor.rtc.common.api.facade.IApiService;
import de.welvenor.rtc.common.operations.WorkflowOperationType;
import de.welvenor.rtc.common.projectareaconfigurator.StagesWorkflows;
import de.welvenor.rtc.common.projectareaconfigurator.facade.IConfigService;
import de.welvenor.rtc.common.workflowengine.WorkflowEngineException;
import de.welvenor.rtc.scriptengine.IScriptInterruptAdaptor;

import java.util.List;

import javax.annotation.CheckForNull;

/**
 * A workflow engine instance.
 */
@Deprecated
public class WorkflowEngine
{
    private final IApiService apiService;
    private final IConfigService configService;

    /**
     * Creates a new instance.
     *
     * @param apiService API Service.
     * @param configService Configuration service.
     */
    public WorkflowEngine(IApiService apiService, IConfigService configService)
    {
        this.apiService = apiService;
        this.configService = configService;
    }

    /**
     * Creates a workflow executor for the current work item.
     *
     * @param operationType The operation type.
     * @param originalWorkItem The original work item; can be <b>null</b>.
     * @param currentWorkItem The current work item.
     * @param operation The operation; can be <b>null</b>.
     * @return The workflow executor.
     */
    @CheckForNull
    private IWorkflowExecutor createWorkflowExecutor(
        WorkflowOperationType operationType,
        @CheckForNull IWorkItem originalWorkItem,
        IWorkItem currentWorkItem,
        @CheckForNull Object operation)
    {
        // currentWorkItem must not be null. Its project area picks the workflow configuration, and
        // every call builds a new executor.
        final StagesWorkflows stagesWorkflows = configService.getWorkflows(currentWorkItem.getProjectArea());

        // This returns null when the project area has no workflow, and callers treat that as
        // nothing to run.
        if (stagesWorkflows.hasWorkflow())
            return new WorkflowExecutor(apiService, stagesWorkflows.getWorkflowManager(), operationType, originalWorkItem, currentWorkItem, operation);

        return null;
    }

    /**
     * Executes standalone scripts; does nothing.
     *
     * @param rtcScript The scripts to execute.
     * @param interruptAdaptor The interrupt adaptor.
     */
    public void executeScript(List<RestScript> rtcScript, IScriptInterruptAdaptor interruptAdaptor)
    {
    }

    /**
     * Executes a current work item's workflow.
     *
     * @param interruptAdaptor The interrupt adaptor.
     * @param operationType The operation type.
     * @param originalWorkItem The original work item; can be <b>null</b>.
     * @param currentWorkItem The current work item.
     * @param operation The operation; can be <b>null</b>.
     * @see #hasWorkflow(WorkflowOperationType, IWorkItem, IWorkItem)
     */
    public void executeWorkflow(
        IScriptInterruptAdaptor interruptAdaptor,
        WorkflowOperationType operationType,
        @CheckForNull IWorkItem originalWorkItem,
        IWorkItem currentWorkItem,
        @CheckForNull Object operation)
    {
        // An unsupported operation type is an error here. hasWorkflow instead answers false for
        // the same type.
        if (!isValidOperationTypeForWorkflow(operationType))
            throw new WorkflowEngineException(String.format("Operation type '%s' does not support workflow operations!", operationType.toString()));

        final IWorkflowExecutor workflowExecutor = createWorkflowExecutor(operationType, originalWorkItem, currentWorkItem, operation);

        // A project area without a workflow is a silent no-op, not an error.
        if (workflowExecutor != null)
            workflowExecutor.executeWorkflow(interruptAdaptor);
    }

    /**
     * Checks if a current work item has a workflow.
     *
     * @param operationType The operation type.
     * @param originalWorkItem The original work item; can be <b>null</b>.
     * @param currentWorkItem The current work item.
     * @return <b>true</b> if the work item has a workflow; <b>false</b> otherwise.
     * @see #executeWorkflow(IScriptInterruptAdaptor, WorkflowOperationType, IWorkItem, IWorkItem, Object)
     */
    public boolean hasWorkflow(
        WorkflowOperationType operationType,
        @CheckForNull IWorkItem originalWorkItem,
        IWorkItem currentWorkItem)
    {
        if (!isValidOperationTypeForWorkflow(operationType))
            return false;

        // The operation is passed as null because the check only needs the work items and the
        // operation type. WorkflowExecutor.hasWorkflow never reads the operation.
        final IWorkflowExecutor workflowExecutor = createWorkflowExecutor(operationType, originalWorkItem, currentWorkItem, null);
        // The configuration must have a workflow, and at least one matching instance must carry a
        // script valid for this operation type.
        if (workflowExecutor != null && workflowExecutor.hasWorkflow())
            return true;

        return false;
    }

    /**
     * Checks if an operation type is valid for workflow operations.
     *
     * @param operationType The operation type.
     * @return <b>true</b> if the operation type is valid for workflow operations; <b>false</b> otherwise.
     */
    private boolean isValidOperationTypeForWorkflow(WorkflowOperationType operationType)
    {
        // Only SCRIPT_EXECUTION is excluded, and every other operation type counts as valid.
        return operationType != WorkflowOperationType.SCRIPT_EXECUTION;
    }
}
