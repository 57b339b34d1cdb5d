/*
 * Connects work item saves to the workflow engine service. The advisor run schedules the save
 * precondition workflow and the participant run schedules the follow-up workflow, both through
 * runOperation. runOperation acts only on ISaveParameter data and reads marker strings from its
 * additional save parameters: a save marked incomplete is skipped, and a save marked synchronous
 * is scheduled synchronously. Failures are logged and added to the collector instead of being
 * thrown.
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
import com.ibm.team.workitem.common.ISaveParameter;

import de.welvenor.rtc.common.operations.WorkflowOperationType;
import de.welvenor.rtc.common.workflowengine.WorkflowEngineScriptException;
import de.welvenor.rtc.common.workflowengine.facade.IWorkflowEngineService;

import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

public class WorkItemSave extends AbstractService implements IOperationAdvisor, IOperationParticipant
{
	/**
	 * Returns true only when the additional save parameters exist and contain the incomplete
	 * marker; a null set counts as a complete save.
	 */
	private static boolean isSaveOfIncompleteWorkItem(ISaveParameter saveParameter)
	{
		Set<String> saveParameters = saveParameter.getAdditionalSaveParameters();
		if (saveParameters != null && saveParameters.contains("de.welvenor.stages.rtc.internal.saveParameterIncomplete"))
		{
			return true;
		}
		return false;
	}

	/**
	 * Same check as isSaveOfIncompleteWorkItem but for the synchronous marker; without the marker,
	 * or with a null set, the save is scheduled asynchronously.
	 */
	private static boolean isSaveSynchronous(ISaveParameter saveParameter)
	{
		Set<String> saveParameters = saveParameter.getAdditionalSaveParameters();
		if (saveParameters != null && saveParameters.contains("de.welvenor.stages.rtc.internal.saveParameterSynchronous"))
		{
			return true;
		}
		return false;
	}

	/**
	 * Precondition hook before a save. Script failures become problem infos with the script
	 * message, and other Exceptions become exception infos.
	 */
	@Override
	public void run(AdvisableOperation operation, IProcessConfigurationElement advisorConfiguration, IAdvisorInfoCollector collector, IProgressMonitor monitor)
			throws TeamRepositoryException
	{
		try
		{
			runOperation(operation, WorkflowOperationType.SAVE_WORK_ITEM_PRECONDITION);
		}
		catch (WorkflowEngineScriptException e)
		{

			getLog().error("Failed to execute Stages operation advisor!", e);
			IAdvisorInfo info = collector.createProblemInfo("Precondition Failed", e.getMessage(), WorkItemSave.class.getName());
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
	 * Follow-up hook after a save. Any Exception is logged and reported as an exception info
	 * rather than propagated.
	 */
	@Override
	public void run(AdvisableOperation operation, IProcessConfigurationElement participantConfig, IParticipantInfoCollector collector, IProgressMonitor monitor)
			throws TeamRepositoryException
	{
		try
		{
			runOperation(operation, WorkflowOperationType.SAVE_WORK_ITEM_FOLLOWUP);
		}
		catch (Exception e)
		{
			getLog().error("Failed to execute Stages operation participant!", e);
			IReportInfo info = collector.createExceptionInfo("Failed to execute Stages operation participant!", e);
			collector.addInfo(info);
		}
	}

	private void runOperation(AdvisableOperation operation, WorkflowOperationType operationType)
	{
		IWorkflowEngineService workflowEngineService = getService(IWorkflowEngineService.class);
		if (operation == null)
		{
			return;
		}
		Object operationDataObject = operation.getOperationData();
		// Operation data of any other type, including null, is ignored without scheduling.
		if (operationDataObject instanceof ISaveParameter)
		{
			ISaveParameter saveParameter = (ISaveParameter) operationDataObject;
			// Do not run rules script if an incomplete work item save is
			// detected
			if (isSaveOfIncompleteWorkItem(saveParameter))
			{
				return;
			}
			// This is read only after the incomplete test, so a save carrying both markers is
			// skipped, not run synchronously. A save carrying only the synchronous marker is
			// scheduled with true.
			boolean synchronous = isSaveSynchronous(saveParameter);
			workflowEngineService.scheduleWorkflow(operation, operationType, synchronous);
		}
	}

}
