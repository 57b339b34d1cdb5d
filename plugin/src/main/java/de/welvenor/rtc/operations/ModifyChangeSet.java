/*
 * Routes change-set modification operations to the workflow engine service. The advisor run
 * schedules the precondition workflow and the participant run schedules the follow-up workflow,
 * through a shared runOperation. runOperation does not inspect the operation data: it schedules
 * for any non-null operation, asynchronously. Errors are logged and added to the collector as
 * infos rather than thrown.
 */
package de.welvenor.rtc.operations;

import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.process.common.advice.runtime.IOperationAdvisor;
import com.ibm.team.process.common.advice.runtime.IOperationParticipant;
import com.ibm.team.process.common.advice.runtime.IParticipantInfoCollector;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;

import de.welvenor.rtc.common.operations.WorkflowOperationType;
import de.welvenor.rtc.common.workflowengine.WorkflowEngineScriptException;
import de.welvenor.rtc.common.workflowengine.facade.IWorkflowEngineService;

import org.eclipse.core.runtime.IProgressMonitor;

public class ModifyChangeSet extends AbstractService implements IOperationAdvisor, IOperationParticipant
{

	/**
	 * Follow-up hook after a change set is modified. Any Exception is reported as an exception
	 * info instead of propagating.
	 */
	@Override
	public void run(AdvisableOperation operation, IProcessConfigurationElement participantConfig, IParticipantInfoCollector collector, IProgressMonitor monitor)
			throws TeamRepositoryException
	{
		try
		{
			runOperation(operation, WorkflowOperationType.MODIFY_CHANGE_SET_FOLLOWUP);
		}
		catch (Exception e)
		{
			getLog().error("Failed to execute Stages operation participant!", e);
			IReportInfo info = collector.createExceptionInfo("Failed to execute Stages operation participant!", e);
			collector.addInfo(info);
		}
	}

	/**
	 * Precondition hook. A WorkflowEngineScriptException becomes a problem info carrying the
	 * script message; its catch must stay above the general Exception catch, which turns other
	 * errors into exception infos, or it would be unreachable.
	 */
	@Override
	public void run(AdvisableOperation operation, IProcessConfigurationElement advisorConfiguration, IAdvisorInfoCollector collector, IProgressMonitor monitor)
			throws TeamRepositoryException
	{
		try
		{
			runOperation(operation, WorkflowOperationType.MODIFY_CHANGE_SET_PRECONDITION);
		}
		catch (WorkflowEngineScriptException e)
		{
			getLog().error("Failed to execute Stages operation advisor!", e);
			IAdvisorInfo info = collector.createProblemInfo("Precondition Failed", e.getMessage(), ModifyChangeSet.class.getName());
			collector.addInfo(info);
		}
		catch (Exception e)
		{
			getLog().error("Failed to execute Stages operation advisor!", e);
			IAdvisorInfo info = collector.createExceptionInfo("Precondition Error", e);
			collector.addInfo(info);
		}
	}

	private void runOperation(AdvisableOperation operation, WorkflowOperationType operationType) throws TeamRepositoryException
	{
		// A null operation is skipped before the service lookup, so no service is fetched and
		// nothing is scheduled.
		if (operation == null)
		{
			return;
		}
		// --- Call the workflow engine to run the rule ---
		IWorkflowEngineService workflowEngineService = getService(IWorkflowEngineService.class);
		// false means the workflow is not run synchronously, the same choice the deliver hooks
		// make.
		workflowEngineService.scheduleWorkflow(operation, operationType, false);
	}
}
