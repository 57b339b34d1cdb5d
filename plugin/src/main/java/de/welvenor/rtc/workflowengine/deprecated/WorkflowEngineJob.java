/*
 * Runs one scheduler job by handing its data to the workflow engine, either as a standalone script
 * job or as a work item workflow job. run rejects null data and casts it to JobData, and
 * executeJob checks both the kind flag and the runtime class before casting again and dispatching.
 * Both kinds get an interrupt adaptor that ends script execution on timeout or when the scheduler
 * reports this job as interrupted.
 */
package de.welvenor.rtc.workflowengine.deprecated;

import com.ibm.team.workitem.common.model.IWorkItem;

import de.welvenor.rtc.async.ISchedulerJobRunnable;
import de.welvenor.rtc.common.operations.WorkflowOperationType;
import de.welvenor.rtc.common.scriptscheduler.StatusCode;
import de.welvenor.rtc.common.scriptscheduler.facade.IJobDataTO;
import de.welvenor.rtc.common.scriptscheduler.facade.ISchedulerService;
import de.welvenor.rtc.common.workflowengine.WorkflowEngineException;
import de.welvenor.rtc.scriptengine.IScriptInterruptAdaptor;
import de.welvenor.rtc.scriptengine.TimeoutInterruptAdaptor;
import de.welvenor.rtc.workflowengine.model.JobData;
import de.welvenor.rtc.workflowengine.model.ScriptJobData;
import de.welvenor.rtc.workflowengine.model.WorkflowJobData;

/**
 * A workflow engine job.
 */
@Deprecated
public class WorkflowEngineJob implements ISchedulerJobRunnable
{
    /**
     * Joins the timeout check inherited from TimeoutInterruptAdaptor with a per-job check at the
     * scheduler, so a running script stops on whichever happens first.
     */
    @SuppressWarnings("restriction")
    private static class CompositeInterruptAdaptor extends TimeoutInterruptAdaptor
    {
        private final int jobId;
        private final ISchedulerService schedulerService;

        CompositeInterruptAdaptor(long timeout, int jobId, ISchedulerService schedulerService)
        {
            super(timeout);
            this.jobId = jobId;
            this.schedulerService = schedulerService;
        }

        @Override
        public boolean isInterrupted()
        {
            // Either source alone is enough; because of the short-circuit, the scheduler is only
            // asked while the timeout has not fired.
            if (super.isInterrupted() || schedulerService.isInterrupted(jobId))
                return true;
            return false;
        }
    }

    final int jobId;
    final ISchedulerService schedulerService;
    final WorkflowEngine workflowEngine;

    public WorkflowEngineJob(WorkflowEngine workflowEngine, int jobId, ISchedulerService schedulerService)
    {
        this.jobId = jobId;
        this.schedulerService = schedulerService;
        this.workflowEngine = workflowEngine;
    }

    /**
     * Executes the job, either a simple script execution or a workflow.
     *
     * @param jobData The job.
     * @throws IllegalStateException Job data is invalid.
     */
    private void executeJob(JobData jobData)
    {
        // The flag and the runtime type must agree before the cast; a JobData that says
        // isScriptJob but is not a ScriptJobData falls through to the workflow check and then to
        // the exception.
        if (jobData.isScriptJob() && jobData instanceof ScriptJobData)
        {
            executeScriptJob((ScriptJobData)jobData);
        }
        else if (jobData.isWorkflowJob() && jobData instanceof WorkflowJobData)
        {
            executeWorkflowJob((WorkflowJobData)jobData);
        }
        else
        {
            throw new IllegalStateException(String.format("Internal Error: Invalid job data for job %d.", jobId));
        }
    }

    /**
     * Executes a standalone script job.
     *
     * @param jobData The job data.
     */
    private void executeScriptJob(ScriptJobData jobData)
    {
        // WorkflowEngine.executeScript has an empty body, so script jobs finish as successful
        // without running anything.
        workflowEngine.executeScript(
            jobData.getScripts(),
            new CompositeInterruptAdaptor(jobData.getTimeout(), jobId, schedulerService));
    }

    /**
     * Executes a work item workflow job.
     *
     * @param jobData The job data.
     */
    private void executeWorkflowJob(WorkflowJobData jobData)
    {
        final IWorkItem currentWorkItem = jobData.getCurrentWorkItem();
        final IWorkItem originalWorkItem = jobData.getOriginalWorkItem();
        final Object operation = jobData.getOperation();
        final WorkflowOperationType operationType = jobData.getType();
        // The adaptor asks the scheduler about the jobId given to the constructor, not the one
        // passed to run.
        final IScriptInterruptAdaptor interruptAdaptor = new CompositeInterruptAdaptor(jobData.getTimeout(), jobId, schedulerService);

        // Throws WorkflowEngineException for SCRIPT_EXECUTION jobs, and does nothing when the work
        // item's project area has no workflow.
        workflowEngine.executeWorkflow(
            interruptAdaptor,
            operationType,
            originalWorkItem,
            currentWorkItem,
            operation);
    }

    @SuppressWarnings("restriction")
    @Override
    public StatusCode run(int jobId, IJobDataTO jobData)
    {
        // Check if job data has been passed
        if (jobData == null)
            throw new WorkflowEngineException("Job data cannot be null.");

        // Execute job
        executeJob((JobData)jobData);

        // Reached only when nothing was thrown; every failure propagates to the scheduler as an
        // exception instead of a status code.
        return StatusCode.SUCCESS;
    }
}
