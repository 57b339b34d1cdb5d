package de.welvenor.rtc.api.javascript;

import de.welvenor.enactment.workflow.WorkflowInstance;
import de.welvenor.enactment.workflow.activation.ActivationInstance;
import de.welvenor.rtc.common.api.facade.IApiService;
import de.welvenor.rtc.common.operations.WorkflowOperationType;

/**
 * A type safe builder class for creating {@link ApiFactory} objects.
 *
 */
public class ApiFactoryBuilder {

	/**
	 * Only the API service and the operation type are required at build time; every other value
	 * may stay null.
	 */
	private IApiService apiService;
	private WorkflowOperationType workflowOperationType;
	private Object operation;
	private WorkflowInstance workflowInstance;
	private ActivationInstance workflowInstanceActivation;
	private String projectAreaName;

	/**
	 * Checks whether an object (build requirement) is <code>null</code>.
	 * @param object The object to test.
	 * @param errorMessage The message of the exception thrown if the object is <code>null</code>.
	 * @throws IllegalStateException If the object is <code>null</code>.
	 */
	private void assertNotNull(final Object object, final String errorMessage) {
		if (object == null) {
			throw new IllegalStateException(errorMessage);
		}
	}

	/**
	 * Throws an exception if the state of the objects contains <code>null</code> for a property which cannot have <code>null</code> as value.
	 * @throws IllegalStateException if a required property is <code>null</code>.
	 */
	private void assertRequirements() {
		// The operation type is checked first, so its message is the one reported when both
		// requirements are missing.
		assertNotNull(this.workflowOperationType, "No operation type provided!");
		assertNotNull(this.apiService,
			String.format("Cannot build an API factory without an instance of '%s'.", IApiService.class.getName()));
	}

	/**
	 * Creates and returns a new {@link ApiFactory} object.
	 * @return The created object.
	 * @throws IllegalStateException if the operation type or the API service is missing.
	 */
	public ApiFactory build() {
		// Validation runs before any object is created, so a failed build never yields a partly
		// filled factory.
		assertRequirements();
		final ApiFactory apiFactory = new ApiFactory(this.apiService);
		apiFactory.workflowOperationType = this.workflowOperationType;
		apiFactory.workflowInstance = this.workflowInstance; // null is a valid condition
		apiFactory.operation = this.operation; // null is a valid condition
		apiFactory.workflowInstanceActivation = this.workflowInstanceActivation; // null is a valid condition
		// The project area name is passed on unchecked and may be null.
		apiFactory.projectAreaName = this.projectAreaName;
		return apiFactory;
	}

	/**
	 * All setters return the builder for chaining and may be called again; the last value set
	 * wins. One builder can build several factories from the same state.
	 */
	public ApiFactoryBuilder setApiService(final IApiService apiService) {
		this.apiService = apiService;
		return this;
	}

	public ApiFactoryBuilder setOperation(final Object operation) {
		this.operation = operation;
		return this;
	}

	public ApiFactoryBuilder setWorkflowInstance(final WorkflowInstance workflowInstance) {
		this.workflowInstance = workflowInstance;
		return this;
	}

	public ApiFactoryBuilder setWorkflowInstanceActivation(final ActivationInstance workflowInstanceActivation) {
		this.workflowInstanceActivation = workflowInstanceActivation;
		return this;
	}

	public ApiFactoryBuilder setWorkflowOperationType(final WorkflowOperationType workflowOperationType) {
		this.workflowOperationType = workflowOperationType;
		return this;
	}

	public ApiFactoryBuilder setProjectAreaName(String projectAreaName) {
		this.projectAreaName = projectAreaName;
		return this;
	}

}
