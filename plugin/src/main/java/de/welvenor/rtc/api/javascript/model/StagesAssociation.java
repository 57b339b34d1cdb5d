package de.welvenor.rtc.api.javascript.model;

import de.welvenor.enactment.workflow.model.WorkflowAttribute;
import de.welvenor.enactment.workflow.model.WorkflowElement;
import de.welvenor.enactment.workflow.model.WorkflowElementAssociation;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * API wrapper for a delegated {@link WorkflowElementAssociation} object.
 *
 */
public class StagesAssociation {

	private final Cache cache;
	private final WorkflowElementAssociation delegate;
	/**
	 * Attribute map filled on the first getAttribute call and reused afterwards.
	 */
	private Map<String, String> local;

	/**
	 * Contructor hidden, use the cache to get an instance instead.
	 *
	 * @param delegate
	 *            The association to wrap.
	 */
	StagesAssociation(final WorkflowElementAssociation delegate, final Cache cache) {
		this.cache = cache;
		this.delegate = delegate;
	}

	/**
	 * A public getter method for the field 'attributes'.
	 *
	 * @param key
	 *            The key to use for identifying the value.
	 * @return The attribute value associated with the key argument.
	 */
	public String getAttribute(final String key) {
		// Built once from the delegate's attributes, so later changes on the delegate are not
		// seen. Duplicate keys keep the last value; a null attribute collection leaves an empty
		// map, so every key yields null.
		if (this.local == null) {
			final Collection<WorkflowAttribute> collection = this.delegate.getAttributes();
			if (collection != null) {
				this.local = new HashMap<>();
				for (WorkflowAttribute element : collection) {
					this.local.put(element.getKey(), element.getValue());
				}
			} else {
				this.local = Collections.emptyMap();
			}
		}
		return this.local.get(key);
	}

	/**
	 * Little wrapper for the field 'comment'.
	 * @return The comment for this element.
	 */
	public String getComment() {
		return this.delegate.getComment();
	}

	/**
	 * A public getter method for the field 'role'.
	 *
	 * @return The role of this association type.
	 */
	public String getRole() {
		return this.delegate.getRole();
	}

	/**
	 * Little wrapper for the field 'target'.
	 * @return The associated target element object.
	 */
	public AbstractProcessElement getTarget() {
		// The target is wrapped through the shared cache, so it is the same object that other
		// lookups of that element return.
		final WorkflowElement target = this.delegate.getTarget();
		if (target == null) {
			return null;
		}
		return this.cache.createElement(target);
	}

	/**
	 * Little wrapper for the field 'type'.
	 * @return The type of the delegated object.
	 */
	public String getType() {
		return this.delegate.getType();
	}
}
