/*
 * Runs enactment scripts taken from a legacy WorkflowConfiguration for a work item operation.
 * executeWorkflow decodes the configuration library once into decodedLibraryScript. It then visits
 * up to three workflow elements: the one whose id the stages service stores on the work item, the
 * start point for the work item's type, and the start point for "any". A start point whose id
 * matches an element already visited is skipped. For each element, successor scripts whose state
 * matches the work item's state or "any" run first, then the element's own script. Each script
 * runs only if it is valid for the operation type, and each runs in its own ScriptTransaction.
 * hasWorkflow repeats this walk but stops at the first valid script.
 */
package de.welvenor.rtc.workflowengine.logic;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.Identifier;

import de.welvenor.composer.processor.rtc.workflowconfiguration.EnactmentScript;
import de.welvenor.composer.processor.rtc.workflowconfiguration.SuccessorReference;
import de.welvenor.composer.processor.rtc.workflowconfiguration.WorkflowConfiguration;
import de.welvenor.composer.processor.rtc.workflowconfiguration.WorkflowElement;
import de.welvenor.rtc.api.facade.IApiService;
import de.welvenor.rtc.api.facade.IStagesProcessService;
import de.welvenor.rtc.api.javascript.ApiFactoryBuilder;
import de.welvenor.rtc.api.javascript.model.OperationType;
import de.welvenor.rtc.api.javascript.v0.SynchronizeScriptCalls;
import de.welvenor.rtc.scriptengine.IScriptInterruptAdaptor;
import de.welvenor.rtc.workflowengine.facade.common.WorkflowEngineException;
import de.welvenor.rtc.workflowengine.operations.common.constants.WorkflowOperationType;
import de.welvenor.rtc.workflowengine.util.WorkflowEngineUtils;

import javax.annotation.CheckForNull;

/**
 * Implementation of the workflow executor for legacy workflow configurations.
 */
public class WorkflowExecutorLegacy extends AbstractWorkflowExecutor {
	/**
	 * Carries its own copy of the operation context instead of reading the executor's. This lets
	 * the single-script form run as SCRIPT_EXECUTION with no work items at all.
	 */
	private class ScriptTransaction extends AbstractScriptTransactionRunnable {
		final WorkflowOperationType engineOperation;
		final IWorkItem originalWorkItem;
		final IWorkItem currentWorkItem;
		final Object operation;
		final WorkflowElement currentWorkflowElement;
		final SuccessorReference successor;

		/**
		 * Runs a bare script with no library, no work items, no workflow element and no successor.
		 */
		public ScriptTransaction(IScriptInterruptAdaptor interruptAdaptor, @CheckForNull String enactmentScript) {
			super(interruptAdaptor, null, enactmentScript);
			engineOperation = WorkflowOperationType.SCRIPT_EXECUTION;
			originalWorkItem = null;
			currentWorkItem = null;
			currentWorkflowElement = null;
			operation = null;
			successor = null;
		}

		/**
		 * Used for an element's own script, so no successor reference is given to the script API.
		 */
		public ScriptTransaction(IScriptInterruptAdaptor interruptAdaptor, @CheckForNull String libraryScript, @CheckForNull String enactmentScript,
				WorkflowOperationType engineOperation, @CheckForNull IWorkItem originalWorkItem, IWorkItem currentWorkItem,
				@CheckForNull Object operation, WorkflowElement currentWorkflowElement) {

			super(interruptAdaptor, libraryScript, enactmentScript);
			this.engineOperation = engineOperation;
			this.originalWorkItem = originalWorkItem;
			this.currentWorkItem = currentWorkItem;
			this.operation = operation;
			this.currentWorkflowElement = currentWorkflowElement;
			successor = null;
		}

		/**
		 * Used for a successor's script, so the script API also sees which successor matched.
		 */
		public ScriptTransaction(IScriptInterruptAdaptor interruptAdaptor, @CheckForNull String libraryScript, @CheckForNull String enactmentScript,
				WorkflowOperationType engineOperation, @CheckForNull IWorkItem originalWorkItem, IWorkItem currentWorkItem,
				@CheckForNull Object operation, WorkflowElement currentWorkflowElement, @CheckForNull SuccessorReference successor) {

			super(interruptAdaptor, libraryScript, enactmentScript);
			this.engineOperation = engineOperation;
			this.originalWorkItem = originalWorkItem;
			this.currentWorkItem = currentWorkItem;
			this.operation = operation;
			this.currentWorkflowElement = currentWorkflowElement;
			this.successor = successor;
		}

		@Override
		public Void run() throws TeamRepositoryException {
			ApiFactoryBuilder apiFactoryBuilder = new ApiFactoryBuilder();
			apiFactoryBuilder.setBackwardsCompatibility(true);
			apiFactoryBuilder.setOperationType(OperationType.fromIdentifier(engineOperation.getIdentifier()));
			apiFactoryBuilder.setOriginalWorkItem(originalWorkItem);
			apiFactoryBuilder.setCurrentWorkItem(currentWorkItem);
			apiFactoryBuilder.setCurrentWorkflowElement(currentWorkflowElement);
			apiFactoryBuilder.setSuccessorReference(successor);
			apiFactoryBuilder.setOperation(operation);
			apiFactoryBuilder.setApiService(WorkflowExecutorLegacy.this.apiService);

			try {
				return run(apiFactoryBuilder.build());
			} finally {
				// Clears the SynchronizeScriptCalls locks held by this thread after every run,
				// including runs that end with an exception, so locks do not carry over into the
				// next script on the same thread.
				SynchronizeScriptCalls.INSTANCE.clearLocks(Thread.currentThread().getId());
			}
		}
	}

	/**
	 * Returns the content of an {@link EnactmentScript}, decoded if it is encoded
	 * and trimmed otherwise.
	 * 
	 * @param enactmentScript The script in an encoded or decoded form.
	 * @return The decoded script
	 */
	private static String decodeEnactmentScript(@CheckForNull EnactmentScript enactmentScript) {
		if (enactmentScript == null) {
			return null;
		}

		String enactmentScriptContent = enactmentScript.getContent();

		if (enactmentScript.isEncoded()) {
			return WorkflowEngineUtils.decodeScript(enactmentScriptContent);
		} else {
			return WorkflowEngineUtils.trim(enactmentScriptContent);
		}
	}

	/**
	 * Returns an empty string instead of null when the work item has no state. The
	 * case-insensitive comparisons therefore never see null, and a stateless item matches only
	 * successors whose state is empty or "any".
	 */
	private static String getWorkItemStateId(IWorkItem workItem) {
		Identifier<IState> workItemState = workItem.getState2();
		return workItemState == null ? "" : workItemState.getScopedIdentifier();
	}

	/**
	 * A null on either side counts as different. A missing element therefore never suppresses
	 * another one, and two elements are the same when their ids are equal.
	 */
	private static boolean isSameWorkflowElement(@CheckForNull WorkflowElement workflowElementA, @CheckForNull WorkflowElement workflowElementB) {
		if (workflowElementA == null || workflowElementB == null) {
			return false;
		}

		return workflowElementA.getId().equals(workflowElementB.getId());
	}

	/**
	 * Written by executeWorkflow before any transaction is built, because the transaction
	 * constructors read it. executeScript does not use it.
	 */
	private String decodedLibraryScript = null;
	private final IApiService apiService;
	private final IStagesProcessService stagesProcessService;
	private final WorkflowConfiguration workflowConfiguration;

	public WorkflowExecutorLegacy(IApiService apiService, @CheckForNull WorkflowConfiguration workflowConfiguration,
			WorkflowOperationType operationType, @CheckForNull IWorkItem originalWorkItem, @CheckForNull IWorkItem currentWorkItem,
			@CheckForNull Object operation) {

		super(apiService, operationType, originalWorkItem, currentWorkItem, operation);

		this.workflowConfiguration = workflowConfiguration;
		this.apiService = apiService;
		stagesProcessService = apiService.getStagesProcessService();
	}

	/**
	 * Both the current work item and the configuration are required. hasWorkflow and
	 * executeWorkflow call this first and so throw WorkflowEngineException when either one is
	 * missing.
	 */
	private void assertWorkflowConfiguration() {
		if (getCurrentWorkItem() == null) {
			throw new WorkflowEngineException("Cannot execute workflow without a work item!");
		}

		if (workflowConfiguration == null) {
			throw new WorkflowEngineException("Cannot execute workflow! No workflow configuration available!");
		}
	}

	/**
	 * Executes the given enactment script.
	 * 
	 * @param interruptAdaptor The interrupt adaptor to control the execution
	 * @param enactmentScript The script to execute.
	 */
	public void executeScript(IScriptInterruptAdaptor interruptAdaptor, String enactmentScript) {
		// Runs outside any workflow element, with no library and no work item context.
		ScriptTransaction scriptTransaction = new ScriptTransaction(interruptAdaptor, enactmentScript);
		executeScriptTransaction(scriptTransaction);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void executeWorkflow(IScriptInterruptAdaptor interruptAdaptor) {
		assertWorkflowConfiguration();

		WorkflowOperationType operationType = getWorkflowOperationType();
		IWorkItem originalWorkItem = getOriginalWorkItem();
		IWorkItem currentWorkItem = getCurrentWorkItem();
		Object operation = getOperation();

		if (currentWorkItem == null) {
			throw new IllegalStateException("Cannot execute a workflow without a current work item!");
		}

		// Decoding happens here, before the first transaction is built, so every script in this
		// run gets the same library text.
		decodedLibraryScript = decodeEnactmentScript(workflowConfiguration.getLibrary());

		// Execute the current workflow element (the one that was found based on the stages process ID)
		WorkflowElement currentWorkflowElement = findWorkflowElementDefinition(currentWorkItem);
		// The element may be null when the work item stores no element id.
		// executeWorkflowForWorkflowElement then returns without doing anything.
		executeWorkflowForWorkflowElement(interruptAdaptor, operationType, originalWorkItem, currentWorkItem, operation, currentWorkflowElement);

		// Execute the implicit workflow for the current type
		WorkflowElement startPointWorkflowElement = workflowConfiguration.getStartPoint(currentWorkItem.getWorkItemType());

		// For example, if the element found from the stored id is also the type's start point, its
		// scripts run only once.
		if (!isSameWorkflowElement(startPointWorkflowElement, currentWorkflowElement)) {
			executeWorkflowForWorkflowElement(interruptAdaptor, operationType, originalWorkItem, currentWorkItem, operation, startPointWorkflowElement);
		}

		// Execute the implicit workflow for any type
		WorkflowElement anyStartPointWorkflowElement = workflowConfiguration.getStartPoint("any");

		// The "any" start point is skipped when it matches either element already visited, so no
		// element runs twice in one call.
		if (!isSameWorkflowElement(anyStartPointWorkflowElement, currentWorkflowElement)
				&& !isSameWorkflowElement(anyStartPointWorkflowElement, startPointWorkflowElement)) {

			executeWorkflowForWorkflowElement(interruptAdaptor, operationType, originalWorkItem, currentWorkItem, operation, anyStartPointWorkflowElement);
		}
	}

	/**
	 * Runs the matching successor scripts in the order getSuccessors returns them, then the
	 * element's own script. A null element does nothing.
	 */
	private void executeWorkflowForWorkflowElement(IScriptInterruptAdaptor interruptAdaptor, WorkflowOperationType operationType,
			@CheckForNull IWorkItem originalWorkItem, IWorkItem currentWorkItem, @CheckForNull Object operation, @CheckForNull WorkflowElement workflowElement) {

		if (workflowElement == null) {
			return;
		}

		String currentWorkItemStateId = getWorkItemStateId(currentWorkItem);

		for (SuccessorReference successor : workflowElement.getSuccessors()) {
			String successorStateId = successor.getState();

			// The match ignores case. For example, a work item in state "open" matches a successor
			// with state "OPEN" or "Any".
			if (currentWorkItemStateId.equalsIgnoreCase(successorStateId) || "any".equalsIgnoreCase(successorStateId)) {
				String enactmentScript = decodeEnactmentScript(successor.getEnactmentScript());

				// Scripts not valid for the current operation type are skipped without any error.
				if (WorkflowEngineUtils.isScriptValidForOperation(operationType, enactmentScript)) {
					ScriptTransaction scriptTransaction = new ScriptTransaction(interruptAdaptor, decodedLibraryScript, enactmentScript, operationType,
							originalWorkItem, currentWorkItem, operation, workflowElement, successor);

					executeScriptTransaction(scriptTransaction);
				}
			}
		}

		// The element's own script is checked whether or not any successor matched, and it always
		// comes after all successor scripts.
		String enactmentScript = decodeEnactmentScript(workflowElement.getEnactmentScript());

		if (WorkflowEngineUtils.isScriptValidForOperation(operationType, enactmentScript)) {
			ScriptTransaction scriptTransaction = new ScriptTransaction(interruptAdaptor, decodedLibraryScript, enactmentScript, operationType,
					originalWorkItem, currentWorkItem, operation, workflowElement);

			executeScriptTransaction(scriptTransaction);
		}
	}

	/**
	 * Returns null when the work item stores no workflow element id. Otherwise it returns whatever
	 * the configuration holds under that id.
	 */
	private WorkflowElement findWorkflowElementDefinition(IWorkItem workItem) {
		String workflowElementId = stagesProcessService.getWorkflowElementId(workItem);

		if (workflowElementId != null) {
			return workflowConfiguration.getWorkflowElementById(workflowElementId);
		} else {
			return null;
		}
	}

	@Override
	public boolean hasWorkflow() {
		assertWorkflowConfiguration();

		WorkflowOperationType operationType = getWorkflowOperationType();
		IWorkItem currentWorkItem = getCurrentWorkItem();

		// Check the current workflow element (the one that was found based on the stages process ID)
		WorkflowElement currentWorkflowElement = findWorkflowElementDefinition(currentWorkItem);

		// The stored-id element is checked first, and any valid script there ends the search.
		if (hasWorkflowForWorkflowElement(operationType, currentWorkItem, currentWorkflowElement)) {
			return true;
		}

		// Check the implicit workflow for the current type
		WorkflowElement startPointWorkflowElement = workflowConfiguration.getStartPoint(currentWorkItem.getWorkItemType());

		// A type start point that is the same element as the stored-id element is not checked
		// again.
		if (!isSameWorkflowElement(startPointWorkflowElement, currentWorkflowElement)
				&& hasWorkflowForWorkflowElement(operationType, currentWorkItem, startPointWorkflowElement)) {
			return true;
		}

		// Check the implicit workflow for any type
		WorkflowElement anyStartPointWorkflowElement = workflowConfiguration.getStartPoint("any");

		if (!isSameWorkflowElement(anyStartPointWorkflowElement, currentWorkflowElement)
				&& !isSameWorkflowElement(anyStartPointWorkflowElement, startPointWorkflowElement)) {

			// This is the last candidate, so its result is returned directly.
			return hasWorkflowForWorkflowElement(operationType, currentWorkItem, anyStartPointWorkflowElement);
		}

		return false;
	}

	/**
	 * Uses the same state matching and validity test as executeWorkflowForWorkflowElement, but
	 * returns true at the first valid script instead of running it.
	 */
	private boolean hasWorkflowForWorkflowElement(WorkflowOperationType type, IWorkItem currentWorkItem, @CheckForNull WorkflowElement workflowElement) {
		if (workflowElement == null) {
			return false;
		}

		String currentWorkItemStateId = getWorkItemStateId(currentWorkItem);

		for (SuccessorReference successor : workflowElement.getSuccessors()) {
			String successorStateId = successor.getState();

			if (currentWorkItemStateId.equalsIgnoreCase(successorStateId) || "any".equalsIgnoreCase(successorStateId)) {
				String script = decodeEnactmentScript(successor.getEnactmentScript());

				if (WorkflowEngineUtils.isScriptValidForOperation(type, script)) {
					return true;
				}
			}
		}

		String script = decodeEnactmentScript(workflowElement.getEnactmentScript());

		return WorkflowEngineUtils.isScriptValidForOperation(type, script);
	}
}
