/*
 * Finds the workflow instances that match a work item operation and runs their scripts.
 * findWorkItemWorkflowCandidates builds a query from the current work item's type, the workflow
 * element id read through the stages service, and the states of the original and current work
 * items, and passes it to the WorkflowManager. executeWorkflow walks the returned sorted set in
 * order. For each instance, it places the process library scripts in front of each instance script
 * that is valid for the operation type, and runs them in a ScriptTransaction. hasWorkflow uses the
 * same lookup but only reports whether such a script exists. Without a manager, both methods do
 * nothing.
 */
package de.welvenor.rtc.workflowengine.logic;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.workflow.IStateGroup;

import de.welvenor.enactment.workflow.model.WorkflowProcess;
import de.welvenor.enactment.workflow.model.WorkflowProcessElement;
import de.welvenor.enactment.workflow.model.WorkflowScriptElement;
import de.welvenor.enactment.workflow.util.WorkflowInstance;
import de.welvenor.enactment.workflow.util.WorkflowManager;
import de.welvenor.enactment.workflow.util.WorkflowState;
import de.welvenor.enactment.workflow.util.WorkflowWorkproductType;
import de.welvenor.rtc.api.facade.IApiService;
import de.welvenor.rtc.api.facade.IStagesProcessService;
import de.welvenor.rtc.api.facade.ISystemService;
import de.welvenor.rtc.api.facade.IWorkflowsService;
import de.welvenor.rtc.api.javascript.ApiFactoryBuilder;
import de.welvenor.rtc.api.javascript.model.OperationType;
import de.welvenor.rtc.scriptengine.IScriptInterruptAdaptor;
import de.welvenor.rtc.workflowengine.facade.common.WorkflowEngineException;
import de.welvenor.rtc.workflowengine.operations.common.constants.WorkflowOperationType;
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
 * Implementation of the workflow executor that runs the scripts of the workflow
 * instances provided by a {@link WorkflowManager}.
 */
public class WorkflowExecutor extends AbstractWorkflowExecutor {
	/**
	 * Kept so that each ScriptTransaction can pass it to the script API it builds.
	 */
	private final IApiService apiService;
	private final Log log;
	private final IStagesProcessService stagesService;
	private final ISystemService systemService;
	private final WorkflowManager workflowManager;
	private final IWorkflowsService workflowsService;

	/**
	 * Builds the script API from the executor's current operation context plus one workflow
	 * instance, then hands the result to the base class's run(api).
	 */
	private class ScriptTransaction extends AbstractScriptTransactionRunnable {
		private final WorkflowInstance workflowInstance;

		public ScriptTransaction(IScriptInterruptAdaptor interruptAdaptor, String[] scripts, WorkflowInstance workflowInstance) {
			super(interruptAdaptor, scripts);
			this.workflowInstance = workflowInstance;
		}

		@Override
		public Void run() throws TeamRepositoryException {
			ApiFactoryBuilder apiFactoryBuilder = new ApiFactoryBuilder();
			apiFactoryBuilder.setBackwardsCompatibility(true);
			// The engine's operation type is mapped to the script API's OperationType through
			// their shared identifier string.
			apiFactoryBuilder.setOperationType(OperationType.fromIdentifier(WorkflowExecutor.this.getWorkflowOperationType().getIdentifier()));
			apiFactoryBuilder.setOriginalWorkItem(WorkflowExecutor.this.getOriginalWorkItem());
			apiFactoryBuilder.setCurrentWorkItem(WorkflowExecutor.this.getCurrentWorkItem());
			apiFactoryBuilder.setOperation(WorkflowExecutor.this.getOperation());
			apiFactoryBuilder.setApiService(WorkflowExecutor.this.apiService);
			apiFactoryBuilder.setWorkflowInstance(workflowInstance);
			return run(apiFactoryBuilder.build());
		}
	}

	public WorkflowExecutor(IApiService apiService, WorkflowManager workflowManager, WorkflowOperationType operationType,
			@CheckForNull IWorkItem originalWorkItem, IWorkItem currentWorkItem, @CheckForNull Object operation) {
		super(apiService, operationType, originalWorkItem, currentWorkItem, operation);
		this.apiService = apiService;
		this.workflowManager = workflowManager;
		workflowsService = apiService.getWorkflowsService();
		stagesService = apiService.getStagesProcessService();
		systemService = apiService.getSystemService();
		log = systemService.getLog(WorkflowExecutor.class);
	}

	/**
	 * Returns null when there is no work item or the work item has no state id. Otherwise it
	 * returns the state id paired with the identifier of its state group, or with an empty set
	 * when the item has no group.
	 */
	private WorkflowState createState(@CheckForNull IWorkItem workItem) {
		if (workItem == null) {
			return null;
		}

		String stateId = getState(workItem);

		if (stateId == null) {
			return null;
		}

		IStateGroup stateGroup = workflowsService.getStateGroup(workItem);
		Set<String> stateGroups = new HashSet<>();

		if (stateGroup != null) {
			stateGroups.add(stateGroup.getIdentifier());
		}

		return new WorkflowState(stateId, stateGroups);
	}

	/**
	 * Null or empty ids give null. A malformed id, for example "abc", is logged and also gives
	 * null instead of throwing, so the lookup goes on without an element UUID.
	 */
	@CheckForNull
	private UUID createUUID(String id) {
		try {
			if (id == null || id.isEmpty()) {
				return null;
			}

			return UUID.fromString(id);
		} catch (Exception e) {
			log.error(String.format("Cannot create UUID from invalid string '%s'!", id));
			return null;
		}
	}

	/**
	 * A failure in any script is logged and rethrown. This stops the remaining scripts of this
	 * instance and, because executeWorkflow does not catch it, all later instances as well.
	 */
	private void executeStagesWorkflow(WorkflowInstance workflowInstance, IScriptInterruptAdaptor interruptAdaptor) {
		// Get the process element and the process (which holds the script libraries)
		WorkflowProcessElement associatedElement = workflowInstance.getAssociatedElement();
		WorkflowProcess workflowProcess = workflowInstance.getProcess();

		if (associatedElement == null || workflowProcess == null) {
			throw new IllegalStateException("Cannot execute a workflow without a process or an associated element!");
		}

		List<WorkflowScriptElement> libraryScriptElements = workflowProcess.getLibraries();
		Collection<WorkflowScriptElement> scriptElements = workflowInstance.getScripts();
		List<String> libraryScripts = new ArrayList<>();

		if (libraryScriptElements != null) {
			for (WorkflowScriptElement libraryScriptElement : libraryScriptElements) {
				libraryScripts.add(libraryScriptElement.getCode());
			}
		}

		// The libraries come first, the last slot holds the script to execute
		String[] executionScripts = libraryScripts.toArray(new String[libraryScripts.size() + 1]);
		// toArray fills the oversized array and leaves the extra last slot free for the script.
		// For example, two libraries give length 3 and scriptIndex 2.
		int scriptIndex = executionScripts.length - 1;

		// Instances without scripts are skipped
		if (scriptElements == null) {
			return;
		}

		// Execute all scripts valid for the operation
		for (WorkflowScriptElement scriptElement : scriptElements) {
			try {
				String script = scriptElement.getCode();

				if (!WorkflowEngineUtils.isScriptValidForOperation(getWorkflowOperationType(), script)) {
					continue;
				}

				// The same array is reused for every script, and only its last slot is overwritten
				// between transactions.
				executionScripts[scriptIndex] = script;

				ScriptTransaction scriptTransaction = new ScriptTransaction(interruptAdaptor, executionScripts, workflowInstance);
				executeScriptTransaction(scriptTransaction);
			} catch (RuntimeException e) {
				// The default log is used here, not the class log, and the exception is passed
				// along so the stack trace is kept.
				systemService.getDefaultLog().error(
						String.format("Failed to execute script '%s' for process element '%s'!", scriptElement.getName(), associatedElement.getName()), e);

				throw e;
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void executeWorkflow(IScriptInterruptAdaptor interruptAdaptor) {
		// With no manager there are no instances to run, so this is a silent no-op.
		if (workflowManager == null) {
			return;
		}

		SortedSet<WorkflowInstance> workflows = findWorkItemWorkflowCandidates();

		for (WorkflowInstance workflowInstance : workflows) {
			executeStagesWorkflow(workflowInstance, interruptAdaptor);
		}
	}

	/**
	 * Throws if there is no current work item. A null original work item is allowed and leads to a
	 * null original state in the query.
	 */
	private SortedSet<WorkflowInstance> findWorkItemWorkflowCandidates() {
		IWorkItem currentWorkItem = getCurrentWorkItem();

		if (currentWorkItem == null) {
			throw new WorkflowEngineException("The current work item cannot be null!");
		}

		WorkflowWorkproductType workItemTypeId = new WorkflowWorkproductType(currentWorkItem.getWorkItemType());
		UUID workflowElementUuid = createUUID(stagesService.getWorkflowElementId(currentWorkItem));
		WorkflowState currentState = createState(currentWorkItem);
		WorkflowState originalState = createState(getOriginalWorkItem());

		return workflowManager.getWorkflowInstances(workItemTypeId, originalState, currentState, workflowElementUuid);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean hasWorkflow() {
		// Returns true at the first valid script it finds in any candidate instance, without
		// running anything. Instances with null script collections are skipped.
		if (workflowManager == null) {
			return false;
		}

		SortedSet<WorkflowInstance> workflowInstances = findWorkItemWorkflowCandidates();
		WorkflowOperationType operationType = getWorkflowOperationType();

		for (WorkflowInstance workflowInstance : workflowInstances) {
			Collection<WorkflowScriptElement> scripts = workflowInstance.getScripts();

			if (scripts == null) {
				continue;
			}

			for (WorkflowScriptElement script : scripts) {
				if (WorkflowEngineUtils.isScriptValidForOperation(operationType, script.getCode())) {
					return true;
				}
			}
		}

		return false;
	}
}
