package de.welvenor.rtc.workflowengine.deprecated;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.workflow.IStateGroup;

import de.welvenor.enactment.workflow.WorkflowInstance;
import de.welvenor.enactment.workflow.WorkflowManager;
import de.welvenor.enactment.workflow.WorkflowQuery;
import de.welvenor.enactment.workflow.WorkflowState;
import de.welvenor.enactment.workflow.WorkflowWorkproductType;
import de.welvenor.enactment.workflow.model.WorkflowProcess;
import de.welvenor.enactment.workflow.model.WorkflowProcessElement;
import de.welvenor.enactment.workflow.model.WorkflowScriptElement;
import de.welvenor.rtc.api.javascript.ApiFactoryBuilder;
import de.welvenor.rtc.common.api.facade.IApiService;
import de.welvenor.rtc.common.api.facade.IStagesProcessService;
import de.welvenor.rtc.common.api.facade.ISystemService;
import de.welvenor.rtc.common.api.facade.IWorkflowsService;
import de.welvenor.rtc.common.operations.WorkflowOperationType;
import de.welvenor.rtc.common.workflowengine.WorkflowEngineException;
import de.welvenor.rtc.scriptengine.IScriptInterruptAdaptor;
import de.welvenor.rtc.workflowengine.logic.AbstractScriptTransactionRunnable;
import de.welvenor.rtc.workflowengine.util.WorkflowEngineUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.UUID;

import javax.annotation.CheckForNull;

import org.apache.commons.logging.Log;

/**
 * A workflow executor instance.
 */
@SuppressWarnings("restriction")
@Deprecated
public class WorkflowExecutor extends AbstractWorkflowExecutor
{
    /**
     * A script transaction runnable.
     */
    private class ScriptTransaction extends AbstractScriptTransactionRunnable
    {
        /**
         * The instance is handed to the script API so that scripts can see the workflow they run
         * for.
         */
        private final WorkflowInstance workflowInstance;

        public ScriptTransaction(IScriptInterruptAdaptor interruptAdaptor, String[] scripts, WorkflowInstance workflowInstance)
        {
            super(interruptAdaptor, scripts);
            this.workflowInstance = workflowInstance;
        }

        @Override
        public Void run() throws TeamRepositoryException
        {
            // Create Api Factory
            final ApiFactoryBuilder apiFactoryBuilder = new ApiFactoryBuilder();
            // A fresh API factory is built for every transaction. It carries the executor's
            // operation type, its operation (possibly null) and the instance.
            apiFactoryBuilder.setWorkflowOperationType(getWorkflowOperationType());
            apiFactoryBuilder.setOperation(getOperation());
            apiFactoryBuilder.setApiService(apiService);
            apiFactoryBuilder.setWorkflowInstance(workflowInstance);

            return run(apiFactoryBuilder.build());
        }
    }

    private final IApiService apiService;
    private final Log log;
    private final IStagesProcessService stagesService;
    private final ISystemService systemService;
    private final WorkflowManager workflowManager;
    private final IWorkflowsService workflowsService;

    /**
     * Creates a new instance.
     *
     * @param apiService The API service.
     * @param workflowManager The workflow manager.
     * @param operationType The operation type.
     * @param originalWorkItem The original work item; can be <b>null</b>.
     * @param currentWorkItem The current work item.
     * @param operation The operation; can be <b>null</b>.
     */
    public WorkflowExecutor(
        IApiService apiService,
        WorkflowManager workflowManager,
        WorkflowOperationType operationType,
        @CheckForNull IWorkItem originalWorkItem,
        IWorkItem currentWorkItem,
        @CheckForNull Object operation)
    {
        // Parent class
        super(apiService, operationType, originalWorkItem, currentWorkItem, operation);

        // Local
        this.apiService = apiService;
        // workflowManager may be null. Then executeWorkflow does nothing and hasWorkflow returns
        // false.
        this.workflowManager = workflowManager;
        this.workflowsService = apiService.getWorkflowsService();
        this.stagesService = apiService.getStagesProcessService();
        this.systemService = apiService.getSystemService();
        this.log = systemService.getLog(WorkflowExecutor.class);
    }

    /**
     * Creates a workflow state realization from a work item.
     *
     * @param workItem The work item.
     * @return The workflow state; can be <b>null</b>.
     */
    private WorkflowState createState(@CheckForNull IWorkItem workItem)
    {
        // A missing work item or state gives a null WorkflowState. Without an original work item,
        // the query therefore gets a null original state.
        if (workItem == null)
            return null;

        final String stateId = getState(workItem);
        if (stateId == null)
            return null;

        final IStateGroup stateGroup = workflowsService.getStateGroup(workItem);
        Set<String> stateGroups = new HashSet<String>();
        // The set holds at most one group identifier and stays empty when the work item has no
        // state group.
        if (stateGroup != null)
            stateGroups.add(stateGroup.getIdentifier());

        return new WorkflowState(stateId, stateGroups);
    }

    /**
     * Create a UUID from a string.
     *
     * @param id The UUID string.
     * @return UUID; can be <b>null</b>.
     */
    @CheckForNull
    private UUID createUUID(String id)
    {
        try
        {
            // Null or empty input returns null without logging. Only malformed strings are logged.
            if (id == null || id.isEmpty())
                return null;
            return UUID.fromString(id);
        }
        catch (Exception e)
        {
            // UUID.fromString rejects malformed text with IllegalArgumentException. The query then
            // runs with a null element UUID instead of failing.
            log.error(String.format("Cannot create UUID from invalid string '%s'!", id));
            return null;
        }
    }

    /**
     * Executes all scripts attached to a workflow instance.
     *
     * @param workflowInstance The workflow instance.
     * @param interruptAdaptor The interrupt adaptor.
     */
    private void executeStagesWorkflow(WorkflowInstance workflowInstance, IScriptInterruptAdaptor interruptAdaptor)
    {
        final WorkflowProcessElement associatedElement = workflowInstance.getAssociatedElement();
        final WorkflowProcess workflowProcess = workflowInstance.getProcess();
        // Both the associated element and the process are needed. The element name goes into error
        // logs, and the process supplies the libraries.
        if (associatedElement == null || workflowProcess == null)
            throw new IllegalStateException("Cannot execute a workflow without a process or an associated element!");

        // Get process libraries

        final List<WorkflowScriptElement> libraryScriptElements = workflowProcess.getLibraries();
        final Collection<WorkflowScriptElement> scriptElements = workflowInstance.getScripts();
        // An instance with a null script collection is skipped like one without scripts.
        if (scriptElements == null)
            return;

        final List<String> libraryScripts = new ArrayList<String>();
        // A null library list is treated as having no libraries.
        if (libraryScriptElements != null)
        {
            for (final WorkflowScriptElement libraryScriptElement : libraryScriptElements)
                libraryScripts.add(libraryScriptElement.getCode());
        }

        // Iterate though scripts and execute them one by one
        final String[] executionScripts = libraryScripts.toArray(new String[libraryScripts.size() + 1 /* Add 1 for the current script */]);
        // The array holds the library scripts followed by one slot for the current script. For
        // example, two libraries give length 3 and scriptIndex 2. The same array is reused, and
        // only the last slot is overwritten per script. Each transaction must therefore finish
        // before the next iteration.
        final int scriptIndex = executionScripts.length - 1;
        for (final WorkflowScriptElement scriptElement : scriptElements)
        {
            try
            {
                // Type must match operation
                final String script = scriptElement.getCode();
                // Scripts that do not match the operation type are skipped without running.
                if (!WorkflowEngineUtils.isScriptValidForOperation(getWorkflowOperationType(), script))
                    continue;

                // Create script transaction and execute it
                executionScripts[scriptIndex] = script;
                final ScriptTransaction scriptTransaction = new ScriptTransaction(interruptAdaptor, executionScripts, workflowInstance);
                // Any runtime failure stops the remaining scripts and all later workflow
                // instances.
                executeScriptTransaction(scriptTransaction);
            }
            catch (RuntimeException e)
            {
                // The script and element names are logged, and the original exception is rethrown
                // unchanged. Checked exceptions are not caught here.
                systemService.getDefaultLog().error(String.format("Failed to execute script '%s' for process element '%s'!", scriptElement.getName(), associatedElement.getName()), e);
                throw e;
            }
        }
    }

    @Override
    public void executeWorkflow(IScriptInterruptAdaptor interruptAdaptor)
    {
        // Matching instances run one after another in the sorted set's order.
        if (workflowManager == null)
            return;

        // Find all applicable workflows
        final SortedSet<WorkflowInstance> workflows = findWorkItemWorkflowCandidates();

        // Execute all scripts
        for (WorkflowInstance workflowInstance : workflows)
            executeStagesWorkflow(workflowInstance, interruptAdaptor);
    }

    /**
     * Finds work item workflow candidates.
     *
     * @return Sorted set of workflows.
     */
    private SortedSet<WorkflowInstance> findWorkItemWorkflowCandidates()
    {
        // Current work item must not be null
        final IWorkItem currentWorkItem = getCurrentWorkItem();
        // A null current work item is an error here, not an empty result.
        if (currentWorkItem == null)
            throw new WorkflowEngineException("The current work item cannot be null!");

        // Query parameters
        final WorkflowWorkproductType workItemTypeId = new WorkflowWorkproductType(currentWorkItem.getWorkItemType());
        // The query combines the work item type, the optional workflow element UUID, and the
        // current and previous states.
        final UUID workflowElementUuid = createUUID(stagesService.getWorkflowElementId(currentWorkItem));
        final WorkflowState currentState = createState(currentWorkItem);
        final WorkflowState originalState = createState(getOriginalWorkItem());

        // Search for candidates
        final WorkflowQuery workflowQuery = new WorkflowQuery(workItemTypeId, originalState, currentState, workflowElementUuid);
        return workflowManager.searchWorkflowInstances(workflowQuery);
    }

    @Override
    public boolean hasWorkflow()
    {
        // This mirrors executeWorkflow. Without a manager there is nothing that could run.
        if (workflowManager == null)
            return false;

        // Find all applicable workflows
        final SortedSet<WorkflowInstance> workflowInstances = findWorkItemWorkflowCandidates();
        final WorkflowOperationType operationType = getWorkflowOperationType();

        // Iterate workflow instances and check if their scripts are valid
        for (final WorkflowInstance workflowInstance : workflowInstances)
        {
            // Check if a workflow has scripts
            final Collection<WorkflowScriptElement> scripts = workflowInstance.getScripts();
            // An instance with a null script collection is skipped like one without scripts.
            if (scripts == null)
                continue;

            // Check if at least one script is valid
            for (final WorkflowScriptElement script : scripts)
            {
                // The first script valid for the operation type is enough. False means no
                // candidate would run anything.
                if (WorkflowEngineUtils.isScriptValidForOperation(operationType, script.getCode()))
                    return true;
            }
        }

        return false;
    }
}
