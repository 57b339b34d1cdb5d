package de.welvenor.rtc.api.javascript.model;

import de.welvenor.enactment.workflow.model.WorkflowElement;

public class DependendStagesElement extends AbstractProcessElement {

	public DependendStagesElement(WorkflowElement delegate, Cache cache) {
		super(delegate, cache);
	}

	/**
	 * Returns the direct container parent of this sub item.
	 * 
	 * @return The wrapped container element.
	 */
	public AbstractProcessElement getContainerElement() {
		return this.cache.createElement(this.delegate.getParent());
	}

	/**
	 * A dependent element has no parent in this API; its owner is reached through
	 * getContainerElement instead.
	 */
	@Override
	public AbstractProcessElement getParent() {
		return null;
	}

}
