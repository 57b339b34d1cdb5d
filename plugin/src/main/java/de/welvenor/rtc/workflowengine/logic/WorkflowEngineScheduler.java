/*
 * Turns process operations (work item saves, saves of closed change sets and deliveries) into
 * scheduler jobs and runs them through the workflow executor or the script engine.
 * scheduleWorkflow reads the operation data, picks the work item or the change sets, and then
 * either registers a precondition job and runs it at once, or hands a follow-up job to the
 * scheduler service. The scheduler keeps each job's data under an integer id, and executeJob loads
 * that data by id to build a WorkflowQuery or a script run. Each job run gets an interrupt adaptor
 * tied to its own timeout and job id. Activator requests skip the scheduler and go straight to the
 * activation executor.
 */
package de.welvenor.rtc.workflowengine.logic;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.process.DeliverOperationData;
import com.ibm.team.scm.common.process.SaveClosedChangeSetOperationData;
import com.ibm.team.workitem.common.ISaveParameter;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IStateGroup;

import de.welvenor.enactment.converter.util.StagesUuidConverter;
import de.welvenor.enactment.executor.ActivationExecutor;
import de.welvenor.enactment.executor.WorkflowExecutor;
import de.welvenor.enactment.executor.WorkflowManagerLoader;
import de.welvenor.enactment.message.activation.RestActivationResponse;
import de.welvenor.enactment.message.scripting.Script;
import de.welvenor.enactment.workflow.WorkflowInstance;
import de.welvenor.enactment.workflow.WorkflowIssueState;
import de.welvenor.enactment.workflow.WorkflowIssueType;
import de.welvenor.enactment.workflow.WorkflowQuery;
import de.welvenor.enactment.workflow.activation.ActivationQuery;
import de.welvenor.rtc.api.javascript.ApiFactoryBuilder;
import de.welvenor.rtc.async.SchedulerJob;
import de.welvenor.rtc.common.api.facade.IApiService;
import de.welvenor.rtc.common.api.facade.IProjectAreasService;
import de.welvenor.rtc.common.api.facade.IStagesProcessService;
import de.welvenor.rtc.common.api.facade.IWorkflowsService;
import de.welvenor.rtc.common.operations.WorkflowOperationType;
import de.welvenor.rtc.common.scriptscheduler.facade.IJobTO;
import de.welvenor.rtc.common.scriptscheduler.facade.ISchedulerService;
import de.welvenor.rtc.common.workflowengine.WorkflowEngineConstants;
import de.welvenor.rtc.common.workflowengine.WorkflowEngineException;
import de.welvenor.rtc.scriptengine.IScriptInterruptAdaptor;
import de.welvenor.rtc.scriptengine.ScriptEngine;
import de.welvenor.rtc.scriptengine.TimeoutInterruptAdaptor;
import de.welvenor.rtc.workflowengine.impl.ActivatorWorkflowExecutorConfig;
import de.welvenor.rtc.workflowengine.impl.SyncTask;
import de.welvenor.rtc.workflowengine.impl.WorkflowExecutorConfig;
import de.welvenor.rtc.workflowengine.model.JobData;
import de.welvenor.rtc.workflowengine.model.ScriptJobData;
import de.welvenor.rtc.workflowengine.model.WorkflowJobData;
import de.welvenor.rtc.workflowengine.util.ChangeSetScriptExecutions;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.CheckForNull;

/**
 * This class is responsible for scheduling the work flow engine. <br/>
 * <br/>
 * Once scheduled, it can be invoked by the SyncTask (see
 * {@link de.welvenor.rtc.workflowengine.impl.SyncTask}).
 */
public class WorkflowEngineScheduler {

	/**
	 * Interrupt check that stops a running script when either the inherited timeout has passed or
	 * the scheduler service reports this job id as interrupted, whichever happens first.
	 */
	private static class CompositeInterruptAdaptor extends TimeoutInterruptAdaptor {
		private final int jobId;
		private final ISchedulerService schedulerService;

		CompositeInterruptAdaptor(long timeout, int jobId, ISchedulerService schedulerService) {
			super(timeout);
			this.jobId = jobId;
			this.schedulerService = schedulerService;
		}

		@Override
		public boolean isInterrupted() {
			// The || short-circuits, so the scheduler service is only asked when the timeout has
			// not yet fired.
			return super.isInterrupted() || this.schedulerService.isInterrupted(jobId);
		}
	}



	private static final StagesUuidConverter UUID_CONVERTER = new StagesUuidConverter();
	/**
	 * Matches only the 8-4-4-4-12 hexadecimal form, in either case; any other id falls through to
	 * the underscore check in createUUID.
	 */
	private static final String UUID_PATTERN = "^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$";

	private final IApiService apiService;

	@CheckForNull
	private static IWorkItem getCurrentWorkItem(ISaveParameter saveParameter) {
		// A new state that is not a work item gives null, and scheduleWorkflow then schedules
		// nothing.
		final IAuditable auditable = saveParameter.getNewState();
		if (!(auditable instanceof IWorkItem))
			return null;
		return (IWorkItem) auditable;
	}

	@CheckForNull
	private static IWorkItem getOriginalWorkItem(ISaveParameter saveParameter) {
		// A null or non-work-item old state gives null, so the query later gets a null original
		// state.
		final IAuditable auditable = saveParameter.getOldState();
		if (!(auditable instanceof IWorkItem))
			return null;
		return (IWorkItem) auditable;
	}

	/**
	 * Filter asked before any change-set modification is scheduled; when it declines,
	 * scheduleWorkflow returns without creating a job.
	 */
	private final ChangeSetScriptExecutions changeSetScriptExecutions = ChangeSetScriptExecutions.getInstance();
	private final WorkflowExecutor<IWorkItem> executor;
	private final ActivationExecutor<Void, RestActivationResponse> activationExecutor;
	private final IProjectAreasService projectAreasService;
	private final ISchedulerService schedulerService;
	private final IStagesProcessService stagesProcessService;
	private final IWorkflowsService workflowsService;
	private final IWorkItemCommon workItemCommon;

	/**
	 * A constructor with all needed dependencies.
	 * 
	 * @param schedulerService
	 * @param workItemCommon
	 * @param workflowManagerLoader
	 * @param apiService
	 */
	public WorkflowEngineScheduler(ISchedulerService schedulerService, IWorkItemCommon workItemCommon,
			WorkflowManagerLoader workflowManagerLoader, IApiService apiService) {

		this.schedulerService = schedulerService;
		this.workItemCommon = workItemCommon;
		this.apiService = apiService;

		this.projectAreasService = apiService.getProjectAreaService();
		this.stagesProcessService = apiService.getStagesProcessService();
		this.workflowsService = apiService.getWorkflowsService();

		// Both executors are built from the same loader; the first serves workflow jobs and the
		// second serves activator requests.
		executor = new WorkflowExecutor<>(workflowManagerLoader);
		activationExecutor = new ActivationExecutor<>(workflowManagerLoader);
	}

	/**
	 * Builds the state the workflow query compares: the scoped state id plus at most one
	 * state-group identifier, or an empty group set when the work item has no group. A null work
	 * item or a missing state gives null, which is always the case for the original side of a
	 * change-set job.
	 */
	private WorkflowIssueState createState(IWorkItem workItem) {
		if (workItem == null)
			return null;
		final String stateId = getState(workItem);
		if (stateId == null)
			return null;
		final IStateGroup stateGroup = workflowsService.getStateGroup(workItem);
		final Set<String> stateGroups = new HashSet<String>();
		if (stateGroup != null)
			stateGroups.add(stateGroup.getIdentifier());
		return new WorkflowIssueState(stateId, stateGroups);
	}

	/**
	 * Canonical UUID strings are parsed directly and ids starting with an underscore go through
	 * the converter. For example, "123e4567-e89b-12d3-a456-426614174000" is parsed as it stands.
	 * Null, empty and all other forms give null, so the query carries no workflow element.
	 */
	private UUID createUUID(String id) {

		if (id == null || id.isEmpty()) {
			return null;
		}

		if (isValidUUID(id)) {
			return UUID.fromString(id);
		}
		if (isStagesIdentity(id)) {
			return UUID_CONVERTER.convertFromStages(id);
		}

		return null;
	}

	/**
	 * Executes a job.
	 * 
	 * @param jobId
	 *            The job id.
	 */
	public void executeJob(int jobId) {
		// Throws WorkflowEngineException when the id is unknown or the job has no data, so jobData
		// is not null below.
		JobData jobData = getJobData(jobId);

		WorkflowOperationType workflowOperationType = jobData.getType();

		// The type checks are separate ifs rather than else-ifs, so a type that answers true to
		// several of them runs each matching branch. Each cast assumes the stored data class fits
		// the type.
		if (workflowOperationType.isSaveWorkItem() || workflowOperationType.isModifyChangeSet()) {
			final WorkflowJobData workflowJobData = (WorkflowJobData) jobData;

			// For a change-set modification, scheduleWorkflow stored the work item resolved from
			// the first linked handle as current and null as original.
			IWorkItem currentWorkItem = workflowJobData.getCurrentWorkItem();
			final IWorkItem originalWorkItem = workflowJobData.getOriginalWorkItem();
			if (currentWorkItem == null) {
				throw new WorkflowEngineException("Current work item must not be null!");
			}

			// Resolved from the job's stored operation through its process area; only the name is
			// used, as the project in the executor config.
			final IProjectArea projectArea = getProjectArea(workflowJobData);

			// The timeout comes from the job data, so a precondition and a follow-up built from
			// the same save get different limits.
			final IScriptInterruptAdaptor interruptAdaptor = new CompositeInterruptAdaptor(workflowJobData.getTimeout(),
					jobId, schedulerService);

			final WorkflowExecutorConfig config = new WorkflowExecutorConfig("FIXED_USER", projectArea.getName(), workflowJobData,
					apiService, interruptAdaptor);

			final WorkflowIssueType workItemTypeId = new WorkflowIssueType(currentWorkItem.getWorkItemType());

			// The workflow element id stored on the work item is converted by createUUID; an
			// unknown format gives a null element.
			final UUID workflowElementUuid = createUUID(stagesProcessService.getWorkflowElementId(currentWorkItem));

			final WorkflowIssueState currentState = createState(currentWorkItem);
			final WorkflowIssueState originalState = createState(originalWorkItem);

			// The query carries the transition from the original state to the current state,
			// together with the work item type and the element.
			final WorkflowQuery workflowQuery = new WorkflowQuery(workItemTypeId, originalState, currentState,
					workflowElementUuid, WorkflowInstance.OperationType.SAVE);

			executor.execute(config, new WorkflowQuery[] { workflowQuery });
		}

		if (workflowOperationType.isDeliver()) {
			final WorkflowJobData workflowJobData = (WorkflowJobData) jobData;
			final IProjectArea projectArea = getProjectArea(workflowJobData);

			final IScriptInterruptAdaptor interruptAdaptor = new CompositeInterruptAdaptor(workflowJobData.getTimeout(),
					jobId, schedulerService);

			final WorkflowExecutorConfig config = new WorkflowExecutorConfig("FIXED_USER", projectArea.getName(), workflowJobData,
					apiService, interruptAdaptor);

			// A delivery has no work item, so the query uses the fixed type "deliver", ANY_STATE
			// on both sides and no element.
			final WorkflowIssueType deliverType = new WorkflowIssueType("deliver");

			final WorkflowQuery workflowQuery = new WorkflowQuery(deliverType, WorkflowIssueState.ANY_STATE,
					WorkflowIssueState.ANY_STATE, null, WorkflowInstance.OperationType.SAVE);

			executor.execute(config, new WorkflowQuery[] { workflowQuery });
		}

		if (workflowOperationType.isScript()) {
			final ScriptJobData scriptJobData = (ScriptJobData) jobData;

			// Script jobs have no operation and no workflow instance, so both are set to null and
			// the API factory rests on the operation type and the API service alone.
			final ApiFactoryBuilder apiFactoryBuilder = new ApiFactoryBuilder();

			apiFactoryBuilder.setWorkflowOperationType(scriptJobData.getType());
			apiFactoryBuilder.setOperation(null);
			apiFactoryBuilder.setApiService(apiService);
			apiFactoryBuilder.setWorkflowInstance(null);

			final ScriptEngine scriptEngine = new ScriptEngine(apiFactoryBuilder.build());

			final IScriptInterruptAdaptor interruptAdaptor = new CompositeInterruptAdaptor(scriptJobData.getTimeout(), jobId,
					schedulerService);

			// Every script in the job is evaluated under one adaptor, so the timeout and the
			// scheduler's interrupt apply to the whole list.
			scriptEngine.evaluate(scriptJobData.getScripts(), interruptAdaptor);
		}
	}

	/**
	 * Registers a precondition job for a work item and runs it synchronously.
	 * 
	 * @param originalWorkItem
	 * @param currentWorkItem
	 * @param operation
	 * @param operationType
	 */
	public void executePreconditionJob(IWorkItem originalWorkItem, IWorkItem currentWorkItem,
			AdvisableOperation operation, WorkflowOperationType operationType) {
		// Preconditions get one minute before the script is interrupted.
		final JobData jobData = new WorkflowJobData(operationType, WorkflowEngineConstants.TIMEOUT_WORKFLOW_PRECOND_MS, originalWorkItem, currentWorkItem, operation);

		// The job is registered first so that it has an id the scheduler can look up and mark as
		// interrupted. Calling run directly then executes it on the caller's thread, so the
		// operation waits for the precondition.
		final int jobId = schedulerService.registerJob(
				"de.welvenor.rtc.plugin", "WorkflowEngineAsyncTask", jobData, true);

		// Execute the job synchronously.
		new SchedulerJob(jobId, schedulerService, new SyncTask(this)).run();
	}

	/**
	 * Registers a precondition job for change sets and runs it synchronously.
	 * 
	 * @param changeSetHandles
	 * @param operation
	 * @param operationType
	 */
	public void executePreconditionJob(List<IChangeSetHandle> changeSetHandles, AdvisableOperation operation,
			WorkflowOperationType operationType) {

		// Same as the work-item overload, but the job carries the delivered change-set handles
		// instead of the work items.
		final JobData jobData = new WorkflowJobData(operationType, WorkflowEngineConstants.TIMEOUT_WORKFLOW_PRECOND_MS, changeSetHandles, operation);

		final int jobId = schedulerService.registerJob(
				"de.welvenor.rtc.plugin", "WorkflowEngineAsyncTask", jobData, true);

		// Execute the job synchronously.
		new SchedulerJob(jobId, schedulerService, new SyncTask(this)).run();
	}

	/**
	 * Runs a job that registerScriptJob registered earlier; an unknown id fails once the job's
	 * data is loaded.
	 */
	public void executeScriptJob(int jobId) {
		// Execute the job synchronously.
		new SchedulerJob(jobId, schedulerService, new SyncTask(this)).run();
	}

	/**
	 * Returns the job data of a registered job.
	 * 
	 * @param jobId
	 * @return the job data, never null
	 */
	public JobData getJobData(int jobId) {
		// A missing job and a job without data both raise WorkflowEngineException. The cast
		// assumes the scheduler gives back the JobData object that was registered.
		final IJobTO job = schedulerService.getJob(jobId);
		if (job == null) {
			throw new WorkflowEngineException("No such job!");
		}
		final JobData jobData = (JobData) job.getJobData();
		if (jobData == null) {
			throw new WorkflowEngineException("Job with id (" + jobId + ") has no jodData.");
		}

		return jobData;
	}

	/**
	 * 
	 * @param workflowJobData
	 * @return the project area of the job's operation
	 */
	private IProjectArea getProjectArea(WorkflowJobData workflowJobData) {
		// The project area is reached in three steps: operation, then its process area, then the
		// project area handle, which the service resolves.
		final AdvisableOperation operation = workflowJobData.getOperation();
		final IProcessArea processArea = operation.getProcessArea();
		final IProjectAreaHandle projectAreaHandle = processArea.getProjectArea();
		return projectAreasService.getProjectAreaByHandle(projectAreaHandle);
	}

	protected String getState(IWorkItem workItem) {
		if (workItem == null)
			return null;
		// The scoped identifier of the state becomes the state id in WorkflowIssueState; without a
		// state the result is null.
		Identifier<IState> state = workItem.getState2();
		return state != null ? state.getScopedIdentifier() : null;
	}

	private boolean isStagesIdentity(String id) {
		// Only the leading underscore is checked here; anything further is left to the converter.
		return id.startsWith("_");
	}

	private boolean isValidUUID(String id) {
		return id.matches(UUID_PATTERN);
	}

	public int registerScriptJob(List<Script> scripts) {
		// Script jobs get one day. The job is only registered
		// here; the caller runs it later by id.
		final JobData jobData = new ScriptJobData(scripts, WorkflowEngineConstants.TIMEOUT_SCRIPT_MS);
		// Only registers the job and returns its id; nothing runs until executeScriptJob is called
		// with that id.
		return schedulerService.registerJob("de.welvenor.rtc.plugin", "WorkflowEngineAsyncTask", jobData, false);
	}

	public int scheduleFollowupJob(@CheckForNull IWorkItem originalWorkItem, IWorkItem currentWorkItem,
			AdvisableOperation operation, WorkflowOperationType operationType) {
		// Follow-ups get three hours and are handed to the
		// scheduler rather than run now.
		JobData jobData = new WorkflowJobData(operationType, WorkflowEngineConstants.TIMEOUT_WORKFLOW_FOLLOWUP_MS, originalWorkItem, currentWorkItem,
				operation);

		// Returns the id the scheduler assigns; the job itself runs later and not during this
		// call.
		return schedulerService.scheduleJob("de.welvenor.rtc.plugin", "WorkflowEngineAsyncTask", jobData, true);
	}

	private int scheduleFollowupJob(List<IChangeSetHandle> changeSetHandles, AdvisableOperation operation,
			WorkflowOperationType operationType) {
		final JobData jobData = new WorkflowJobData(operationType, WorkflowEngineConstants.TIMEOUT_WORKFLOW_FOLLOWUP_MS, changeSetHandles, operation);

		return schedulerService.scheduleJob("de.welvenor.rtc.plugin", "WorkflowEngineAsyncTask", jobData, true);
	}

	private void scheduleJob(IWorkItem originalWorkItem, IWorkItem currentWorkItem, AdvisableOperation operation,
			WorkflowOperationType operationType, boolean synchronous) {
		// A synchronous request always runs at once, even for a follow-up type, which then runs
		// with the precondition timeout. A follow-up with synchronous false is queued. A type that
		// is neither precondition nor follow-up, with synchronous false, creates no job at all.
		if (operationType.isPrecondition() || synchronous) {
			executePreconditionJob(originalWorkItem, currentWorkItem, operation, operationType);
		} else if (operationType.isFollowup() && !synchronous) {
			scheduleFollowupJob(originalWorkItem, currentWorkItem, operation, operationType);
		}
	}

	private void scheduleJob(List<IChangeSetHandle> changeSetHandles, AdvisableOperation operation,
			WorkflowOperationType operationType, boolean synchronous) {
		// Same decision as the work-item overload, applied to the delivered change sets.
		if (operationType.isPrecondition() || synchronous) {
			executePreconditionJob(changeSetHandles, operation, operationType);
		} else if (operationType.isFollowup() && !synchronous) {
			scheduleFollowupJob(changeSetHandles, operation, operationType);
		}
	}

	/**
	 * Sets up a new async job using the scheduler service.
	 * 
	 * @param operation
	 */
	public void scheduleWorkflow(AdvisableOperation operation, WorkflowOperationType operationType, boolean synchronous) {

		// The expected data class depends on the operation type; if the data is of another class,
		// the method returns without scheduling anything.
		final Object operationDataObject = operation.getOperationData();

		if (operationType.isSaveWorkItem()) {
			// Continue only if the operation is a SAVE on a work item.
			if (!(operationDataObject instanceof ISaveParameter)) {
				return;
			}

			final ISaveParameter saveParameter = (ISaveParameter) operationDataObject;
			final IWorkItem currentWorkItem = getCurrentWorkItem(saveParameter);
			final IWorkItem originalWorkItem = getOriginalWorkItem(saveParameter);

			if (currentWorkItem == null) {
				return;
			}

			scheduleJob(originalWorkItem, currentWorkItem, operation, operationType, synchronous);
		} else if (operationType.isModifyChangeSet()) {
			// Continue only if the operation is a save of a closed change set.
			if (!(operationDataObject instanceof SaveClosedChangeSetOperationData)) {
				return;
			}

			final SaveClosedChangeSetOperationData saveClosedChangeSetOperationData = (SaveClosedChangeSetOperationData) operationDataObject;

			// The work item links of the closed change set; an empty list means nothing is
			// scheduled.
			final List<? extends IAuditableHandle> workItemHandles = saveClosedChangeSetOperationData.getLinks();

			if (workItemHandles.isEmpty()) {
				return;
			}

			final SaveClosedChangeSetOperationData.ChangeType changeType = saveClosedChangeSetOperationData.getChangeType();
			// The handles, the operation type and the change type all go to the filter, which
			// decides whether this modification triggers workflows.
			if (!changeSetScriptExecutions.shouldExecute(workItemHandles, operationType, changeType)) {
				return;
			}

			// Only the first linked work item drives the workflow; any further links are ignored.
			final IAuditableHandle workitemHandle = workItemHandles.get(0);

			if (workitemHandle == null) {
				throw new WorkflowEngineException(
						"No workitem found in the list of workitems associated to the current changeSet!");
			}

			if (!(workitemHandle instanceof IWorkItemHandle)) {
				throw new WorkflowEngineException(
						"The workitem in the list of workitems associated to the current changeSet is no IWorkItemHandle");
			}

			try {
				// Resolves the full work item from its handle with no progress monitor; a
				// repository failure is rethrown as WorkflowEngineException naming the operation
				// type.
				IWorkItem workItem = (IWorkItem) workItemCommon.getAuditableCommon().resolveAuditable(workitemHandle,
						IWorkItem.FULL_PROFILE, null);

				// A change-set modification has no earlier work item state, so the original is
				// null and createState gives a null original state.
				scheduleJob(null, workItem, operation, operationType, synchronous);
			} catch (TeamRepositoryException e) {
				throw new WorkflowEngineException("Failed to resolve workitem for operation [" + operationType.toString()
						+ "]");
			}
		} else if (operationType.isDeliver()) {
			if (!(operationDataObject instanceof DeliverOperationData)) {
				return;
			}

			final DeliverOperationData deliverOperationData = (DeliverOperationData) operationDataObject;
			// The delivered change-set handles are passed on as given, with no filter check like
			// the one used for change-set modifications.
			final List<IChangeSetHandle> changeSetHandles = deliverOperationData.getChangeSetHandles();

			scheduleJob(changeSetHandles, operation, operationType, synchronous);
		}
	}

	/**
	 * Executes an activator for a workflow element.
	 * 
	 * @param project
	 * @param activatorId
	 * @param username
	 * @param elementId
	 * @param title
	 */
	public RestActivationResponse executeActivatorJob(String project, UUID activatorId, String username,
			UUID elementId, String title) {
		// Activator runs are not registered as jobs, so only the fixed 60 * 1000 ms timeout, which
		// is one minute, can interrupt them.
		ActivatorWorkflowExecutorConfig config = new ActivatorWorkflowExecutorConfig(
				username, project, apiService, new TimeoutInterruptAdaptor(60*1000));
		
		// The query names the workflow element, the activator, the requesting user and the title.
		ActivationQuery activationQuery = new ActivationQuery(elementId, activatorId, username, title);
		
		// The executor's response is returned to the caller unchanged.
		return activationExecutor.execute(config, activationQuery);
	}
}
