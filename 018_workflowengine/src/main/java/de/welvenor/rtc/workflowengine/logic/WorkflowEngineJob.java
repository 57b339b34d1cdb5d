/*
 * Scheduler job that runs either a standalone script or a workflow for a work item change,
 * depending on the job data it receives. run checks and casts the data, then executeJob dispatches
 * on its kind. Both kinds are handed to WorkflowEngine with an interrupt adaptor that combines the
 * job's own timeout with the scheduler's per-job interrupt flag. The job returns SUCCESS only when
 * no exception was thrown, so failures reach the scheduler as exceptions.
 */
package de.welvenor.rtc.workflowengine.logic;

import com.ibm.team.workitem.common.model.IWorkItem;

import de.welvenor.rtc.scriptengine.IScriptInterruptAdaptor;
import de.welvenor.rtc.scriptengine.TimeoutInterruptAdaptor;
import de.welvenor.rtc.scriptscheduler.client.ISchedulerJobRunnable;
import de.welvenor.rtc.scriptscheduler.facade.common.IJobDataTO;
import de.welvenor.rtc.scriptscheduler.facade.common.ISchedulerService;
import de.welvenor.rtc.scriptscheduler.facade.common.StatusCode;
import de.welvenor.rtc.workflowengine.facade.common.WorkflowEngineException;
import de.welvenor.rtc.workflowengine.model.JobData;
import de.welvenor.rtc.workflowengine.model.ScriptJobData;
import de.welvenor.rtc.workflowengine.model.WorkflowJobData;
import de.welvenor.rtc.workflowengine.operations.common.constants.WorkflowOperationType;

/**
 * Executes a Stages enactment script or a workitem state transition.
 */
public class WorkflowEngineJob implements ISchedulerJobRunnable {

  /**
   * Lets a running script be stopped either by its time budget running out or by the scheduler
   * marking this job as interrupted.
   */
  private static class CompositeInterruptAdaptor extends TimeoutInterruptAdaptor {

    private final int jobId;
    private final ISchedulerService schedulerService;

    CompositeInterruptAdaptor(long timeoutMs, int jobId, ISchedulerService schedulerService) {
      super(timeoutMs);
      this.jobId = jobId;
      this.schedulerService = schedulerService;
    }

    @Override
    public boolean isInterrupted() {
      // The timeout is checked first, so once time is up, the scheduler service is no longer asked
      // about this job.
      return super.isInterrupted() || schedulerService.isInterrupted(jobId);
    }
  }

  /**
   * The job identifier.
   */
  final int jobId;

  /**
   * The scheduler service instance.
   */
  final ISchedulerService schedulerService;

  /**
   * Shared engine that does the actual script or workflow execution. The job only selects the
   * entry point.
   */
  final WorkflowEngine workflowEngine;

  public WorkflowEngineJob(WorkflowEngine workflowEngine, int jobId, ISchedulerService schedulerService) {
    this.jobId = jobId;
    this.schedulerService = schedulerService;
    this.workflowEngine = workflowEngine;
  }

  /**
   * Executes the given {@link JobData}.
   *
   * @param jobData the job to run
   */
  private void executeJob(JobData jobData) {
    // The kind flag and the instanceof check must both agree before the cast. Data whose flag and
    // class do not match fails with IllegalStateException, not ClassCastException.
    if (jobData.isScriptJob() && jobData instanceof ScriptJobData) {
      executeScriptJob((ScriptJobData) jobData);
    } else if (jobData.isWorkflowJob() && jobData instanceof WorkflowJobData) {
      executeWorkflowJob((WorkflowJobData) jobData);
    } else {
      throw new IllegalStateException(String.format("Internal Error: Invalid job data for job %d.", jobId));
    }
  }

  /**
   * Executes a {@link ScriptJobData}.
   *
   * @param jobData the job to run
   */
  private void executeScriptJob(ScriptJobData jobData) {
    // The timeout comes from the job data. Scripts scheduled through WorkflowEngineScheduler carry
    // 86,400,000 ms, which is one day.
    this.workflowEngine.executeScript(jobData.getScript(), new CompositeInterruptAdaptor(jobData.getTimeout(), jobId, schedulerService));
  }

  /**
   * Executes a {@link WorkflowJobData}.
   *
   * @param jobData the job to run
   */
  private void executeWorkflowJob(WorkflowJobData jobData) {
    // State currently set on the workitem
    IWorkItem currentWorkItem = jobData.getCurrentWorkItem();
    // State of the workitem before modifying the current workitem
    IWorkItem originalWorkItem = jobData.getOriginalWorkItem();
    Object operation = jobData.getOperation();

    WorkflowOperationType operationType = jobData.getType();

    // For example, precondition jobs carry 60,000 ms and follow-up jobs carry 300,000 ms.
    IScriptInterruptAdaptor interruptAdaptor = new CompositeInterruptAdaptor(jobData.getTimeout(), jobId, schedulerService);

    this.workflowEngine.executeWorkflow(interruptAdaptor, operationType, originalWorkItem, currentWorkItem, operation);
  }

  @Override
  public StatusCode run(int jobIdentifier, IJobDataTO jobData) {
    // Null data is rejected up front. Any non-null data that is not a JobData fails at the cast
    // below with ClassCastException.
    if (jobData == null) {
      throw new WorkflowEngineException("Job data cannot be null.");
    }

    executeJob((JobData) jobData);
    return StatusCode.SUCCESS;
  }
}
