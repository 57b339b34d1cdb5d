package de.welvenor.rtc.api.javascript.model;

import de.welvenor.enactment.workflow.model.WorkflowUserAssignment;
import de.welvenor.enactment.workflow.model.WorkflowUserElement;

/**
 * API wrapper for a delegated {@link WorkflowUserAssignment} object.
 *
 */
public class StagesUserAssignment {

	/**
	 * Wrapped once per username by Cache.createAssignment.
	 */
	private final WorkflowUserAssignment delegate;

	/**
	 * Constructor hidden, use the cache to get an instance instead.
	 *
	 * @param delegate The assignment to wrap.
	 */
	StagesUserAssignment(final WorkflowUserAssignment delegate) {
		this.delegate = delegate;
	}

	/**
	 * @return {@link WorkflowUserAssignment#getType()}
	 */
	public String getType() {
		// String form of the delegate's assignment type.
		return this.delegate.getType().toString();
	}

	/**
	 * Both user getters read the user object of the delegate.
	 */
	private WorkflowUserElement getUser() {
		return this.delegate.getUser();
	}

	/**
	 * @return {@link WorkflowUserAssignment#getUser()} ->
	 *         {@link WorkflowUserElement#getDisplayName()}
	 */
	public String getUserDisplayName() {
		return getUser().getDisplayName();
	}

	/**
	 * @return {@link WorkflowUserAssignment#getUser()} ->
	 *         {@link WorkflowUserElement#getUsername()}
	 */
	public String getUserName() {
		return getUser().getUsername();
	}
}
