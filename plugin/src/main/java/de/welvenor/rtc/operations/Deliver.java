/*
 * Hooks deliver operations into the workflow engine service: the advisor run schedules the deliver
 * precondition workflow and the participant run schedules the follow-up workflow, both through
 * runOperation. runOperation schedules only when the operation carries DeliverOperationData, and
 * never synchronously. Failures are logged and added to the given collector as infos instead of
 * being thrown.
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
import com.ibm.team.scm.common.process.DeliverOperationData;

import de.welvenor.rtc.common.operations.WorkflowOperationType;
import de.welvenor.rtc.common.workflowengine.WorkflowEngineScriptException;
import de.welvenor.rtc.common.workflowengine.facade.IWorkflowEngineService;

import org.eclipse.core.runtime.IProgressMonitor;

public class Deliver extends AbstractService implements IOperationAdvisor, IOperationParticipant
{
	/**
	 * Precondition hook before a deliver. A script failure becomes a problem info, and any other
	 * Exception becomes an exception info.
	 */
	@Override
	public void run(AdvisableOperation operation, IProcessConfigurationElement advisorConfiguration, IAdvisorInfoCollector collector, IProgressMonitor monitor)
			throws TeamRepositoryException
	{
		try
		{
			runOperation(operation, WorkflowOperationType.DELIVER_PRECONDITION);
		}
		catch (WorkflowEngineScriptException e)
		{
			getLog().error("Failed to execute Stages operation advisor!", e);
			// The script exception's message becomes the problem description, so the collector
			// records what the script itself reported.
			IAdvisorInfo info = collector.createProblemInfo("Precondition Failed", e.getMessage(), Deliver.class.getName());
			collector.addInfo(info);
		}
		catch (Exception e)
		{
			getLog().error("Failed to execute Stages operation advisor!", e);
			IAdvisorInfo info = collector.createExceptionInfo("Precondition Error", e);
			collector.addInfo(info);
		}
	}

	/**
	 * Follow-up hook after a deliver. Any Exception is logged and added as an exception info, so a
	 * follow-up failure is reported rather than propagated to the caller.
	 */
	@Override
	public void run(AdvisableOperation operation, IProcessConfigurationElement participantConfig, IParticipantInfoCollector collector, IProgressMonitor monitor)
			throws TeamRepositoryException
	{
		try
		{
			runOperation(operation, WorkflowOperationType.DELIVER_FOLLOWUP);
		}
		catch (Exception e)
		{

			getLog().error("Failed to execute Stages operation participant!", e);
			IReportInfo info = collector.createExceptionInfo("Failed to execute Stages operation participant!", e);
			collector.addInfo(info);
		}
	}

	/**
	 * Calls the Workflow Engine service.
	 */
	private void runOperation(AdvisableOperation operation, WorkflowOperationType operationType)
	{
		// The service is looked up before the null check, so the lookup happens even when nothing
		// is scheduled.
		IWorkflowEngineService workflowEngineService = getService(IWorkflowEngineService.class);
		if (operation == null)
		{
			return;
		}
		Object operationDataObject = operation.getOperationData();
		// Data of any other type, including null data, is ignored without scheduling.
		if (operationDataObject instanceof DeliverOperationData)
		{
			// false is the synchronous flag, so the deliver workflow is scheduled without waiting
			// for it.
			workflowEngineService.scheduleWorkflow(operation, operationType, false);
		}
	}

}
