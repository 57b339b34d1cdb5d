package de.welvenor.rtc.common.workflowengine.facade;

import com.ibm.team.process.common.advice.AdvisableOperation;

import de.welvenor.enactment.message.activation.RestActivationResponse;
import de.welvenor.enactment.message.scripting.Script;
import de.welvenor.rtc.common.operations.WorkflowOperationType;

import java.util.List;
import java.util.UUID;

public interface IWorkflowEngineService {

	void executeJob(int jobId);

	void executeScriptJob(int jobId);

	/** Returns the registered script access key */
	int registerScript(List<Script> scripts);

	/**
	 * operationType carries both the operation kind and the hook, for example DELIVER_PRECONDITION
	 * or SAVE_WORK_ITEM_FOLLOWUP.
	 */
	void scheduleWorkflow(AdvisableOperation operation, WorkflowOperationType operationType, boolean synchronous);

	/**
	 * Runs the activator identified by its UUID in the named project, for the given user, on the
	 * element with the given UUID and with the given title.
	 */
	RestActivationResponse executeActivatorWorkflow(String project, UUID activatorId, String username, UUID elementId, String title);

}
