/*
 * Configures the workflow executor for one work item operation job. It takes the work item,
 * operation and operation type from a WorkflowJobData. The constructor picks one script filter for
 * the operation type, and the script executor runs the accepted scripts through a ScriptEngine
 * with an API factory for that operation. Script failures and interrupts come back as workflow
 * engine exceptions. All workflow instances and queries are accepted.
 */
package de.welvenor.rtc.workflowengine.impl;

import com.ibm.team.workitem.common.model.IWorkItem;

import de.welvenor.enactment.executor.ScriptExecutor;
import de.welvenor.enactment.executor.WorkflowExecutor;
import de.welvenor.enactment.executor.filter.Filter;
import de.welvenor.enactment.executor.filter.WorkflowInstanceFilter;
import de.welvenor.enactment.executor.filter.WorkflowQueryFilter;
import de.welvenor.enactment.message.scripting.Script;
import de.welvenor.enactment.workflow.WorkflowInstance;
import de.welvenor.enactment.workflow.WorkflowQuery;
import de.welvenor.rtc.api.javascript.ApiFactoryBuilder;
import de.welvenor.rtc.common.api.facade.IApiService;
import de.welvenor.rtc.common.operations.WorkflowOperationType;
import de.welvenor.rtc.common.scriptengine.ScriptExecutionException;
import de.welvenor.rtc.common.scriptengine.ScriptInterruptException;
import de.welvenor.rtc.common.workflowengine.WorkflowEngineException;
import de.welvenor.rtc.common.workflowengine.WorkflowEngineInterruptException;
import de.welvenor.rtc.common.workflowengine.WorkflowEngineScriptException;
import de.welvenor.rtc.scriptengine.IScriptInterruptAdaptor;
import de.welvenor.rtc.scriptengine.ScriptEngine;
import de.welvenor.rtc.workflowengine.model.WorkflowJobData;

import java.util.Collections;

public class WorkflowExecutorConfig implements WorkflowExecutor.WorkflowConfig<IWorkItem> {

	private final IApiService apiService;

	private final IWorkItem currentWorkItem;

	private final IScriptInterruptAdaptor interruptAdaptor;

	private final String projectAreaName;

	/**
	 * Chosen once in the constructor; it is the only script filter that getScriptFilters returns.
	 */
	final Filter<Script> scriptFilter;

	private final String user;

	private final WorkflowJobData workflowJobData;

	public WorkflowExecutorConfig(final String user, final String projectAreaName, final WorkflowJobData workflowJobData,
		   final IApiService apiService, final IScriptInterruptAdaptor interruptAdaptor) {

		this.user = user;
		this.projectAreaName = projectAreaName;

		// The work item is captured at construction and later served as the executor's element.
		this.currentWorkItem = workflowJobData.getCurrentWorkItem();
		this.apiService = apiService;
		this.workflowJobData = workflowJobData;
		this.interruptAdaptor = interruptAdaptor;
		// Fails the constructor with WorkflowEngineException for types without a filter; for
		// example, ACTIVATOR_EXECUTION reaches the default branch.
		this.scriptFilter = this.getScriptFilterForOperationType(workflowJobData.getType());
	}

	@Override
	public IWorkItem getElement() {

		return this.currentWorkItem;
	}

	@Override
	public ScriptExecutor<IWorkItem, WorkflowInstance, Void> getScriptExecutor() {

		// Each call builds a fresh factory and engine for the job's type and operation and the
		// given workflow instance.
		return (evaluationId, workflowInstance, element, scripts) -> {

			final ApiFactoryBuilder apiFactoryBuilder = new ApiFactoryBuilder();
			apiFactoryBuilder.setWorkflowOperationType(this.workflowJobData.getType());
			apiFactoryBuilder.setOperation(this.workflowJobData.getOperation());
			apiFactoryBuilder.setApiService(this.apiService);
			apiFactoryBuilder.setWorkflowInstance(workflowInstance);

			final ScriptEngine scriptEngine = new ScriptEngine(apiFactoryBuilder.build());
			// The operations report script failures and interrupts by the workflow engine's types.
			try {
				// The evaluation result is discarded, because this executor's result type is Void
				// and it always returns null.
				scriptEngine.evaluate(scripts, this.interruptAdaptor);
			} catch (ScriptInterruptException e) {
				// An interrupt becomes WorkflowEngineInterruptException, which SyncTask reports as
				// ABORTED.
				throw new WorkflowEngineInterruptException("Stages script execution has been aborted due to timeout or on user request.", e);
			} catch (ScriptExecutionException e) {
				// The script error message is kept, and the original exception is attached as the
				// cause.
				throw new WorkflowEngineScriptException(e.getMessage(), e);
			}

			return null;
		};
	}

	/**
	 * Method to find the correct filter for the operation type the workflow is associated with.
	 *
	 * @param operationType
	 *           the operation type
	 * @return the script filter for this type
	 */
	private Filter<Script> getScriptFilterForOperationType(final WorkflowOperationType operationType) {

		// Only the six deliver, change set modification and work item save types are mapped. A
		// null type would throw NullPointerException when the switch runs.
		switch (operationType) {

			case DELIVER_FOLLOWUP:
				return ScriptFilter.ACCEPT_DELIVER_FOLLOWUP;
			case DELIVER_PRECONDITION:
				return ScriptFilter.ACCEPT_DELIVER_PRECONDITION;
			case MODIFY_CHANGE_SET_FOLLOWUP:
				return ScriptFilter.ACCEPT_MODIFY_CHANGE_SET_FOLLOWUP;
			case MODIFY_CHANGE_SET_PRECONDITION:
				return ScriptFilter.ACCEPT_MODIFY_CHANGE_SET_PRECONDITION;
			case SAVE_WORK_ITEM_FOLLOWUP:
				return ScriptFilter.ACCEPT_SAVE_WORK_ITEM_FOLLOWUP;
			case SAVE_WORK_ITEM_PRECONDITION:
				return ScriptFilter.ACCEPT_SAVE_WORK_ITEM_PRECONDITION;
			default:
				throw new WorkflowEngineException(operationType.toString() + " is no valid operation type!");
		}
	}

	@Override
	public Iterable<Filter<Script>> getScriptFilters() {

		return Collections.singleton(this.scriptFilter);
	}

	@Override
	public String getUserIdentifier() {

		return this.user;
	}

	@Override
	public String getWorkflowIdentifier() {

		return this.projectAreaName;
	}

	@Override
	public Iterable<Filter<WorkflowInstance>> getWorkflowInstanceFilters() {

		// Instance and query filtering accept everything, so only the script filter narrows the
		// run.
		return Collections.singleton(WorkflowInstanceFilter.ACCEPT_ALL);
	}

	@Override
	public Iterable<Filter<WorkflowQuery>> getWorkflowQueryFilters() {

		return Collections.singleton(WorkflowQueryFilter.ACCEPT_ALL);
	}

}
