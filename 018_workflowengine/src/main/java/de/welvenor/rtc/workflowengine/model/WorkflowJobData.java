/*
 * Carries a non-script workflow operation, its original and current work items and an untyped
 * operation object, on top of the type and timeout kept by JobData.
 */
package de.welvenor.rtc.workflowengine.model;

import com.ibm.team.workitem.common.model.IWorkItem;

import de.welvenor.rtc.workflowengine.operations.common.constants.WorkflowOperationType;

/**
 * Class for process model-based job data.
 * 
 */
public class WorkflowJobData extends JobData
{

	final IWorkItem currentWorkItem;
	final Object operation;
	final IWorkItem originalWorkItem;

	public WorkflowJobData( final WorkflowOperationType type, final long timeoutInMs, final IWorkItem originalWorkItem,
			final IWorkItem currentWorkItem, final Object operation )
	{
		super( type, timeoutInMs );

		this.originalWorkItem = originalWorkItem;
		this.currentWorkItem = currentWorkItem;
		this.operation = operation;

		// Although the fields are already set, the exception aborts construction, so no instance
		// has type SCRIPT_EXECUTION and isWorkflowJob is true for each one.
		if ( WorkflowOperationType.SCRIPT_EXECUTION == type )
		{
			throw new IllegalArgumentException( "Invalid operation type detected!" );
		}
	}

	public IWorkItem getCurrentWorkItem()
	{
		return this.currentWorkItem;
	}

	public Object getOperation()
	{
		return this.operation;
	}

	public IWorkItem getOriginalWorkItem()
	{
		return this.originalWorkItem;
	}
}
