/*
 * Immutable base holder for a scheduled job's operation type and timeout; the type alone decides
 * whether the job counts as a script job or a workflow job.
 */
package de.welvenor.rtc.workflowengine.model;

import de.welvenor.rtc.common.operations.WorkflowOperationType;
import de.welvenor.rtc.common.scriptscheduler.facade.IJobDataTO;

public class JobData implements IJobDataTO{
	private final long timeoutInMs;
	private final WorkflowOperationType type;

	protected JobData(final WorkflowOperationType type, final long timeoutInMs) {
		this.type = type;
		this.timeoutInMs = timeoutInMs;
	}

	@Override
	public long getTimeout() {
		return timeoutInMs;
	}

	@Override
	public WorkflowOperationType getType() {
		return type;
	}

	@Override
	public boolean isScriptJob() {
		// Only SCRIPT_EXECUTION marks a script job; every other type makes isWorkflowJob true.
		if (WorkflowOperationType.SCRIPT_EXECUTION == type) {
			return true;
		}
		return false;
	}
	@Override
	public boolean isWorkflowJob() {
		return ! isScriptJob();
	}
}
