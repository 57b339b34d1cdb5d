/*
 * Wraps an element that reports its delegate's parent as its parent and has no container.
 * DependendStagesElement swaps the two.
 */
package de.welvenor.rtc.api.javascript.model;

import de.welvenor.enactment.workflow.model.WorkflowElement;

public class StagesElement extends AbstractProcessElement {

	public StagesElement(WorkflowElement delegate, Cache cache) {
		super(delegate, cache);
	}

	public AbstractProcessElement getContainerElement() {
		return null;
	}

	@Override
	public AbstractProcessElement getParent() {
		return this.cache.createElement(this.delegate.getParent());
	}

}
