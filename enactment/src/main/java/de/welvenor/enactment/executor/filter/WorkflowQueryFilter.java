package de.welvenor.enactment.executor.filter;

import de.welvenor.enactment.workflow.WorkflowQuery;

/** A filter of workflow queries. */
public interface WorkflowQueryFilter extends Filter<WorkflowQuery> {

    WorkflowQueryFilter ACCEPT_ALL = query -> true;
}
