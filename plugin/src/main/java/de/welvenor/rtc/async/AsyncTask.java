package de.welvenor.rtc.async;

import de.welvenor.rtc.common.scriptscheduler.StatusCode;
import de.welvenor.rtc.common.scriptscheduler.facade.IJobDataTO;
import de.welvenor.rtc.common.workflowengine.WorkflowEngineInterruptException;
import de.welvenor.rtc.common.workflowengine.facade.IWorkflowEngineService;

/**
 * Central class for the later execution of all workflow events. 
 * A task is addressed by its task id. Each task may have a parameter defined as SimpleAnyType
 * 
 */
public class AsyncTask extends AbstractSchedulerTask {
    /**
     * Id under which this task is registered.
     */
    public static final String TASK_ID = "WorkflowEngineAsyncTask";

    /**
     * Default constructor.
     */
    public AsyncTask() {
        super();
    }

    @Override
    public String getTaskId() {
        return TASK_ID;
    }

    /**
     * A normal return gives SUCCESS and a workflow engine interruption gives ABORTED. Any other
     * RuntimeException is rethrown, so SchedulerJob can retry database conflicts or mark the job
     * FAILED.
     */
    @Override
    public StatusCode run(final int jobId, final IJobDataTO jobData) {
        try {
            final IWorkflowEngineService workflowService = getService(IWorkflowEngineService.class);
            workflowService.executeJob(jobId);
            return StatusCode.SUCCESS;
        }
        catch (final WorkflowEngineInterruptException e) {
            final String msg = String.format("Script execution of job %d has been interrupted.", jobId);
            getLog().error(msg, e);
            return StatusCode.ABORTED;
        }
        catch (final RuntimeException e) {
            // Do not catch any other errors
            throw e;
        }
    }
}
