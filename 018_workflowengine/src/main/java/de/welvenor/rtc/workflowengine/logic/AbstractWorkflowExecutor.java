/*
 * Base for workflow executors. It holds the operation type, the work item before and after the
 * change, and the raw operation data, any of which except the type may be null. It runs an
 * enactment script transaction either inside a repository transaction or directly, depending on
 * WorkflowEngineUtils.useTransactions. Script failures are turned into the engine's own
 * exceptions, so callers only deal with WorkflowEngineException and its subtypes. It also derives
 * the previous and current state identifiers from the two work items for subclasses to compare.
 */
package de.welvenor.rtc.workflowengine.logic;

import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.Identifier;

import de.welvenor.rtc.api.facade.IApiService;
import de.welvenor.rtc.scriptengine.ScriptExecutionException;
import de.welvenor.rtc.scriptengine.ScriptInterruptException;
import de.welvenor.rtc.workflowengine.facade.common.WorkflowEngineException;
import de.welvenor.rtc.workflowengine.facade.common.WorkflowEngineInterruptException;
import de.welvenor.rtc.workflowengine.facade.common.WorkflowEngineScriptException;
import de.welvenor.rtc.workflowengine.operations.common.constants.WorkflowOperationType;
import de.welvenor.rtc.workflowengine.util.WorkflowEngineUtils;

import javax.annotation.CheckForNull;

public abstract class AbstractWorkflowExecutor implements IWorkflowExecutor {

  /**
   * The current workitem.
   */
  private final IWorkItem currentWorkItem;

  /**
   * The operation data.
   */
  private final Object operation;

  /**
   * The Stages workflow operation.
   *
   * @see WorkflowOperationType
   */
  private final WorkflowOperationType operationType;

  /**
   * The original workitem.
   */
  private final IWorkItem originalWorkItem;

  /**
   * Transaction service used for the creation of transaction.
   */
  private final ITransactionService transactionService;

  /**
   * Looks up the transaction service once, here. For plain script runs, WorkflowEngine passes null
   * for both work items and for the operation, so the getters below can return null.
   */
  public AbstractWorkflowExecutor(IApiService apiService, WorkflowOperationType operationType, @CheckForNull IWorkItem originalWorkItem,
                                  @CheckForNull IWorkItem currentWorkItem, @CheckForNull Object operation) {
    this.transactionService = apiService.getRtcService(ITransactionService.class);

    this.operationType = operationType;
    this.originalWorkItem = originalWorkItem;
    this.currentWorkItem = currentWorkItem;
    this.operation = operation;
  }

  /**
   * Executes a script transaction.
   * 
   * @param scriptTransaction the {@link AbstractScriptTransactionRunnable} to be run
   */
  protected void executeScriptTransaction(AbstractScriptTransactionRunnable scriptTransaction) {
    try {
      // When transactions are off, the runnable runs directly in the caller's context, and its
      // changes are not wrapped in a repository transaction.
      if (WorkflowEngineUtils.useTransactions()) {
        transactionService.runInTransaction(false, scriptTransaction);
      } else {
        scriptTransaction.run();
      }
    } catch (ScriptInterruptException sie) {
      // The interrupt and script exceptions are caught before the generic Exception. This keeps
      // their specific types (abort versus script error) instead of being wrapped in the generic
      // message.
      throw new WorkflowEngineInterruptException("Stages script execution has been aborted due to timeout or on user request.", sie);
    } catch (ScriptExecutionException see) {
      throw new WorkflowEngineScriptException(see.getMessage(), see);
    } catch (Exception e) {
      // Any other failure, including one from the transaction service itself, is wrapped with its
      // message. For example, "x" becomes "Failed to execute Stages enactment script: x".
      throw new WorkflowEngineException(String.format("Failed to execute Stages enactment script: %s", e.getMessage()), e);
    }
  }

  @CheckForNull
  public String getCurrentState() {
    return getState(currentWorkItem);
  }

  public @CheckForNull IWorkItem getCurrentWorkItem() {
    return currentWorkItem;
  }

  public @CheckForNull Object getOperation() {
    return operation;
  }

  public @CheckForNull IWorkItem getOriginalWorkItem() {
    return originalWorkItem;
  }

  @CheckForNull
  public String getPreviousState() {
    // Returns null when there is no original work item. This happens for change-set operations,
    // where the scheduler passes null as the original.
    return getState(originalWorkItem);
  }

  /**
   * Gets the state identifier of the given workitem or null if the workitem is
   * null.
   * 
   * @param workItem the {@link IWorkItem} whose state shall be returned
   * @return the workitems scoped state identifier
   */
  @CheckForNull
  protected String getState(@CheckForNull IWorkItem workItem) {
    if (workItem == null) {
      return null;
    }

    // A work item may have no state yet. getState2 can then give null, and this method returns
    // null instead of failing.
    Identifier<IState> state = workItem.getState2();
    return state != null ? state.getScopedIdentifier() : null;
  }

  public WorkflowOperationType getWorkflowOperationType() {
    return operationType;
  }
}
