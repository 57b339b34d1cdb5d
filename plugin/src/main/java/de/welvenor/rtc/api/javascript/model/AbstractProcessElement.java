package de.welvenor.rtc.api.javascript.model;

import de.welvenor.enactment.workflow.model.WorkflowAttribute;
import de.welvenor.enactment.workflow.model.WorkflowElement;
import de.welvenor.enactment.workflow.model.WorkflowElementAssociation;
import de.welvenor.enactment.workflow.model.WorkflowUserAssignment;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * API wrapper for a delegated {@link WorkflowElement} object.
 * This class is designed to be overwritten in order to model different types.
 *
 */
public class AbstractProcessElement {

	/**
	 * Shared with every wrapper this element creates, so related elements resolve to the same
	 * wrapper objects.
	 */
	protected final Cache cache;
	protected final WorkflowElement delegate;
	/**
	 * Attribute key-value map, null until the first getAttribute call.
	 */
	private Map<String, String> local;

	/**
	 * Contructor hidden, use the cache to get an instance instead.
	 *
	 * @param delegate The element to wrap.
	 */
	AbstractProcessElement(final WorkflowElement delegate, final Cache cache) {
		this.cache = cache;
		this.delegate = delegate;
	}

	/**
	 * A public getter method for the field 'assignments'.
	 *
	 * @return An array of {@link StagesUserAssignment} elements.
	 */
	public final StagesUserAssignment[] getAssignments() {
		// A null list gives an empty array. Each entry is wrapped through the cache, which returns
		// null for a null entry.
		final List<WorkflowUserAssignment> list = delegate.getAssignments();
		if (list == null) {
			return new StagesUserAssignment[0];
		}
		final StagesUserAssignment[] assignments = new StagesUserAssignment[list.size()];
		int i = 0;
		for (WorkflowUserAssignment assignment : list) {
			assignments[i++] = this.cache.createAssignment(assignment);
		}
		return assignments;
	}

	/**
	 * A public getter method for the field 'associations'.
	 * @return An array of {@link StagesAssociation} elements.
	 */
	public StagesAssociation[] getAssociations() {
		// A null collection gives an empty array rather than null.
		final Collection<WorkflowElementAssociation> collection = this.delegate.getAssociations();
		if (collection == null) {
			return new StagesAssociation[0];
		}
		final StagesAssociation[] associations = new StagesAssociation[collection.size()];
		int i = 0;
		for (WorkflowElementAssociation element : collection) {
			associations[i++] = this.cache.createAssociation(element);
		}
		return associations;
	}

	/**
	 * Returns all associations set of this element with the given type.
	 *
	 * @param associationType The type of connections to be retrieved. (can be sourced from the Process meta model)
	 * @return All elements that are connected to this element with the defined association type.
	 */
	public StagesAssociation[] getAssociationsByAssociationType(final String associationType) {
		// A null type matches nothing. The result array is sized for the worst case and trimmed
		// afterwards: with 5 associations of which 2 match, a copy of length 2 is returned; if all
		// 5 match, the working array itself is returned.
		if (associationType == null) {
			return new StagesAssociation[0];
		}
		final StagesAssociation[] all = getAssociations();
		final StagesAssociation[] associations = new StagesAssociation[all.length];
		int a = 0;
		for (final StagesAssociation association : all) {
			if (associationType.equals(association.getType())) {
				associations[a++] = association;
			}
		}
		if (a == associations.length) {
			return associations;
		}
		return Arrays.copyOf(associations, a);
	}

	/**
	 * Returns all associations set of this element with the given type.
	 *
	 * @param associationType The type of connections to be retrieved. (can be sourced from the Process meta model)
	 * @param targetType The type of target to be retrieved. (can be sourced from the Process meta model)
	 * @return All elements that are connected to this element with the defined association type and are of the given target type.
	 */
	public StagesAssociation[] getAssociationsByAssociationTypeAndTargetType(
		final String associationType,
		final String targetType) {
		if (associationType == null || targetType == null) {
			return new StagesAssociation[0];
		}
		final StagesAssociation[] all = getAssociations();
		final StagesAssociation[] associations = new StagesAssociation[all.length];
		int a = 0;
		for (final StagesAssociation association : all) {
			if (associationType.equals(association.getType())) {
				final AbstractProcessElement target = association.getTarget();
				// Associations without a target are skipped.
				if (target != null && targetType.equals(target.getType())) {
					associations[a++] = association;
				}
			}
		}
		if (a == associations.length) {
			return associations;
		}
		return Arrays.copyOf(associations, a);
	}

	/**
	 * Returns all associations set of this element with the given type.
	 * @param associationType The type of connections to be retrieved. (can be sourced from the Process meta model)
	 * @param targetType The type of target to be retrieved. (can be sourced from the Process meta model)
	 * @param targetSubtype The subtype of the target type of target to be retrieved. (can be sourced from the Process meta model)
	 * @return All elements that are connected to this element with the defined association type and are of the given target type.
	 */
	public StagesAssociation[] getAssociationsByAssociationTypeAndTargetTypeAndTargetSubtype(
		final String associationType,
		final String targetType,
		final String targetSubtype) {
		// A null association type, target type or subtype matches nothing. The subtype is
		// compared against the target's "elementSubtype" attribute.
		if (associationType == null || targetType == null || targetSubtype == null) {
			return new StagesAssociation[0];
		}
		final StagesAssociation[] all = getAssociations();
		final StagesAssociation[] associations = new StagesAssociation[all.length];
		int a = 0;
		for (final StagesAssociation association : all) {
			if (associationType.equals(association.getType())) {
				final AbstractProcessElement target = association.getTarget();
				if (target != null
					&& targetType.equals(target.getType())
					&& targetSubtype.equals(target.getAttribute("elementSubtype"))) {
					associations[a++] = association;
				}
			}
		}
		if (a == associations.length) {
			return associations;
		}
		return Arrays.copyOf(associations, a);
	}

	/**
	 * A public getter method for the field 'attributes'.
	 * @param key The key to use for identifying the value.
	 * @return The attribute value associated with the key argument.
	 */
	public String getAttribute(final String key) {
		// The map is built once and kept, so attribute changes on the delegate after the first
		// call are not seen. For duplicate keys the last attribute wins; with no attributes every
		// key yields null.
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
	 * Returns only children that are not dependent; getDependendElements returns the rest of the
	 * same child collection. Both build a new array on every call.
	 */
	public AbstractProcessElement[] getChildren() {
		final Collection<WorkflowElement> collection = this.delegate.getChildren();
		if (collection == null) {
			return new AbstractProcessElement[0];
		}
		final List<AbstractProcessElement> children = new ArrayList<>();
		for (WorkflowElement element : collection) {
			if (!element.isDependent()) {
				children.add(this.cache.createElement(element));
			}
		}
		return children.toArray(new AbstractProcessElement[0]);
	}

	public AbstractProcessElement[] getDependendElements() {
		final Collection<WorkflowElement> collection = this.delegate.getChildren();
		if (collection == null) {
			return new AbstractProcessElement[0];
		}
		final List<AbstractProcessElement> dependent = new ArrayList<>();
		for (WorkflowElement element : collection) {
			if (element.isDependent()) {
				dependent.add(this.cache.createElement(element));
			}
		}
		return dependent.toArray(new AbstractProcessElement[0]);
	}

	/**
	 * Little wrapper for the field 'id'.
	 * @return The identifier ({@link UUID}) of this element.
	 */
	public final String getId() {
		final UUID id = this.delegate.getId();
		return id.toString();
	}

	/**
	 * Little wrapper for the field 'name'.
	 * @return The name of this element.
	 */
	public final String getName() {
		return this.delegate.getName();
	}

	/**
	 * A public getter method for the field 'parent'.
	 * @return The wrapped parent process element.
	 */
	public AbstractProcessElement getParent() {
		// An element without a parent yields null.
		final WorkflowElement parent = this.delegate.getParent();
		if (parent == null) {
			return null;
		}
		return this.cache.createElement(parent);
	}

	/**
	 * A public getter method for the field 'shortname'.
	 *
	 * @return The short name of this element.
	 */
	public String getShortName() {
		return this.delegate.getShortName();
	}

	/**
	 * Little wrapper for the field 'type'.
	 * @return The type of this element.
	 */
	public String getType() {
		return this.delegate.getType();
	}

	/**
	 * A public getter method for the field 'uri'.
	 * @return The field 'uri' as string representation.
	 */
	public final String getUri() {
		URI uri = this.delegate.getUri();
		return uri.toString();
	}

}
