/*
 * Collects the collaborators for an ApiV1 through chainable setters and assembles it in build().
 * The service and operation type are required; the operation, workflow instance, activation and
 * project area name are optional and are forwarded as they are, possibly null. build() validates
 * first, then constructs ApiV1 with the service, then hands the stored values to its Operation and
 * StagesWorkflow wrappers.
 */
package de.welvenor.rtc.api.javascript.v1;

import de.welvenor.enactment.workflow.WorkflowInstance;
import de.welvenor.enactment.workflow.activation.ActivationInstance;
import de.welvenor.rtc.common.api.facade.IApiService;
import de.welvenor.rtc.common.operations.WorkflowOperationType;

public class ApiV1Builder
{
	private IApiService apiService;
	private Object operation;
	private WorkflowInstance workflowInstance;
	private WorkflowOperationType workflowOperationType;
	private ActivationInstance workflowInstanceActivation;
	private String projectAreaName;

	/**
	 * Shared guard: a null object stops the build with an IllegalStateException carrying the given
	 * message.
	 */
	private static void assertNotNull(Object object, String errorMsg)
	{
		if (object == null)
		{
			throw new IllegalStateException(errorMsg);
		}
	}

	/**
	 * The message names the missing type, e.g. "Cannot build API without an instance of
	 * 'de.welvenor.rtc.common.api.facade.IApiService'."
	 */
	private static void assertRequirementNotNull(Object object, Class<?> clazz)
	{
		assertNotNull(object, String.format("Cannot build API without an instance of '%s'.", clazz.getName()));
	}

	/**
	 * Only these two fields are enforced; every other setting may stay null.
	 */
	private void assertRequirements()
	{
		assertRequirementNotNull(apiService, IApiService.class);
		assertRequirementNotNull(workflowOperationType, WorkflowOperationType.class);
	}

	/**
	 * Validation comes first, so no ApiV1 is created when a required value is missing; each call
	 * makes a fresh ApiV1 from the current settings, so the builder can be reused.
	 */
	public ApiV1 build()
	{
		this.assertRequirements();

		ApiV1 apiV1 = new ApiV1(apiService);
		apiV1.Operation.setWorkflowOperationType(this.workflowOperationType);
		apiV1.Operation.setOperation(this.operation);
		apiV1.StagesWorkflow.setWorkflowInstance(this.workflowInstance);
		// The activation and the project area name travel together in one call.
		apiV1.StagesWorkflow.setWorkflowInstanceActivation(this.workflowInstanceActivation, this.projectAreaName);

		return apiV1;
	}

	/**
	 * Each setter overwrites the previous value and returns this, so calls can be chained in any
	 * order before build().
	 */
	public ApiV1Builder setApiService(IApiService apiService)
	{
		this.apiService = apiService;
		return this;
	}

	public ApiV1Builder setOperation(Object operation)
	{
		this.operation = operation;
		return this;
	}

	public ApiV1Builder setWorkflowInstance(WorkflowInstance workflowInstance)
	{
		this.workflowInstance = workflowInstance;
		return this;
	}

	public ApiV1Builder setWorkflowOperationType(WorkflowOperationType workflowOperationType)
	{
		this.workflowOperationType = workflowOperationType;
		return this;
	}

	public ApiV1Builder setWorkflowInstanceActivation(ActivationInstance workflowInstanceActivation)
	{
		this.workflowInstanceActivation = workflowInstanceActivation;
		return this;
	}

	public ApiV1Builder setProjectAreaName(String projectAreaName)
	{
		this.projectAreaName = projectAreaName;
		return this;
	}
}
