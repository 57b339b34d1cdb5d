/*
 * Holds the operation type and timeout shared by scheduled job data, with the timeout exposed
 * through IJobDataTO; subclasses pass both values through the protected constructor.
 */
package de.welvenor.rtc.workflowengine.model;

import de.welvenor.rtc.scriptscheduler.facade.common.IJobDataTO;
import de.welvenor.rtc.workflowengine.operations.common.constants.WorkflowOperationType;

/**
 * Base class for Script-based and process model-based job data.
 * 
 */
public class JobData
	implements
	IJobDataTO
{

	private final long timeoutInMs;
	private final WorkflowOperationType type;

	protected JobData( final WorkflowOperationType type, final long timeoutInMs )
	{
		this.type = type;
		this.timeoutInMs = timeoutInMs;
	}

	@Override
	public long getTimeout()
	{
		return this.timeoutInMs;
	}

	public WorkflowOperationType getType()
	{
		return this.type;
	}

	public boolean isScriptJob()
	{
		// Only SCRIPT_EXECUTION counts as a script job; any other type, including null, makes
		// isWorkflowJob return true.
		if ( WorkflowOperationType.SCRIPT_EXECUTION == this.type )
		{
			return true;
		}
		return false;
	}

	public boolean isWorkflowJob()
	{
		return !isScriptJob();
	}

}
