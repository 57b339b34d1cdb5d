package de.welvenor.rtc.workflowengine.logic;

import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.process.SaveClosedChangeSetOperationData;
import com.ibm.team.workitem.common.ISaveParameter;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import de.welvenor.rtc.scriptscheduler.client.SchedulerJob;
import de.welvenor.rtc.scriptscheduler.facade.common.IJobTO;
import de.welvenor.rtc.scriptscheduler.facade.common.ISchedulerService;
import de.welvenor.rtc.workflowengine.WorkflowEngineConstants;
import de.welvenor.rtc.workflowengine.facade.common.WorkflowEngineException;
import de.welvenor.rtc.workflowengine.model.JobData;
import de.welvenor.rtc.workflowengine.model.ScriptJobData;
import de.welvenor.rtc.workflowengine.model.WorkflowJobData;
import de.welvenor.rtc.workflowengine.operations.common.constants.WorkflowOperationType;
import de.welvenor.rtc.workflowengine.operations.modifychangeset.ChangeSetScriptExecutions;

import java.util.List;

import javax.annotation.CheckForNull;

/**
 * Schedules a {@link WorkflowEngineJob} that executes a {@link WorkflowExecutor}.
 */
public class WorkflowEngineScheduler {

  /**
   * Null when the new state is not a work item. A new state that is not an IAuditable fails the
   * cast instead.
   */
  @CheckForNull
  private static IWorkItem getCurrentWorkItem(ISaveParameter saveParameter) {
    IAuditable auditable = (IAuditable) saveParameter.getNewState();

    if (!(auditable instanceof IWorkItem)) {
      return null;
    }

    return (IWorkItem) auditable;
  }

  /**
   * Null when the old state is missing or not a work item, for example on the first save of a new
   * work item.
   */
  @CheckForNull
  private static IWorkItem getOriginalWorkItem(ISaveParameter saveParameter) {
    IAuditable auditable = (IAuditable) saveParameter.getOldState();

    if (!(auditable instanceof IWorkItem)) {
      return null;
    }

    return (IWorkItem) auditable;
  }

  /**
   * One shared ChangeSetScriptExecutions instance decides, for every scheduler, whether change set
   * workflows run.
   */
  private final ChangeSetScriptExecutions changeSetScriptExecutions = ChangeSetScriptExecutions.getInstance();

  private final ISchedulerService schedulerService;

  private final WorkflowEngine workflowEngine;

  private final IWorkItemCommon workItemCommon;

  public WorkflowEngineScheduler(WorkflowEngine workflowEngine, ISchedulerService schedulerService, IWorkItemCommon workItemCommon) {
    this.workflowEngine = workflowEngine;
    this.schedulerService = schedulerService;
    this.workItemCommon = workItemCommon;
  }

  /**
   * Executes a job that was previously registered via a call to {@link ISchedulerService#registerJob(String, String, IJobDataTO, boolean)}.
   *
   * @param jobId the identifier of the job which has been registered earlier via a call to
   *          {@link ISchedulerService#registerJob(String, String, IJobDataTO, boolean)}
   */
  public void executeJob(int jobId) {
    // The job must still be registered. A job removed after completion, or an unknown id, fails
    // with "No such job!".
    final IJobTO job = schedulerService.getJob(jobId);
    if (job == null) {
      throw new WorkflowEngineException("No such job!");
    }

    // Runs in the calling thread, directly through WorkflowEngineJob rather than through
    // SchedulerJob as executeSyncJob does.
    new WorkflowEngineJob(workflowEngine, jobId, schedulerService).run(jobId, job.getJobData());
  }

  /**
   * Executes a job synchronously that was registered via a call to {@link ISchedulerService#registerJob(String, String, IJobDataTO, boolean)}.
   *
   * @param jobData the data that should be passed to the worker job
   * @param deleteOnCompletion use <code>true</code> to remove the job once execution of the job was successful
   */
  private void executeSyncJob(JobData jobData, boolean deleteOnCompletion) {
    // The job is registered first so that it has an id. The interrupt adaptor and SchedulerJob
    // need that id before the job runs in this thread.
    final int jobId = schedulerService.registerJob(WorkflowEngineConstants.SCHEDULER_COMPONENT_ID, WorkflowEngineConstants.SCHEDULER_TASK_ID, jobData,
                                                   deleteOnCompletion);

    SchedulerJob jobRunner = new SchedulerJob(jobId, schedulerService, new WorkflowEngineJob(workflowEngine, jobId, schedulerService));
    jobRunner.run();
  }

  /**
   * Schedules a job to be run asynchronously.
   *
   * @param jobData the data that should be passed to the worker job
   * @param deleteOnCompletion use <code>true</code> to remove the job once execution of the job was successful
   * 
   * @return the scheduled job
   */
  private int scheduleAsyncJob(JobData jobData, boolean deleteOnCompletion) {
    // Returns the id of the registered job; execution happens later.
    return schedulerService.scheduleJob(WorkflowEngineConstants.SCHEDULER_COMPONENT_ID, WorkflowEngineConstants.SCHEDULER_TASK_ID, jobData,
                                        deleteOnCompletion);
  }

  /**
   * Schedules a job that executes a followup-workflow.
   *
   * @param originalWorkItem the original workitem.
   * @param currentWorkItem the current workitem
   * @param operation the operation data
   * @param operationType the type of the operation to execute after the operation has been executed
   *
   * @return the scheduled job
   */
  public int scheduleFollowupJob(@CheckForNull IWorkItem originalWorkItem, IWorkItem currentWorkItem, Object operation,
                                 WorkflowOperationType operationType) {
    // Whether a workflow exists is decided now, at scheduling time. Without one, no job is
    // registered.
    if (workflowEngine.hasWorkflow(operationType, originalWorkItem, currentWorkItem)) {
      JobData jobData = new WorkflowJobData(operationType, WorkflowEngineConstants.TIMEOUT_WORKFLOW_FOLLOWUP_MS, originalWorkItem, currentWorkItem,
                                            operation);
      return scheduleAsyncJob(jobData, true);
    }

    // -1 means no job was scheduled; callers must not treat it as a job id.
    return -1;
  }

  /**
   * Schedules a job that executes a Stages workflow.
   *
   * @param originalWorkItem the original workitem.
   * @param currentWorkItem the current workitem
   * @param operation the operation data
   * @param operationType the type of the operation to execute after the operation has been executed
   */
  private void scheduleJob(IWorkItem originalWorkItem, IWorkItem currentWorkItem, AdvisableOperation operation, WorkflowOperationType operationType) {
    // Preconditions run synchronously and finish before this call returns, while follow-ups are
    // only queued. Any other operation type is ignored.
    if (operationType == WorkflowOperationType.SAVE_WORKITEM_PRECOND || operationType == WorkflowOperationType.MODIFY_CHANGE_SET_PRECOND) {
      // Execute preconditions synchronously!
      schedulePreconditionJob(originalWorkItem, currentWorkItem, operation, operationType);
    } else if (operationType == WorkflowOperationType.SAVE_WORKITEM_FOLLOWUP || operationType == WorkflowOperationType.MODIFY_CHANGE_SET_FOLLOWUP) {
      // Trigger follow-up workflows asynchronously!
      scheduleFollowupJob(originalWorkItem, currentWorkItem, operation, operationType);
    }
  }

  /**
   * Schedules a job that executes a Stages precondition workflow.
   *
   * @param originalWorkItem the original workitem.
   * @param currentWorkItem the current workitem
   * @param operation the operation data
   * @param operationType the type of the operation to execute after the operation has been executed
   */
  public void schedulePreconditionJob(@CheckForNull IWorkItem originalWorkItem, IWorkItem currentWorkItem, Object operation,
                                      WorkflowOperationType operationType) {
    if (workflowEngine.hasWorkflow(operationType, originalWorkItem, currentWorkItem)) {
      // Precondition jobs are removed once they complete successfully and are limited to one
      // minute.
      JobData jobData = new WorkflowJobData(operationType, WorkflowEngineConstants.TIMEOUT_WORKFLOW_PRECOND_MS, originalWorkItem, currentWorkItem, operation);
      executeSyncJob(jobData, true);
    }
  }

  /**
   * Schedules a job that executes a script.
   * 
   * @param script the script to be executed
   * @return the scheduled job
   */
  public int scheduleScriptJob(String script) {
    // Script jobs get a one-day timeout and are kept after completion, since the false flag leaves
    // them registered.
    JobData jobData = new ScriptJobData(script, WorkflowEngineConstants.TIMEOUT_SCRIPT_MS);
    return scheduleAsyncJob(jobData, false);
  }

  /**
   * Schedules a job that executes a Stages workflow.
   *
   * @param operation the advisable operation
   * @param operationType the {@link WorkflowOperationType} that shall be executed
   */
  public void scheduleWorkflow(AdvisableOperation operation, WorkflowOperationType operationType) {
    // The operation type decides which data class is expected. Data of any other class is ignored
    // without error.
    final Object operationDataObject = operation.getOperationData();

    if (operationType == WorkflowOperationType.SAVE_WORKITEM_PRECOND || operationType == WorkflowOperationType.SAVE_WORKITEM_FOLLOWUP) {
      if (operationDataObject instanceof ISaveParameter) {
        final ISaveParameter saveParameter = (ISaveParameter) operationDataObject;

        IWorkItem currentWorkItem = getCurrentWorkItem(saveParameter);
        IWorkItem originalWorkItem = getOriginalWorkItem(saveParameter);

        // Saves whose new state is no work item are skipped; the original may still be null for
        // new work items.
        if (currentWorkItem == null) {
          // Oops, this save of a workitem is not related to a {@link IWorkItem}!
          return;
        }

        scheduleJob(originalWorkItem, currentWorkItem, operation, operationType);
      }
    } else if (operationType == WorkflowOperationType.MODIFY_CHANGE_SET_PRECOND || operationType == WorkflowOperationType.MODIFY_CHANGE_SET_FOLLOWUP) {
      if (operationDataObject instanceof SaveClosedChangeSetOperationData) {
        final SaveClosedChangeSetOperationData saveClosedChangeSetOperationData = (SaveClosedChangeSetOperationData) operationDataObject;

        final List<? extends IAuditableHandle> workItems = saveClosedChangeSetOperationData.getLinks();
        // Change sets without linked work items trigger nothing.
        if (workItems.isEmpty()) {
          return;
        }

        final SaveClosedChangeSetOperationData.ChangeType changeType = saveClosedChangeSetOperationData.getChangeType();
        // Runs only when the shared ChangeSetScriptExecutions allows it for these links, this
        // operation type and this change type.
        if (changeSetScriptExecutions.shouldExecute(workItems, operationType, changeType)) {
          // Only the first linked work item is used. Further links do not start workflows of their
          // own.
          final IAuditableHandle workitemHandle = workItems.get(0);
          if (workitemHandle == null) {
            throw new WorkflowEngineException("No workitem found in the list of workitems associated to the current changeSet!");
          }

          if (!(workitemHandle instanceof IWorkItemHandle)) {
            throw new WorkflowEngineException("The workitem in the list of workitems associated to the current changeSet is no IWorkItemHandle");
          }

          try {
            // The handle is resolved with the full profile. A change set operation has no old work
            // item state, so the original is passed as null.
            final IWorkItem workItem = (IWorkItem) workItemCommon.getAuditableCommon().resolveAuditable((IWorkItemHandle) workitemHandle,
                                                                                                        IWorkItem.FULL_PROFILE, null);
            scheduleJob(null, workItem, operation, operationType);
          } catch (TeamRepositoryException e) {
            throw new WorkflowEngineException(new StringBuilder().append("Failed to resolve workitem for operation [")
                                                                 .append(operationType.getIdentifier())
                                                                 .append("]")
                                                                 .toString());
          }
        }
      }
    }
  }
}
