/*
 * Filter of matched workflow instances; ACCEPT_ALL passes each one, the same as giving no filter.
 */
package de.welvenor.enactment.executor.filter;

import de.welvenor.enactment.workflow.WorkflowInstance;

/** A filter of workflow instances. */
public interface WorkflowInstanceFilter extends Filter<WorkflowInstance> {

    WorkflowInstanceFilter ACCEPT_ALL = instance -> true;
}
