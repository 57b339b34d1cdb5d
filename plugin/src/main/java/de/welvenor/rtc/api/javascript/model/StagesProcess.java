package de.welvenor.rtc.api.javascript.model;

import de.welvenor.enactment.workflow.model.WorkflowElement;
import de.welvenor.enactment.workflow.model.WorkflowProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * API wrapper for a delegated {@link WorkflowProcess} object.
 *
 */
public class StagesProcess {

	/**
	 * Keys into the local map of computed element arrays.
	 */
	private static final String KEY_CHILD_ELEMENTS = "elements";
	private static final String KEY_DEPENDEND_ELEMENTS = "dependendelements";

	private final Cache cache;
	private final WorkflowProcess delegate;
	/**
	 * Holds arrays computed on first request; they are not refreshed when the delegate's elements
	 * change.
	 */
	private final Map<String, Object> local = new HashMap<>();

	/**
	 * Hidden constructor, use {@link Cache#createProcess(WorkflowProcess)} method to create an object.
	 *
	 * @param delegate
	 *            The instance to wrap
	 */
	StagesProcess(WorkflowProcess delegate, Cache cache) {
		this.cache = cache;
		this.delegate = delegate;
	}

	/**
	 * A public getter method for the field 'creationTime'.
	 *
	 * @return The time of creation of this process object.
	 */
	public Date getCreationTime() {
		return this.delegate.getProcessCreationTime();
	}

	/**
	 * Little wrapper for the field 'elements' to compute the non-dependent elements and return them lazily.
	 *
	 * @return All non-dependent elements of this process.
	 */
	public AbstractProcessElement[] getElements() {
		// Holds only non-dependent elements. The array is computed once and stored, and a copy is
		// returned so callers cannot alter the stored array; the wrapped elements themselves are
		// shared.
		AbstractProcessElement[] childElements = (AbstractProcessElement[]) this.local.get(KEY_CHILD_ELEMENTS);
		if (childElements == null) {
			final Collection<WorkflowElement> collection = this.delegate.getElements();
			if (collection != null) {
				final List<AbstractProcessElement> children = new ArrayList<>();
				for (WorkflowElement element : collection) {
					if (!element.isDependent()) {
						children.add(this.cache.createElement(element));
					}
				}
				childElements = children.toArray(new AbstractProcessElement[0]);
			} else {
				// A null element collection is stored as an empty array, so the delegate is not
				// asked again.
				childElements = new AbstractProcessElement[0];
			}
			this.local.put(KEY_CHILD_ELEMENTS, childElements);
		}
		return Arrays.copyOf(childElements, childElements.length);
	}

	/**
	 * Little wrapper for the field 'elements' to compute the dependent elements and return them lazily.
	 *
	 * @return All dependent elements of this process.
	 */
	public AbstractProcessElement[] getDependendElements() {
		// Same rules as getElements, applied to the dependent elements.
		AbstractProcessElement[] dependendElements = (AbstractProcessElement[]) this.local.get(KEY_DEPENDEND_ELEMENTS);
		if (dependendElements == null) {
			final Collection<WorkflowElement> collection = this.delegate.getElements();
			if (collection != null) {
				final List<AbstractProcessElement> dependent = new ArrayList<>();
				for (WorkflowElement element : collection) {
					if (element.isDependent()) {
						dependent.add(this.cache.createElement(element));
					}
				}
				dependendElements = dependent.toArray(new AbstractProcessElement[0]);
			} else {
				dependendElements = new AbstractProcessElement[0];
			}
			this.local.put(KEY_DEPENDEND_ELEMENTS, dependendElements);
		}
		return Arrays.copyOf(dependendElements, dependendElements.length);
	}

	/**
	 * A public getter method for the field 'exportTime'.
	 *
	 * @return The field 'exportTime'
	 */
	public Date getExportTime() {
		return this.delegate.getExportTime();
	}

	/**
	 * Little wrapper for the field 'id'.
	 *
	 * @return The identifier ({@link UUID}) of this process.
	 */
	public String getId() {
		final UUID id = this.delegate.getId();
		// A process without an id gives null instead of failing.
		if (id == null) {
			return null;
		}
		return id.toString();
	}

	/**
	 * A public getter method for the field 'model'.
	 *
	 * @return The field 'model'
	 */
	public String getModel() {
		return this.delegate.getMetaModelIdentifier();
	}

	/**
	 * A public getter method for the field 'path'.
	 *
	 * @return The field 'path'
	 */
	public String getPath() {
		return this.delegate.getProjectPath();
	}

}
