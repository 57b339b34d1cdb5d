/*
 * Job data for a non-script workflow operation, built either around a pair of work item states or
 * around delivered change-set handles, with the advisable operation kept in both cases. The two
 * constructors fill disjoint fields and set the rest to null, which is why the work item and
 * change-set getters may return null.
 */
package de.welvenor.rtc.workflowengine.model;

import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.workitem.common.model.IWorkItem;

import de.welvenor.rtc.common.operations.WorkflowOperationType;

import java.util.List;

import javax.annotation.CheckForNull;

/**
 *
 * Data container class which is able to hold different data for the different work flow operations.
 *
 */
public class WorkflowJobData extends JobData {

	final IWorkItem originalWorkItem;

	final IWorkItem currentWorkItem;

	final List<IChangeSetHandle> changeSetHandles;

	final AdvisableOperation operation;

	public WorkflowJobData(final WorkflowOperationType operationType, final long timeoutInMs, final IWorkItem originalWorkItem, final IWorkItem currentWorkItem, final AdvisableOperation operation) {
		super(operationType, timeoutInMs);
		this.changeSetHandles = null;
		this.originalWorkItem = originalWorkItem;
		this.currentWorkItem = currentWorkItem;
		this.operation = operation;
		// Checked after the fields are set, so a SCRIPT_EXECUTION type still fails construction;
		// such jobs belong in ScriptJobData.
		if (WorkflowOperationType.SCRIPT_EXECUTION == operationType) {
			throw new IllegalArgumentException("Invalid operation type detected!");
		}
	}

	public WorkflowJobData(final WorkflowOperationType operationType, final long timeoutInMs, final List<IChangeSetHandle> changeSetHandles, final AdvisableOperation operation) {
		super(operationType, timeoutInMs);
		this.changeSetHandles = changeSetHandles;
		this.originalWorkItem = null;
		this.currentWorkItem = null;
		this.operation = operation;
		if (WorkflowOperationType.SCRIPT_EXECUTION == operationType) {
			throw new IllegalArgumentException("Invalid operation type detected!");
		}
	}

	@CheckForNull
	public IWorkItem getCurrentWorkItem() {
		return currentWorkItem;
	}

	@CheckForNull
	public List<IChangeSetHandle> getDeliveredChangeSetHandles(){
		return changeSetHandles;
	}

	public AdvisableOperation getOperation() {
		return operation;
	}

	@CheckForNull
	public IWorkItem getOriginalWorkItem() {
		return originalWorkItem;
	}
}
