package de.welvenor.rtc.workflowengine.deprecated;

import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.Identifier;

import de.welvenor.rtc.common.api.facade.IApiService;
import de.welvenor.rtc.common.operations.WorkflowOperationType;
import de.welvenor.rtc.common.scriptengine.ScriptExecutionException;
import de.welvenor.rtc.common.scriptengine.ScriptInterruptException;
import de.welvenor.rtc.common.workflowengine.WorkflowEngineException;
import de.welvenor.rtc.common.workflowengine.WorkflowEngineInterruptException;
import de.welvenor.rtc.common.workflowengine.WorkflowEngineScriptException;
import de.welvenor.rtc.workflowengine.logic.AbstractScriptTransactionRunnable;
import de.welvenor.rtc.workflowengine.util.WorkflowEngineUtils;

import javax.annotation.CheckForNull;

/**
 * Base implementation for workflow executors.
 */
@SuppressWarnings("restriction")
@Deprecated
public abstract class AbstractWorkflowExecutor implements IWorkflowExecutor
{
    private final IWorkItem currentWorkItem;
    private final Object operation;
    private final WorkflowOperationType operationType;
    private final IWorkItem originalWorkItem;
    private final ITransactionService transactionService;

    /**
     * Creates a new instance.
     *
     * @param apiService The API service.
     * @param operationType The operation type.
     * @param originalWorkItem The original work item; can be <b>null</b>.
     * @param currentWorkItem The current work item.
     * @param operation The operation; can be <b>null</b>.
     * @see #getCurrentWorkItem()
     * @see #getOperation()
     * @see #getOriginalWorkItem()
     * @see #getWorkflowOperationType()
     */
    public AbstractWorkflowExecutor(
        IApiService apiService,
        WorkflowOperationType operationType,
        @CheckForNull IWorkItem originalWorkItem,
        @CheckForNull IWorkItem currentWorkItem,
        @CheckForNull Object operation)
    {
        // The transaction service is looked up once, here, so apiService must not be null. Every
        // script transaction run by this executor reuses it.
        transactionService = apiService.getRtcService(ITransactionService.class);
        this.operationType = operationType;
        this.originalWorkItem = originalWorkItem;
        this.currentWorkItem = currentWorkItem;
        this.operation = operation;
    }

    /**
     * Executes a script transaction.
     *
     * @param scriptTransaction The script transaction.
     * @throws WorkflowEngineInterruptException Script execution has been interrupted.
     * @throws WorkflowEngineScriptException There was an error evaluating the script.
     * @throws WorkflowEngineException Any related error occured while running the script.
     */
    protected void executeScriptTransaction(AbstractScriptTransactionRunnable scriptTransaction)
    {
        try
        {
            // When transactions are enabled, the runnable runs through the transaction service.
            // Otherwise it runs directly in the caller's context.
            if (WorkflowEngineUtils.useTransactions())
                transactionService.runInTransaction(false, scriptTransaction);
            else
                scriptTransaction.run();
        }
        catch (ScriptInterruptException e)
        {
            // The two script exception catches must stay ahead of the generic Exception catch.
            // Otherwise interrupts and script errors would reach callers only as plain
            // WorkflowEngineException.
            throw new WorkflowEngineInterruptException("Stages script execution has been aborted due to timeout or on user request.", e);
        }
        catch (ScriptExecutionException e)
        {
            // The script error message is passed on unchanged, so callers see the script engine's
            // own text.
            throw new WorkflowEngineScriptException(e.getMessage(), e);
        }
        catch (Exception e)
        {
            throw new WorkflowEngineException(String.format("Failed to execute Stages enactment script: %s", e.getMessage()), e);
        }
    }

    @CheckForNull
    public String getCurrentState()
    {
        // This is null when there is no current work item or it has no state.
        return getState(currentWorkItem);
    }

    @CheckForNull
    public IWorkItem getCurrentWorkItem()
    {
        return currentWorkItem;
    }

    @CheckForNull
    public Object getOperation()
    {
        return operation;
    }

    @CheckForNull
    public IWorkItem getOriginalWorkItem()
    {
        return originalWorkItem;
    }

    @CheckForNull
    public String getPreviousState()
    {
        // This is null when the executor was created without an original work item.
        return getState(originalWorkItem);
    }

    /**
     * Gets a work item's state.
     *
     * @param workItem The work item.
     * @return The state.
     */
    @CheckForNull
    protected String getState(@CheckForNull IWorkItem workItem)
    {
        // A missing work item gives a null state instead of an exception.
        if (workItem == null)
            return null;
        final Identifier<IState> state = workItem.getState2();
        // A work item without a state identifier also yields null.
        return state != null ? state.getScopedIdentifier() : null;
    }

    public WorkflowOperationType getWorkflowOperationType()
    {
        return operationType;
    }
}
