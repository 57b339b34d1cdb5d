/*
 * Provides the enactment activation executor with what it needs to run activator scripts: a script
 * executor, an accept-all script filter, and user and workflow identifiers. The executor lambda
 * builds an API factory tied to the activation instance and project area. It runs the scripts
 * through a new ScriptEngine with the shared interrupt adaptor and converts the raw result into a
 * RestActivationResponse. No element is involved, so the element type is Void.
 */
package de.welvenor.rtc.workflowengine.impl;

import de.welvenor.enactment.executor.ActivationExecutor;
import de.welvenor.enactment.executor.ScriptExecutor;
import de.welvenor.enactment.executor.filter.Filter;
import de.welvenor.enactment.message.activation.RestActivationResponse;
import de.welvenor.enactment.message.scripting.Script;
import de.welvenor.enactment.workflow.activation.ActivationInstance;
import de.welvenor.rtc.api.javascript.ApiFactoryBuilder;
import de.welvenor.rtc.common.api.facade.IApiService;
import de.welvenor.rtc.common.operations.WorkflowOperationType;
import de.welvenor.rtc.scriptengine.IScriptInterruptAdaptor;
import de.welvenor.rtc.scriptengine.ScriptEngine;
import de.welvenor.rtc.workflowengine.util.ScriptResultConverter;

import java.util.ArrayList;
import java.util.Collections;

public class ActivatorWorkflowExecutorConfig
		implements ActivationExecutor.ActivationConfig<Void, RestActivationResponse> {

	private final IApiService apiService;
	private final IScriptInterruptAdaptor interruptAdaptor;
	private final String projectAreaName;
	private final String user;

	public ActivatorWorkflowExecutorConfig(final String user, final String projectAreaName, final IApiService apiService,
		   final IScriptInterruptAdaptor interruptAdaptor) {
		this.user = user;
		this.projectAreaName = projectAreaName;
		this.apiService = apiService;
		this.interruptAdaptor = interruptAdaptor;
	}

	@Override
	public Void getElement() {
		// No element is used
		return null;
	}

	@Override
	public ScriptExecutor<Void, ActivationInstance, RestActivationResponse> getScriptExecutor() {
		// Each evaluation builds its own factory and engine, so no script state is carried from
		// one call to the next.
		return (evaluationId, instance, element, scripts) -> {

			final ApiFactoryBuilder apiFactoryBuilder = new ApiFactoryBuilder();
			apiFactoryBuilder.setWorkflowOperationType(WorkflowOperationType.ACTIVATOR_EXECUTION);
			// The operation is left null for activator execution, so only the activation instance
			// and project area give the scripts their context.
			apiFactoryBuilder.setOperation(null);
			apiFactoryBuilder.setApiService(this.apiService);
			apiFactoryBuilder.setWorkflowInstanceActivation(instance);
			apiFactoryBuilder.setProjectAreaName(this.projectAreaName);

			final ScriptEngine scriptEngine = new ScriptEngine(apiFactoryBuilder.build());
			// The scripts are copied into a new ArrayList, and the engine receives that list
			// instead of the collection that was passed in.
			final Object scriptResult = scriptEngine.evaluate(new ArrayList<Script>(scripts), this.interruptAdaptor);

			final ScriptResultConverter scriptResultConverter = new ScriptResultConverter();
			return scriptResultConverter.convert(scriptResult);
		};
	}

	@Override
	public Iterable<Filter<Script>> getScriptFilters() {
		// Every script passes, so the executor decides nothing by script code here.
		return Collections.singleton(de.welvenor.enactment.executor.filter.ScriptFilter.ACCEPT_ALL);
	}

	@Override
	public String getUserIdentifier() {
		return this.user;
	}

	public String getWorkflowIdentifier() {
		return this.projectAreaName;
	}
}
