package de.welvenor.rtc.api.javascript.model;

import de.welvenor.enactment.workflow.model.WorkflowElement;
import de.welvenor.enactment.workflow.model.WorkflowElementAssociation;
import de.welvenor.enactment.workflow.model.WorkflowProcess;
import de.welvenor.enactment.workflow.model.WorkflowUserAssignment;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Maps delegate objects to wrappers so that each delegate is wrapped once and repeated lookups
 * return the same wrapper object.
 */
public class Cache {

	private final Map<String, StagesUserAssignment> assignmentCache = new HashMap<>();

	private final Map<Integer, StagesAssociation> associationCache = new HashMap<>();

	private final Map<UUID, AbstractProcessElement> elementCache = new HashMap<>();

	private final Map<UUID, StagesProcess> processCache = new HashMap<>();

	/**
	 * Create an assignment object from a given {@link WorkflowUserAssignment}.
	 *
	 * @param workflowUserAssignment The assignment to be wrapped.
	 * @return An instance of {@link StagesUserAssignment} that wraps the given
	 *         assignment.
	 */
	public StagesUserAssignment createAssignment(final WorkflowUserAssignment workflowUserAssignment) {
		if (workflowUserAssignment == null) {
			return null;
		}

		// Assignments are keyed by username and identity hash, so distinct assignments of the
		// same user get separate wrappers.
		final String username = workflowUserAssignment.getUser().getUsername();
		final String key = username + ":" + System.identityHashCode(workflowUserAssignment);
		StagesUserAssignment userAssignment = this.assignmentCache.get(key);
		if (userAssignment == null) {
			userAssignment = new StagesUserAssignment(workflowUserAssignment);
			this.assignmentCache.put(key, userAssignment);
		}

		return userAssignment;
	}

	/**
	 * Create an association object from a given
	 * {@link WorkflowElementAssociation}.
	 *
	 * @param elementAssociation The association to be wrapped.
	 * @return An instance of {@link StagesAssociation} that wraps the given
	 *         assocation.
	 */
	public StagesAssociation createAssociation(final WorkflowElementAssociation elementAssociation) {
		if (elementAssociation == null) {
			return null;
		}
		// Associations are keyed by identity hash, so two distinct association objects get
		// separate wrappers even if they are equal.
		final Integer id = System.identityHashCode(elementAssociation);
		StagesAssociation association = this.associationCache.get(id);
		if (association == null) {
			association = new StagesAssociation(elementAssociation, this);
			this.associationCache.put(id, association);
		}
		return association;
	}

	/**
	 * Create an instance of {@link AbstractProcessElement} that delegates every call
	 * of its methods to the given instance.
	 *
	 * @param elementInstance The element to wrap.
	 * @return An instance of {@link AbstractProcessElement}. If the argument is
	 *         <code>null</code> then also <code>null</code> will be returned.
	 */
	public AbstractProcessElement createElement(final WorkflowElement elementInstance) {
		if (elementInstance == null) {
			return null;
		}
		// Keyed by element id. The wrapper created here is always a plain AbstractProcessElement.
		final UUID id = elementInstance.getId();
		AbstractProcessElement processElement = this.elementCache.get(id);
		if (processElement == null) {
			processElement = new AbstractProcessElement(elementInstance, this);
			this.elementCache.put(id, processElement);
		}

		return processElement;
	}

	/**
	 * Create an instance of {@link StagesProcess} that delegates every call of its
	 * methods to the given instance.
	 *
	 * @param processInstance The initial delegation instance.
	 * @return An instance of {@link StagesProcess} that delegates every method
	 *         call to the given argument. If the argument is <code>null</code>
	 *         then also <code>null</code> will be returned.
	 */
	public StagesProcess createProcess(final WorkflowProcess processInstance) {
		if (processInstance == null) {
			return null;
		}
		// Keyed by process id; the same process id always returns the first wrapper created.
		final UUID id = processInstance.getId();
		StagesProcess process = this.processCache.get(id);
		if (process == null) {
			process = new StagesProcess(processInstance, this);
			this.processCache.put(id, process);
		}
		return process;
	}

}
