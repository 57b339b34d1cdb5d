/*
 * Builds versioned script API objects. getApi dispatches on the major version, and getApiV1
 * refuses minors above ApiV1.VERSION_MINOR; otherwise it copies this factory's context fields into
 * an ApiV1Builder. initializeDefaultApi places the factory itself in a Rhino scope as ApiFactory,
 * so scripts request their API through it. ApiFactoryBuilder fills in every field except the
 * service after construction.
 */
package de.welvenor.rtc.api.javascript;

import de.welvenor.enactment.workflow.WorkflowInstance;
import de.welvenor.enactment.workflow.activation.ActivationInstance;
import de.welvenor.rtc.api.javascript.v1.ApiV1;
import de.welvenor.rtc.api.javascript.v1.ApiV1Builder;
import de.welvenor.rtc.common.api.facade.IApiService;
import de.welvenor.rtc.common.operations.WorkflowOperationType;
import de.welvenor.rtc.scriptengine.IScriptApiFactory;
import de.welvenor.rtc.scriptengine.ScriptEngineUtils;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

/**
 * Implementation of a script API factory that creates {@link ApiV1} objects.
 */
public class ApiFactory implements IScriptApiFactory {

	/**
	 * These fields are package-private so ApiFactoryBuilder can set them. A new ApiV1 is built
	 * from their current values on every getApi call.
	 */
	IApiService apiService;
	WorkflowOperationType workflowOperationType;
	Object operation;
	WorkflowInstance workflowInstance;
	ActivationInstance workflowInstanceActivation;
	String projectAreaName;

	/**
	 * A package local constructor. Use the {@link ApiFactoryBuilder} to instantiate {@link ApiFactory} objects.
	 *
	 * @param apiService The service connecting the operations with the back-end.
	 */
	ApiFactory(final IApiService apiService) {
		this.apiService = apiService;
	}

	@Override
	public Object getApi(int version) {
		// A single version number is read as the major version with minor 0, so getApi(1) behaves
		// exactly like getApi(1, 0).
		return getApi(version, 0);
	}

	@Override
	public Object getApi(int versionMajor, int versionMinor) {
		Object api;
		switch (versionMajor) {
		case ApiV1.VERSION_MAJOR :
			api = getApiV1(versionMinor);
			break;
		default :
			throw new UnsupportedOperationException(String.format("API version %d is not supported!", versionMajor));
		}
		return api;
	}

	private ApiV1 getApiV1(int versionMinor) {
		// Lower minors, including negative ones, still get the current builder. Only a minor newer
		// than this plugin supports is refused.
		if (versionMinor > ApiV1.VERSION_MINOR) {
			final String errorMsg = String.format(
				"Unsupported API version 1.%d! This plugin only supports version %d.%d!",
				versionMinor,
				ApiV1.VERSION_MAJOR,
				ApiV1.VERSION_MINOR);
			throw new UnsupportedOperationException(errorMsg);
		} else {
			final ApiV1Builder apiV1Builder = new ApiV1Builder();
			apiV1Builder.setApiService(this.apiService);
			apiV1Builder.setWorkflowOperationType(this.workflowOperationType);
			apiV1Builder.setOperation(this.operation);
			apiV1Builder.setWorkflowInstance(this.workflowInstance);
			apiV1Builder.setWorkflowInstanceActivation(this.workflowInstanceActivation);
			apiV1Builder.setProjectAreaName(this.projectAreaName);
			return apiV1Builder.build();
		}
	}

	@Override
	public void initializeDefaultApi(Context rhino, ScriptableObject scope) {
		ScriptEngineUtils.importProperty(scope, "ApiFactory", this);
	}

}
