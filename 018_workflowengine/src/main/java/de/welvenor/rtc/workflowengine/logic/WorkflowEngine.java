package de.welvenor.rtc.workflowengine.logic;

import com.ibm.team.workitem.common.model.IWorkItem;

import de.welvenor.rtc.api.facade.IApiService;
import de.welvenor.rtc.projectareaconfigurator.facade.common.IConfigService;
import de.welvenor.rtc.projectareaconfigurator.facade.common.StagesWorkflows;
import de.welvenor.rtc.scriptengine.IScriptInterruptAdaptor;
import de.welvenor.rtc.workflowengine.facade.common.WorkflowEngineException;
import de.welvenor.rtc.workflowengine.operations.common.constants.WorkflowOperationType;

import javax.annotation.CheckForNull;

/**
 * Picks the executor for a work item's project area and rejects SCRIPT_EXECUTION for workflow
 * runs. Plain scripts go through executeScript instead.
 */
public class WorkflowEngine {
  private final IApiService apiService;
  private final IConfigService configService;

  public WorkflowEngine(IApiService apiService, IConfigService configService) {
    this.apiService = apiService;
    this.configService = configService;
  }

  /**
   * Returns {@link WorkflowExecutorLegacy} or {@link WorkflowExecutor}.
   *
   * @param operationType the {@link WorkflowOperationType}
   * @param originalWorkItem the original {@link IWorkItem}
   * @param currentWorkItem the current {@link IWorkItem}
   * @param operation the operation to execute
   * @return the referenced {@link IWorkflowExecutor}
   */
  private @CheckForNull IWorkflowExecutor createWorkflowExecutor(WorkflowOperationType operationType, @CheckForNull IWorkItem originalWorkItem,
                                                                IWorkItem currentWorkItem, @CheckForNull Object operation) {
    // currentWorkItem must not be null here, since the project area is read from it.
    StagesWorkflows stagesWorkflows = configService.getWorkflows(currentWorkItem.getProjectArea());

    // A configured new-style workflow takes precedence over a legacy workflow. When neither is
    // configured the result is null.
    if (stagesWorkflows.hasWorkflow()) {
      return new WorkflowExecutor(apiService, stagesWorkflows.getWorkflowManager(), operationType, originalWorkItem, currentWorkItem, operation);
    } else if (stagesWorkflows.hasLegacyWorkflow()) {
      return new WorkflowExecutorLegacy(apiService, stagesWorkflows.getLegacyWorkflow(), operationType, originalWorkItem, currentWorkItem, operation);
    }

    return null;
  }

  public void executeScript(String script, IScriptInterruptAdaptor interruptAdaptor) {
    // Plain scripts use a legacy executor with no workflow, no work items and no operation.
    // SCRIPT_EXECUTION is the one type that executeWorkflow refuses.
    WorkflowExecutorLegacy workflowExecutor = new WorkflowExecutorLegacy(apiService, null, WorkflowOperationType.SCRIPT_EXECUTION, null, null, null);
    workflowExecutor.executeScript(interruptAdaptor, script);
  }

  /**
   * Executes the Stages workflow.
   *
   * @param interruptAdaptor the {@link IScriptInterruptAdaptor} to be used to determine whether the script execution of an enactment script has been
   *          interrupted
   * @param operationType the {@link WorkflowOperationType}
   * @param originalWorkItem the original {@link IWorkItem}
   * @param currentWorkItem the current {@link IWorkItem}
   * @param operation the operation to execute
   */
  public void executeWorkflow(IScriptInterruptAdaptor interruptAdaptor, WorkflowOperationType operationType, @CheckForNull IWorkItem originalWorkItem,
                              IWorkItem currentWorkItem, @CheckForNull Object operation) {
    // NOTE: Currently the workflow engine does not support the SCRIPT_EXECUTION operation type which is only used to execute simple scripts without any
    // workflow!

    if (!isValidOperationTypeForWorkflow(operationType)) {
      // Unlike hasWorkflow, which answers false for this type, execution fails loudly.
      throw new WorkflowEngineException(String.format("Operation type '%s' does not support workflow operations!", operationType.getIdentifier()));
    }

    IWorkflowExecutor workflowExecutor = createWorkflowExecutor(operationType, originalWorkItem, currentWorkItem, operation);

    // A project area without any workflow makes this call do nothing, with no error.
    if (workflowExecutor != null) {
      workflowExecutor.executeWorkflow(interruptAdaptor);
    }
  }

  /**
   * Returns if the process area of the given workitem has a workflow associated.
   *
   * @param operationType the {@link WorkflowOperationType}
   * @param originalWorkItem the original {@link IWorkItem}
   * @param currentWorkItem the current {@link IWorkItem}
   *
   * @return <code>true</code> if the process area has a workflow associated, otherwise <code>false</code>
   */
  public boolean hasWorkflow(WorkflowOperationType operationType, @CheckForNull IWorkItem originalWorkItem, IWorkItem currentWorkItem) {
    // SCRIPT_EXECUTION is reported as having no workflow, so schedulers skip it instead of
    // failing.
    if (!isValidOperationTypeForWorkflow(operationType)) {
      return false;
    }

    // The executor is built here only to be queried, so the operation is left null. An executor
    // can still report false.
    IWorkflowExecutor workflowExecutor = createWorkflowExecutor(operationType, originalWorkItem, currentWorkItem, null);

    return workflowExecutor != null && workflowExecutor.hasWorkflow();
  }

  private boolean isValidOperationTypeForWorkflow(WorkflowOperationType operationType) {
    // NOTE: Currently the workflow engine does not support the SCRIPT_EXECUTION operation type which is only used to execute simple scripts without any
    // workflow!
    return operationType != WorkflowOperationType.SCRIPT_EXECUTION;
  }
}
